package eu.alnerio.framework.helper;

/**
 * @brief Base class of the growable buffers.
 * 
 * It keeps the element counts; the subclass owns the array.
 */
public abstract class BufferBase {
	
	/**
	 * The number of stored elements.
	 */
	protected int used;
	
	/**
	 * The number of elements to keep room for beyond the stored ones.
	 */
	protected int reserve;
	
	/**
	 * @brief Compute the array length needed for the stored and reserved elements.
	 * @param currentSize The current length of the array.
	 * @return The new length, or 0 if the current array is large enough.
	 */
	protected int recalculateSize(int currentSize) {
		// The buffer only grows.
		if (used + reserve > currentSize) {
			return used + reserve;
		}
		return 0;
	}
}
