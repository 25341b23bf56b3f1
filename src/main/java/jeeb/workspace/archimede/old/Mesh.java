package jeeb.workspace.archimede.old;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import jeeb.workspace.sunrapp.util.Point3D;
import jeeb.workspace.sunrapp.util.Vecteur3D;
/**
 * Indexed polygon mesh: each face is a list of indices into pointList, in vertex order, so every
 * index must be within pointList.
 */
public class Mesh extends NonParametric3D {

	public ArrayList<Point3D> pointList;
	public ArrayList<ArrayList<Integer>> faceList;
	
	
	public Mesh()
	{
		this.pointList = new ArrayList<Point3D>();
		this.faceList = new ArrayList<ArrayList<Integer>>();
	}

	public Mesh(int nbPoints, int nbFaces)
	{
		this.pointList = new ArrayList<Point3D>(nbPoints);
		this.faceList = new ArrayList<ArrayList<Integer>>(nbFaces);
	}

	/**
	 * Only the lists are new. The Point3D objects and the face lists are shared with msh, so
	 * in-place edits (reScale, translate, rotate, clearUnusedPoints, invertFaces) reach both
	 * meshes.
	 */
	public Mesh(Mesh msh)
	{
		this.pointList = new ArrayList<Point3D>();
		this.pointList.addAll(msh.pointList);			
		this.faceList = new ArrayList<ArrayList<Integer>>();
		this.faceList.addAll(msh.faceList);			
	}
	
	/**
	 * The String argument is not read; it only selects this overload. Points and paths keep their
	 * source order, so path indices stay valid here.
	 */
	public Mesh(String amapstudio, jeeb.lib.structure.geometry.mesh.Mesh msh)
	{
		this.pointList = new ArrayList<Point3D>();
		Point3f[] pts=msh.getPoints();
		System.out.println("nb pts: "+pts.length);
		for (int p=0;p<pts.length;p++)
		{
			Point3D newpt=new Point3D(pts[p]);
			this.pointList.add(newpt);
		}

				
		this.faceList = new ArrayList<ArrayList<Integer>>();
		int[][] faces =msh.getPaths();
		for (int f=0;f<faces.length;f++)
		{
			ArrayList<Integer> flist=new ArrayList<Integer>();
			for (int v=0;v<faces[f].length;v++)
			{
				flist.add(new Integer(faces[f][v]));
			}
			this.faceList.add(flist);
		}	
		

	}

	
	
	
	/**
	* ôte les faces dégénérées (<3 sommets)  et supprime les effets de bords
	* @param mesh
	* @return
	*/
	public Mesh purify(Mesh mesh) {
		Mesh newMesh = new Mesh();
		// The result shares the same point list object as the input; only faces are rebuilt.
		newMesh.pointList = mesh.pointList;
		for (int f=0; f<mesh.faceList.size(); f++) {
			ArrayList<Integer> face = mesh.faceList.get(f);
			// Faces with fewer than three vertices are dropped outright.
			if (face.size() < 3) continue;
			ArrayList<Integer> newFace = new ArrayList<Integer>();
			Point3D pt1 = mesh.pointList.get(face.get(0));
			newFace.add(face.get(0));
			// Stops before the last vertex, which is checked against the first vertex below so the
			// closing edge is handled too.
			for (int p=1; p<face.size()-1; p++) {
				Point3D pt2 = mesh.pointList.get(face.get(p));
				// Comparison is by object reference. Consecutive indices to the same Point3D
				// collapse, e.g. [0,1,1,2] gives [0,1,2]. Distinct objects with equal coordinates
				// are kept.
				if (pt2 != pt1) {
					newFace.add(face.get(p));
					pt1 = pt2;
				}
			}
			//check last point
			Point3D pt0 = mesh.pointList.get(face.get(0));
			Point3D pt2 = mesh.pointList.get(face.get(face.size()-1));
			if (pt2 != pt1 && pt2 != pt0) newFace.add(face.get(face.size()-1));
			// Faces left with fewer than three vertices after merging are discarded.
			if (newFace.size() >= 3) newMesh.faceList.add(newFace);
		}
		return newMesh;
	}

