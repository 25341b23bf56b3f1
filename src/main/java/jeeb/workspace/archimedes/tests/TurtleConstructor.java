package jeeb.workspace.archimedes.tests;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.formats.GWAWriter;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.util.TicketDispenser;
import jeeb.lib.archimed1.util.HullMesh;
import jeeb.lib.archimed2.light.IncidentRadiation;
import jeeb.lib.archimed2.light.IncidentRadiationFactory;
import jeeb.lib.archimed1.util.Colouring;
import jeeb.lib.archimed2.util.Time;

/**
 * Class to test the division of a mesh by faces and to output the resulting sub-meshes in a gwa file. 
 * The turtle is defined with 2*(12+sub) faces 
 * 
 * 12 corresponds to the final 'real' faces, the sub faces are just for subdivision purpose
 * 
 * The directional components and the sectors are done with the 12 faces
 * 
 *
 */
public class TurtleConstructor {

	/**
	 * Construct the turtle mesh
	 * 
	 * the turtle is built with 2*(12+sub(scale)) faces 
	 * 
	 * 12 corresponds to the final 'real' faces, the sub faces are just for subdivision purpose
	 * 
	 * The directional components and the sectors are done with the 12 faces
	 * 
	 * @param scale : the power of subdivision
	 * @return the turtle hull mesh
	 */
	public static Mesh buildTurtle(int scale){
		// One direction is at the zenith and five are at 26.57 degrees elevation, 72 degrees apart
		// in azimuth. With their opposites they give the 12 starting points.
		float[] elev6 = {90, 26.57f, 26.57f,26.57f, 26.57f,26.57f};
		float[] azimut6 = {0, 180, 252,324,36, 108};

		ArrayList<Point3f> points = new ArrayList<>();
		for(int d=0; d<6; d++){
			elev6[d] = (float) Math.toRadians(elev6[d]);
			// Adding 180 turns every azimuth by half a turn before conversion.
			azimut6[d] = (float) Math.toRadians(azimut6[d]+180);
			// This builds a unit vector with azimuth measured from +y toward +x: x = cos(e)sin(a),
			// y = cos(e)cos(a), z = sin(e). The zenith gives (0, 0, 1) up to float error.
			float y=(float) Math.cos(elev6[d]); float x=y;
			x*=Math.sin(azimut6[d]);y*=Math.cos(azimut6[d]);
			float z=(float) Math.sin(elev6[d]);
			points.add(new Point3f(x, y, z));
			points.add(new Point3f(-x, -y, -z));
		}

		Mesh hullMesh = HullMesh.getMesh(points);

		// points is never cleared, so each pass rebuilds the hull from the 12 start points plus
		// every barycentre added so far.
		for(int s=0; s<scale; s++){
			System.out.println("scale: "+s);

			int[][] paths = hullMesh.getPaths();
			Point3f[] pts = hullMesh.getPoints();

			for(int f=0; f<paths.length; f++){
				/// for each face, compute the barycentre and normalize
				Vector3f barycentre = new Vector3f();

				int[] path = paths[f];
				for(int p=0; p<path.length; p++){
					barycentre.add(pts[path[p]]);
				}

				// Normalizing pushes the face centre out to the unit sphere. The sum needs no
				// division by the corner count, since its length is discarded.
				barycentre.normalize();

				/// barycentre is a point to construct the hull
				points.add( new Point3f(barycentre) );
			}			
			hullMesh = HullMesh.getMesh(points);
		}

		return hullMesh;
	}

