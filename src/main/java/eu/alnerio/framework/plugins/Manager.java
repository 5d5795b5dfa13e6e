package eu.alnerio.framework.plugins;

import eu.alnerio.framework.State;
import eu.alnerio.framework.exceptions.ExceptionHelper;
import eu.alnerio.framework.helper.Property;
import eu.alnerio.framework.helper.Value;
import eu.alnerio.framework.localization.L10N;
import eu.alnerio.framework.preferences.Preferences;
import eu.alnerio.framework.preferences.PreferencesGroup;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Plugin manager class.
 *
 * This class implements a management facility for plugins.
 * With this class, plugins can be loaded and unloaded in runtime
 * and all plug-in related setups within the application should
 * be implemented using this plug-in managment facility.
 *
 */
public class Manager {
	
	/**
	 * The wrapper class for plug-in classes.
	 * 
	 * This class manages the plug-ins.
	 * 
	 *
	 * It maintains an instance of the contained plugin class,
	 * and keeps the status of the plugin.
	 */
	class PluginWrapper {
		/**
		 * loaded is set only after load() returns normally. unloadable marks a plugin whose load
		 * failed, or whose dependency failed.
		 */
		private Manager manager;
		private Class<Plugin> pluginClass;
		private Plugin plugin;
		private boolean loaded;
		private boolean unloadable;
		
		/**
		 * Constructor for a wrapper class.
		 * @param pluginClass The class to wrap.
		 * @param manager The plugin manager.
		 */
		public PluginWrapper(Manager manager, Class<Plugin> pluginClass) {
			this.manager = manager;
			this.pluginClass = pluginClass;
			unloadable = false;
		}
		
		/**
		 * Instantiate the wrapped plugin class.
		 * @throws IllegalAccessException
		 * @throws InstantiationException
		 */
		public void instantiate () throws InstantiationException, IllegalAccessException {
			// Needs an accessible no-argument constructor. Exceptions other than the two declared
			// ones propagate out of instantiatePlugins() to loadPlugins().
			plugin = pluginClass.newInstance();
		}
		
		/**
		 * Check whether the class instanced by the plugin has satisified
		 * all the dependencies. If not - it will be kicked out using
		 * kickUnsatisfiedDependencies() call. 
		 * 
		 * @return True, if all dependencies satisified.
		 */
		public boolean hasSatisfiedDependencies() {
			
			// A dependency counts as satisfied if any registered plugin has that name, loaded or
			// not. It calls plugin on every wrapper, so it must run after instantiatePlugins().
			ArrayList<String> dependencies = plugin.getDependencies();
			if (dependencies == null) return true;
			
			int i,j;
			// Check each of the dependencies for being satisfied.
			for (i=0;i<dependencies.size();i++) {
				boolean dependencyFound = false;
				for (j=0;j<manager.plugins.size();j++) {
					if (Objects.equals(dependencies.get(i), manager.plugins.get(j).plugin.getName())) {
						dependencyFound = true;
					} 
				}
				if (!dependencyFound) return false;
			}
			return true;
		}
		
		
		/**
		 * Query, whether it is possible
		 * to load this plugin. For example, if
		 * the rquired dependencies are already loaded or not.
		 * 
		 * @return True, if it is possible to load this plugin.
		 */
		public boolean isLoadable () {
			if (unloadable) return false;
			
			ArrayList<String> dependencies = plugin.getDependencies();
			if (dependencies == null) return true;
			
			int i,j;
			// Check each of the dependencies for being loaded.
			for (i=0;i<dependencies.size();i++) {
				boolean dependencyFound = false;
				// A dependency that is registered but not yet loaded returns false, leaving
				// initializePlugins() to retry on a later pass.
				for (j=0;j<manager.plugins.size();j++) {
					if (Objects.equals(dependencies.get(i), manager.plugins.get(j).plugin.getName())) {
						if (manager.plugins.get(j).isLoaded()) {
							dependencyFound = true;
						} else if (manager.plugins.get(j).isUnloadable()) {
							// A dependency failed to load, so this plugin cannot be loaded either.
							markUnloadable();
							return false;
						}
					} 
				}
				if (!dependencyFound) return false;
			}
			return true;
		}
		
