package jeeb.workspace.sunrapp.photovoltaics;

import java.util.ArrayList;

public class TrackerData {
	/**
	 * The list of solar tracker mode intervals.
	 */
    public ArrayList<IntervalData> listMode = new ArrayList<IntervalData>();

    /**
     * Inner class that is not static, so it can only be created through a TrackerData instance.
     */
    public class IntervalData {
	public int mode; // tracking mode
	public float h1; // begin hour for this mode
	public float h2; // end hour for this mode
	public float angleOrPercent; // tracking parameter of this mode

	public IntervalData() {
	    mode = 0;
	    h1 = 0;
	    h2 = 24;
	    angleOrPercent = 0;
	}

	public IntervalData(float h1, float h2, int mode, float angleOrPercent) {
	    this.mode = mode;
	    this.h1 = h1;
	    this.h2 = h2;
	    this.angleOrPercent = angleOrPercent;
	}
    }
    
    /**
     * Add mode. If the time interval overlap an interval already in the list, it will not add the mode
     * @param h1 : begin hour
     * @param h2 : end hour
     * @param mode : tracking mode
     * @param angleOrPercent : tracking parameter
     * @return true if a mode has been added, false else
     */
    public boolean addMode(float h1, float h2, int mode, float angleOrPercent) {
	IntervalData value = new IntervalData(h1, h2, mode, angleOrPercent);
	// Intervals act as [h1, h2): [6,12) followed by [12,18) is accepted, but any shared span is
	// rejected.
	for (IntervalData s : listMode) {
	    if ((h1 < s.h2) && (h1 >= s.h1))
		return false; //interval overlapping
	    if ((h2 <= s.h2) && (h2 > s.h1))
		return false;
	    if ((h1 <= s.h1) && (h2 >= s.h2))
		return false; //new interval contains an existing one
	}
	listMode.add(value);
	return true;
    }

    /**
     * Get the list of mode intervals
     * @return the list, holding one default mode if it was empty
     */
    public ArrayList<IntervalData> getList() {
	// if empty, get one data
	if (listMode.isEmpty()) {
	    // The default 0-24 interval is stored in the list, so every later addMode overlaps it and
	    // returns false until clear() is called.
	    IntervalData defMode = new IntervalData();
	    listMode.add(defMode);
	}
	return listMode;
    }

    /**
     * Console print all the data
     */
    public void toTrace() {
	for (IntervalData s : listMode) {
	    System.out.println("h1 : " + s.h1 + "; h2 = " + s.h2 + "; mode = " + s.mode);
	}

    }
    
    /**
     *  Clear the data object
     */
    public void clear() {
	listMode.clear();
    }
}
