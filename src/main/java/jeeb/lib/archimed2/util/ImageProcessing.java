package jeeb.lib.archimed2.util;

public class ImageProcessing {
	
	/**
	 * NaN cells are skipped. An empty or all-NaN table returns Float.MAX_VALUE, and Max then
	 * returns -Float.MAX_VALUE.
	 */
	public static float Min(float[][] pixelTable) {
		float min = Float.MAX_VALUE;
		for (int i = 0; i < pixelTable.length; i++) {
			for (int j = 0; j < pixelTable[i].length; j++) {
				if(!Float.isNaN(pixelTable[i][j])) {
					min = Math.min(min, pixelTable[i][j]);
				}
			}
		}  
		return min;
	}
	

	public static float Max(float[][] pixelTable) {
		float max = - Float.MAX_VALUE;
		for (int i = 0; i < pixelTable.length; i++) {
			for (int j = 0; j < pixelTable[i].length; j++) {
				if(!Float.isNaN(pixelTable[i][j])) {
					max = Math.max(max, pixelTable[i][j]);
				}
			}
		}
		return max;
	}

	/**
	 * Rescales in place to [0,1]. Example: values 2..6 give 4 -> 0.5. NaN is not skipped here. A
	 * constant table divides 0 by 0, so every cell becomes NaN.
	 */
	public static void  Normalize(float[][] pixelTable) {
		float max = -Float.MAX_VALUE;
		float min = Float.MAX_VALUE;
		for (int i = 0; i < pixelTable.length; i++) {
			for (int j = 0; j < pixelTable[i].length; j++) {
				max = Math.max(max, pixelTable[i][j]);
				min = Math.min(min, pixelTable[i][j]);
			}
		}
		for (int i = 0; i < pixelTable.length; i++) {
			for (int j = 0; j < pixelTable[i].length; j++) {
				pixelTable[i][j] = (pixelTable[i][j] - min) / (max-min);
			}
		}
	}

	/**
	 * Clamps in place to [thres1, thres2]. NaN cells fail both tests and stay NaN.
	 */
	public static void  Threshold(float[][] pixelTable, float thres1, float thres2) {
		for (int i = 0; i < pixelTable.length; i++) {
			for (int j = 0; j < pixelTable[i].length; j++) {
				if (pixelTable[i][j] < thres1) {
					pixelTable[i][j] = thres1;
				} else if (pixelTable[i][j] > thres2) {
					pixelTable[i][j] = thres2;
				}
			}
		}
	}

	public static void  Threshold(int[][] pixelTable, int thres1, int thres2) {
		for (int i = 0; i < pixelTable.length; i++) {
			for (int j = 0; j < pixelTable[i].length; j++) {
				if (pixelTable[i][j] < thres1) {
					pixelTable[i][j] = thres1;
				} else if (pixelTable[i][j] > thres2) {
					pixelTable[i][j] = thres2;
				}
			}
		}
	}

	/**
	 * Only values strictly closer than epsilon are replaced. With from=0 and epsilon=0.01, 0.005
	 * is replaced but 0.01 is not.
	 */
	public static void  Replace(float[][] pixelTable, float from, float to, float epsilon) {
		for (int i = 0; i < pixelTable.length; i++) {
			for (int j = 0; j < pixelTable[i].length; j++) {
				if (Math.abs(pixelTable[i][j] - from) < epsilon) 
					pixelTable[i][j] = to ;
			}
		}

	}

	/**
	 * The output is sized from the first row, so the table must be rectangular and non-empty.
	 */
	public static float[][] Int2Float(int[][] pixelTable) {
		float[][] out = new float[pixelTable.length][pixelTable[0].length];
		for (int i = 0; i < pixelTable.length; i++) {
			for (int j = 0; j < pixelTable[i].length; j++) {
				out[i][j] = (float) pixelTable[i][j];
			}
		}
		return out;
	}
	
	public static int[][] Float2Int(float[][] pixelTable) {
		int[][] out = new int[pixelTable.length][pixelTable[0].length];
		for (int i = 0; i < pixelTable.length; i++) {
			for (int j = 0; j < pixelTable[i].length; j++) {
				// Math.round rounds halves upward (2.5 -> 3, -2.5 -> -2), and NaN becomes 0.
				out[i][j] = Math.round(pixelTable[i][j]);
			}
		}
		return out;
	}
	
	public static int[][] NewImage(int size_x, int size_y, int value) {
		int[][] out = new int[size_x][size_y];
		for (int i = 0; i < size_x; i++) {
			for (int j = 0; j < size_y; j++) {
				out[i][j] = value;				
			}
		}
		return out;
	}	

	public static float[][] NewImage(int size_x, int size_y, float value) {
		float[][] out = new float[size_x][size_y];
		for (int i = 0; i < size_x; i++) {
			for (int j = 0; j < size_y; j++) {
				out[i][j] = value;				
			}
		}
		return out;
	}

	
	/**
	 * Returns an independent copy of a rectangular table, sized from its first row.
	 */
	public static float[][] NewImage(float[][] pix) {
		int size_x = pix.length ;
		int size_y =  pix[0].length ;
		float[][] out = new float[size_x][size_y];
		for (int i = 0; i < size_x; i++) {
			for (int j = 0; j < size_y; j++) {
				out[i][j] = pix[i][j];				
			}
		}
		return out;
	}
	

	/**
	 * A NaN cell counts as empty, so the first value added replaces it instead of producing NaN.
	 */
	public static void add(float[][][] pix, int x, int y, int k, float value) {
		if(Float.isNaN(pix[x][y][k])) {
			pix[x][y][k] = value ;
		} else {
			pix[x][y][k] += value ;
		}
		
	}
}