		/**
		 * Query, whether this plugin has been marked
		 * as failed to load.
		 * 
		 * @return True, if the plugin was marked as failed to load.
		 */
		public boolean isUnloadable () {
			return unloadable;
		}
		
		/**
		 * Mark a plugin as failed to load.
		 * If this method is called with 
		 * some plugin, then that plugin will be considered as unloadable. 
		 * Plugins depending on it won't be loaded either.
		 */
		public void markUnloadable ()
		{
			unloadable = true;
		}
		
		/**
		 * Does any loaded library depend on this library?
		 * @return True, if any loaded plug-in depends on this one, false if no loaded plug-in
		 * depends on this one.
		 */
		public boolean hasRuntimeDependencies()
		{
			int j;
			int i;
			// Only loaded plugins count, so once every dependent is unloaded this returns false.
			for (j=0;j<manager.plugins.size();j++) {
				if (!manager.plugins.get(j).isLoaded()) continue;
				ArrayList<String> dependencies = manager.plugins.get(j).plugin.getDependencies();
				if (dependencies == null) continue;
				for (i=0;i<dependencies.size();i++) {
					if (Objects.equals(dependencies.get(i), plugin.getName())) {
						return true;
					}
				}
			}
			
			return false;
		}
		
		/**
		 * Query, whether the plug-in is loaded.
		 * @return True, if the plug-in is loaded.
		 */
		public boolean isLoaded () {
			return loaded;
		}
		
		/**
		 * Load the plug-in.
		 * @throws Throwable
		 */
		public void load () throws Throwable {
			plugin.load();
			loaded = true;
		}
		
		/**
		 * Unload the plug-in.
		 */
		public void unload () throws Throwable {
			// If unload() throws, loaded stays true.
			plugin.unload();
			loaded = false;
		}
		
	}
	
	// The list of the registered plugins.
	private ArrayList<PluginWrapper> plugins;
	private ClassLoader classLoader;
	
	
	/**
	 * Loads a plug-in class and registers it.
	 * @param className The name of the plug-in class.
	 * @throws Exception if the plug-in class cannot be found.
	 */
	void registerPlugin (String className) throws Exception {
		Class<Plugin> plugin;
		try {
			// The cast is unchecked. The class is not tested against Plugin until instantiate()
			// assigns its instance.
			plugin = (Class<Plugin>)classLoader.loadClass(className);
			plugins.add(new PluginWrapper(this, plugin));
		} catch (ClassNotFoundException e) {
			throw new Exception (MessageFormat.format(L10N.translate("failed to load plugin {0}"),className),e);
		}
		
	}
	
