package eu.alnerio.framework.helper;

import eu.alnerio.framework.preferences.PreferencesGroup;

import java.util.ArrayList;

/**
 * @brief A named, typed property of a preferences group.
 */
public class Property {
	
	private String name;
	private Value.Type type;
	private int maxSize;
	private ArrayList<String> arrayValue = new ArrayList<String>();
	
	/**
	 * @brief Create a property and register it in a group.
	 * @param group The group the property belongs to.
	 */
	public Property(PreferencesGroup group) {
		group.addProperty(this);
	}
	
	/**
	 * @brief Get the name of the property.
	 * @return The name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @brief Set the name of the property.
	 * @param name The name.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @brief Set the type of the property.
	 * @param type The type.
	 */
	public void setType(Value.Type type) {
		this.type = type;
	}
	
	/**
	 * @brief Set the most array elements the property holds.
	 * @param maxSize The maximum size, 0 for no limit.
	 * @throws Exception if the size is negative.
	 */
	public void setMaxSize(int maxSize) throws Exception {
		if (maxSize < 0) {
			throw new Exception("negative maximum size " + maxSize);
		}
		this.maxSize = maxSize;
	}
	
	/**
	 * @brief Get the number of array elements.
	 * @return The number of elements.
	 */
	public int getSize() {
		return arrayValue.size();
	}
	
	/**
	 * @brief Get an array element as a string.
	 * @param index The index of the element.
	 * @return The element.
	 */
	public String getArrayStringValue(int index) {
		return arrayValue.get(index);
	}
	
	/**
	 * @brief Append a string to the array.
	 * @param value The string to append.
	 * @throws Exception if the array already holds its maximum size.
	 */
	public void addArrayStringValue(String value) throws Exception {
		if (maxSize > 0 && arrayValue.size() >= maxSize) {
			throw new Exception("property " + name + " is full");
		}
		arrayValue.add(value);
	}
}
