package eu.alnerio.framework.helper;

/**
 * @brief A typed value.
 */
public class Value {
	
	/**
	 * The types a value can have.
	 */
	public enum Type {
		StringArray
	}
}
