package jeeb.simeo.module.lollymangrove.model;

import capsis.defaulttype.Tree;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Allows to sort trees according to their id, then their Dbh
 */
public class LManIdThenDbhComparator implements Comparator, Serializable {

	/**
	 * Fields
	 */
	boolean ascending;

	
	/**
	 * Constructor
	 */
	public LManIdThenDbhComparator (boolean ascending) {
		this.ascending = ascending;
	}

	/**
	 * Default Constructor
	 */
	public LManIdThenDbhComparator () {
		// The default sort is ascending.
		this (true);
	}

	/**
	 * Tells what is bigger between o1 and o2.
	 */
	public int compare (Object o1, Object o2) throws ClassCastException {
		
		// Null or non-Tree arguments throw ClassCastException, not NullPointerException.
		if (!(o1 instanceof Tree)) {
			throw new ClassCastException ("o1 is not a Tree instance: " + o1);
		}

		if (!(o2 instanceof Tree)) {
			throw new ClassCastException ("o2 is not a Tree instance: " + o2);
		}

		int id1 = ((Tree)o1).getId ();
		int id2 = ((Tree)o2).getId ();
		double d1 = ((Tree)o1).getDbh ();
		double d2 = ((Tree)o2).getDbh ();
		
		// Id decides first and dbh only breaks ties; descending order reverses both.
		if (id1 < id2) { // "ids sorted ascending"
			return this.ascending ? -1 : 1;
		
		} else  if (id1 > id2) {
			return this.ascending ? 1 : -1;
			// same ids: compare dbh
		} else if (d1 < d2) {
			return this.ascending ? -1 : 1;
		} else if (d1 > d2) {
			return this.ascending ? 1 : -1;
			
		} else {
			// Same id and same dbh compare as equal.
			return 0;
		}
		

	}

	@Override
	public boolean equals(Object o) {
		return super.equals (o);
	}
	
}
