package eu.alnerio.framework.preferences;

import java.io.File;

/**
 * @brief Preferences manager class.
 * 
 * It holds the current preferences and knows where the user's preferences are stored.
 */
public class PreferencesManager {
	
	private Preferences currentPreferences = new Preferences();
	
	/**
	 * @brief Get the current preferences.
	 * @return The current preferences.
	 */
	public Preferences getCurrentPreferences() {
		return currentPreferences;
	}
	
	/**
	 * @brief Get the user's preferences directory, created if missing.
	 * @return The directory path, ending with the file separator.
	 */
	public String getUserPreferencesPath() {
		String path = System.getProperty("user.home") + File.separator + ".alnerio" + File.separator;
		new File(path).mkdirs();
		return path;
	}
}
