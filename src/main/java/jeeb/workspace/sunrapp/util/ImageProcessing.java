package jeeb.workspace.sunrapp.util;

/**
 * Static helpers on pixel tables indexed [x][y]. The void methods modify the table in place.
 */
public class ImageProcessing {

	/** Returns the minimum value in the pixelTable, ignoring Nan values
	 */
	public static float Min(float[][] pixelTable) {
		// An empty or all-NaN table returns Float.MAX_VALUE here, and -Float.MAX_VALUE from Max.
		float min = Float.MAX_VALUE;
		for (int i = 0; i < pixelTable.length; i++)
			for (int j = 0; j < pixelTable[i].length; j++) {
				if( !Float.isNaN(pixelTable[i][j])) {
					min = Math.min(min, pixelTable[i][j]);
				}
			}
		return min;
	}

	/** Returns the maximum value in the pixelTable, ignoring Nan values
	 */
	public static float Max(float[][] pixelTable) {
		// -Float.MAX_VALUE is the most negative float. Float.MIN_VALUE is the smallest positive
		// float, so it would ignore all-negative data.
		float max = -Float.MAX_VALUE;
		for (int i = 0; i < pixelTable.length; i++)
			for (int j = 0; j < pixelTable[i].length; j++) {
				if( !Float.isNaN(pixelTable[i][j])) {
					max = Math.max(max, pixelTable[i][j]);
				}
			}
		return max;
	}
	
	/** Normalize the image between 0 and 1 by subtracting the minimum value
	 * and dividing by the range (max - min).
	 */
	public static void Normalize(float[][] pixelTable)
	{
		// 1) COMPUTE THE MIN AND MAX
		float max = -Float.MAX_VALUE;
		float min = Float.MAX_VALUE;
		
		for (int i = 0; i < pixelTable.length; i++)
			for (int j = 0; j < pixelTable[i].length; j++)
			{
				// Min and max must both be complete before any pixel is rewritten. For example,
				// with min 2 and max 6, a pixel of 4 becomes (4-2)/4 = 0.5.
				if( !Float.isNaN(pixelTable[i][j])) {
					max = Math.max(max,pixelTable[i][j]);
					min = Math.min(min, pixelTable[i][j]);
				}
			}
		
		for (int i = 0; i < pixelTable.length; i++)
			for (int j = 0; j < pixelTable[i].length; j++)
			{
				float pix = pixelTable[i][j];
				float diff = max-min;
				pix = pix-min;
				pix = pix/diff;
				pixelTable[i][j]=pix;
			}
		
	}

	/** Clamps values between thres1 and thres2.
	 */
	public static void Threshold(float[][] pixelTable, float thres1, float thres2) {
		for (int i = 0; i < pixelTable.length; i++)
			for (int j = 0; j < pixelTable[i].length; j++) {
				// NaN fails both comparisons and is left unchanged.
				if (pixelTable[i][j] < thres1)
					pixelTable[i][j] = thres1;
				else if (pixelTable[i][j] > thres2)
					pixelTable[i][j] = thres2;
			}
	}
	
	/** Clamps values between thres1 and thres2.
	 */
	public static void Threshold(int[][] pixelTable, int thres1, int thres2) {
		for (int i = 0; i < pixelTable.length; i++)
			for (int j = 0; j < pixelTable[i].length; j++) {
				if (pixelTable[i][j] < thres1)
					pixelTable[i][j] = thres1;
				else if (pixelTable[i][j] > thres2)
					pixelTable[i][j] = thres2;
			}
	}

	/** Returns the given pixel Table with pixels close to "from" value
	 * replaced with "to" value. "epsilon" is the tolerance set for the
	 * matching between pixel Table values and "from" value.
	 */
	public static void Replace(float[][] pixelTable, float from, float to, float epsilon) {
		for (int i = 0; i < pixelTable.length; i++)
			for (int j = 0; j < pixelTable[i].length; j++) {
				// The match is strict, so epsilon 0 never replaces anything, and NaN pixels never
				// match. For example, with from 5 and epsilon 0.1, 5.05 is replaced.
				if (Math.abs(pixelTable[i][j] - from) < epsilon)
					pixelTable[i][j] = to;
			}
	}

	/** Converts an int pixel table to a float pixel table.
	 */
	public static float[][] Int2Float(int[][] pixelTable)
	{
		// The output width comes from row 0, so the input must be rectangular.
		float[][] out = new float[pixelTable.length][pixelTable[0].length];
		for (int i = 0; i < pixelTable.length; i++)
			for (int j = 0; j < pixelTable[i].length; j++) {
				out[i][j] = pixelTable[i][j];
			}
		return out;
	}
	
	/** Rounds values from a Float pixel table to the nearest integer. Replace NaN with zeros.
	 */
	public static int[][] Float2Int(float[][] pixelTable)
	{
		int[][] out = new int[pixelTable.length][pixelTable[0].length];
		for (int i = 0; i < pixelTable.length; i++)
			for (int j = 0; j < pixelTable[i].length; j++) {
				// Math.round(float) rounds half up (2.5 gives 3, -2.5 gives -2), maps NaN to 0,
				// and saturates at the int limits.
				out[i][j] = Math.round(pixelTable[i][j]);
			}
		return out;
	}
	
	/** Creates a ixj image  filled with value.
	 */
	public static int[][] NewImage(int size_x, int size_y, int value) {
		int[][] out = new int[size_x][size_y];
		for (int i = 0; i < size_x; i++)
			for (int j = 0; j < size_y; j++) {
				out[i][j] = value;
			}
		return out;
	}
	
	/** Creates a ixj image filled with value.
	 */
	public static float[][] NewImage(int size_x, int size_y, float value) {
		float[][] out = new float[size_x][size_y];
		for (int i = 0; i < size_x; i++)
			for (int j = 0; j < size_y; j++) {
				out[i][j] = value;
			}
		return out;
	}
	
	/** Creates a copy of pix.
	 */
	public static float[][] NewImage(float[][] pix) {
		int size_x = pix.length;
		int size_y = pix[0].length;
		float[][] out = new float[size_x][size_y];
		for (int i = 0; i < size_x; i++)
			for (int j = 0; j < size_y; j++) {
				out[i][j] = pix[i][j];
			}
		return out;
	}
	
	/**
	 * Increases past value of pix by value; a NaN past value is replaced by value.
	 */
	public static void add(float[][][] pix, int x, int y, int k, float value)
	{
		// NaN marks an empty cell, so the first value added replaces it instead of summing with
		// NaN.
		if(Float.isNaN(pix[x][y][k]))
		{
			pix[x][y][k]=value;
		}
		else
		{
			pix[x][y][k]= pix[x][y][k]+ value;
		}
	}
}
