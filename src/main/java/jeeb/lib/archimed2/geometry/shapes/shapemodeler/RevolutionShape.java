/*
 * Models a surface of revolution from a vertical profile whose points carry an x radius, a y
 * radius and a height z. The builder methods fill a unit-sized profile and return this for
 * chaining. The cut methods clip the profile at a height, and fitInBoundingBox scales it into a
 * box. getMesh rebuilds the mesh from the profile on every call: each profile point becomes a ring
 * of vertices, consecutive rings are joined by triangles, and then the scale and translation
 * stored by extendMesh, translateMesh and fitInBoundingBox are applied. A builder or the list
 * constructor must set the profile before getMesh is called.
 */
package jeeb.lib.archimed2.geometry.shapes.shapemodeler;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

public class RevolutionShape extends ShapeModel
{
	Mesh mesh;
	/**
	 * Set by fitInBoundingBox to the box centre in x/y, moved by translateMesh, scaled by
	 * extendMesh, and added to the mesh points by getMesh.
	 */
	Point3f translation=null;
	/**
	 * Holds the product of the extendMesh factors, with x for width, y for depth and z for height;
	 * it stays null until the first call.
	 */
	Point3f scale=null;
	/**
	 * Rings are joined in list order; the builders list points from z=1 down to z=0.
	 */
	ArrayList<Point3f> verticalProfile;
	int nbSlices=9;
	int nbAzimuths=12;
	boolean reverseNormals=false;
	
	public RevolutionShape()
	{

	}

	public RevolutionShape(List<Point2f> verticalProfile)
	{
		this.verticalProfile=new ArrayList<Point3f>();
		for (int p=0;p<verticalProfile.size();p++)
			this.verticalProfile.add(new Point3f(verticalProfile.get(p).x,verticalProfile.get(p).x,verticalProfile.get(p).y));			
	}
	
	public RevolutionShape sphere()
	{
		return sphere(9,12);
	}
	
	public RevolutionShape sphere(int nbSlices, int nbAzimuths)
	{
		// The angle runs from 0 at the top (radius 0, z 1) to pi at the bottom, which gives a
		// sphere of diameter 1 over z in [0,1]. With 9 slices, each step is 20 degrees and 10
		// points are made.
		double zenithStep=Math.PI/nbSlices;
		ArrayList<Point3f> verticalProfile=new ArrayList<Point3f>();
		for(int zen=0;zen<=nbSlices;zen++)
		{
			double angle=zenithStep*zen;
			float xy=(float)(0.5*Math.sin(angle));
			float z=(float)(0.5*(1+Math.cos(angle)));
	
			verticalProfile.add(new Point3f(xy,xy,z));
		}
	
		this.nbSlices=nbSlices;
		this.nbAzimuths=nbAzimuths;
		this.verticalProfile=verticalProfile;
		
		return this;
	}
	
	public RevolutionShape coneUp()
	{
		return coneUp(12);
	}
	
	public RevolutionShape coneUp(int nbAzimuths)
	{
		ArrayList<Point3f> verticalProfile=new ArrayList<Point3f>();
		// The apex is at the top, the rim of radius 0.5 is at z 0, and the bottom centre closes
		// the base.
		verticalProfile.add(new Point3f(0,0,1));
		verticalProfile.add(new Point3f(0.5f,0.5f,0));
		verticalProfile.add(new Point3f(0,0,0));
		
		this.nbAzimuths=nbAzimuths;
		this.verticalProfile=verticalProfile;
		
		return this;
	}
	
	public RevolutionShape coneDown()
	{
		return coneDown(12);
	}
	
	public RevolutionShape coneDown(int nbAzimuths)
	{
		ArrayList<Point3f> verticalProfile=new ArrayList<Point3f>();
		verticalProfile.add(new Point3f(0,0,1));
		verticalProfile.add(new Point3f(0.5f,0.5f,1));
		verticalProfile.add(new Point3f(0,0,0));
		
		this.nbAzimuths=nbAzimuths;
		this.verticalProfile=verticalProfile;
		
		return this;
	}
	