	/**
	 * To construct the gwa of the turtle, a gwa with a ArchiGeometry node per sector
	 * 
	 * the turtle is built with 2*(12+sub(scale)) faces 
	 * 
	 * 12 corresponds to the final 'real' faces, the sub faces are just for subdivision purpose
	 * 
	 * The directional components and the sectors are done with the 12 faces
	 * 
	 * @param scale
	 * @param onlyUpward : if true, only the upward faces of the turtle are considered (sectors & directional)
	 * @return the gwa of the sectors
	 */
	private static GeometryWithAttribute getSectorsGwa(int scale, boolean onlyUpward){

		GeometryWithAttribute turtle = new GeometryWithAttribute();
		TicketDispenser uniqueIdDispenser = new TicketDispenser();

		/// Get the 12 faces turtle
		Mesh mesh1 = buildTurtle(scale);	
		/// get the hull of the 12 faces turtle : the sub divided turtle
		Mesh mesh2 = buildTurtle(scale+1);

		Point3f[] pts1 = mesh1.getPoints();
		Point3f[] pts2 = mesh2.getPoints();
		int[][] paths = mesh2.getPaths();

		ArrayList<Object> allSectorPaths = new ArrayList<>();
		ArrayList<Object> connections = new ArrayList<>();

		// Index p of mesh1 is used as the same vertex in mesh2. The sector of p is the fan of
		// mesh2 triangles that touch p, and its neighbours are the other corners of those
		// triangles.
		for(int p=0; p<pts1.length; p++){
			/// for each point of the original turtle, find the neighbourhood
			/// the neighbourhood corresponds to point of the sub divided turtle
			/// and are stored in a treeset (to stay sorted)
			Set<Integer> connectedPtIndices = new TreeSet<>();
			/// prepare the paths to construct the sector mesh
			ArrayList<Object> sectorPaths = new ArrayList<>();
			/// loop on the faces of the sub divided turtle mesh
			for(int f=0; f<paths.length; f++ ){
				/// the sector path has to be saved in an array (paths is an array of array)
				ArrayList<Integer> sectorPath = new ArrayList<>();

				int[] path = paths[f];

				boolean contains = false;

				// Only the first three corners are checked, so faces of mesh2 are taken to be
				// triangles.
				for(int v=0; v<3; v++){
					if(p == path[v]){
						contains = true;
						break;
					}
				}

				if(contains){
					/// if the path of the face contains the current point of the base turtle: add the edges
					/// to the list of connected points
					for(int v=0; v<path.length; v++){
						if(p!=path[v]){
							connectedPtIndices.add(path[v]);
						}
					}
					/// store the sector path
					for(int sp=0; sp<path.length; sp++){
						sectorPath.add(path[sp]);
					}
					sectorPaths.add(sectorPath);
				}
			}
			/// store the connections and sector paths in order to find the new normal (barycentre of the connected point points)
			/// and to build the sectors
			connections.add(connectedPtIndices);
			allSectorPaths.add(sectorPaths);
		}		
		Point3f[] pts3 = mesh2.getPoints();

		/// find the new normals of the sectors
		for(int s=0; s<connections.size(); s++){
			Vector3f barycentre = null;

			TreeSet<Integer> sp = (TreeSet<Integer>) connections.get(s);

			/// find the barycentre of all the connected points for normals
			for(Integer p : sp){
				if(barycentre ==null ) barycentre = new Vector3f(pts2[p]);
				else barycentre.add(pts2[p]);
			}

			// Every vertex of mesh1 must touch at least one face of mesh2. With no neighbours,
			// barycentre stays null and this line throws.
			barycentre.scale(1.f/sp.size());
			pts3[s] = new Point3f(barycentre);
		}

		/// scale the normals
		for(int p=0; p<pts3.length; p++){
			// Every entry of pts3 is scaled by 100, including the entries not replaced above.
			pts3[p].scale(100);
		}

		int nbSectors = 0;
		for(int s=0; s<pts1.length; s++){
			boolean addSector = true;
			/// ignore the downward sectors if option is set
			if(onlyUpward){
				// Sectors centred on the horizon (z == 0) are dropped as well.
				if(pts1[s].z <=0) addSector = false;		
			}

			/// Create sector if can be added
			if(addSector){
				ArrayList<Object> sectorPaths = (ArrayList<Object>) allSectorPaths.get(s);

				int[][] sPaths = new int[sectorPaths.size()][];
				
				for(int ps=0; ps<sectorPaths.size(); ps++){
					ArrayList<Integer> sPath = (ArrayList<Integer>) sectorPaths.get(ps);
					sPaths[ps] = new int[sPath.size()];

					for(int sp=0; sp<sPath.size(); sp++){
						sPaths[ps][sp] = sPath.get(sp);
					}
				}	
				// The sector mesh keeps all points of mesh2; only its paths are limited to the
				// sector faces.
				SimpleMesh sectorMesh = new SimpleMesh(pts2, sPaths);
				/// set the new normals for the sectors
				sectorMesh.computeNormals();
				sectorMesh.reverseNormals();
				turtle.addNode(uniqueIdDispenser.getNext(), "sector", sectorMesh);
				nbSectors++;
			}
		}
		System.out.println("nb sectors = "+nbSectors);
		ArchiTree tree = turtle.getArchiTree();
		tree.getNodes();
		/// assign colour
		
		/// Adding sky sectors
		for(int s=0; s<nbSectors; s++){
			Color col = Colouring.rainbow( (float) s/ (float) nbSectors);
			turtle.setAttribute(s+1,"Color"	, col);
			turtle.setAttribute(s+1,"Name", "sector"+Integer.toString(s));
		}

		return turtle;
	}

