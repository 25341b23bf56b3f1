/*
 * Builds triangle meshes for crown-like shapes and writes them out as a mesh file and as an OPF
 * plant tree. The sphere, cone and cylinder builders each make a vertical profile (radius as x,
 * height as z, listed from top to bottom), trim it with cutAbove and cutBelow, and spin it around
 * the z axis in revolutionShape. The silhouettes builder stacks ellipses from bounding boxes
 * instead, and vegetationPatch extrudes a triangulated outline between two heights. The first two
 * paths both turn their lists of point rings into triangles through getConnections. main picks one
 * shape, scales and moves it, then saves it.
 */
package jeeb.workspace.archimede.archimed1tests.canopy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.formats.AmapPatternsMeshWriter;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polygon2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.util.TicketDispenser;
import jeeb.workspace.archimede.archimed1tests.util.Normal;

/**
 * Holds no state, so one instance can build any number of meshes.
 */
public class Topiary
{


	/**
	 * Horizontal bounding box of one crown cross-section at height z; silhouettes turns each box
	 * into an ellipse centered on the box with half its width and depth as semi-axes.
	 */
	public class minMax
	{
		float xMin;
		float xMax;
		float yMin;
		float yMax;
		float z;

		public minMax(float xMin, float xMax, float yMin, float yMax, float z)
		{
			this.xMin = xMin;
			this.xMax = xMax;
			this.yMin = yMin;
			this.yMax = yMax;
			this.z = z;
		}
	}

	/**
	 * Profile of a half-circle of radius 0.5 swept from the top pole (z = 1) to the bottom pole (z
	 * = 0), so the shape has unit height before scaling.
	 */
	public Mesh sphere(int nbSlices, int nbAzimuths, float cutAboveHeight, float cutBelowHeight)
	{
		double zenithStep = Math.PI / nbSlices;
		ArrayList<Point3f> verticalProfile = new ArrayList<Point3f>();
		for (int zen = 0; zen <= nbSlices; zen++)
		{
			double angle = zenithStep * zen;
			// For zen = 0 the angle is 0, giving xy = 0 and z = 1; for zen = nbSlices the angle is
			// pi, giving z = 0 and an xy of nearly zero.
			float xy = (float) (0.5 * Math.sin(angle));
			float z = (float) (0.5 * (1 + Math.cos(angle)));
			verticalProfile.add(new Point3f(xy, xy, z));
		}

		// The top cut runs first; both cuts change the profile list in place and do nothing when
		// the height lies outside the profile.
		cutAbove(verticalProfile, cutAboveHeight);
		cutBelow(verticalProfile, cutBelowHeight);

		return revolutionShape(verticalProfile, nbAzimuths);

	}

	/**
	 * Profile from the apex (0,0,1) out to radius 1 at the base and back to the axis, which closes
	 * the base with a flat disc.
	 */
	public Mesh cone(int nbAzimuths, float cutAboveHeight, float cutBelowHeight)
	{
		ArrayList<Point3f> verticalProfile = new ArrayList<Point3f>();
		verticalProfile.add(new Point3f(0, 0, 1));
		verticalProfile.add(new Point3f(1, 0, 0));
		verticalProfile.add(new Point3f(0, 0, 0));

		cutAbove(verticalProfile, cutAboveHeight);
		cutBelow(verticalProfile, cutBelowHeight);

		return revolutionShape(verticalProfile, nbAzimuths);
	}

	/**
	 * Profile across the top disc, down the side at radius 1 and back to the axis, so both ends
	 * are closed.
	 */
	public Mesh cylinder(int nbAzimuths, float cutAboveHeight, float cutBelowHeight)
	{
		ArrayList<Point3f> verticalProfile = new ArrayList<Point3f>();
		verticalProfile.add(new Point3f(0, 0, 1));
		verticalProfile.add(new Point3f(1, 0, 1));
		verticalProfile.add(new Point3f(1, 0, 0));
		verticalProfile.add(new Point3f(0, 0, 0));

		cutAbove(verticalProfile, cutAboveHeight);
		cutBelow(verticalProfile, cutBelowHeight);

		return revolutionShape(verticalProfile, nbAzimuths);
	}

