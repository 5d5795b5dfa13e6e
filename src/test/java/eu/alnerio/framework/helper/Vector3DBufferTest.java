/*
 * Unit tests of Vector3DBuffer's removal, reserve growth and cloning, checked through lengths,
 * coordinates and the identity of the raw array.
 */
package eu.alnerio.framework.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import eu.alnerio.math.Vector3D;

import org.junit.Test;

public class Vector3DBufferTest {
	
	@Test
	public void removeShiftsLaterVectors() {
		Vector3DBuffer buffer = new Vector3DBuffer();
		buffer.append(new Vector3D(1, 2, 3));
		buffer.append(new Vector3D(4, 5, 6));
		// append is expected to return the new length, which is 3 after the third vector.
		assertEquals(3, buffer.append(new Vector3D(7, 8, 9)));
		buffer.remove(1);
		assertEquals(2, buffer.getLength());
		// After index 1 is removed, (7, 8, 9) moves down to index 1 while index 0 keeps (1, 2, 3).
		assertEquals(3, buffer.getVector(0).X3, 0);
		assertEquals(7, buffer.getVector(1).X1, 0);
		assertEquals(9, buffer.getVector(1).X3, 0);
	}
	
	@Test
	public void reserveGrowsOnceForTheNextAppends() {
		Vector3DBuffer buffer = new Vector3DBuffer();
		int i;
		for (i=0;i<10;i++) {
			buffer.append(new Vector3D(i, i, i));
		}
		// The raw data holds three doubles per vector, so ten vectors take 30.
		assertEquals(30, buffer.getRawData().length);
		buffer.setReserve(5);
		double[] data = buffer.getRawData();
		// The reserve of 5 grows the array at once: 10 stored plus 5 reserved vectors gives 15 * 3
		// = 45 doubles.
		assertEquals(45, data.length);
		for (i=0;i<5;i++) {
			buffer.append(new Vector3D(i, i, i));
		}
		// The five appends fit in the reserved room, so the same array object is kept.
		assertSame(data, buffer.getRawData());
		assertEquals(15, buffer.getLength());
	}
	
	@Test
	public void cloneHasItsOwnStorage() {
		Vector3DBuffer buffer = new Vector3DBuffer();
		buffer.append(new Vector3D(1, 2, 3));
		Vector3DBuffer copy = buffer.clone();
		copy.setVector(0, new Vector3D(0, 0, 0));
		// Changing the copy must leave the original unchanged, so each buffer has its own array.
		assertNotSame(buffer.getRawData(), copy.getRawData());
		assertEquals(1, buffer.getVector(0).X1, 0);
		assertEquals(1, copy.getLength());
	}
}