	/**
	 * Remove the faces (defined by integer i) in the list, adjust the points, reconstruct the mesh
	 * @param mesh
	 * @param faces : list of indices to remove
	 * @return the rebuilt mesh
	 */
	public static Mesh removeFaces(Mesh mesh, ArrayList<Integer> faces){
		Point3f[] points = mesh.getPoints();
		int[][] paths = mesh.getPaths();
		// faces must hold distinct indices within range. A duplicate leaves trailing null rows
		// that fail in the loops below, and an out-of-range index makes this array too short for
		// the kept faces.
		int[][] newPaths = new int[paths.length-faces.size() ][];
		int nf=0;
		for(int f=0; f<paths.length; f++){
			boolean remove = false;
			for(int r = 0; r<faces.size(); r++){
				if(f==faces.get(r)){
					remove = true;
					System.out.println(f+"\t"+points[paths[f][0]].z+"\t"+points[paths[f][1]].z+"\t"+points[paths[f][2]].z );
					break;
				}
			}

			if( !remove){
				// The kept rows are copies of the arrays in paths, so the remapping below leaves
				// the input mesh's paths as they were.
				newPaths[nf] = paths[f].clone();
				nf++;
			}
		}

		// The sorted set keeps the old index order, and points used by no remaining face are
		// dropped; for example, kept indices {0, 2, 5} become 0, 1, 2.
		TreeSet<Integer> ptIndices = new TreeSet<>();
		for(int f=0; f<newPaths.length; f++){
			int[] path = newPaths[f];
			for(int p=0; p<path.length; p++){
				ptIndices.add(path[p]);
			}
		}
		HashMap<Integer,Integer> newIndices = new HashMap<>();
		int n=0;
		Point3f[] newPoints = new Point3f[ptIndices.size()];
		for(Integer i : ptIndices){
			newIndices.put(i, n);
			newPoints[n]  = points[i];
			n++;
		}

		for(int f=0; f<newPaths.length; f++){
			int[] path = newPaths[f];
			for(int p=0; p<path.length; p++){
				int pti = newPaths[f][p];
				newPaths[f][p] = newIndices.get(pti);
			}
		}

		Mesh newMesh = new Mesh(newPoints, newPaths);
		newMesh.computeNormals();
		newMesh.reverseNormals();
		return newMesh;
	}

	/**
	 * Remove one face (given by its index), keep only the points still used and rebuild the mesh
	 * @param mesh
	 * @param face : index of the face to remove
	 * @return the rebuilt mesh
	 */
	public static Mesh removeFace(Mesh mesh, int face){
		TreeSet<Integer> ptIndices = new TreeSet<>();

		int[][] paths = mesh.getPaths();
		// face must be a valid index; otherwise no face is skipped and newPaths is one row short.
		int[][] newPaths = new int[paths.length-1][];
		int nf=0;
		for(int f=0; f<paths.length; f++){
			if(f != face){
				// As in removeFaces, each kept path is copied, so the remapping below does not
				// write into the arrays of paths.
				newPaths[nf] = new int[paths[f].length];
				int [] path = paths[f];
				for(int p=0; p<path.length; p++){
					newPaths[nf][p] = path[p];
					ptIndices.add(path[p]);
				}
				nf++;
			}
		}

		HashMap<Integer,Integer> ind = new HashMap<>();

		Point3f[] points = mesh.getPoints();
		Point3f[] newPoints = new Point3f[ptIndices.size()];
		int n=0;
		for(Integer i : ptIndices){
			System.out.println("i: "+i+"\tn: "+n);
			ind.put(i, n);
			newPoints[n]  = points[i];
			n++;
		}
		System.out.println(ind);
		for(int f=0; f<newPaths.length; f++){
			int[] path = newPaths[f];
			for(int p=0; p<path.length; p++){
				int pti = newPaths[f][p];
				newPaths[f][p] = ind.get(pti);
			}
		}

		System.out.println("new points: "+newPoints.length+"\tnewPaths: "+newPaths.length);

		Mesh newMesh = new Mesh(newPoints, newPaths);
		newMesh.computeNormals();
		return newMesh;
	}