  /**
  * Triangulation manuelle des faces (sommets pris trois par trois)
  * @return
  */
public Mesh triangulate(Mesh mesh) {
	mesh = purify(mesh);
	Mesh newMesh = new Mesh();
	newMesh.pointList = mesh.pointList;
	for (int f=0; f<mesh.faceList.size(); f++) {
		ArrayList<Integer> face = mesh.faceList.get(f);
		if (face.size() < 3) continue;
			// Fan of triangles around the first vertex. A square [a,b,c,d] gives (a,b,c) and
			// (a,c,d). A pentagon [a..e] gives (a,b,c), (a,c,d) and (a,d,e). A triangle gives
			// itself.
			for (int vertex=1; vertex<face.size()-1; vertex++) {
				ArrayList<Integer> newFace = new ArrayList<Integer>();
				newFace.add(face.get(0));
				for (int i = 0; i < 2; i++)
				newFace.add(face.get(vertex+i));
				newMesh.faceList.add(newFace);
			}
	}
	// A second pass drops triangles that collapsed to fewer than three distinct points.
	newMesh = newMesh.purify(newMesh);
  return newMesh;
}


/**
* methode speciale pour créer une copie de la liste de points...
* @param points
* @return
*/
public ArrayList<Point3D> pointListCopy(ArrayList<Point3D> points)
{
	// Deep copy: each point is a new Point3D, so edits to the copy leave the source list
	// unchanged.
	ArrayList<Point3D> pts=new ArrayList<Point3D>(points.size());
	for (int p=0;p<points.size();p++)
	{
		Point3D pt=new Point3D(points.get(p));	
		pts.add(pt);
	}
	return pts;
}


/**
* Translate the mesh by (x, y, z)
* @return the current Mesh
*/
   public Mesh getTranslated(float x, float y, float z)
   {
	   return getTranslated(new Point3D(x,y,z));
   } 

/**
* Translate the mesh by a translation vector
* @param translation translation vector
* @return the current Mesh
*/
	public Mesh getTranslated(Point3D translation)
	{
		// Builds new Point3D objects and replaces the point list object instead of editing its
		// entries. Returns this, not a new mesh.
		ArrayList<Point3D> pts=new ArrayList<Point3D>();
		for (int p=0;p<this.pointList.size();p++)
		{
			Point3D pt=new Point3D(this.pointList.get(p).add(translation));	
			pts.add(pt);
		}
		this.pointList=pts;
		return this;
	}

	/**
	* Scales the mesh by a float value
	* @param scale scale value
	* @return the current Mesh
	*/
	public Mesh getReScaled(float scale)
	{
		ArrayList<Point3D> pts=new ArrayList<Point3D>();
		for (int p=0;p<this.pointList.size();p++)
		{
			Point3D pt=new Point3D(this.pointList.get(p).multiply(scale));	
			pts.add(pt);		
		}
		this.pointList=pts;
		return this;
	}


	/**
	* Convert the face with index f to a Polygon3D.
	* @return the polygon if the polygon has more than 2 points, else null
	*/
	public Polygon3D getPolygon(Mesh msh, int f)
	{
		Polygon3D polygon;
		// Reads msh, not this mesh. Points are copied, so editing the polygon does not move mesh
		// vertices.
		ArrayList<Integer> face = new ArrayList<Integer>(msh.faceList.get(f));
		if (face.size() < 3) return null;
		Vector<Point3D> pl = new Vector<Point3D>();
		for (int p=0; p<face.size(); p++) {
			Point3D pt = new Point3D(msh.pointList.get(face.get(p)));
			pl.add(pt);
		}
		polygon = new Polygon3D(pl);
		return polygon;
	}
	
	/**
	* @see NonParametric3D#getPolygon(int)
	*/
	@Override
	public Polygon3D getPolygon(int index)
	{
		Polygon3D polygon;
		ArrayList<Integer> face = new ArrayList<Integer>(faceList.get(index));
		if (face.size() < 3) return null;
		Vector<Point3D> pl = new Vector<Point3D>();
		for (int p=0; p<face.size(); p++) {
			Point3D pt = new Point3D(pointList.get(face.get(p)));
			pl.add(pt);
		}
		polygon = new Polygon3D(pl);
		return polygon;
	}

	
	/**
	* Convert the mesh to a series of Polygon3D.
	* @return the array of polygons
	*/
	@Override
	public ArrayList<Polygon3D> getPolygons()
	{
		ArrayList<Polygon3D> pols = new ArrayList<Polygon3D>();
		// Faces with two or fewer vertices are skipped, so a position in the result may not match
		// the face index.
		for (ArrayList<Integer> face : faceList)
		if (face.size() > 2)
		{
			Vector<Point3D> pl = new Vector<Point3D>();
			for (int p=0; p<face.size(); p++)
			{
				Point3D pt = new Point3D(pointList.get(face.get(p)));
				pl.add(pt);
			}
			pols.add(new Polygon3D(pl));
		}
		return pols;
	}

