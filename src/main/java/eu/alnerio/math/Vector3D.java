package eu.alnerio.math;

/**
 * @brief A vector in three dimensional space.
 */
public class Vector3D {
	
	/**
	 * The three coordinates of the vector.
	 */
	public double X1, X2, X3;
	
	/**
	 * @brief Create a vector from its coordinates.
	 * @param x1 The first coordinate.
	 * @param x2 The second coordinate.
	 * @param x3 The third coordinate.
	 */
	public Vector3D(double x1, double x2, double x3) {
		X1 = x1;
		X2 = x2;
		X3 = x3;
	}
}