	/**
	 * Remove all faces having all their points with z<=0
	 * @param mesh
	 * @return the rebuilt mesh
	 */
	private static Mesh removeDownwardFaces(Mesh mesh){
		int[][] paths = mesh.getPaths();
		Point3f[] points = mesh.getPoints();
		ArrayList<Integer> toRemove = new ArrayList<>();

		// With option 2, a face is kept when any corner has z > 0, so faces crossing the horizon
		// stay. The option 1 block instead drops faces whose centre has z < 0.
		int option = 2;
		if(option==1){
			for(int f=0; f<paths.length; f++){
				int[] path = paths[f];
				Vector3f barycentre = new Vector3f(points[path[0]]);
				for(int p=1; p<path.length; p++){
					barycentre.add(points[path[p]]);

				}
				barycentre.scale(1.f/path.length);

				if(barycentre.z <0){
					System.out.println(f+"\t"+points[paths[f][0]].z+"\t"+points[paths[f][1]].z+"\t"+points[paths[f][2]].z+"\t"+barycentre.z );
					toRemove.add(f);
				}

			}
		}

		if(option==2){
			for(int f=0; f<paths.length; f++){
				int[] path = paths[f];
				boolean remove = true;
				for(int p=0; p<path.length; p++){
					if(points[path[p]].z > 0){
						remove = false;
						break;
					}
				}
				if(remove)
					toRemove.add(f);
			}
		}
		return removeFaces(mesh, toRemove);
	}


	public static void main(String[] args) throws Exception {

		Mesh hullMesh = null;
		GeometryWithAttribute turtleGWA = new GeometryWithAttribute();
		GeometryWithAttribute turtleSectorsGWA = new GeometryWithAttribute();

		String outputFileName = "./data/opf/turtleTestSector.gwa";
		int scale = 2;
		int option = 2; /// option =1 , creates only a turtke
		/// option = 2 : sectors fo the turtle
		boolean onlyUpward =true;

		if(option == 1){
			hullMesh = buildTurtle(scale);
			// The turtle radius goes from 1 to 100 before any face is removed.
			hullMesh.scale(100);
			/// remove 3 opposite faces
			hullMesh = removeFace(hullMesh, 0);
			hullMesh = removeFace(hullMesh, 2);
			hullMesh = removeFace(hullMesh, 7);

			MeshGeometry geometry = new MeshGeometry();
			geometry.setMesh(hullMesh);

			TicketDispenser uniqueIdDispenser = new TicketDispenser();
			turtleGWA.addNode(uniqueIdDispenser.getNext(), "turtle", hullMesh);

			GWAWriter gwaWriter = new GWAWriter(outputFileName);
			gwaWriter.save(turtleGWA.getArchiTree());
		}
		else {
			turtleSectorsGWA = getSectorsGwa(scale, onlyUpward);

			/// Just to test if the color would work... not the sectors
			Time time1 = new Time(0,130,10);
			Time time2 = new Time(0,130,11);
			IncidentRadiation ir = IncidentRadiationFactory.createTurtle((float) Math.toRadians(45), 0.7f, time1, time2);
			float[] globalSectors = ir.getDirectionalGlobals();
			
			float min = Float.MAX_VALUE;
			// max starts just below zero, so any non-negative value replaces it.
			float max = -Float.MIN_NORMAL;
			for(int d=0; d<globalSectors.length; d++){
				min = Math.min(min, globalSectors[d]);
				max = Math.max(max, globalSectors[d]);
			}
			System.out.println(min+"\t"+max);
			
			turtleSectorsGWA.getArchiTree();
			/// assign colour
			
			for(int d=0; d<46; d++){
				Color col = Colouring.rainbow( globalSectors[d]/ max);
				turtleSectorsGWA.setAttribute(d+1,"Color"	, col);

				turtleSectorsGWA.setAttribute(d+1,"Name", "sector"+Integer.toString(d));
			}
			
			GWAWriter gwaWriter = new GWAWriter(outputFileName);
			gwaWriter.save(turtleSectorsGWA.getArchiTree());
			
		}

		System.out.println("Writting gwa!!!");
	}
}