	public RevolutionShape cylinder()
	{
		return cylinder(12);
	}
	
	public RevolutionShape cylinder(int nbAzimuths)
	{
		ArrayList<Point3f> verticalProfile=new ArrayList<Point3f>();
		// The points are the top centre, the top rim, the bottom rim and the bottom centre, so
		// both caps close on the axis.
		verticalProfile.add(new Point3f(0,0,1));
		verticalProfile.add(new Point3f(0.5f,0.5f,1));
		verticalProfile.add(new Point3f(0.5f,0.5f,0));
		verticalProfile.add(new Point3f(0,0,0));
		
		this.nbAzimuths=nbAzimuths;
		this.verticalProfile=verticalProfile;
		
		return this;
	}
	
	public ArrayList<Point3f> getProfile()
	{
		return verticalProfile;
	}
	
	@Override
	public void cutBelow(float cutHeight)
	{
		ArrayList<Point3f> newVerticalProfile=this.addPointAtCutHeight(cutHeight);
		
		ArrayList<Point3f> cutVerticalProfile=new ArrayList<Point3f>();
		// Points at or above the cut are kept, with a tolerance for the inserted points. Cutting a
		// cylinder at 0.5 leaves (0,0,1), (0.5,0.5,1), (0.5,0.5,0.5), (0,0,0.5); the last of these
		// comes from the closing segment between the bottom and top centres.
		for (int p=0;p<newVerticalProfile.size();p++)	
			if (newVerticalProfile.get(p).z-cutHeight>-0.0000001f)
				cutVerticalProfile.add(newVerticalProfile.get(p));
		
		this.verticalProfile=cutVerticalProfile;
		
		System.out.println(this.verticalProfile);
	}
	
	@Override
	public void cutAbove(float cutHeight)
	{
		ArrayList<Point3f> newVerticalProfile=this.addPointAtCutHeight(cutHeight);
		
		ArrayList<Point3f> cutVerticalProfile=new ArrayList<Point3f>();
		
		System.out.println("new\t"+newVerticalProfile);
		// Cutting a cylinder at 0.5 keeps (0.5,0.5,0.5), (0.5,0.5,0), (0,0,0) and (0,0,0.5). The
		// step below moves (0,0,0.5) to the front, so the profile again starts on the axis at its
		// top.
		for (int p=0;p<newVerticalProfile.size();p++)
			if (newVerticalProfile.get(p).z-cutHeight<0.00001f )
				cutVerticalProfile.add(newVerticalProfile.get(p));
		
		// a last point lying on the cut plane is moved to the front of the profile
		Point3f lastPt=cutVerticalProfile.isEmpty()?null:cutVerticalProfile.get(cutVerticalProfile.size()-1);
		if (lastPt!=null && Math.abs(lastPt.z-cutHeight)<0.0001)
		{
			cutVerticalProfile.remove(cutVerticalProfile.get(cutVerticalProfile.size()-1));
			cutVerticalProfile.add(0,lastPt);
		}
		
		this.verticalProfile=cutVerticalProfile;
		
		System.out.println("cut+\t"+this.verticalProfile);
	}
	
	private ArrayList<Point3f> addPointAtCutHeight(float cutHeight)
	{
		ArrayList<Point3f> newVerticalProfile=new ArrayList<Point3f>();

		for (int p=0;p<verticalProfile.size();p++)
		{
			int p1=p;
			// The modulo also tests the closing segment from the last point back to the first, and
			// appends its crossing point at the end. The existing point objects are reused, not
			// copied.
			int p2=(p+1)%verticalProfile.size();
			newVerticalProfile.add(verticalProfile.get(p1));

			if (this.isBetween(cutHeight,verticalProfile.get(p1).z,verticalProfile.get(p2).z))
			{
				Point3f newPoint=getInterpolatedPoint(cutHeight,verticalProfile.get(p1),verticalProfile.get(p2));
				newVerticalProfile.add(newPoint);
			}
		}
		
		return newVerticalProfile;
	}
	
