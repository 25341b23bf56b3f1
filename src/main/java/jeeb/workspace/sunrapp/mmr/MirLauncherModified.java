/*
 * Does the same job as MirLauncher, but handles the last direction inside the loop instead of
 * after it. A single loop runs every entry of the DirectionList, turning each vector about z by
 * the negated north angle, executing the run object chosen by the option flags, notifying the
 * listener and clearing the table. The direct flag is set once the loop reaches the last index and
 * is passed on to MirUpperHitModified. For that last direction, a vector with z below 0.000001 is
 * swapped for one pointing straight up.
 */
package jeeb.workspace.sunrapp.mmr;

import java.awt.image.BufferedImage;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.mmr.Scene;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;

/** launches several Mir for a complete directions list */

public  class MirLauncherModified implements ListenedTo
{
	/**
	 * When both flags are true, freezing rain wins because it is tested first.
	 */
	private boolean upperHitOption;
	private boolean freezingRainOption;

	private Scene scene;
	private DirectionList directionList;

	private int xTableSize;
	private int yTableSize;
	private boolean toricity;

	/**
	 * Clockwise angle from y to north in radians; each direction is turned by its negative.
	 */
	private double yToNorthAngle_CW_rad;

	/**
	 * Optional; null skips the notifications.
	 */
	private Listener listener;

	/**
	 * Optional; null silences report.
	 */
	private PrintStream report;

	private List<Mir>         mirs;
	private List<MirUpperHitModified> mirUppers;
	private List<MirFreezingRain> mirRains;

	public MirLauncherModified (
			boolean upperHitOption,
			boolean freezingRainOption,
			Scene scene,
			DirectionList directionList,
			int xTableSize,
			int yTableSize,
			boolean toricity,
			double yToNorthAngle_CW_rad,
			Listener listener,
			PrintStream report)
	{
		this.upperHitOption = upperHitOption;
		this.freezingRainOption = freezingRainOption;
		
		this.scene = scene;
		this.directionList = directionList;
		this.xTableSize = xTableSize;
		this.yTableSize = yTableSize;
		this.toricity = toricity;
		this.yToNorthAngle_CW_rad = yToNorthAngle_CW_rad;
		this.listener = listener;
		this.report = report;

		mirs  = new ArrayList<Mir>();
		mirUppers  = new ArrayList<MirUpperHitModified>();
		mirRains  = new ArrayList<MirFreezingRain>();
	}

	private void report (String s)
	{
		if (report == null)
		{
			return;
		}
		report.print (s);
	}

	/** execute each step execution */
	public void run () throws Exception
	{
		Vector3f [] directions = directionList.getDirections ();
		float [] directionalValues = directionList.getDirectionalValues ();
		
		// run all directions, the last one being the direct one
		boolean direct = false;
		// Covers all entries; with an empty list the loop does nothing and run returns without any
		// output.
		for (int d = 0 ; d < directionList.getSize () ; d++)
		{
			Vector3f direction = directions[d];
			// Rotates the array element in place; the vertical vector swapped in below is
			// unaffected by rotation about z.
			aroundZ (direction, -yToNorthAngle_CW_rad);
			float directionalValue = directionalValues[d];
			if (d == directionList.getSize () - 1)
			{
				direct = true;
				// Also catches negative z. The new vector replaces only the local variable, not
				// the array element, and the entry's directional value is kept: e.g. (1,0,0)
				// becomes (0,0,1).
				if (direction.z < 0.000001)
				{
					// avoid a 0. degrees direction vector
					direction = new Vector3f (0.0f, 0.0f, 1.0f);
				}
			}
			MirProgressInterface mpi = null;
			if (freezingRainOption)
			{
				// freezing rain algorithm
				report ("MirFreezingRain ["+d+"] \n");
				MirFreezingRain mfr = new MirFreezingRain (d,
						                                                      scene,
								                                              xTableSize,
								                                              yTableSize,
								                                              direction,
								                                              directionalValue,
								                                              toricity);
				mirRains.add (mfr);
				mfr.execute ();
				mpi = mfr;
			}
			else if (upperHitOption)
			{
				// standard upper option algorithm
				report ("MirUpperHit ["+d+"] \n");
				// Gets false for every index but the last, where direct has just become true.
				MirUpperHitModified muh = new MirUpperHitModified (d,
						                                                      scene,
								                                              xTableSize,
								                                              yTableSize,
								                                              direction,
								                                              directionalValue,
								                                              toricity,
								                                              direct);
				mirUppers.add (muh);
				muh.execute ();
				mpi = muh;
			}
			else
			{
				// standard list intersection algorithm
				report ("Mir ["+d+"] \n");
				Mir mir = new Mir (d,
						               scene,
						               xTableSize,
						               yTableSize,
						               direction,
						               directionalValue,
						               toricity);
				mirs.add (mir);
				mir.execute ();
				mpi = mir;
			}
			// The listener is told before clearTable, while the run's table is still filled.
			if (listener != null)
			{
				listener.somethingHappened (this, mpi);
			}
			mpi.clearTable ();
		}
	}
	
	/**
	 * Rotates tuple itself about z by angle_rad and returns it; x and y change, z does not.
	 */
	public Tuple3f aroundZ (Tuple3f tuple, double angle_rad)
	{
		Matrix3f mat = new Matrix3f ();
		mat.setIdentity ();
		mat.rotZ ((float) angle_rad);
		mat.transform (tuple);
		return tuple;
	}

	/**
	 * Only plain Mir runs are collected, so with either option set the list is empty.
	 */
	public List<BufferedImage> getImages (int colorOption)
	{
		List<BufferedImage> images = new ArrayList<BufferedImage> ();
		for (Mir m : mirs)
		{
			images.add (m.getImage (colorOption));
		}
		return images;
	}

	public void addListener (Listener l)
	{
	}

	public void removeListener (Listener l)
	{
	}

	public void tellSomethingHappened (Object data)
	{
	}
}
