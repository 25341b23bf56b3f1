/*
 * Runs one radiation pass per entry of a DirectionList over a shared Scene and table size,
 * choosing one of three algorithm classes by the two option flags. Each direction vector is first
 * turned about the vertical axis by the negated north angle. It is then handed with its
 * directional value to a new run object, which is executed, stored in its list, passed to the
 * listener and has its table cleared. All entries but the last go through a loop, and the last is
 * handled after it, the only place where MirUpperHitModified receives true as its final argument.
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

public  class MirLauncher implements ListenedTo
{
	/**
	 * Freezing rain is tested first, so when both flags are true the freezing rain algorithm runs
	 * and upperHitOption has no effect.
	 */
	private boolean upperHitOption;
	private boolean freezingRainOption;

	private Scene scene;
	private DirectionList directionList;

	private int xTableSize;
	private int yTableSize;
	private boolean toricity;

	/**
	 * Clockwise angle in radians from the y axis to north; run rotates every direction by its
	 * negative.
	 */
	private double yToNorthAngle_CW_rad;

	/**
	 * May be null; run then skips the notifications.
	 */
	private Listener listener;

	/**
	 * May be null; report then prints nothing.
	 */
	private PrintStream report;

	/**
	 * Each run object is kept in the list of its algorithm, so all runs stay reachable after run
	 * returns; only mirs is read back, by getImages.
	 */
	private List<Mir>         mirs;
	private List<MirUpperHitModified> mirUppers;
	private List<MirFreezingRain> mirRains;

	public MirLauncher (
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
		// aroundZ changes these vectors in place, so the elements of this array are rotated as the
		// loop goes.
		Vector3f [] directions = directionList.getDirections ();
		float [] directionalValues = directionList.getDirectionalValues ();
		
		// first run all but the last direction
		boolean direct = false;
		// Stops one short of the size so the last direction is left for the code after the loop;
		// with a single entry the loop body never runs.
		for (int d = 0 ; d < directionList.getSize () - 1 ; d++)
		{
			Vector3f direction = directions[d];
			aroundZ (direction, -yToNorthAngle_CW_rad);
			float directionalValue = directionalValues[d];
			if (d == directionList.getSize () - 1)
			{
				direct = true;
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
				MirUpperHitModified muh = new MirUpperHitModified (d,
						                                                      scene,
								                                              xTableSize,
								                                              yTableSize,
								                                              direction,
								                                              directionalValue,
								                                              toricity,
								                                              false);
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
			// The listener sees the finished run before clearTable, so its table is still filled;
			// clearing right after keeps only one direction's table alive at a time.
			if (listener != null)
			{
				listener.somethingHappened (this, mpi);
			}
			mpi.clearTable ();
		}
		
		// launch now the direct mir for the last direction
		int d = directionList.getSize () - 1;
		// The list must hold at least one entry: with size zero, d is -1 and this index throws.
		Vector3f direction = directions[d];
		aroundZ (direction, -yToNorthAngle_CW_rad);
		float directionalValue = directionalValues[d];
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
			// The last direction is the only one built with true as the final argument; the loop
			// passes false.
			MirUpperHitModified muh = new MirUpperHitModified (d,
					                                                  scene,
							                                          xTableSize,
							                                          yTableSize,
							                                          direction,
							                                          directionalValue,
							                                          toricity,
							                                          true);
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
		if (listener != null)
		{
			listener.somethingHappened (this, mpi);
		}
		mpi.clearTable ();
	}
	
	/**
	 * Builds a rotation about z by angle_rad and applies it to tuple itself, returning the same
	 * object. Example: angle -π/2 on (0,1,0) gives x = cos·0 − sin(-π/2)·1 = 1 and y = 0, so
	 * (1,0,0); z is never changed.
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
	 * Returns one image per plain Mir run, in run order; with either option set mirs is empty, and
	 * so is the result.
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
