package jeeb.workspace.sunrapp.mmr;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.mmr.PixelInfo;

import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.workspace.archimedes.mmr.Node;
import jeeb.workspace.archimedes.mmr.Scene;
import jeeb.workspace.archimedes.util.BoundingBox;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;

/** Detection of upper leaves for a direction:
 *  Table of (x,y) -> (z,node) of the highest projected shape's point,
 *  the light of each pixel is intercepted by this upper node. */

public  class MirUpperHit implements MirProgressInterface
{
	protected int index;
	protected Scene scene;
	protected int xTableSize;
	protected int yTableSize;
	protected Vector3f direction;
	protected float directionalValue;
	protected boolean toricity;
	protected PixelInfo [][] pixTable;
	protected float xPixelSize;
	protected float yPixelSize;

	/**
	 * Both table sizes must be greater than zero, otherwise this throws. Pixel size spreads the
	 * scene bounding box over the table; for example, x from 0 to 10 with 100 columns gives 0.1.
	 */
	public MirUpperHit (
			int index,
			Scene scene,
			int xTableSize,
			int yTableSize,
			Vector3f direction,
			float directionalValue,
			boolean toricity)
	throws Exception
	{
		this.index = index;
		this.scene = scene;
		if (xTableSize <= 0)
		{
			throw new Exception ("Mir error, index: "+index+", xTableSize: "+xTableSize+" must be greater than zero, aborted");
		}
		if (yTableSize <= 0)
		{
			throw new Exception ("Mir error, index: "+index+", yTableSize: "+yTableSize+" must be greater than zero, aborted");
		}
		this.xTableSize = xTableSize;
		this.yTableSize = yTableSize;
		this.direction = direction;
		this.directionalValue = directionalValue;
		this.toricity = toricity;

		// A null cell means no node was projected onto that pixel.
		pixTable = new PixelInfo [xTableSize][yTableSize];

		BoundingBox bbox = scene.getBoundingBox ();
		xPixelSize = (bbox.getMax ().x - bbox.getMin ().x) / xTableSize;
		yPixelSize = (bbox.getMax ().y - bbox.getMin ().y) / yTableSize;
	}

	/** execute step execution */
	public void execute ()
	{

		// create the (x,y) -> (max z) table
		projectNodes ();
		// light interception by the upper node of each pixel
		lightInterception ();
	}

	/** project triangulated shapes on ground */
	protected void projectNodes ()
	{
		// Get each node of the scene
		Collection<Node> nodes = scene.getNodes ();
		// For each node in the scene
		for (Node node : nodes)
		{
			int id = node.getId ();
			// get mesh
			SimpleMesh mesh = node.getMesh ();
			// projectOnGround fills both entries. Their ratio is stored as "ratioArea", and it
			// stays 0 when the second entry is not positive, which avoids a division by zero. For
			// example, 3 and 4 give 0.75.
			float [] projectArea = new float [2];
			ArrayList<MeshProjection.Pixel> shapeProjection = new MeshProjection ().projectOnGround (
					mesh,
					id,
					direction,
					scene.getBoundingBox ().getMin (),
					xTableSize,
					yTableSize,
					xPixelSize,
					yPixelSize,
					projectArea);

			// store ratioArea in the node as an attribute key: "ratioArea" value- Float
			float ratioArea = 0;
			if (projectArea [1] > 0)
			{
				ratioArea = projectArea [0] / projectArea [1];
			}

			// This value is read back as a Float in lightPixelInterception, so projectNodes must
			// run first. Each direction overwrites it.
			node.set ("ratioArea",ratioArea);

			for (MeshProjection.Pixel pix : shapeProjection)
			{
				int i = pix.i;
				int j = pix.j;
				// In a toric scene, out-of-range indices wrap around. With 100 columns, i = -1
				// becomes 99 and i = 205 becomes 5.
				if (toricity)
				{
					// testing toricity
					while (i<0)
					{
						i+=xTableSize;
					}
					while (j<0)
					{
						j+=yTableSize;
					}
					while (i>=xTableSize)
					{
						i-=xTableSize;
					}
					while (j>=yTableSize)
					{
						j-=yTableSize;
					}
					// Each cell keeps the highest node. Because the comparison is strict, an equal
					// height leaves the earlier node in place.
					if (pixTable[i][j] == null)
					{
						pixTable[i][j] = new PixelInfo (
								pix.val,
								node);
					}
					else
					{
						// Comparison of previous height value of existing PixelInfo with pix.val
						if (pixTable [i][j].height < pix.val)
						{
							// The value is higher than the older
							pixTable [i][j] = new PixelInfo (
									pix.val,
									node);
						}
					}
				}
				else 	if (i >= 0 && i < xTableSize && j >= 0 && j < yTableSize)
				{
					if (pixTable[i][j] == null)
					{
						pixTable[i][j] = new PixelInfo (
								pix.val,
								node);
					}
					else
					{
						// Comparison of previous height value of existing PixelInfo with pix.val
						if (pixTable [i][j].height < pix.val)
						{
							// The value is higher than the older
							pixTable [i][j] = new PixelInfo (
									pix.val,
									node);
						}
					}
				}
			}
		}
	}

	/** Entire sampling radiant density split in each sampling pixel to intercept by the first node */
	protected void lightInterception ()
	{
		// Surface of terrain
		float pixelArea = scene.getArea () / (xTableSize * yTableSize);
		float pixelIrradiance = directionalValue * pixelArea;
		// For a unit direction, z is the cosine of the zenith angle.
		float cosZenith = direction.getZ ();

		for (int i = 0 ; i < xTableSize ; i++)
		{
			for (int j = 0 ; j < yTableSize ; j++)
			{
				lightPixelInterception (cosZenith, pixTable [i][j], pixelIrradiance);
			}
		}
	}

	/** Intercept radiant on a sampled ray */
	public void lightPixelInterception (float cosZenith, PixelInfo hit, float pixelIrradiance)
	{
		// An empty pixel intercepts nothing.
		if (hit != null)
		{
			Node node = hit.node;
			InterceptionModel model = node.getInterceptionModel ();
			// compute interception of pixelIrradiance by each node
			float [] ip = ((SurfacicInterceptionModel) model).interception (pixelIrradiance);
			float intercepted = ip [0];
			// Rescale per pixel
			Float areaRatio = (Float) node.get ("ratioArea");
			// The interception is accumulated on the node, scaled by the area ratio stored in
			// projectNodes.
			node.addInterceptedValue (areaRatio * intercepted);
		}
	}

	/**
	 * This must be called before clearTable, which sets the table to null.
	 */
	public BufferedImage getImage (int colorOption)
	{
		return MirUpperHitImage.getImage (pixTable, colorOption, direction, scene.getBoundingBox ().getMin ().z, scene.getBoundingBox ().getMax ().z);
	}

	/**
	 * After this call, getImage and lightInterception can no longer use the table.
	 */
	public void clearTable ()
	{
		for (int i = 0 ; i < pixTable.length ; i++)
		{
			for (int j = 0 ; j < pixTable [i].length ; j++)
			{
				pixTable [i][j] = null;
			}
		}
		pixTable = null;
	}

	public int getIndex ()
	{
		return index;
	}
}
