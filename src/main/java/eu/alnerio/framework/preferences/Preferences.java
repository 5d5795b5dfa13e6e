package eu.alnerio.framework.preferences;

import java.util.HashMap;

/**
 * @brief A set of preferences groups, kept by name.
 */
public class Preferences {
	
	private HashMap<String,PreferencesGroup> groups = new HashMap<String,PreferencesGroup>();
	
	/**
	 * @brief Add a group. It replaces a group of the same name.
	 * @param group The group to add.
	 */
	public void addPreferencesGroup(PreferencesGroup group) {
		groups.put(group.getName(), group);
	}
	
	/**
	 * @brief Find a group by its name.
	 * @param name The name of the group.
	 * @return The group, or null if no group has that name.
	 */
	public PreferencesGroup getGroupByName(String name) {
		return groups.get(name);
	}
}
