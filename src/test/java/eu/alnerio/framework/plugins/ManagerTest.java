/*
 * Tests of the plug-in Manager, using nested plug-in classes listed in .pluginlist XML files. Each
 * test plug-in appends its load and unload calls to the static calls list, so the order can be
 * checked after loadPlugins and unloadPlugins. setUp points user.dir and user.home at a temporary
 * folder and empties calls. Under that folder, plugins/test holds the list file, and
 * .alnerio/pluginpaths names extra user plug-in directories.
 */
package eu.alnerio.framework.plugins;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManagerTest {
	
	/**
	 * The load and unload calls of the test plug-ins, in order.
	 */
	static ArrayList<String> calls = new ArrayList<String>();
	
	/**
	 * Each plug-in is named by its full class name, the same string that list files and dependency
	 * lists use. Subclasses inherit the recording of calls under their simple name.
	 */
	public static class Base implements Plugin {
		public String getName() {
			return getClass().getName();
		}
		public ArrayList<String> getDependencies() {
			return null;
		}
		public void load() throws Exception {
			calls.add("load " + getClass().getSimpleName());
		}
		public void unload() throws Exception {
			calls.add("unload " + getClass().getSimpleName());
		}
	}
	
	public static class Dependent extends Base {
		public ArrayList<String> getDependencies() {
			return new ArrayList<String>(Arrays.asList(Base.class.getName()));
		}
	}
	
	/**
	 * The load is recorded before the exception, so calls shows the attempt.
	 */
	public static class Failing extends Base {
		public void load() throws Exception {
			super.load();
			throw new Exception("load failed");
		}
	}
	
	public static class NeedsFailing extends Base {
		public ArrayList<String> getDependencies() {
			return new ArrayList<String>(Arrays.asList(Failing.class.getName()));
		}
	}
	
	public static class NeedsItself extends Base {
		public ArrayList<String> getDependencies() {
			return new ArrayList<String>(Arrays.asList(NeedsItself.class.getName()));
		}
	}
	
	public static class NeedsMissing extends Base {
		public ArrayList<String> getDependencies() {
			return new ArrayList<String>(Arrays.asList("no.such.Plugin"));
		}
	}
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	private String userDir;
	private String userHome;
	
	@Before
	public void setUp() {
		userDir = System.getProperty("user.dir");
		userHome = System.getProperty("user.home");
		System.setProperty("user.dir", folder.getRoot().getAbsolutePath());
		System.setProperty("user.home", folder.getRoot().getAbsolutePath());
		calls.clear();
	}
	
	@After
	public void tearDown() {
		System.setProperty("user.dir", userDir);
		System.setProperty("user.home", userHome);
	}
	
	private void writePluginList(File dir, String... entries) throws Exception {
		String text = "<?xml version=\"1.0\"?>\n<plugins>";
		int i;
		for (i=0;i<entries.length;i++) {
			// An empty entry writes a plugin element without className. Any other entry names a
			// nested class by its binary name, joined with $.
			text += entries[i].isEmpty() ? "<plugin/>" : "<plugin className=\"" + ManagerTest.class.getName() + "$" + entries[i] + "\"/>";
		}
		dir.mkdirs();
		Files.write(new File(dir, "test.pluginlist").toPath(), (text + "</plugins>\n").getBytes(StandardCharsets.UTF_8));
	}
	
	private File pluginDir() {
		return new File(folder.getRoot(), "plugins" + File.separator + "test");
	}
	
	@Test
	public void loadsDependenciesFirstAndUnloadsDependentsFirst() throws Exception {
		// Dependent is listed before Base, so loading in list order alone would load Dependent
		// first.
		writePluginList(pluginDir(), "Dependent", "Base");
		Manager manager = new Manager();
		manager.loadPlugins();
		// getPluginList keeps the file order, while calls shows that Base was loaded first and
		// unloaded last.
		assertEquals(Arrays.asList(Dependent.class.getName(), Base.class.getName()), manager.getPluginList());
		manager.unloadPlugins();
		assertEquals(Arrays.asList("load Base", "load Dependent", "unload Dependent", "unload Base"), calls);
	}
	
	/**
	 * The timeout makes the test fail, rather than block, if loadPlugins hangs on these entries.
	 */
	@Test(timeout = 10000)
	public void failedAndUnsatisfiedPluginsAreSkipped() throws Exception {
		writePluginList(pluginDir(), "NeedsFailing", "Failing", "NeedsMissing", "NoSuchClass", "", "NeedsItself", "Base");
		Manager manager = new Manager();
		manager.loadPlugins();
		// The list keeps NeedsFailing, Failing, NeedsItself and Base in file order. It drops
		// NeedsMissing, the unknown class and the entry without className.
		assertEquals(Arrays.asList(NeedsFailing.class.getName(), Failing.class.getName(), NeedsItself.class.getName(), Base.class.getName()), manager.getPluginList());
		// Only Failing's attempt and Base reach load. NeedsFailing, NeedsItself and NeedsMissing
		// never do.
		assertEquals(Arrays.asList("load Failing", "load Base"), calls);
	}
	
	@Test
	public void userPluginPathsSurviveUnloading() throws Exception {
		File userDir = new File(folder.getRoot(), "user plugins");
		writePluginList(userDir, "Base");
		File pathList = new File(folder.getRoot(), ".alnerio" + File.separator + "pluginpaths");
		pathList.getParentFile().mkdirs();
		// The path file names the extra plug-in directory on its own line.
		Files.write(pathList.toPath(), (userDir.getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
		Manager manager = new Manager();
		manager.loadPlugins();
		manager.unloadPlugins();
		assertEquals(Arrays.asList("load Base", "unload Base"), calls);
		// After unloading, the path file must still hold exactly the same directory.
		assertEquals(Arrays.asList(userDir.getAbsolutePath()), Files.readAllLines(pathList.toPath()));
	}
}