	private void addToClasspath(String classpath) {
		State.getInstance().logger().info(L10N.translate("adding to classpath:")+" "+classpath);
		
		try {
			// URLClassLoader treats a file URL ending in "/" as a directory and any other as a JAR
			// file. A location naming a class directory therefore needs a trailing separator.
			classLoader.addURL(new URL("file:"+classpath));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	void parsePluginList (File pluginList) throws Exception {
		try {
			Document doc;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or external DTDs.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// Parse the input file into a document.
			doc = builder.parse(pluginList.toURI().toString());
			Element xmlTopNode = doc.getDocumentElement();
			
			State.getInstance().logger().info(L10N.translate("loading plugins from ") + pluginList.toURI().toString());
			
			// All classpath entries are added before any plugin class is loaded, so plugin classes
			// can come from those locations. A location is relative to the list's directory:
			// location "lib/a.jar" in plugins/foo/x.pluginlist resolves to <canonical
			// plugins/foo>/lib/a.jar.
			NodeList list = xmlTopNode.getElementsByTagName("classpath");
			
			int i;
			for (i=0;i<list.getLength();i++) {
				Element element = (Element)list.item(i);
				NamedNodeMap attributes = element.getAttributes();
				
				Node locationNode = attributes.getNamedItem("location");
				if (locationNode == null) {
					State.getInstance().logger().info(L10N.translate("no location attribute in classpath"));
					continue;
				}
				String location = locationNode.getNodeValue();
				
				String dir = pluginList.getParentFile().getCanonicalPath();
				String classPath = dir+System.getProperty("file.separator")+location;
				
				this.addToClasspath(classPath);
			}
			
			
			
			list = xmlTopNode.getElementsByTagName("plugin");
			
			for (i=0;i<list.getLength();i++) {
				Element element = (Element)list.item(i);
				NamedNodeMap attributes = element.getAttributes();
				
				Node classNode = attributes.getNamedItem("className");
				
				if (classNode == null) {
					State.getInstance().logger().info(L10N.translate("no className attribute in plugin"));
				} else {
					String className = classNode.getNodeValue();
					// A plugin whose class cannot be found is logged and skipped. Only parser and
					// I/O errors abort the whole list file.
					try {
						registerPlugin(className);
					} catch (Exception e) {
						String msg = MessageFormat.format(L10N.translate("unable to load plugin {0}, reason:"), className);
						State.getInstance().logger().info(msg);
						State.getInstance().logger().info(ExceptionHelper.getFullText(e));
					}
				}
			}
			
			
		}
		catch (ParserConfigurationException e) {
			throw new Exception (MessageFormat.format(L10N.translate("unable to parse plugin list XML file {0}"),pluginList.getAbsolutePath()),e);
		}
		catch (SAXException e) {
			throw new Exception (MessageFormat.format(L10N.translate("unable to parse plugin list XML file {0}"),pluginList.getAbsolutePath()),e);
		}
		catch (IOException e) {
			throw new Exception (MessageFormat.format(L10N.translate("unable to parse plugin list XML file {0}"),pluginList.getAbsolutePath()),e);
		}
	}
	/**
	 * Scan a plugin directory and load plugins from plugin list XML files which
	 * are in it.
	 * @param pluginDir The directory to scan and load plugins from.
	 * @throws Exception
	 */
	void scanPluginDirectory (File pluginDir) throws Exception {
		
		// listFiles() returns null for a non-directory or on an I/O error. That case is logged and
		// skipped rather than thrown.
		File []listOfFiles = pluginDir.listFiles();
		if (listOfFiles == null) {
			String msg = MessageFormat.format(L10N.translate("no files found in directory {0}"),pluginDir.getAbsolutePath());
			State.getInstance().logger().warning(msg);
			return;
		}
		int i;
		for (i=0;i<listOfFiles.length;i++) {
			if (listOfFiles[i].isDirectory()) {
				scanPluginDirectory(listOfFiles[i]);
			}
			if (listOfFiles[i].getName().endsWith(".pluginlist")) {
				parsePluginList(listOfFiles[i]);
			}
			
		}
		
	}
	
	/**
	 * Scan all plugin directories.
	 * @throws Exception
	 */
	void scanPluginDirectory () throws Exception {
		State state = State.getInstance();
		
		// The installation's plugins directory is scanned first. Then each line of the user
		// pluginpaths file, one directory per line as written by savePluginPathList(), is scanned.
		scanPluginDirectory(new File(state.getInstallationDirectory() + File.separator + "plugins"));
		// Load the plug-in paths from the user file.
		File userPluginList = new File(state.getPreferencesManager().getUserPreferencesPath()+"pluginpaths");
		if (userPluginList.exists() && userPluginList.canRead()) {
			RandomAccessFile reader = new RandomAccessFile(state.getPreferencesManager().getUserPreferencesPath()+"pluginpaths","r");
			// Each path read is kept in the paths property, which savePluginPathList() writes back.
			Property pathProperty = state.getPreferencesManager().getCurrentPreferences().getGroupByName("Plugins").getProperty("paths");
			
			String path;
			// RandomAccessFile.readLine() turns each byte into one char, matching writeBytes(),
			// which keeps only each char's low byte.
			try {
				while ((path = reader.readLine()) != null) {
					pathProperty.addArrayStringValue(path);
					scanPluginDirectory(new File (path));
				}
			} finally {
				reader.close();
			}
		}
	}
	
	/**
	 * Instantiate the classes of all registered plugins.
	 * Plugins whose class cannot be instantiated are removed.
	 */
	void instantiatePlugins() {
		
		int i;
		for (i=0;i<plugins.size();i++) {
			PluginWrapper plugin = plugins.get(i);
			boolean ok = false;
			try {
				plugin.instantiate();
				ok = true;
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			if (ok == false) {
				String msg = MessageFormat.format(L10N.translate("removing plugin {0} because Plugin class instance creation failed"),plugins.get(i).pluginClass.getName());
				State.getInstance().logger().info(msg);
				// Decrementing i makes the next wrapper, now shifted into slot i, be examined
				// rather than skipped.
				plugins.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * Kick all plugins with unsatisfied dependencies.
	 */
	void kickUnsatisfiedDependencies() {
		// Removing one plugin can leave another's dependency unmet, for example C needing B and B
		// needing a missing A. Passes repeat until a full pass removes nothing.
		boolean nothingRemoved = false;
		
		while (!nothingRemoved) {
			nothingRemoved = true;
			int i;
			for (i=0;i<plugins.size();i++) {
				if (!plugins.get(i).hasSatisfiedDependencies()) {
					String msg = MessageFormat.format(L10N.translate("removing plugin {0} because of unsatisfied dependencies"),plugins.get(i).plugin.getName());
					State.getInstance().logger().info(msg);
					plugins.remove(i);
					i--;
					nothingRemoved = false;
				}
			}
		}
		
	}
	/**
	 * Load all registered plugins whose dependencies are loaded.
	 */
	void initializePlugins() {
		// Another pass runs while some plugin is still waiting on dependencies that are neither
		// loaded nor failed, and the last pass tried to load some plugin. After a pass that tried
		// none, the waiting plugins depend on a cycle and are never loaded. Within one pass, a
		// plugin can load once earlier entries in the list have loaded.
		boolean loadable = true;
		boolean loading = true;
		while (loadable && loading) {
			loadable = false;
			loading = false;
			int i;
			for (i=0;i<plugins.size();i++) {
				if (plugins.get(i).isLoaded()) continue;
				
				if (plugins.get(i).isLoadable()) {
					loading = true;
					State.getInstance().logger().info("loading plugin " + plugins.get(i).plugin.getName());
					try {
						plugins.get(i).load();
					} catch (Throwable e) {
						String msg = MessageFormat.format(L10N.translate("unable to initialize plugin {0}, reason:"),plugins.get(i).plugin.getName());
						State.getInstance().logger().info(msg);
						State.getInstance().logger().info(ExceptionHelper.getFullText(e));
						plugins.get(i).markUnloadable();
					}
				} else if (!plugins.get(i).isUnloadable()) {
					loadable = true;
				}
			}
		}
	}
	
	/**
	 * Load all the plugins. Due to interdepedencies it it not possible
	 * to guarantee that all the registered plugins will be loaded.
	 * 
	 * If one fails to load due to an exception, then that plug-in is marked
	 * as it cannot be loaded and all plug-ins depending directly on that one
	 * are marked as it cannot be loaded either. 
	 * 
	 * @throws Exception If an exception occurred while loading the plugins.
	 */
	public void loadPlugins () throws Exception {
		try {
			// The order matters. Dependency checks call getName() on every instance, so
			// instantiation comes first. Removing unsatisfied plugins comes before loading.
			scanPluginDirectory();
			instantiatePlugins();
			kickUnsatisfiedDependencies();
			initializePlugins();
		} catch (Throwable e) {
			throw new Exception(L10N.translate("aborting plugin loading due to an exception which occured in that process"),e);
		}
		
	}
	
	public Manager () {
		plugins = new ArrayList<PluginWrapper>();
		// One loader serves every plugin list, so classes from different lists can see each other.
		classLoader = new ClassLoader();
		
		State state = State.getInstance();
		
		// Initialize the paths property, used to store 
		// plugin file paths for the next startup of the program.
		
		PreferencesGroup pluginGroup = new PreferencesGroup();
		pluginGroup.setName("Plugins");
		Property pluginPath = new Property(pluginGroup);
		
		pluginPath.setName("paths");
		pluginPath.setType(Value.Type.StringArray);
		try {
			pluginPath.setMaxSize(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		state.getPreferencesManager().getCurrentPreferences().addPreferencesGroup(pluginGroup);
		
	}
	
	/**
	 * Class loader for the plugin manager.
	 * 
	 * <p>Exposes addURL so that plugin class paths can be added at runtime.</p>
	 * 
	 */
	class ClassLoader extends URLClassLoader {
		
		public ClassLoader () {
			super(new URL[0]);
		}
		
		/**
		 * Widens the protected URLClassLoader.addURL so that the manager can extend the class path
		 * at runtime.
		 */
		public void addURL (URL url) {
			super.addURL(url);
		}
	}
	
	private void savePluginPathList () throws IOException {
		State state = State.getInstance();
		File userPluginList = new File(state.getPreferencesManager().getUserPreferencesPath()+"pluginpaths");
		RandomAccessFile writer = new RandomAccessFile(userPluginList,"rw");
		// Nuke the file.
		writer.setLength(0);
		
		Preferences prefs = state.getPreferencesManager().getCurrentPreferences();
		// Without the Plugins group the file is left empty.
		if (prefs.getGroupByName("Plugins") == null) {
			writer.close();
			return;
		}
		Property pathProperty = prefs.getGroupByName("Plugins").getProperty("paths");
		
		int i;
		for (i=0;i<pathProperty.getSize();i++) {
			// One path per line, as read back by scanPluginDirectory().
			writer.writeBytes(pathProperty.getArrayStringValue(i) + "\n");
		}
		
		writer.close();
	}
	
	/**
	 * Invoke the unload() method for all the loaded plugins.
	 * If a plugin has other plugin(s) depending on it, then it will
	 * not be unloaded until all the other plugins are unloaded as well.
	 * @throws Exception If an exception occurred while unloading a plugin.
	 */
	public void unloadPlugins () throws Exception {
		try {
			boolean unloadable = true;
			// Each pass unloads loaded plugins that no loaded plugin depends on. Any plugin still
			// needed forces another pass, so dependents unload before their dependencies.
			while (unloadable) {
				unloadable = false;
				int i;
				for (i=0;i<plugins.size();i++) {
					if (plugins.get(i).hasRuntimeDependencies()) {
						unloadable = true;
					} else if (plugins.get(i).isLoaded()) {
						String msg = MessageFormat.format(L10N.translate("unloading plugin {0}"),plugins.get(i).plugin.getName());
						State.getInstance().logger().info(msg);
						plugins.get(i).unload();
					}
				}
			}
		} catch (Throwable e) {
			throw new Exception(L10N.translate("aborting plugin unloading due to an exception which occured in that in that process"),e);
		}
		// Not reached if unloading threw, so the path list is saved only after all unloads
		// succeed.
		savePluginPathList();
	}
	
	/**
	 * @brief Return the list of the plugin names.
	 * 
	 * Return the list of the names of all registered
	 * plugins.
	 * @return The array of the names of the plug-ins.
	 */
	public List<String> getPluginList () {
		ArrayList<String> retList = new ArrayList<String>();
		int i;
		// Includes every registered plugin in registration order, whether loaded, waiting or
		// failed.
		for (i=0;i<plugins.size();i++) {
			retList.add(plugins.get(i).plugin.getName());
		}
		return retList;
	}
}
