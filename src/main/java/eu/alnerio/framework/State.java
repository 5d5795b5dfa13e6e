package eu.alnerio.framework;

import eu.alnerio.framework.preferences.PreferencesManager;

import java.util.logging.Logger;

/**
 * @brief The shared state of the framework.
 * 
 * There is one instance, returned by getInstance().
 */
public class State {
	
	private static final State instance = new State();
	
	private Logger logger = Logger.getLogger("eu.alnerio.framework");
	private PreferencesManager preferencesManager = new PreferencesManager();
	
	/**
	 * @brief Get the shared instance.
	 * @return The state.
	 */
	public static State getInstance() {
		return instance;
	}
	
	/**
	 * @brief Get the framework's logger.
	 * @return The logger.
	 */
	public Logger logger() {
		return logger;
	}
	
	/**
	 * @brief Get the directory the program was started from.
	 * @return The value of the user.dir system property.
	 */
	public String getInstallationDirectory() {
		return System.getProperty("user.dir");
	}
	
	/**
	 * @brief Get the preferences manager.
	 * @return The preferences manager.
	 */
	public PreferencesManager getPreferencesManager() {
		return preferencesManager;
	}
}
