package jeeb.scan.app;

/**
 * A circle in a plane, given by its centre and its radius.
 */
public class Circle {

	private double x;
	private double y;
	private double radius;

	public Circle(double x, double y, double radius) {
		this.x = x;
		this.y = y;
		this.radius = radius;
	}

	/**
	 * The circle of the given centre having the given area.
	 */
	public static Circle getCircle(double x, double y, double area) {
		return new Circle(x, y, Math.sqrt(area / Math.PI));
	}

	public double getX() { return x; }
	public double getY() { return y; }
	public double getRadius() { return radius; }
	public double getArea() { return Math.PI * radius * radius; }

}