	public void setFaceList(ArrayList<ArrayList<Integer>> faceLst)
	{
		this.faceList=faceLst;
	}
	
	
	/**
	* Scales the mesh by a float value
	* @param s scale value
	* @return the current Mesh
	*/
	public Mesh reScaleOld(float s)
	{
		Point3D temp = new Point3D();
		for (int p=0;p<pointList.size();p++)
		{
			temp = pointList.get(p).multiply(s);
			pointList.set(p,temp);
		}
		return this;
	}
	
	@Override
	public Mesh reScale(float s)
	{
		// Mutates each Point3D in place. Any mesh sharing these objects, such as one from the copy
		// constructor, is scaled too.
		for (Point3D pt : pointList)
			pt.setPoint3D(pt.multiply(s));
		return this;
	}
	
   

	/**
	* Translate the mesh by (x, y, z)
	* @return the current Mesh
	*/
	@Override
	public Transformable translate(float x, float y, float z)
	{
		// In-place edit of shared point objects, as in reScale.
		for (Point3D pt : pointList)
		{
			pt.x += x;
			pt.y += y;
			pt.z += z;
		}	
		return this;	
	}   
	
	/**
	* Translate the mesh by a translation vector
	* @param translation translation vector
	* @return the current Mesh
	*/
	@Override
	public Transformable translate(Point3D translation)
	{
		for (Point3D pt : pointList)
			pt.setPoint3D(pt.add(translation));
		return this;	
	}

	/**
	* Translate the mesh by a translation vector
	* @param translation translation vector
	* @return the current Mesh
	*/
	@Override
	public Transformable translate(Vecteur3D translation)
	{
		return translate(translation.getPoint());	
	}

	/**
	* Rotate the mesh around an axis
	* @param angle rotation angle
	* @param axis axis of rotation
	* @return the current Mesh
	*/
	@Override
	public Transformable rotate(float angle, Point3D axis)
	{
		for (Point3D pt : pointList)
			pt.setPoint3D(pt.rotateAxis(angle, axis));
		return this;
	}

	/**
	* Rotate the mesh around the x axis (roll)
	* @param angle rotation angle
	* @return the current Mesh
	*/
	@Override
	public Transformable rotateAxisX(float angle)
	{
		for (Point3D pt : pointList)
			pt.setPoint3D(pt.rotateAxisX(angle));
		return this;
	}
   
	/**
	* Rotate the mesh around the y axis (pitch)
	* @param angle rotation angle
	* @return the current Mesh
	*/
	@Override
	public Transformable rotateAxisY(float angle)
	{
		for (Point3D pt : pointList)
			pt.setPoint3D(pt.rotateAxisY(angle));
		return this;
	}

	/**
	* Rotate the mesh around the z axis (yaw)
	* @param angle rotation angle
	* @return the current Mesh
	*/
	@Override
	public Transformable rotateAxisZ(float angle)
	{
		for (Point3D pt : pointList)
			pt.setPoint3D(pt.rotateAxisZ(angle));
		return this;
	}

          
	
	/**
	* Computes the area of the mesh
	* @return the area of the mesh
	*/
  @Override
  public float getArea()
  {
    float meshArea=0;
    for (ArrayList<Integer> face : faceList)
    {
    	if (face.size() > 2)
    	{
    	  // The polygon holds the mesh's own point objects, not copies. Faces under three vertices
    	  // add nothing.
    	  Polygon3D pol = new Polygon3D();
	        for (int p=0;p<face.size();p++)
	        {
	        	pol.pointList.add(pointList.get(face.get(p)));        	
	        }
	        meshArea+= pol.getArea();     
    	}      
     }
     return meshArea;
  }  
	
  
  /**
   * attention: 
   * 
   * recalcule à ne pas utiliser par exemple dans la boucle de raytracing.
   * 
   * Utiliser plutot {@link #getBBox()}
   * @see jeeb.workspace.archimede.geom.BoundingVolume#getBoundingBox()
   */
	@Override
	public jeeb.workspace.archimede.geom.BoundingBox getBoundingBox()
  {
      // Needs at least one point; an empty pointList throws on get(0). Unreferenced points are
      // included in the box.
      jeeb.workspace.archimede.geom.BoundingBox BB = new jeeb.workspace.archimede.geom.BoundingBox(pointList.get(0), pointList.get(0));
      
      for (int p=1; p< pointList.size(); p++)   
      {
        BB.min.setX( Math.min(BB.min.getX(), pointList.get(p).getX()) );
        BB.min.setY( Math.min(BB.min.getY(), pointList.get(p).getY()));
        BB.min.setZ( Math.min(BB.min.getZ(), pointList.get(p).getZ()));
        BB.max.setX( Math.max(BB.max.getX(), pointList.get(p).getX()));
        BB.max.setY( Math.max(BB.max.getY(), pointList.get(p).getY()));
        BB.max.setZ( Math.max(BB.max.getZ(), pointList.get(p).getZ()));
      } 
        
      return BB;
  }
  
