/*
 * Merges mesh vertices with identical coordinates. getMesh sorts the points by x, then y, then z,
 * keeps one point and normal per run of equal points, and rewrites every face path through an
 * old-to-new index map.
 */
package jeeb.workspace.sunrapp.geometry.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.mesh.Mesh;

public class MeshCleaner 
{
	Mesh mesh;
	
	static float epsilon = 0.f;
	
	public MeshCleaner(Mesh mesh)
	{
		this.mesh = mesh;
	}
	
	/**
	 * Expects at least one normal per point. For points (1,0,0), (0,0,0), (1,0,0) the sorted order
	 * is 1, 0, 2, giving two new points and the map 1 to 0, 0 to 1, 2 to 1.
	 */
	public Mesh getMesh()
	{
		Point3f[] pts = mesh.getPoints();
		Vector3f[] normals = mesh.getNormals();

		HashMap<Integer,Integer> mapIndices = new HashMap<Integer, Integer>();
		List<IndexPoint> list = new ArrayList<IndexPoint>();
		for(int p=0; p<pts.length;p++)
		{
			list.add(new IndexPoint(p,pts[p], normals[p]));
		}
		PointComparator comp = new PointComparator();

		Collections.sort(list,comp);
		
		ArrayList<Point3f> newPoints = new ArrayList<Point3f>();
		ArrayList<Vector3f> newNormals = new ArrayList<Vector3f>();
		for(int i=0;i<list.size();i++)
		{
			IndexPoint ip = list.get(i);
			// The surviving copy is the first of its run in sorted order, so its normal is kept
			// and the duplicates' normals are dropped.
			if(i==0 || comp.compare(list.get(i), list.get(i-1))!=0)
			{
				newPoints.add(ip.getPoint());
				newNormals.add(ip.getNormal());
			}
			// Every old index, duplicate or not, maps to the most recently added point, which is
			// the representative of its run.
			mapIndices.put(ip.index, newPoints.size()-1);			
		}
		
		int[][] paths = mesh.getPaths();
		// clone copies only the outer array, so each row is the same array as in paths; every
		// entry is read from paths[f][p] just before being replaced at the same position.
		int[][] newPaths = mesh.getPaths().clone();
		for(int f=0;f<paths.length;f++)
		{
			for(int p=0;p<newPaths[f].length;p++)
			{
				newPaths[f][p]=mapIndices.get(paths[f][p]);
			}
		}
		
		Point3f[] newPts = new Point3f[newPoints.size()];
		newPoints.toArray(newPts);
		Vector3f[] newNorms = new Vector3f[newNormals.size()];
		newNormals.toArray(newNorms);
		
		
		return new Mesh(newPts, newPaths, newNorms);
	}
	
	static class PointComparator implements Comparator
	{
		/**
		 * Exact float comparison, so points differing by any amount stay separate; as with the <
		 * and > operators, 0.0 and -0.0 count as equal.
		 */
		@Override
		public int compare(Object o1, Object o2) 
		{
			IndexPoint pt1 = (IndexPoint) o1;
			IndexPoint pt2 = (IndexPoint) o2;
			if (pt1.pt.x > pt2.pt.x)
				return 1;
			if (pt1.pt.x < pt2.pt.x)
				return -1;
			if (pt1.pt.y > pt2.pt.y)
				return 1;
			if (pt1.pt.y < pt2.pt.y)
				return -1;
			if (pt1.pt.z > pt2.pt.z)
				return 1;
			if (pt1.pt.z < pt2.pt.z)
				return -1;
			return 0;
		}		
	}
	
	static class IndexPoint
	{
		Point3f pt;
		Vector3f normal;
		int index;
		
		IndexPoint(int index, Point3f point, Vector3f normal)
		{
			this.index = index;
			this.pt = point;
			this.normal = normal;
		}
		
		public Point3f getPoint()
		{
			return pt;
		}
		
		public Vector3f getNormal()
		{
			return normal;
		}
	}


}
