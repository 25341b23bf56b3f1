package jeeb.lib.util.inspector2.objectpanel.array;

import java.lang.reflect.Array;

/**
 * Reads arrays of any component type (primitive or not) as arrays of objects.
 */
public class ArrayTools {

	/** 1 for int[], 2 for double[][]..., 0 if not an array. */
	public static int numberOfDimensions(Object array) {
		int n = 0;
		for (Class<?> c = array.getClass(); c.isArray(); c = c.getComponentType())
			n++;
		return n;
	}

	/** The elements of the array (boxed if primitive). */
	public static Object[] getArray1Dim(Object array) {
		int n = Array.getLength(array);
		Object[] a = new Object[n];
		for (int i = 0; i < n; i++)
			a[i] = Array.get(array, i);
		return a;
	}

	/** The rows of a 2-dimension array, each as an array of objects (a null row is empty). */
	public static Object[][] getArray2Dim(Object array) {
		Object[] rows = getArray1Dim(array);
		Object[][] a = new Object[rows.length][];
		for (int i = 0; i < rows.length; i++)
			a[i] = rows[i] == null ? new Object[0] : getArray1Dim(rows[i]);
		return a;
	}
}
