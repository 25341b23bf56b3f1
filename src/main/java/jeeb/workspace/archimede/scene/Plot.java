/*
 * A plot site: a voxel space holding the bounding box and its splitting into voxels, plus
 * latitude, longitude and altitude. Most bounding-box accessors pass straight through to the voxel
 * space, and setMin, setMax and the single-axis setters write the box's corners directly. readPlot
 * fills the plot from a six-line text file, building a new VoxSpace that replaces the current one
 * only after parsing succeeds, and returns the stand name found on the first line.
 */
package jeeb.workspace.archimede.scene;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

import jeeb.workspace.archimede.geom.BoundingBox;
import jeeb.workspace.archimede.geom.VoxSpace;


public class Plot {

	private String name;

	/**
	 * Created empty by the constructor, so the accessors never see null unless setVoxSpace is
	 * given null.
	 */
	public VoxSpace voxSpace;
	private float latitude;
	private float longitude;
	private float altitude;

	public Plot() {
		setVoxSpace(new VoxSpace());
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setVoxSpace(VoxSpace voxSpace) {
		this.voxSpace = voxSpace;
	}

	public VoxSpace getVoxSpace() {
		return voxSpace;
	}

	public BoundingBox getBoundingBox() {
		return voxSpace.getBoundingBox();
	}

	public Point3f getMin() {
		return voxSpace.getMin();
	}

	public Point3f getMax() {
		return voxSpace.getMax();
	}

	public void setBoundingBox(BoundingBox bb) {
		voxSpace.setBoundingBox(bb);
	}

	public void setBoundingBox(Point3f min, Point3f max) {
		voxSpace.setBoundingBox(min, max);
	}

	public Point3i getSplitting() {
		return voxSpace.getSplitting();
	}

	public void setMin(Point3f min) {
		voxSpace.bb.setMin(min);
	}

	public void setMax(Point3f max) {
		voxSpace.bb.setMax(max);
	}

	public void setSplitting(Point3i splitting) {
		voxSpace.setSplitting(splitting);
	}

	public void setSplitting(int i, int j, int k) {
		voxSpace.setSplitting(i, j, k);
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}

	public float getAltitude() {
		return altitude;
	}

	@Override
	public String toString() {
		String str = "\nPlot\n";
		str = str.concat(getBoundingBox().toString());
		str = str.concat("splitting\t" + getSplitting().toString());
		str = str
				.concat("latitude(\u00ef\u00bf\u00bd)\t" + this.latitude + "\n");
		str = str
				.concat("longitude(\u00ef\u00bf\u00bd)\t" + this.longitude + "\n");
		str = str.concat("altitude(m)\t" + this.altitude + "\n");
		return str;
	}

	public void setMinX(float x) {
		voxSpace.bb.min.x = x;
	}

	public void setMinY(float y) {
		voxSpace.bb.min.y = y;
	}

	public void setMaxX(float x) {
		voxSpace.bb.max.x = x;
	}

	public void setMaxY(float y) {
		voxSpace.bb.max.y = y;
	}

	public Point3f getSize() {
		return voxSpace.bb.getSize();
	}

	public String readPlot() {
		// Uses the plot name as the file path.
		return readPlot(name);
	}

	public String readPlot(String plotName) {
		StringTokenizer st;
		String line = "", standName = "";
		try {
			// Only checks that the file opens, reporting failure; reading is attempted anyway and
			// a failure there is caught below.
			new FileInputStream(plotName).close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("can't open file " + plotName);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		BufferedReader reader = null;
		try {
			VoxSpace voxSp = new VoxSpace();
			BoundingBox bb = new BoundingBox();
			reader = new BufferedReader(new FileReader(plotName));
			line = reader.readLine();
			// First line: stand name, then an integer identifier that is parsed but not kept.
			st = new StringTokenizer(line);
			standName = st.nextToken();
			String str = st.nextToken();
			int ident = Integer.parseInt(str);
			line = reader.readLine();
			st = new StringTokenizer(line);
			bb.min.x = Float.parseFloat(st.nextToken());
			bb.min.y = Float.parseFloat(st.nextToken());
			bb.min.z = Float.parseFloat(st.nextToken());
			line = reader.readLine();
			st = new StringTokenizer(line);
			bb.max.x = Float.parseFloat(st.nextToken());
			bb.max.y = Float.parseFloat(st.nextToken());
			bb.max.z = Float.parseFloat(st.nextToken());
			line = reader.readLine();
			st = new StringTokenizer(line);
			voxSp.splitting.x = Integer.parseInt(st.nextToken());
			voxSp.splitting.y = Integer.parseInt(st.nextToken());
			voxSp.splitting.z = Integer.parseInt(st.nextToken());
			// Fourth line holds the voxel counts per axis.
			voxSp.setSpliting(voxSp.splitting);

			// The fifth line is skipped; the sixth holds latitude, longitude and altitude.
			line = reader.readLine();
			line = reader.readLine();
			st = new StringTokenizer(line);
			latitude = Float.parseFloat(st.nextToken());
			longitude = Float.parseFloat(st.nextToken());
			altitude = Float.parseFloat(st.nextToken());
			// Voxel size is box size divided by the count per axis: a box from (0,0,0) to
			// (20,10,5) split (4,2,1) gives voxels of 5 by 5 by 5; a zero count yields an infinite
			// or NaN size rather than an exception.
			voxSp.bb = bb;
			voxSp.bbSize = new Point3f(bb.max);
			voxSp.bbSize.sub(bb.min);
			voxSp.voxelSize.x = voxSp.bbSize.x / voxSp.splitting.x;
			voxSp.voxelSize.y = voxSp.bbSize.y / voxSp.splitting.y;
			voxSp.voxelSize.z = voxSp.bbSize.z / voxSp.splitting.z;
			this.voxSpace = voxSp;
		} catch (Exception e) {
			System.out.println("problem in reading " +plotName);
		} finally {
			// The reader is closed whether parsing succeeds or fails.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return standName;
	}
}
