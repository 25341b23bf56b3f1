package jeeb.lib.util;

/**
 * Cuts the range [min, max] into a number of classes of the same width, numbered from 0.
 */
public class ClassesMaker {

	private double min;
	private double max;
	private int numberOfClasses;
	private double width;

	public ClassesMaker(double min, double max, int numberOfClasses) {
		this.min = min;
		this.max = max;
		this.numberOfClasses = numberOfClasses;
		this.width = numberOfClasses > 0 ? (max - min) / numberOfClasses : 0;
	}

	/**
	 * The class of the value, in [0, numberOfClasses - 1]; values out of the range go to the
	 * first or last class.
	 */
	public int whichClass(double v) {
		if (width <= 0)
			return 0;
		int c = (int) Math.floor((v - min) / width);
		return Math.max(0, Math.min(numberOfClasses - 1, c));
	}

	/**
	 * The center value of the class of the given index.
	 */
	public double getClassCenter(int classIndex) {
		return min + (classIndex + 0.5) * width;
	}

	public String toString() {
		return "ClassesMaker min: " + min + " max: " + max + " numberOfClasses: " + numberOfClasses;
	}

}