  /**
   * Calcule le boundingbox de base,
   * puis traduit vers le type {@link jeeb.workspace.archimede.geom.BoundingBox}
   * pour retourner un BB.
   * 
   * cest ce qui doit etre utilisé pour le raytracing
   * 
   */
	@Override
	public jeeb.workspace.archimede.geom.BoundingBox getBBox()
	{
		jeeb.workspace.archimede.geom.BoundingBox BB = this.getBoundingBox();
		jeeb.workspace.archimede.geom.BoundingBox bb=new jeeb.workspace.archimede.geom.BoundingBox();
		// New Point3f values, so the returned box holds its own corner objects.
		bb.setMin(new Point3f(BB.min.x,BB.min.y,BB.min.z));
		bb.setMax(new Point3f(BB.max.x,BB.max.y,BB.max.z));
		return bb;
	}
  
  public void clearUnusedPoints()
  {
    ArrayList<Boolean> referenced = new ArrayList<Boolean>(pointList.size());
    ArrayList<Integer> newIndex = new ArrayList<Integer>(pointList.size());
    ArrayList<Point3D> newPointList = new ArrayList<Point3D>();
    
	System.out.println("Mesh pointlist size: "+pointList.size());
    for (int p=0;  p<pointList.size(); p++) referenced.add(false);

    Iterator<ArrayList<Integer>> faceListIter = faceList.iterator();
    while (faceListIter.hasNext())
    {
      ArrayList<Integer> face = faceListIter.next();
      // Each face index must be within pointList, otherwise set throws.
      for (int p=0; p<face.size(); p++) referenced.set(face.get(p), true);
    }
        
    int id=0;
    for (int p=0; p<pointList.size(); p++)
    {
      if (referenced.get(p)){
        // The new index is the count of referenced points before p. With points 0..3 and only 0
        // and 2 used, newIndex is [0,-1,1,-1].
        newIndex.add(id);
        newPointList.add(pointList.get(p));
        id++;
      }
      else newIndex.add(-1);
    }
    
    faceListIter = faceList.iterator();
    while (faceListIter.hasNext())
    {
      ArrayList<Integer> face = faceListIter.next();

      for (int p=0; p<face.size(); p++)
      {
        int oldIndex = face.get(p);
        // Faces are renumbered in place, so face lists shared with another mesh change as well.
        face.set(p, newIndex.get(oldIndex));
      }
    }     
   
     pointList = newPointList;     
  }
  

/**
* Inverse les faces du mesh
*/
public void invertFaces() {
	for (int f=0; f<faceList.size(); f++) invertFaceIndices(f);
}

/**
* inverse lordre des indices (i.e. les normales) de la face d'index f
* @param f
*/
public void invertFaceIndices(int f) {
	// A snapshot is needed because reversing while reading the same list would overwrite entries
	// not yet read. [0,1,2] becomes [2,1,0], flipping the winding.
	ArrayList<Integer> ptList = new ArrayList<Integer>();
	ArrayList<Integer> face = faceList.get(f);
	for (int i=0; i<face.size(); i++) ptList.add(face.get(i));
	for (int i=0, j=face.size()-1; i<face.size(); i++, j--) {
		face.set(i, ptList.get(j));
	}
}

@Override
public int getNbPolygons()
{
	return this.faceList.size();
}

@Override
public ArrayList<Point3D> getPointList() {
	// Returns the live list; changes made through it alter this mesh.
	return this.pointList;
}

@Override
public Transformable rotateTrigoAxisX(float angle) {
	return null;
}

@Override
public String toString() {
	StringBuffer str = new StringBuffer("faces: ");
	str.append(faceList.size());
	str.append("\npoints:"+pointList.size());
	for (int f=0; f<faceList.size(); f++) {
		str.append("\nface\t"+f);
		ArrayList<Integer> face = faceList.get(f);
		str.append("\t"+face.size()+"pts");
		for (int p=0; p<face.size(); p++) {
			// An out-of-range face index throws here.
			Point3D pt = pointList.get(face.get(p));
			str.append("\t"+pt.toString());
			
			
		}
	}
	return str.toString();
}

}