	private boolean isBetween(float z,float z1,float z2)
	{
		// The bounds are strict, so a flat segment or a cut at a vertex height adds no point; this
		// also keeps getInterpolatedPoint from dividing by zero.
		if (z>z1 && z<z2) return true;
		if (z>z2 && z<z1) return true;
		
		return false;
	}
	
	private Point3f getInterpolatedPoint(float cutHeight,Point3f pt1,Point3f pt2)
	{
		// Interpolation is linear. Between (0.5,0.5,1) and (0.5,0.5,0), a cut at 0.5 gives a
		// scaling of 0.5 and the point (0.5,0.5,0.5).
		float scaling=(cutHeight-pt1.z)/(pt2.z-pt1.z);
		
		Point3f newPoint=new Point3f(pt2);
		newPoint.sub(pt1);
		newPoint.scale(scaling);
		newPoint.add(pt1);
		System.out.println(pt1);
		return newPoint;
	}

	@Override
	public void fitInBoundingBox(BoundingBox3f bb)
	{
		System.out.println(this.verticalProfile);
		
		Point3f max=new Point3f(this.verticalProfile.get(0));
		float min_z=this.verticalProfile.get(0).z;
		
		for (int p=1;p<this.verticalProfile.size();p++)
		{
			max.x=Math.max(max.x,this.verticalProfile.get(p).x);
			max.y=Math.max(max.y,this.verticalProfile.get(p).y);
			max.z=Math.max(max.z,this.verticalProfile.get(p).z);
			min_z=Math.min(min_z,this.verticalProfile.get(p).z);
		}
		
		// Twice the largest radius is mapped onto the box width and depth, and [min_z,max_z] is
		// mapped onto the box heights. For a cylinder of radius 0.5 in a box with x from 2 to 6,
		// xScale is 4. A zero radius or a zero height range gives an infinite or NaN scale.
		double xScale=(bb.max.x-bb.min.x)/(max.x*2);
		double yScale=(bb.max.y-bb.min.y)/(max.y*2);
		double zScale=(bb.max.z-bb.min.z)/(max.z-min_z);
		
		for (int p=0;p<this.verticalProfile.size();p++)
		{
			// The profile points are scaled in place, so a second fit starts from the already
			// fitted profile.
			Point3f pt=this.verticalProfile.get(p);
			pt.z-=min_z;
			pt.x*=xScale;
			pt.y*=yScale;
			pt.z*=zScale;
			pt.z+=bb.min.z;
		}
		
		// Any earlier translation is replaced. The mesh is centred on the box in x and y, and z
		// stays 0 because the heights are already placed. In the example, translation.x is 4, so
		// the rim spans 2 to 6.
		this.translation=new Point3f(bb.min);
		this.translation.add(bb.max);
		this.translation.scale(0.5f);
		this.translation.z=0f;
		System.out.println("fit vert profile: "+this.verticalProfile);
	}
	
	/**
	 * getMesh rebuilds the mesh, so the scaling is kept in scale, which getMesh applies before the
	 * translation, and the translation made so far is scaled with the mesh.
	 */
	@Override
	public void extendMesh(float height,float width,float depth)
	{
		if (this.scale==null)
			this.scale=new Point3f(1,1,1);
		this.scale.set(this.scale.x*width,this.scale.y*depth,this.scale.z*height);
		if (this.translation!=null)
			this.translation.set(this.translation.x*width,this.translation.y*depth,this.translation.z*height);
	}
	
	/**
	 * getMesh rebuilds the mesh, so the move is kept in translation, which getMesh adds.
	 */
	@Override
	public void translateMesh(Point3f position)
	{
		if (this.translation==null)
			this.translation=new Point3f();
		this.translation.add(position);
	}
	
	@Override
	public Mesh getMesh()
	{
		this.computeMesh();
		
		// computeMesh creates new points on each call, so the scaling and the translation do not
		// accumulate over repeated calls.
		if (this.scale!=null)
			this.extendMesh(this.mesh,this.scale.z,this.scale.x,this.scale.y);
		if (this.translation!=null)
			for (Point3f pt:this.mesh.getPoints())
				pt.add(this.translation);
		
		return mesh;
	}
	
