package jeeb.simeo.module.edito.scripts;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jeeb.lib.util.Check;
import jeeb.lib.util.Vertex2d;

/**
 * To get a list of 2d points from an encoded String.
 */
public class ListOfPoints {
	private List<Vertex2d> points = new ArrayList<> ();

	/**
	 * Constructor. Points are separated by ';' or spaces, coordinates by ','
	 * or spaces, parentheses are ignored.
	 */
	public ListOfPoints (String encodedList) throws Exception {
		// Every separator and parenthesis splits, so "(1,2);(3 4)" gives the numbers 1 2 3 4,
		// read two by two as points. An odd count of numbers throws NoSuchElementException.
		StringTokenizer coords = new StringTokenizer (encodedList, "; ,()");
		while (coords.hasMoreTokens ()) {
			double x = Check.doubleValue (coords.nextToken ());
			double y = Check.doubleValue (coords.nextToken ());
			Vertex2d v = new Vertex2d (x, y);
			points.add (v);
		}
	}

	public int size () {
		return points == null ? 0 : points.size ();
	}

	public List<Vertex2d> getPoints () {
		return points;
	}

}
