/*
 * Tests that L10N reads .ts translation files from translations/<locale> under the directory named
 * by user.dir, with entries in the de_AT file taking precedence over those in the de file. setUp
 * points user.dir at a temporary folder and sets the default locale to de_AT. tearDown restores
 * both settings so that later tests see the originals.
 */
package eu.alnerio.framework.localization;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class L10NTest {
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	private String userDir;
	private Locale locale;
	
	@Before
	public void setUp() {
		userDir = System.getProperty("user.dir");
		locale = Locale.getDefault();
		System.setProperty("user.dir", folder.getRoot().getAbsolutePath());
		Locale.setDefault(new Locale("de", "AT"));
	}
	
	@After
	public void tearDown() {
		System.setProperty("user.dir", userDir);
		Locale.setDefault(locale);
	}
	
	/**
	 * Writes a minimal TS XML document with the given context elements to translations/dir/app.ts,
	 * creating the directories first.
	 */
	private void writeTs(String dir, String contexts) throws Exception {
		File file = new File(folder.getRoot(), "translations" + File.separator + dir + File.separator + "app.ts");
		file.getParentFile().mkdirs();
		String text = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<TS version=\"2.0\">" + contexts + "</TS>\n";
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
	
	@Test
	public void countryOverridesLanguageAndUnknownTextsFallBack() throws Exception {
		writeTs("de", "<context><name>ctx</name>"
				+ "<message><source>Open</source><translation>Öffnen</translation></message>"
				+ "<message><source>Close</source><translation>Schließen</translation></message>"
				+ "<message><source>Same</source><translation/></message></context>");
		writeTs("de_AT", "<context><name>ctx</name>"
				+ "<message><source>Open</source><translation>Aufmachen</translation></message></context>"
				+ "<context><name>" + L10NTest.class.getName() + "</name>"
				+ "<message><source>Yes</source><translation>Ja</translation></message></context>");
		L10N.loadTranslations();
		assertEquals("Aufmachen", L10N.translate("ctx", "Open"));
		// Close appears only in the de file, so the language file supplies it when the de_AT file
		// has no entry for it.
		assertEquals("Schließen", L10N.translate("ctx", "Close"));
		// An empty translation element returns the source text unchanged.
		assertEquals("Same", L10N.translate("ctx", "Same"));
		assertEquals("Unknown", L10N.translate("ctx", "Unknown"));
		// Lookups are per context, and context other has no entry for Open, so the text comes back
		// as it was given.
		assertEquals("Open", L10N.translate("other", "Open"));
		// The one-argument form is expected to use the calling class's name as the context, which
		// is why the de_AT file has a context named after this class.
		assertEquals("Ja", L10N.translate("Yes"));
	}
}
