package eu.alnerio.framework.preferences;

import eu.alnerio.framework.helper.Property;

import java.util.ArrayList;
import java.util.Objects;

/**
 * @brief A named group of properties.
 */
public class PreferencesGroup {
	
	private String name;
	private ArrayList<Property> properties = new ArrayList<Property>();
	
	/**
	 * @brief Get the name of the group.
	 * @return The name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @brief Set the name of the group.
	 * @param name The name.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @brief Add a property to the group.
	 * @param property The property.
	 */
	public void addProperty(Property property) {
		properties.add(property);
	}
	
	/**
	 * @brief Find a property by its name.
	 * @param name The name of the property.
	 * @return The property, or null if the group holds none of that name.
	 */
	public Property getProperty(String name) {
		int i;
		for (i=0;i<properties.size();i++) {
			if (Objects.equals(properties.get(i).getName(), name)) {
				return properties.get(i);
			}
		}
		return null;
	}
}
