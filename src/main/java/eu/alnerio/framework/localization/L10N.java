package eu.alnerio.framework.localization;

import eu.alnerio.framework.State;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * @brief Localization manager class.
 *
 * This is the class responsible for dealing with localization.
 * At startup this class loads all available translation texts,
 * and in runtime it supports the programmer to retrieve
 * the localized variant of the texts in use.
 *
 */
public class L10N {

	/**
	 * Maps a context name to a map from source text to translated text. It stays null until the
	 * first context is parsed; translate() then returns messages unchanged.
	 */
	private static HashMap<String,HashMap<String,String>> translations;
	
	/**
	 * Parses one TS file and merges it into translations. A root element other than "ts" returns
	 * before the count is logged.
	 */
	private static void loadTranslationFile(File file) {
		int translationNumber = 0;
		try {
			Document doc;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or external DTDs.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// Parse the input file into a document.
			doc = builder.parse(file);
			Element xmlTopNode = doc.getDocumentElement();
			
			// If this fails, then we will not get any results, of course.
			if (!xmlTopNode.getNodeName().toLowerCase().equals("ts")) {
				return;
			}
			
			// Extract the XML information into the translations map.
			NodeList contextList;
			// getElementsByTagName matches descendants at any depth, not only direct children.
			// item(0) takes the first match in document order.
			contextList = xmlTopNode.getElementsByTagName("context");
			for (int i=0;i<contextList.getLength();i++) {
				Element contextElement = (Element)contextList.item(i);
				Element contextTag = (Element)(contextElement.getElementsByTagName("name").item(0));
				String contextName = contextTag.getChildNodes().item(0).getNodeValue();
				if (translations == null) {
					translations = new HashMap<String,HashMap<String,String>>();
				}
				// A context that appears in several files or several times shares one map. A
				// repeated source text overwrites the earlier entry.
				HashMap<String,String> context = translations.get(contextName);
				if (context == null) {
					context = new HashMap<String,String>();
					translations.put(contextName, context);
				}
				
				// Process messages.
				NodeList messageList;
				messageList = contextElement.getElementsByTagName("message");
				for (int j=0;j<messageList.getLength();j++) {
					Element messageElement = (Element)messageList.item(j);
					Element sourceElement = (Element)(messageElement.getElementsByTagName("source").item(0));
					Element translationElement = (Element)(messageElement.getElementsByTagName("translation").item(0));
					
					String source = sourceElement.getChildNodes().item(0).getNodeValue();
					String translation;
					// An empty translation element maps the source to itself (below), so lookups
					// return the original text.
					if (translationElement.getChildNodes().getLength() == 0) {
						translation = null;
					} else {
						translation = translationElement.getChildNodes().item(0).getNodeValue();
					}
					
					System.out.println(source + "->"+translation);
					if (translation != null) {
						context.put(source, translation);
					} else {
						context.put(source, source);
					}
					translationNumber++;
				}
			}
			
			
		}
		catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		// Also runs after a caught parse error. It then reports only the messages stored before
		// the failure.
		State.getInstance().logger().fine("Loaded "+translationNumber+" from "+file.getAbsolutePath());
	}
	
	private static void loadTranslations (File dirName) {
		File[] listOfFiles = dirName.listFiles();
		int i;
		for (i=0;i<listOfFiles.length;i++) {
			// Subdirectories are not descended into.
			if (listOfFiles[i].isFile()) {
				loadTranslationFile(listOfFiles[i]);
			}
		}
	}
	
	/**
	 * @brief Load all translations.
	 */
	public static void loadTranslations() {
		Locale locale = Locale.getDefault();
		State state = State.getInstance();
		String translationDirPrefix = state.getInstallationDirectory()+System.getProperty("file.separator")+"translations"+System.getProperty("file.separator");
		
		// The plain language directory loads first and language_country second. Country entries
		// overwrite plain-language entries with the same context and source.
		File dirName = new File (translationDirPrefix+locale.getLanguage());
		if (dirName.exists()) {
			loadTranslations(dirName);
		}
		dirName = new File (translationDirPrefix+locale.getLanguage()+"_"+locale.getCountry());
		if (dirName.exists()) {
			loadTranslations(dirName);
		}
	}
	
	/**
	 * @brief Translate a text.
	 * @param context The context class for the untranslated message text.
	 * @param message The untranslated message text.
	 * @return The localized text.
	 * 
	 * 
	 * This method translates a source text in the given context.
	 * It then returns the appropriate localization.
	 */
	public static String translate(String context, String message) {
		// Each missing level (no tables, no context, no entry) falls back to the untranslated
		// message.
		if (translations == null) return message;
		
		HashMap<String,String> context_hashmap = translations.get(context);
		
		if (context_hashmap == null) return message;
		
		String s = context_hashmap.get(message);
		if (s == null) return message;
		
		return s;
	}
	
	/**
	 * @brief Try to automatically determine current context and translate the text message.
	 * @param message Text to translate.
	 * @return The translated message.
	 * 
	 * This method translates a source text within the context.
	 * The context class is the caller class of this function.
	 */
	public static String translate (String message)
	{
		// stack[0] is this method and stack[1] its caller. The caller's fully qualified class name
		// must match a context name in the TS files. The length check covers a JVM that omits
		// frames.
		StackTraceElement[] stack = 	(new Throwable()).getStackTrace();
		if (stack.length < 2) return message;
	    return translate (stack[1].getClassName(), message);
	}
}