	/**
	 * Cut shape above given height.
	 * 
	 * @param verticalProfile
	 *          vertical profile of the form of ellipsoid
	 * @param cutHeight
	 *          height at which the shape is cut
	 * @return true if the profile has points both above and below the given height and was cut
	 */
	private boolean cutAbove(ArrayList<Point3f> verticalProfile, float cutHeight)
	{
		System.out.println(verticalProfile.size());
		System.out.println(verticalProfile);
		boolean above = false;
		boolean below = false;
		float nearestAboveHeight = 9999999f;
		float nearestBelowHeight = -nearestAboveHeight;
		Point3f pointAbove = null;
		Point3f pointBelow = null;

		// A cut is only made when some point lies strictly above and some strictly below the
		// height; a profile that only touches the height is left alone.
		for (Point3f pt: verticalProfile)
		{
			if (pt.z > cutHeight)
			{
				above = true;
			}
			if (pt.z < cutHeight)
			{
				below = true;
			}
		}

		// cut above
		if (below && above)
		{
			// find above and below points
			for (int p = 0; (pointAbove == null || pointBelow == null) && p < verticalProfile.size(); p++)
			{
				// Because the loop ends as soon as both points are set, on a profile listed from
				// top to bottom this picks the last point above the cut and the first point at or
				// below it, the two ends of the crossing segment.
				Point3f pt = verticalProfile.get(p);
				if (pt.z > cutHeight && pt.z <= nearestAboveHeight)
				{
					pointAbove = pt;
					nearestAboveHeight = pt.z;
				}
				if (pt.z <= cutHeight && pt.z > nearestBelowHeight)
				{
					pointBelow = pt;
					nearestBelowHeight = pt.z;
				}
			}
			float deltaX = pointAbove.x - pointBelow.x;
			float deltaZ = pointAbove.z - pointBelow.z;
			// Linear interpolation of the radius; deltaZ is never zero since pointAbove.z >
			// cutHeight >= pointBelow.z. Cone cut at 0.5: above (0,0,1), below (1,0,0), x = 1 +
			// (-1)(0.5 - 0)/1 = 0.5.
			float x = pointBelow.x + deltaX * (cutHeight - pointBelow.z) / deltaZ;
			Point3f intersectionPoint = new Point3f(x, x, cutHeight);
			ArrayList<Point3f> newProfile = new ArrayList<Point3f>();
			// The new top starts on the axis at the cut height, so revolutionShape closes it as a
			// flat cap; the cone example becomes (0,0,0.5), (0.5,0.5,0.5), (1,0,0), (0,0,0).
			newProfile.add(new Point3f(0, 0, cutHeight));
			newProfile.add(intersectionPoint);
			for (Point3f pt: verticalProfile)
			{
				// Strict comparison drops any point lying exactly at the cut height; the
				// intersection point takes its place.
				if (pt.z < cutHeight)
				{
					newProfile.add(pt);
				}
			}
			// Empties the caller's list and refills it, so the caller sees the trimmed profile
			// without a return value.
			verticalProfile.removeAll(verticalProfile);
			verticalProfile.addAll(newProfile);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Cut shape below given height.
	 * 
	 * @param verticalProfile
	 *          vertical profile of the form of ellipsoid
	 * @param cutHeight
	 *          height at which the shape is cut
	 * @return true if the profile has points both above and below the given height and was cut
	 */
	private boolean cutBelow(ArrayList<Point3f> verticalProfile, float cutHeight)
	{
		System.out.println(verticalProfile.size());
		System.out.println(verticalProfile);
		boolean above = false;
		boolean below = false;
		float nearestAboveHeight = 9999999f;
		float nearestBelowHeight = -nearestAboveHeight;
		Point3f pointAbove = null;
		Point3f pointBelow = null;

		for (Point3f pt: verticalProfile)
		{
			if (pt.z > cutHeight)
			{
				above = true;
			}
			if (pt.z < cutHeight)
			{
				below = true;
			}
		}

		// cut below
		if (below && above)
		{
			// find above and below points
			for (int p = 0; (pointAbove == null || pointBelow == null) && p < verticalProfile.size(); p++)
			{
				Point3f pt = verticalProfile.get(p);
				if (pt.z > cutHeight && pt.z <= nearestAboveHeight)
				{
					pointAbove = pt;
					nearestAboveHeight = pt.z;
				}
				if (pt.z <= cutHeight && pt.z > nearestBelowHeight)
				{
					pointBelow = pt;
					nearestBelowHeight = pt.z;
				}
			}
			float deltaX = pointAbove.x - pointBelow.x;
			float deltaZ = pointAbove.z - pointBelow.z;
			// Same interpolation as the top cut. Cylinder cut at 0.5: above (1,0,1), below
			// (1,0,0), deltaX = 0, so x = 1.
			float x = pointBelow.x + deltaX * (cutHeight - pointBelow.z) / deltaZ;
			Point3f intersectionPoint = new Point3f(x, x, cutHeight);
			ArrayList<Point3f> newProfile = new ArrayList<Point3f>();
			// Keeps only points strictly above the cut, in their order, so the profile stays top
			// to bottom.
			for (Point3f pt: verticalProfile)
			{
				if (pt.z > cutHeight)
				{
					newProfile.add(pt);
				}
			}
			// Ends on the axis at the cut height, closing the bottom with a flat disc.
			newProfile.add(intersectionPoint);
			newProfile.add(new Point3f(0, 0, cutHeight));
			verticalProfile.removeAll(verticalProfile);
			verticalProfile.addAll(newProfile);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Each profile point becomes one ring of nbAzimuths points at radius x, or a single point when
	 * it lies on the axis. The list of index slices, one per ring or axis point, is passed to
	 * getConnections. Cone example: slices [0], [1..12], [13], giving 14 points.
	 */
	public Mesh revolutionShape(ArrayList<Point3f> verticalProfile, int nbAzimuths)
	{
		// With 12 azimuths the step is 30 degrees; ring point az sits at angle 30 * az degrees.
		double azimuthStep = 2 * Math.PI / nbAzimuths;
		ArrayList<Point3f> meshPoints = new ArrayList<Point3f>();
		ArrayList<Integer> slice = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> slicesIndices = new ArrayList<ArrayList<Integer>>();
		int ptIndex = 0;

		for (int n = 0; n < verticalProfile.size(); n++)
		{
			Point3f point = verticalProfile.get(n);

			// Add point 0 if above 0. Assumes point above is 0 if below 0.001.
			if (n == 0 && point.x > 0.001)
			{
				// An off-axis first point gets an axis point at its own height placed before its
				// ring, so the open top is closed by a triangle fan.
				meshPoints.add(new Point3f(0, 0, point.z));
				slice = new ArrayList<Integer>();
				slice.add(ptIndex);
				slicesIndices.add(slice);
				ptIndex++;
			}

			// Add point set
			slice = new ArrayList<Integer>();
			// A radius below 0.001 counts as on the axis and yields one point, which
			// getConnections treats as a fan apex.
			if (point.x < 0.001)
			{
				meshPoints.add(new Point3f(0, 0, point.z));
				slice.add(ptIndex);
				ptIndex++;
			}
			else
			{
				for (int az = 0; az < nbAzimuths; az++)
				{
					double azimuth = azimuthStep * az;
					float x = (float) (point.x * Math.cos(azimuth));
					float y = (float) (point.x * Math.sin(azimuth));
					Point3f pt = new Point3f(x, y, point.z);
					meshPoints.add(pt);
					slice.add(ptIndex);
					ptIndex++;
				}
			}
			slicesIndices.add(slice);

			// Add point 0 if above 0. Assumes point above is 0 if below 0.001.
			if (n == verticalProfile.size() - 1 && point.x > 0.001)
			{
				// Same closing point for an off-axis last point, this time placed after its ring.
				meshPoints.add(new Point3f(0, 0, point.z));
				slice = new ArrayList<Integer>();
				slice.add(ptIndex);
				slicesIndices.add(slice);
				ptIndex++;
			}
		}

		// getConnections expects every ring to hold exactly nbAzimuths indices, which the loop
		// above guarantees.
		int[][] connections = getConnections(slicesIndices, nbAzimuths);
		Point3f[] pts = new Point3f[meshPoints.size()];
		for (int p = 0; p < pts.length; p++)
		{
			pts[p] = meshPoints.get(p);
		}
		return new Mesh(pts, connections);
	}

	/**
	 * Returns the connections for the details given
	 * 
	 * @param slicesIndices
	 *          list of slices: a slice is a list of nbAzimuths indices pointing toward points in meshPoints
	 * @param nbAzimuths
	 *          cross section typical size
	 * @return connections array
	 */
	private int[][] getConnections(ArrayList<ArrayList<Integer>> slicesIndices, int nbAzimuths)
	{
		ArrayList<Integer> face = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> faces = new ArrayList<ArrayList<Integer>>();

		// Joins each slice to the next one; with k slices there are k - 1 bands.
		for (int s = 0; s < slicesIndices.size() - 1; s++)
		{
			ArrayList<Integer> upper = slicesIndices.get(s);
			ArrayList<Integer> lower = slicesIndices.get(s + 1);

			// Generates connections
			for (int az = 0; az < nbAzimuths; az++)
			{
				// The modulo maps every az to index 0 for a one-point slice, so an apex above a
				// ring gives a fan of nbAzimuths triangles; two rings give 2 * nbAzimuths
				// triangles, two per quad.
				if (lower.size() > 1)
				{
					face = new ArrayList<Integer>();
					face.add(upper.get(az % upper.size()));
					face.add(lower.get(az % lower.size()));
					face.add(lower.get((az + 1) % lower.size()));
					faces.add(face);
				}

				// Two one-point slices in a row produce no triangle. Cone example: the apex band
				// and the base band each give 12 triangles, 24 in all.
				if (upper.size() > 1)
				{
					face = new ArrayList<Integer>();
					face.add(upper.get((az + 1) % upper.size()));
					face.add(upper.get(az % upper.size()));
					face.add(lower.get((az + 1) % lower.size()));
					faces.add(face);
				}
			}
		}

		// Copies the index lists into the triangle array the Mesh constructor takes; every face
		// here has exactly three indices.
		int[][] connections = new int[faces.size()][];
		for (int f = 0; f < faces.size(); f++)
		{
			face = faces.get(f);
			connections[f] = new int[3];
			for (int p = 0; p < 3; p++)
			{
				connections[f][p] = face.get(p);
			}
		}
		return connections;
	}

	/**
	 * Like revolutionShape, but each level is an ellipse around its own center, so the crown can
	 * be off-axis and unequal in width and depth. It always uses 12 azimuths and reuses
	 * getConnections.
	 */
	public Mesh silhouettes(ArrayList<minMax> silhouettes)
	{
		int nbAzimuths = 12;
		double azimuthStep = 2 * Math.PI / nbAzimuths;
		ArrayList<Point3f> meshPoints = new ArrayList<Point3f>();
		ArrayList<Integer> slice = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> slicesIndices = new ArrayList<ArrayList<Integer>>();
		int ptIndex = 0;

		for (int n = 0; n < silhouettes.size(); n++)
		{
			minMax sil = silhouettes.get(n);
			// Semi-axes and center of the box. For (-200, 150, -230, 100, 400): xScale = 175,
			// yScale = 165, center = (-25, -65, 400).
			float xScale = (sil.xMax - sil.xMin) / 2;
			float yScale = (sil.yMax - sil.yMin) / 2;
			Point3f center = new Point3f();
			center.x = (sil.xMax + sil.xMin) / 2;
			center.y = (sil.yMax + sil.yMin) / 2;
			center.z = sil.z;

			// Add point 0 if above 0. Assumes point above is 0 if below 0.001.
			if (n == 0 && (xScale > 0.001 || yScale > 0.001))
			{
				// As in revolutionShape, a wide first or last level gets a center point added to
				// close it with a fan.
				meshPoints.add(new Point3f(center));
				slice = new ArrayList<Integer>();
				slice.add(ptIndex);
				slicesIndices.add(slice);
				ptIndex++;
			}

			// Add point set
			slice = new ArrayList<Integer>();
			// A level only collapses to one point when both semi-axes are under 0.001; one zero
			// axis still gives a flat ring of 12 points.
			if (xScale < 0.001 && yScale < 0.001)
			{
				meshPoints.add(new Point3f(center));
				slice.add(ptIndex);
				ptIndex++;
			}
			else
			{
				for (int az = 0; az < nbAzimuths; az++)
				{
					double azimuth = azimuthStep * az;
					// The ellipse is built around the origin and then shifted by the center.
					float x = (float) (xScale * Math.cos(azimuth));
					float y = (float) (yScale * Math.sin(azimuth));
					Point3f pt = new Point3f(x, y, 0);
					pt.add(center);
					meshPoints.add(pt);
					slice.add(ptIndex);
					ptIndex++;
				}
			}
			slicesIndices.add(slice);

			// Add point 0 if above 0. Assumes point above is 0 if below 0.001.
			if (n == silhouettes.size() - 1 && (xScale > 0.001 || yScale > 0.001))
			{
				meshPoints.add(new Point3f(center));
				slice = new ArrayList<Integer>();
				slice.add(ptIndex);
				slicesIndices.add(slice);
				ptIndex++;
			}

		}

		// The slices list has the same layout as in revolutionShape, so the same triangle rules
		// apply.
		int[][] connections = getConnections(slicesIndices, nbAzimuths);
		Point3f[] pts = new Point3f[meshPoints.size()];
		for (int p = 0; p < pts.length; p++)
		{
			pts[p] = meshPoints.get(p);
		}
		return new Mesh(pts, connections);
	}

	/**
	 * Extrudes a closed horizontal outline into a prism: triangulated top cap at zTop, mirrored
	 * bottom cap at zBottom, and two triangles per outline edge for the side walls.
	 */
	public Mesh vegetationPatch(List<Point3f> points, float zBottom, float zTop)
	{
		// When the normal from Normal.getNormal has a negative z, the outline is reversed so the
		// caps are built from the other winding.
		if (Normal.getNormal(points).z < 0)
		{
			List<Point3f> reverse = new ArrayList<Point3f>();
			for (int p = points.size() - 1; p >= 0; p--)
			{
				reverse.add(points.get(p));
			}
			points = reverse;
		}

		// Keys are mesh vertex indices: outline index for top vertices and outline index plus
		// nbVertices for bottom ones.
		HashMap<Integer, Point3f> indexPoints = new HashMap<Integer, Point3f>();
		ArrayList<ArrayList<Integer>> faces = new ArrayList<ArrayList<Integer>>();

		List<Point2> pts2 = new ArrayList<Point2>();
		for (int p = 0; p < points.size(); p++)
		{
			// The third argument stores the outline index, which getIdentifiant later returns to
			// tie each triangle corner back to its outline point.
			pts2.add(new Point2(points.get(p).x, points.get(p).y, p));
		}
		Polygon2 pol2 = new Polygon2(pts2);
		List<Polygon2> pol2list = pol2.triangulate();
		for (int p = 0; p < pol2list.size(); p++)
		{
			Polygon2 poly = pol2list.get(p);
			ArrayList<Integer> face = new ArrayList<Integer>();
			for (int v = 0; v < poly.size(); v++)
			{
				float x = (float) poly.getX(v);
				float y = (float) poly.getY(v);
				float z = zTop;
				// Reusing an id just overwrites the same point, so a vertex shared by several
				// triangles is stored once.
				int id = poly.getPoint(v).getIdentifiant();
				face.add(id);
				indexPoints.put(id, new Point3f(x, y, z));
				System.out.println("pol(" + p + ")\t" + x + "\t" + y + "\t" + id);
			}
			faces.add(face);
		}

		// Counts the distinct outline indices used by the triangles; the bottom vertices follow
		// them in index order.
		int nbVertices = indexPoints.size();

		for (int p = 0; p < pol2list.size(); p++)
		{
			Polygon2 poly = pol2list.get(p);
			ArrayList<Integer> face = new ArrayList<Integer>();
			// Bottom triangles list their corners in reverse order, the opposite winding to the
			// top cap.
			for (int v = poly.size() - 1; v >= 0; v--)
			{
				float x = (float) poly.getX(v);
				float y = (float) poly.getY(v);
				float z = zBottom;
				int id = poly.getPoint(v).getIdentifiant() + nbVertices;
				face.add(id);
				indexPoints.put(id, new Point3f(x, y, z));
				System.out.println("pol(" + p + ")\t" + x + "\t" + y + "\t" + id);
			}
			faces.add(face);
		}

		int polySize = points.size();

		// Side walls address bottom vertices as p + nbVertices, so they match the bottom cap when
		// nbVertices equals points.size(). With 6 points, edge 5 gives (5, 11, 6) and (6, 0, 5).
		for (int p = 0; p < points.size(); p++)
		{
			ArrayList<Integer> face = new ArrayList<Integer>();
			face.add(p);
			face.add(p + nbVertices);
			face.add((p + 1) % polySize + nbVertices);
			faces.add(face);

			face = new ArrayList<Integer>();
			face.add((p + 1) % polySize + nbVertices);
			face.add((p + 1) % polySize);
			face.add(p);
			faces.add(face);
		}

		// Reads the points back by key from 0 up, so the keys must run from 0 to size - 1 without
		// gaps.
		Point3f[] meshPoints = new Point3f[indexPoints.size()];
		for (int i = 0; i < indexPoints.size(); i++)
		{
			meshPoints[i] = indexPoints.get(i);
		}

		int[][] connections = new int[faces.size()][];
		for (int f = 0; f < faces.size(); f++)
		{
			ArrayList<Integer> face = faces.get(f);
			connections[f] = new int[face.size()];
			for (int p = 0; p < face.size(); p++)
			{
				connections[f][p] = face.get(p);
			}
		}

		return new Mesh(meshPoints, connections);
	}

	/**
	 * Scales each point from getPoints: x by width, y by depth, z by height. The unit sphere
	 * (radius 0.5, height 1) with 300, 250 and 500 becomes 300 wide, 250 deep and 500 tall.
	 */
	private void extendMesh(Mesh mesh, float height, float width, float depth)
	{
		for (Point3f pt: mesh.getPoints())
		{
			pt.x *= width;
			pt.y *= depth;
			pt.z *= height;
		}
	}

	/**
	 * Adds position to every point; (0, 0, 50) lifts a base at z = 0 up to z = 50.
	 */
	private void translateMesh(Mesh mesh, Point3f position)
	{
		for (Point3f pt: mesh.getPoints())
		{
			pt.add(position);
		}
	}

	/**
	 * Builds the shape chosen by selection, writes it as a mesh file, then wraps it as the crown
	 * of a one-plant tree and writes that as OPF.
	 */
	public static void main(String[] args)
	{
		int nbSlices = 9;
		int nbAzimuths = 12;
		Topiary top = new Topiary();
		Mesh mesh = null;
		float height = 500f;
		float width = 300f;
		float depth = 250f;
		Point3f position = new Point3f(0, 0, 50);
		// Cut heights are applied to the unit-height profile before scaling, so with 10.7 and -0.3
		// no point lies above or below them and neither cut changes the shape.
		float cutAbove = 10.7f;
		float cutBelow = -0.3f;

		String shapeName = null;
		final int ellipsoid = 0;
		final int cone = 1;
		final int cylinder = 2;
		final int revolutionShape = 3;
		final int silhouettes = 4;
		final int patch = 5;
		// Only the branch matching this constant runs; the revolutionShape and silhouettes
		// branches use absolute sizes and are translated but not scaled.
		final int selection = ellipsoid;

		if (selection == ellipsoid)
		{
			shapeName = "ellipsoid";
			mesh = top.sphere(nbSlices, nbAzimuths, cutAbove, cutBelow);
			top.extendMesh(mesh, height, width, depth);
			top.translateMesh(mesh, position);
		}
		else if (selection == cone)
		{
			shapeName = "cone";
			mesh = top.cone(nbAzimuths, cutAbove, cutBelow);
			top.extendMesh(mesh, height, width, depth);
			top.translateMesh(mesh, position);
		}
		else if (selection == cylinder)
		{
			shapeName = "cylinder";
			mesh = top.cylinder(nbAzimuths, cutAbove, cutBelow);
			top.extendMesh(mesh, height, width, depth);
			top.translateMesh(mesh, position);
		}
		else if (selection == revolutionShape)
		{
			shapeName = "revolutionShape";
			ArrayList<Point3f> verticalProfile = new ArrayList<Point3f>();
			verticalProfile.add(new Point3f(0, 0, 1000));
			verticalProfile.add(new Point3f(200, 0, 800));
			verticalProfile.add(new Point3f(300, 0, 600));
			verticalProfile.add(new Point3f(300, 0, 400));
			verticalProfile.add(new Point3f(200, 0, 400));
			verticalProfile.add(new Point3f(100, 0, 600));
			verticalProfile.add(new Point3f(0, 0, 700));

			mesh = top.revolutionShape(verticalProfile, nbAzimuths);
			top.translateMesh(mesh, position);
		}
		else if (selection == silhouettes)
		{
			shapeName = "silhouettes";
			ArrayList<minMax> sil = new ArrayList<minMax>();
			sil.add(top.new minMax(0, 0, 0, 0, 600));
			sil.add(top.new minMax(-100, 100, -100, 100, 500));
			sil.add(top.new minMax(-200, 150, -230, 100, 400));
			sil.add(top.new minMax(-150, 300, -250, 250, 300));
			sil.add(top.new minMax(-200, 100, -120, 200, 200));
			sil.add(top.new minMax(-100, 100, -100, 150, 100));
			sil.add(top.new minMax(0, 0, 0, 0, 0));

			mesh = top.silhouettes(sil);
			top.translateMesh(mesh, position);
		}
		else if (selection == patch)
		{
			shapeName = "patch";
			ArrayList<Point3f> pts = new ArrayList<Point3f>();
			pts.add(new Point3f(0, 0, 0));
			pts.add(new Point3f(100, 0, 0));
		 	pts.add(new Point3f(50, 50, 0));
			pts.add(new Point3f(30, 50, 0));
			pts.add(new Point3f(100, 100, 0));
			pts.add(new Point3f(0, 100, 0));
			
			mesh = top.vegetationPatch(pts, 20, 50);
		}

		// Gives the mesh one normal per point before computeNormals is called.
		Vector3f[] normals = new Vector3f[mesh.getPoints().length];
		for (int n = 0; n < normals.length; n++)
		{
			normals[n] = new Vector3f(1, 1, 1);
		}

		mesh.setNormals(normals);
		mesh.computeNormals();

		// The shape name picks both the mesh file name here and the OPF file name below.
		String fileName = "D:/Mes Donnees/Simuls/" + shapeName +".smb";
		AmapPatternsMeshWriter meshWriter = new AmapPatternsMeshWriter(fileName);
		System.out.println(fileName);
		meshWriter.save(mesh);
		System.out.println("nb points: " + mesh.getPoints().length);
		System.out.println("nb faces: " + mesh.getPaths().length);

		// Generates opf

		ArchiTree tree = new ArchiTree();
		// Supplies the id for the plant node; the crown node is created without one.
		TicketDispenser uniqueIdDispenser = new TicketDispenser();

		// plant is the root
		ArchiNode plant = new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.PLANT);
		// The plant node is the root, so the crown added below becomes its child.
		tree.setRoot(plant);

		// Define crown
		ArchiType CROWN = new ArchiType("Crown", 2);

		// Instantiate crown from crownType
		ArchiNode crown = new ArchiNode(CROWN);

		// Define crown geometry
		MeshGeometry sg = new MeshGeometry();
		// The crown geometry holds the same mesh that was just written to the mesh file.
		sg.setMesh(mesh);

		// Set crown geometry
		crown.setGeometry(sg);

		// Add crown to plant
		tree.addComponent(tree.getRoot(), crown);

		// Save tree
		OPFWriterV2 writer = new OPFWriterV2("D:/Mes Donnees/Simuls/archiShapes/" + shapeName +".opf");
		// Writes the tree, which has the plant root and its one crown child.
		writer.save(tree);
	}
}