	private void computeMesh()
	{	
		double azimuthStep=2*Math.PI/nbAzimuths;
		ArrayList<Point3f> meshPoints=new ArrayList<Point3f>();
	
		ArrayList<Integer> slice=new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> slicesIndices=new ArrayList<ArrayList<Integer>>();
	
		int ptIndex=0;
		for (int n=0;n<this.verticalProfile.size();n++)
		{
			Point3f point=this.verticalProfile.get(n);
			System.out.println("pt: "+point);
			
			slice=new ArrayList<Integer>();
			
			// a point on the axis gives a single vertex
			int nbAz=nbAzimuths;
			// Only x is tested; the near-zero sine at the bottom pole of a sphere also falls under
			// 0.001.
			if (point.x<0.001) nbAz=1;
			
			for (int az=0;az<nbAz;az++)
			{
				double azimuth=azimuthStep*az;
				float x=(float)(point.x*Math.cos(azimuth));
				float y=(float)(point.y*Math.sin(azimuth));
				
				Point3f pt=new Point3f(x,y,point.z);
				meshPoints.add(pt);
				slice.add(ptIndex);
				
				ptIndex++;
			}
			
			slicesIndices.add(slice);
		}
		
		System.out.println("first x: "+this.verticalProfile.get(0).x);
		System.out.println("last x: "+this.verticalProfile.get(this.verticalProfile.size()-1).x);
		
		// profile not closed on the axis: link the last slice back to the first one
		if (this.verticalProfile.get(0).x>0.001 && this.verticalProfile.get(this.verticalProfile.size()-1).x>0.001)
		{
			slice=new ArrayList<Integer>();
			for (int az=0;az<nbAzimuths;az++)
			{
				// The extra slice reuses indices 0 to nbAzimuths-1. These form the first ring
				// because the first point is off the axis.
				slice.add(az);
			}
			slicesIndices.add(slice);
		}
		
		int[][] connections=RevolutionShape.getConnections(slicesIndices,nbAzimuths);
		
		Point3f[] pts=new Point3f[meshPoints.size()];
		for (int p=0;p<pts.length;p++)
			pts[p]=meshPoints.get(p);
		
		Mesh mesh=new Mesh(pts,connections);
		mesh.computeNormals();
		this.mesh=mesh;
	}
	
	private static int[][] getConnections(ArrayList<ArrayList<Integer>> indices,int nbAzimuths)
	{
		ArrayList<Integer> face=new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> faces=new ArrayList<ArrayList<Integer>>();
		// Each pair of consecutive slices is stitched, and the modulo lets a one-vertex slice
		// repeat its vertex as a fan. For coneUp with 12 azimuths, the apex-to-ring pair gives 12
		// triangles of the first kind and the ring-to-centre pair gives 12 of the second, 24 in
		// all; two axis slices in a row give none.
		for (int s=0;s<indices.size()-1;s++)
		{
			ArrayList<Integer> upper=indices.get(s);
			ArrayList<Integer> lower=indices.get(s+1);
			
			for (int az=0;az<nbAzimuths;az++)
			{
				if (lower.size()>1)
				{
					face=new ArrayList<Integer>();
					face.add(upper.get(az%upper.size()));
					face.add(lower.get(az%lower.size()));
					face.add(lower.get((az+1)%lower.size()));
					faces.add(face);
				}
				
				if (upper.size()>1)
				{
					face=new ArrayList<Integer>();
					face.add(upper.get((az+1)%upper.size()));
					face.add(upper.get(az%upper.size()));
					face.add(lower.get((az+1)%lower.size()));
					faces.add(face);
				}
			}
		}

		int[][] connections=new int[faces.size()][];
		for (int f=0;f<faces.size();f++)
		{
			face=faces.get(f);
			connections[f]=new int[3];
			
			for (int p=0;p<3;p++)
				connections[f][p]=face.get(p);
		}

		return connections;
	}
}
