/*
 * Models a prism: a footprint polygon, read from the x and y of its points, extruded between
 * zBottom and zTop. The cut methods only clamp these two heights. fitInBoundingBox rescales the
 * footprint and takes its heights from the box. computeMesh reads the current points and heights
 * and builds vertex maps and triangle faces for the top cap, the bottom cap and the side walls.
 */
package jeeb.lib.archimed2.geometry.shapes.shapemodeler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.shapes.Polygon;
import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polygon2;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

public class ExtrudedShape extends ShapeModel
{
	Mesh mesh;
	ArrayList<Point3f> points;
	BoundingBox3f bbox=null;
	float zBottom,zTop;
	
	public ExtrudedShape(List<Point3f> points,float zBottom,float zTop)
	{
		this.points=new ArrayList<Point3f>(points);
		this.zTop=zTop;
		this.zBottom=zBottom;
	}
	
	public ExtrudedShape(List<Point3f> points)
	{
		this.points=new ArrayList<Point3f>(points);
		this.zTop=1;
		this.zBottom=0;
	}
	
	@Override
	public void cutAbove(float cutHeight)
	{
		this.zTop=Math.min(this.zTop,cutHeight);
	}

	@Override
	public void cutBelow(float cutHeight)
	{
		this.zBottom=Math.max(this.zBottom,cutHeight);
	}

	@Override
	public void fitInBoundingBox(BoundingBox3f bb)
	{
		this.bbox=bb;
		this.zBottom=bb.min.z;
		this.zTop=bb.max.z;
		
		BoundingBox3f boxPoly=new BoundingBox3f();
		for (int p=0;p<points.size();p++)
			boxPoly.update(new Point3f(points.get(p)));
		
		// The footprint extent is mapped onto the box. For footprint x in [2,4] and box x in
		// [0,10], xScale is 5, so x=3 becomes (3-2)*5+0=5. A footprint with no extent in x or y
		// gives an infinite or NaN scale.
		float xScale=(bb.max.x-bb.min.x)/(boxPoly.max.x-boxPoly.min.x);
		float yScale=(bb.max.y-bb.min.y)/(boxPoly.max.y-boxPoly.min.y);
	
		for (int p=0;p<points.size();p++)
		{
			// The list holds the same Point3f objects it was built from, so those points change in
			// place.
			Point3f pt=points.get(p);
			pt.sub(new Point3f(boxPoly.getMin()));
			pt.x*=xScale;
			pt.y*=yScale;
			pt.add(new Point3f(bb.min));
			
			points.set(p,pt);
		}
	}
	
	@Override
	public Mesh getMesh()
	{
		computeMesh();
		return mesh;
	}
	
	private void computeMesh()
	{	
		Vector3f normal=Polygon.computeNormal(points);
		// The reversed list replaces the points field, so later calls start from the reversed
		// order.
		if (normal.z>0)
		{
			System.out.println("reverse!!!!!!!!!");
			ArrayList<Point3f> reverse=new ArrayList<Point3f>();
			for (int p=points.size()-1;p>=0;p--) reverse.add(points.get(p));
			points=reverse;
		}
		
		HashMap<Integer,Point3f> indexPoints=new HashMap<Integer,Point3f>();
		ArrayList<ArrayList<Integer>> faces=new ArrayList<ArrayList<Integer>>();
		
		List<Point2> pts2=new ArrayList<Point2>();
		for (int p=0;p<points.size();p++)
			pts2.add(new Point2(points.get(p).x,points.get(p).y,p));
				
		Polygon2 pol2=new Polygon2(pts2);
		List<Polygon2> pol2list=pol2.triangulate();
		
		for (int p=0;p<pol2list.size();p++)
		{
			Polygon2 poly=pol2list.get(p);
			ArrayList<Integer> face=new ArrayList<Integer>();
			for (int v=0;v<poly.size();v++)
			{
				float x=(float)poly.getX(v);
				float y=(float)poly.getY(v);
				float z=this.zTop;
				int id=poly.getPoint(v).getIdentifiant();
				face.add(id);
				indexPoints.put(id,new Point3f(x,y,z));
			
				System.out.println("pol("+p+")"+"\t"+x+"\t"+y+"\t"+id);
			}
			
			faces.add(face);
		}	
	
		// Bottom copies take the top ids shifted by this count; the side walls below use the same
		// shift with p.
		int nbVertices=indexPoints.size();
		
		for (int p=0;p<pol2list.size();p++)
		{
			Polygon2 poly=pol2list.get(p);
			ArrayList<Integer> face=new ArrayList<Integer>();
			for (int v=poly.size()-1;v>=0;v--)
			{
				float x=(float)poly.getX(v);
				float y=(float)poly.getY(v);
				float z=this.zBottom;
				int id=poly.getPoint(v).getIdentifiant()+nbVertices;
				face.add(id);
				indexPoints.put(id,new Point3f(x,y,z));
			
				System.out.println("pol("+p+")"+"\t"+x+"\t"+y+"\t"+id);
			}
			
			faces.add(face);
		}	
		
		int polySize=this.points.size();
		for (int p=0;p<points.size();p++)
		{
			ArrayList<Integer> face=new ArrayList<Integer>();
			face.add(p);
			// Each footprint edge gives two triangles joining top vertices p and p+1 to their
			// bottom copies. The modulo closes the loop: with 4 points, edge 3 uses top vertices 3
			// and 0 and bottom vertices 7 and 4.
			face.add((p+1)%polySize+nbVertices);
			face.add((p)+nbVertices);
			
			faces.add(face);
			
			face=new ArrayList<Integer>();
			face.add((p+1)%polySize+nbVertices);
			face.add(p);
			face.add((p+1)%polySize);
			
			faces.add(face);
		}
	}
}
