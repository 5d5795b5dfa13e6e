package eu.alnerio.framework.helper;

import eu.alnerio.math.Vector3D;

import java.util.Arrays;

/**
 * A 3 dimensional vector buffering class.
 * 
 */
public class Vector3DBuffer extends BufferBase implements Cloneable {
	
	/**
	 * Flat storage with three doubles per vector: vector i sits at data[3*i], data[3*i+1] and
	 * data[3*i+2]. The inherited used and reserve count doubles, not vectors.
	 */
	private double data[];
	
	/**
	 * Default constructor.
	 */
	public Vector3DBuffer() {
		// Starts with room for ten vectors (30 doubles).
		data = new double[3*10];
	}
	
	
	/**
	 * @brief Perform capacity check on data array.
	 *  
	 * Perform capacity check on data array and enlarge
	 * the array if needed.
	 */
	protected void checkCapacity() {
		int newSize = recalculateSize(data.length);
		
		// A positive result from recalculateSize() becomes the new array length. Zero or less
		// keeps the current array.
		if (newSize > 0) {
			data = Arrays.copyOf(data,newSize);
		}
	}
	
	/**
	 * @brief Append a vector to the end of the vector list.
	 * @param v The vector add to the list.
	 * @return The number of vectors in the buffer after appending.
	 */
	public int append (Vector3D v) {
		// Capacity is checked before the writes, so the array already holds the used doubles when
		// slots used-3..used-1 are written.
		used += 3; reserve -= 3;
		if (reserve < 0) reserve = 0;
		checkCapacity();
		data[used-3] = v.X1;
		data[used-2] = v.X2;
		data[used-1] = v.X3;
		return used/3;
	}
	
	/**
	 * @brief Remove an index item from the buffer.
	 * @param index The index to remove.
	 */
	public void remove(int index) {
		int i;
		// Shifts every later vector down one slot. For example, removing index 2 with used = 15
		// copies data[9..14] into data[6..11].
		for (i=3*index;i<used-3;i++) {
			data[i] = data[i+3];
		}
		used -= 3;
		checkCapacity();
	}
	
	/**
	 * @brief Set the allocated, but still unused capacity of the buffer in elements.
	 * 
	 * @param reserve The new reserve capacity.
	 */
	public void setReserve(int reserve) {
		// The caller gives a count of vectors, stored as doubles: 4 becomes 12.
		this.reserve = reserve * 3 ;
		this.checkCapacity();
	}
	
	
	/**
	 * @brief Retrieve a vector from the buffer.
	 * @param index The index to fetch.
	 * @return The fetched vector.
	 */
	public Vector3D getVector(int index) {
		return new Vector3D (data[index*3], data[index*3+1], data[index*3 + 2]);
	}
	
	/**
	 * @brief Set the content of a vector in the buffer.
	 * @param index The index of the vector.
	 * @param v The vector to write to the buffer.
	 */
	public void setVector(int index, Vector3D v) {
		data[index*3]  = v.X1;
		data[index*3+1]  = v.X2;
		data[index*3+2]  = v.X3;
	}
	
	/**
	 * @brief Get the number of vectors stored in the buffer.
	 * @return The number of vectors.
	 */
	public int getLength() {
		return used / 3;
	}
	
	/**
	 * @brief Return a reference to the raw data buffer.
	 * @return The data.
	 */
	public double[] getRawData() {
		// This is the live array. Writes show through, and its length may exceed used.
		return data;
	}
	
	@Override
	public Vector3DBuffer clone() {
		try {
			Vector3DBuffer n = (Vector3DBuffer)super.clone();
			// The array is cloned so that the copy and the original never share storage.
			n.data = data.clone();
			return n;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
		
		
	}
	
}
