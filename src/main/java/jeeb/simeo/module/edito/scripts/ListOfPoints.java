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
		// Points are split on ';' and spaces, so "(1,2);(3,4)" gives two points. Each resulting
		// token must hold at least two coordinates, or nextToken throws NoSuchElementException;
		// any coordinates after the second are ignored.
		StringTokenizer st = new StringTokenizer (encodedList, "; ");
		while (st.hasMoreTokens ()) {
			String token = st.nextToken ();
			// ignore ( ) and spaces
			token = token.replace ('(',' ');
			token = token.replace (')',' ');
			token = token.trim ();
			StringTokenizer coords = new StringTokenizer (token, ", ");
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
