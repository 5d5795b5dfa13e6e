package eu.alnerio.framework.plugins;

import java.util.ArrayList;

/**
 * The plugin interface.
 * 
 *
 * All the plugins must implement this interface if they wish to
 * be automatically loaded in the runtime by the plugin manager.
 */
public interface Plugin {
	/**
	 * Plugin identifier, used in the dependence list.
	 * This is usually the name of the class implementing the plugin.
	 * @return The name of the plugin.
	 */
	String getName();
	
	/**
	 * Method for returning the dependencies required
	 * to be installed for this plugin to load. These
	 * are plugin identifiers of other plugins. The names
	 * may start with a package identifier.
	 * @return ArrayList containing the names of all the plugins this one
	 * depends on, or null if the list is empty.
	 */
	ArrayList<String> getDependencies();
	
	/**
	 * Load the plugin.
	 * @throws Exception in case of failure.
	 */
	void load() throws Exception;
	/**
	 * Unload the plugin.
	 * @throws Exception in case of failure.
	 */
	void unload() throws Exception;
}
