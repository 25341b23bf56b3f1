/*
 * Builds a set of 3D points in the constructor and, in static methods, draws top-down images of
 * the sky hemisphere coloured by turtle sector. Each static map builds its own image, Turtle and
 * IncidentRadiation, so the methods share no state and can run in any order. One of two paths
 * paints the image. Most maps turn each pixel into a sky direction with OrthographicProjection and
 * colour it by its nearest turtle direction. drawGWA instead fills the sector mesh polygons
 * directly. Every map then overlays the same rosette of circles, spokes and compass letters and
 * shows the result in an ImageView dialog.
 */
package jeeb.workspace.sunrapp.light;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed1.util.Time;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.archimed1.util.Colouring;
import jeeb.workspace.sunrapp.util.ImageView;
import jeeb.workspace.sunrapp.util.OrthographicProjection;
import jeeb.workspace.sunrapp.util.PolarCoordinates;
import jeeb.workspace.sunrapp.util.RainBow;
import jeeb.lib.archimed1.light.IncidentRadiation;
import jeeb.lib.archimed1.light.Turtle;
import jeeb.workspace.archimedes.light.Turtle46;

public class TurtleCreation {
	/**
	 * Evaluates to about 1.618, and phi squared equals phi + 1, which the radius below depends on.
	 */
	private float phi =(float)( 1 + Math.sqrt(5))*0.5f;// golden ratio
	/**
	 * Distance from the origin of every generated point. For (0,1,3φ), 1 + 9φ² = 1 + 9(φ+1) = 9φ +
	 * 10, and (2,1+2φ,φ) and (1,2+φ,2φ) give the same sum, so the radius is about 4.96. Sign flips
	 * and permutations keep the length.
	 */
	private float radius =(float) Math.sqrt(9f*phi +10f);
	
	/**
	 * Filled once by the constructor; the getter hands out this same list, so a caller's changes
	 * are seen here.
	 */
	private ArrayList<Point3f> pointsList;
	private ArrayList<Point2f> turtle;

	public TurtleCreation() {
		System.out.println("phi = "+phi+ " ; radius = "+radius);
		pointsList = new ArrayList<>();

		// Holds the nine cyclic permutations of the three base points before sign flipping.
		ArrayList<Point3f> draftList = new ArrayList<>();
		ArrayList<Point3f> multiplication = new ArrayList<Point3f>();
		// All eight ± sign patterns, applied component by component below.
		multiplication.add(new Point3f(1, 1, 1));
		multiplication.add(new Point3f(1, -1, 1));
		multiplication.add(new Point3f(1, 1, -1));
		multiplication.add(new Point3f(1, -1, -1));
		multiplication.add(new Point3f(-1, 1, 1));
		multiplication.add(new Point3f(-1, -1, 1));
		multiplication.add(new Point3f(-1, 1, -1));
		multiplication.add(new Point3f(-1, -1, -1));
		
		
		Point3f vector = new Point3f(0,1,3f*phi);
		Point3f x1 = new Point3f(vector.x,vector.y, vector.z);
		// Only the cyclic rotations (z,x,y) and (y,z,x) are taken, not all six orderings. So
		// (0,1,3φ) yields (3φ,0,1) and (1,3φ,0), but never (1,0,3φ).
		Point3f x2 = new Point3f(vector.z,vector.x, vector.y);
		Point3f x3 = new Point3f(vector.y,vector.z, vector.x);
		draftList.add(x1); draftList.add(x2); draftList.add(x3);
		
		vector = new Point3f(2,1+2f*phi,phi);
		x1 = new Point3f(vector.x,vector.y, vector.z);
		x2 = new Point3f(vector.z,vector.x, vector.y);
		x3 = new Point3f(vector.y,vector.z, vector.x);
		draftList.add(x1); draftList.add(x2); draftList.add(x3);

		vector = new Point3f(1,2+phi,2f*phi);
		x1 = new Point3f(vector.x,vector.y, vector.z);
		x2 = new Point3f(vector.z,vector.x, vector.y);
		x3 = new Point3f(vector.y,vector.z, vector.x);
		draftList.add(x1); draftList.add(x2); draftList.add(x3);
		
		// Every sign pattern is applied to every draft point, 8 × 9 = 72 candidates. These are the
		// vertex coordinates of a truncated icosahedron, whose circumradius is the radius field
		// above.
		for (Point3f mul : multiplication) {
			for (int i = 0; i<draftList.size(); i++) {
				Point3f xm = new Point3f(draftList.get(i).x*mul.x, draftList.get(i).y*mul.y, draftList.get(i).z*mul.z);
				// Point3f equality compares components with ==, so -0f matches 0f. Each
				// permutation of (0,1,3φ) therefore gives only 4 distinct points, 12 in all. With
				// 24 from each of the other two bases, the list ends with 60 points.
				if (!pointsList.contains(xm)) {
					pointsList.add(xm);
				}
			}
		}
	}
	

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Point3f> getPointsList() {
		return pointsList;
	}

	/**
	 * Only mapGWA runs; the other maps are reached by changing this call.
	 */
	public static void main(String[] args) {

		mapGWA();

	}
	
// *******************  mapNewTurtleSectors  ********
	public static void mapNewTurtleSectors() {
		
		// With 600 pixels and a 30 pixel border, the centre is (300,300) and the horizon circle
		// has radius 270, leaving a margin for the compass letters.
		int nbPixels = 600;	
		int border = 30;
		Point3f direction = new Point3f();

		Point2f center = new Point2f(nbPixels / 2, nbPixels / 2);
		float radius = center.x - border;

		BufferedImage bimg = new BufferedImage(nbPixels, nbPixels,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bimg.createGraphics();
		PolarCoordinates pol = new PolarCoordinates();

		// Pixels outside the horizon circle are never repainted, so they keep this colour.
		g.setColor(new Color(80, 30, 0)); // sun off
		g.fillRect(0, 0, nbPixels, nbPixels);
		Turtle turtle = new Turtle(2, true);
		// Sector nodes in this geometry are addressed by id d+1 in the attribute loop below.
		GeometryWithAttribute turtleSectorsGWA = turtle.getSectorsGwa(2, true);
		//--------------------------------------------------------------------------------------------------------------
		 IncidentRadiation ir = IncidentRadiationFactory.createTurtleAndDirect(
				 (float) Math.toRadians(45.00),0.5f,
				new Time(2012,180, 7f),new Time(2012,180, 11f),0.5f,turtle);		 

		// Normalised in place below; fluxTurtle later refers to this same array.
		float[] globalSectors = ir.getDirectionalGlobals();
		//--------------------------------------------------------------------------------------------------------------
		// envelope
		float min = Float.MAX_VALUE;
		// max starts just below zero, so any positive value replaces it. If every value is zero or
		// negative, max stays at or below zero and the rescaling is skipped.
		float max = -Float.MIN_NORMAL;
			
		 // The loop stops at length-1, so the final entry is neither scanned for the envelope nor
		 // rescaled.
		 for (int d = 0; d < globalSectors.length-1; d++) {
		 	min = Math.min(min, globalSectors[d]);
		 	max = Math.max(max, globalSectors[d]);
		 }
		if (max > 0) {
			for (int d = 0; d < globalSectors.length-1; d++) {
				 // Maps the envelope onto [0,1]. For example, with min 2 and max 10, a value of 6
				 // becomes (6-2)/8 = 0.5.
				 globalSectors[d] = ((globalSectors[d] - min) / (max-min));
			}
		}
		// Attributes go on node d+1 because node ids start at 1. This loop stops one short of
		// directions.length.
		for (int d = 0; d < turtle.directions.length-1; d++) {	 
		Color col2 = Colouring.rainbow(globalSectors[d]);
			turtleSectorsGWA.setAttribute(d+1, "Color", col2);
			turtleSectorsGWA.setAttribute(d+1, "Name", "sector"+Integer.toString(d));
			turtleSectorsGWA.setAttribute(d+1, "irradiance", globalSectors[d]);
		}
		
		// An alias, not a copy, so the clamping below writes back into globalSectors after the
		// attributes were set.
		float[] fluxTurtle = globalSectors;
		// Counts the pixels that fall in each sector; every entry starts at zero.
		Integer[] sectorArea = new Integer [turtle.directions.length];
		for (int d=0; d<turtle.directions.length; d++) {sectorArea[d] = 0;}


		for (int i = 0; i < nbPixels; i++) {

			for (int j = 0; j < nbPixels; j++) {
				 // Each pixel becomes a direction. Only directions with z > 0, above the horizon,
				 // are painted.
				 direction = OrthographicProjection.toDirection(
						new Point2f(i, j), center, radius);
				if (direction.z > 0) {
						pol.zenith =(float) Math.acos(direction.z);
						pol.azimuth = PolarCoordinates.xyAzimuthNW(direction.x, direction.y);
						pol.azimuth = PolarCoordinates.azimuthNorthTrigo(direction.x, direction.y);
						Vector3f dir = new Vector3f(direction);
						
						// The sector is the direction at the smallest angle to this pixel, which
						// is the largest dot product. This splits the disc into Voronoi cells.
						// Because the comparison is a strict <, a tie goes to the lower index.
						float dotPro = dir.dot(turtle.directions[0]);
						float angle = (float) Math.acos(dotPro);
						float angleMin=angle;
						int sector = 0;

						for (int d=1;d<turtle.directions.length;d++) {
							dotPro = dir.dot(turtle.directions[d]);
							angle = (float) Math.acos(dotPro);
							if (angle < angleMin) {
								angleMin=angle;
								sector = d;
							}
						}
						sectorArea[sector]++;
						 // Color(float,float,float) throws IllegalArgumentException outside [0,1],
						 // so the value is clamped first.
						 fluxTurtle[sector] = Math.max(fluxTurtle[sector], 0);
						 fluxTurtle[sector] = Math.min(fluxTurtle[sector], 1);
						g.setColor(new Color(fluxTurtle[sector], fluxTurtle[sector],fluxTurtle[sector]));
						g.setColor(RainBow.getColour(fluxTurtle[sector]));
						// Only the last setColor before fillRect counts. Exactly zero, the minimum
						// sector after rescaling, is painted black; any other value uses the
						// blue-yellow scale.
						if (fluxTurtle[sector] ==0)
							g.setColor(new Color(0,0,0));
						else
							g.setColor(RainBow.blueYellow(fluxTurtle[sector]));
						// Rows are flipped so that larger j is drawn higher. j = 0 lands on the
						// bottom row, nbPixels-1.
						g.fillRect(i, nbPixels-j-1, 1, 1);

				}
			}
		}

		// rosette
		g.setColor(new Color(220,240,255));
		// With radius 270 the step is 45, giving circles of radius 45, 90 … 270. The outermost
		// circle is the horizon.
		float rad=radius/6;  // 6 circles
		//----------------
		for  (int i=1;i<=6;i++) {
			g.drawOval((int)(center.x-rad*i), (int)(center.y-rad*i),
					(int)(2*rad*i), (int)(2*rad*i));
		}
		//------
		for  (int i=1;i<=6;i++) {
			// Six diameters at 30° steps give twelve spokes. x uses sin and y uses cos, so azimuth
			// is measured from the vertical axis. i = 3 draws the horizontal line from x = 30 to
			// 570, and i = 6 draws the vertical one.
			double azimuth = (double)i*(Math.PI/6f);
			 double x = radius*Math.sin(azimuth);
			 double y = radius*Math.cos(azimuth);
			 g.drawLine((int)(center.x-x),(int) (center.y-y), (int)(center.x+x), (int)(center.y+y));
		}
		//------------
		
		g.drawString("N", (int)center.x, border/2);
		g.drawString("S", (int)center.x, nbPixels-border/2);
		g.drawString("E", nbPixels-border/2, center.y);
		g.drawString("W", border/2, center.y);

		//----------------

		String fileName = "tr.bmp";
		// The image and the name string are passed to ImageView, which shows them in a new dialog.
		ImageView view = new ImageView(bimg,fileName);
		view.view(new JDialog());
		
	}
	

		public static void mapGWA() {

			// Same map as mapNewTurtleSectors, but at 400 pixels with scale 1 and a black
			// background. Zero flux is not painted black.
			int nbPixels = 400;	
			int border = 30;
			Point3f direction = new Point3f();

			Point2f center = new Point2f(nbPixels / 2, nbPixels / 2);
			// With 400 pixels the centre is (200,200) and the horizon radius is 170.
			float radius = center.x - border;

			BufferedImage bimg = new BufferedImage(nbPixels, nbPixels,
					BufferedImage.TYPE_INT_RGB);
			
			Graphics2D g = bimg.createGraphics();
			PolarCoordinates pol = new PolarCoordinates();

			g.setColor(new Color(0, 0, 0)); // sun off
			g.fillRect(0, 0, nbPixels, nbPixels);
			int scale = 1;
			// Scale 1 here, used for both the turtle and its sector geometry.
			Turtle turtle = new Turtle( scale,true);
			GeometryWithAttribute turtleSectorsGWA = turtle.getSectorsGwa(scale,true);
			//--------------------------------------------------------------------------------------------------------------
			 IncidentRadiation ir = IncidentRadiationFactory.createTurtleAndDirect(
					 (float) Math.toRadians(45.00),0.9f,
					new Time(2012,180, 8f),new Time(2012,180, 10f),0.5f,turtle);		 

			// Rescaled in place with the same envelope rule as mapNewTurtleSectors, again skipping
			// the final entry.
			float[] globalSectors = ir.getDirectionalGlobals();
			//--------------------------------------------------------------------------------------------------------------
			// envelope
			float min = Float.MAX_VALUE;
			float max = -Float.MIN_NORMAL;
			 
			 for (int d = 0; d < globalSectors.length-1; d++) {
			 	min = Math.min(min, globalSectors[d]);
			 	max = Math.max(max, globalSectors[d]);
			 }
			if (max > 0) {
				for (int d = 0; d < globalSectors.length-1; d++) {
					 globalSectors[d] = ((globalSectors[d] - min) / (max-min));
				}
			}
			// Unlike mapNewTurtleSectors, this covers every direction, so globalSectors must hold
			// at least directions.length entries, including the one that is not rescaled.
			for (int d = 0; d < turtle.directions.length; d++) {	 
			Color col2 = Colouring.rainbow(globalSectors[d]);
				turtleSectorsGWA.setAttribute(d+1, "Color", col2);
				turtleSectorsGWA.setAttribute(d+1, "Name", "sector"+Integer.toString(d));
				turtleSectorsGWA.setAttribute(d+1, "irradiance", globalSectors[d]);
			}
			
			float[] fluxTurtle = globalSectors;
			Integer[] sectorArea = new Integer [turtle.directions.length];
			for (int d=0; d<turtle.directions.length; d++) {sectorArea[d] = 0;}


			for (int i = 0; i < nbPixels; i++) {

				for (int j = 0; j < nbPixels; j++) {
					 direction = OrthographicProjection.toDirection(
							new Point2f(i, j), center, radius);
					if (direction.z > 0) {
							pol.zenith =(float) Math.acos(direction.z);
							pol.azimuth = PolarCoordinates.azimuthNorthTrigo(direction.x, direction.y);
							Vector3f dir = new Vector3f(direction);
							
							float dotPro = dir.dot(turtle.directions[0]);
							float angle = (float) Math.acos(dotPro);
							float angleMin=angle;
							int sector = 0;

							for (int d=1;d<turtle.directions.length;d++) {
								dotPro = dir.dot(turtle.directions[d]);
								angle = (float) Math.acos(dotPro);
								if (angle < angleMin) {
									angleMin=angle;
									sector = d;
								}
							}
							sectorArea[sector]++;
							 // The clamp also bounds the final entry, which the envelope left at
							 // its raw value.
							 fluxTurtle[sector] = Math.max(fluxTurtle[sector], 0);
							 fluxTurtle[sector] = Math.min(fluxTurtle[sector], 1);
							g.setColor(new Color(fluxTurtle[sector], fluxTurtle[sector],fluxTurtle[sector]));
							g.setColor(RainBow.getColour(fluxTurtle[sector]));
							
								// Without a zero test, the minimum sector is painted with
								// blueYellow(0) rather than black.
								g.setColor(RainBow.blueYellow(fluxTurtle[sector]));
							g.fillRect(i, nbPixels-j-1, 1, 1);

					}
				}
			}

			// rosette
			g.setColor(new Color(220,240,255));
			float rad=radius/6;  // 6 circles
			//----------------
			for  (int i=1;i<=6;i++) {
				g.drawOval((int)(center.x-rad*i), (int)(center.y-rad*i),
						(int)(2*rad*i), (int)(2*rad*i));
			}
			//------
			for  (int i=1;i<=6;i++) {
				double azimuth = (double)i*(Math.PI/6f);
				 double x = radius*Math.sin(azimuth);
				 double y = radius*Math.cos(azimuth);
				 g.drawLine((int)(center.x-x),(int) (center.y-y), (int)(center.x+x), (int)(center.y+y));
			}
			//------------
			
			g.drawString("N", (int)center.x, border/2);
			g.drawString("S", (int)center.x, nbPixels-border/2);
			g.drawString("E", nbPixels-border/2, center.y);
			g.drawString("W", border/2, center.y);

			//----------------

			String fileName = "tr.bmp";
			ImageView view = new ImageView(bimg,fileName);
			view.view(new JDialog());
			
		}	
	
	/** 
	 * drawGWA draw GWA with mesh
	 */
	public static void drawGWA() {

		int nbPixels = 400;	
		int border = 30;
		Point3f direction = new Point3f();

		Point2f center = new Point2f(nbPixels / 2, nbPixels / 2);
		float radius = center.x - border;

		BufferedImage bimg = new BufferedImage(nbPixels, nbPixels,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bimg.createGraphics();
		PolarCoordinates pol = new PolarCoordinates();

		g.setColor(new Color(0, 0, 0)); // sun off
		g.fillRect(0, 0, nbPixels, nbPixels);
		// Scale 3 here, used for both the turtle and its sector geometry.
		int scale = 3;
		Turtle turtle = new Turtle( scale,true);
		GeometryWithAttribute turtleSectorsGWA = turtle.getSectorsGwa(scale,true);
		//--------------------------------------------------------------------------------------------------------------
		 IncidentRadiation ir = IncidentRadiationFactory.createTurtleAndDirect(
				 (float) Math.toRadians(45.00),0.5f,
				new Time(2012,180, 7f),new Time(2012,180, 11f),0.5f,turtle);		 

		float[] globalSectors = ir.getDirectionalGlobals();
		//--------------------------------------------------------------------------------------------------------------
		// envelope
		float min = Float.MAX_VALUE;
		float max = -Float.MIN_NORMAL;

		 for (int d = 0; d < globalSectors.length-1; d++) {
		 	min = Math.min(min, globalSectors[d]);
		 	max = Math.max(max, globalSectors[d]);
		 }
		if (max > 0) {
			for (int d = 0; d < globalSectors.length-1; d++) {
				 globalSectors[d] = ((globalSectors[d] - min) / (max-min));
			}
		}
		// Covers every direction, as in mapGWA; the polygons below read their colour back by node
		// id minus one.
		for (int d = 0; d < turtle.directions.length; d++) {	 
		Color col2 = Colouring.rainbow(globalSectors[d]);
			turtleSectorsGWA.setAttribute(d+1, "Color", col2);
			turtleSectorsGWA.setAttribute(d+1, "Name", "sector"+Integer.toString(d));
			turtleSectorsGWA.setAttribute(d+1, "irradiance", globalSectors[d]);
		}
		
		
				// Instead of searching for a sector per pixel, each sector's mesh faces are
				// projected straight onto the disc.
				ArchiTree tree = turtleSectorsGWA.getArchiTree();
				for (ArchiNode nd : tree.getNodes()) {	
					SimpleGeometry sg = nd.getGeometry();
					// Only nodes carrying a MeshGeometry are drawn; nodes with no geometry or
					// another geometry type are skipped.
					if (sg != null && sg instanceof MeshGeometry) {
						MeshGeometry meshGeom = (MeshGeometry)sg;
						Mesh mesh = meshGeom.getTransformedMesh();
						SimpleMesh sm = new SimpleMesh(mesh.getPoints());				
						Point3f[] points = sm.getPoints();

						// Each path is one face, given as indices into the mesh points.
						for (int f = 0; f < mesh.getPaths().length; f++) {
							Point3i[] pts = new Point3i[mesh.getPaths()[f].length];
							int[] x = new int[pts.length];
							int[] y = new int[pts.length];
							int[] z = new int[pts.length];
							int n = 0;
							for (int pointIndex : mesh.getPaths()[f]) {
								// The sector meshes lie on a sphere of radius 100.
								x[n] = (int)(center.x + mesh.getPoints()[pointIndex].x*radius/100);
								// Screen y grows downward, so mesh +y is subtracted to put it at
								// the top. With centre 200 and radius 170, a point (0,100,z) lands
								// at y = 30 and (100,0,z) at x = 370.
								y[n] = (int)(center.y - mesh.getPoints()[pointIndex].y*radius/100);
								z[n] = (int)mesh.getPoints()[pointIndex].z*1000;
								n++;
							}	
							// Node ids start at 1 while the sector array starts at 0, hence the
							// -1. Faces are filled in traversal order, so a later face covers an
							// earlier one where they overlap.
							g.setColor (RainBow.blueYellow(globalSectors[nd.getId()-1]));
							Polygon poly3 = new Polygon(x, y, pts.length);
							g.fillPolygon(poly3);
				} } }
				
		
		

		// rosette
		g.setColor(new Color(220,240,255));

		float rad=radius/6;  // 6 circles
		//----------------
		for  (int i=1;i<=6;i++) {
			g.drawOval((int)(center.x-rad*i), (int)(center.y-rad*i),
					(int)(2*rad*i), (int)(2*rad*i));
		}
		//------
		for  (int i=1;i<=6;i++) {
			double azimuth = (double)i*(Math.PI/6f);
			 double x = radius*Math.sin(azimuth);
			 double y = radius*Math.cos(azimuth);
			 g.drawLine((int)(center.x-x),(int) (center.y-y), (int)(center.x+x), (int)(center.y+y));
		}
		//------------
		
		g.drawString("N", (int)center.x, border/2);
		g.drawString("S", (int)center.x, nbPixels-border/2);
		g.drawString("E", nbPixels-border/2, center.y);
		g.drawString("W", border/2, center.y);

		//----------------

		String fileName = "tr.bmp";
		ImageView view = new ImageView(bimg,fileName);
		view.view(new JDialog());
		
	}		
	 
	/** 
	 * mapSectors() : map with voronoi tesselation on the 46 sectors
	 */
	public static void mapSectors() {
	
		int nbPixels = 600;	
		int border = 30;
		Point3f direction = new Point3f();
	
		Point2f center = new Point2f(nbPixels / 2, nbPixels / 2);
		float radius = center.x - border;
	
		BufferedImage bimg = new BufferedImage(nbPixels, nbPixels,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bimg.createGraphics();
		PolarCoordinates pol = new PolarCoordinates();
		float value = 0f;
	
		g.setColor(new Color(80, 30, 0)); // sun off
		g.fillRect(0, 0, nbPixels, nbPixels);
		Turtle turtle = new Turtle( 2,true);
		 // Radiation over 10 to 19 hours on day 180; unlike the other maps, the 45 is passed as
		 // given rather than converted to radians.
		 IncidentRadiation ir = IncidentRadiationFactory.createTurtle(
				 45f,0.65f,
				new Time(2012,180, 10f),new Time(2012,180, 19f),turtle);		 
		
	
		// Used raw, with no envelope rescaling, so only the clamp below keeps values in [0,1]. Any
		// value above 1 shows the same as 1.
		float[] fluxTurtle = ir.getDirectionalGlobals();
	
		// The size is fixed at 46, and the search below reads directions 0 to 45, so the turtle
		// must have at least 46 directions.
		Integer[] sectorArea = new Integer [46];
		for (int d=0; d<46; d++) {sectorArea[d] = 0;}
	
	
		for (int i = 0; i < nbPixels; i++) {
	
			for (int j = 0; j < nbPixels; j++) {
				 direction = OrthographicProjection.toDirection(
						new Point2f(i, j), center, radius);
				if (direction.z > 0) {
						pol.zenith =(float) Math.acos(direction.z);
						pol.azimuth = PolarCoordinates.xyAzimuthNW(direction.x, direction.y);
						pol.azimuth = PolarCoordinates.azimuthNorthTrigo(direction.x, direction.y);
						Vector3f dir = new Vector3f(direction);
						
						float dotPro = dir.dot(turtle.directions[0]);
						float angle = (float) Math.acos(dotPro);
						float angleMin=angle;
						int sector = 0;
	
						for (int d=1;d<46;d++) {
							dotPro = dir.dot(turtle.directions[d]);
							angle = (float) Math.acos(dotPro);
							if (angle < angleMin) {
								angleMin=angle;
								sector = d;
							}
						}
						sectorArea[sector]++;
						 fluxTurtle[sector] = Math.max(fluxTurtle[sector], 0);
						 fluxTurtle[sector] = Math.min(fluxTurtle[sector], 1);
						g.setColor(new Color(fluxTurtle[sector], fluxTurtle[sector],fluxTurtle[sector]));
						g.setColor(RainBow.getColour(fluxTurtle[sector]));
						if (fluxTurtle[sector] ==0)
							g.setColor(new Color(0,0,0));
						else
							g.setColor(RainBow.blueYellow(fluxTurtle[sector]));
						g.fillRect(i, nbPixels-j-1, 1, 1);
	
				}
			}
		}
	
		// rosette
		g.setColor(new Color(220,240,255));
		float rad=radius/6;  // 6 circles
		//----------------
		for  (int i=1;i<=6;i++) {
			g.drawOval((int)(center.x-rad*i), (int)(center.y-rad*i),
					(int)(2*rad*i), (int)(2*rad*i));
		}
		//------
		for  (int i=1;i<=6;i++) {
			double azimuth = (double)i*(Math.PI/6f);
			 double x = radius*Math.sin(azimuth);
			 double y = radius*Math.cos(azimuth);
			 g.drawLine((int)(center.x-x),(int) (center.y-y), (int)(center.x+x), (int)(center.y+y));
		}
		//------------
		
		g.drawString("N", (int)center.x, border/2);
		g.drawString("S", (int)center.x, nbPixels-border/2);
		g.drawString("E", nbPixels-border/2, center.y);
		g.drawString("W", border/2, center.y);
	
		//----------------
	
		String fileName = "tr.bmp";
		ImageView view = new ImageView(bimg,fileName);
		view.view(new JDialog());
	
	}

		/** 
		 * compute solid angles in mesh 46 
		 * then map them
		 */
		public static void mapSolidAngles() throws IOException {
		
			int nbPixels = 600;	
			int border = 30;
			Point3f direction = new Point3f();
		
			Point2f center = new Point2f(nbPixels / 2, nbPixels / 2);
			float radius = center.x - border;
		
			//----------------
			BufferedImage bimg = new BufferedImage(nbPixels, nbPixels,
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g = bimg.createGraphics();
			PolarCoordinates pol = new PolarCoordinates();
			float value = 0f;
		
			g.setColor(new Color(80, 30, 0)); // sun off
			g.fillRect(0, 0, nbPixels, nbPixels);
			Turtle46 turtle = new Turtle46();
			//--------------
			float angleMin =(float) Math.toRadians(10);
			float colMax=0;


			for (int i = 0; i < nbPixels; i++) {
		
				for (int j = 0; j < nbPixels; j++) {
					 direction = OrthographicProjection.toDirection(
							new Point2f(i, j), center, radius);
					if (direction.z > 0) {
							pol.zenith =(float) Math.acos(direction.z);
							pol.azimuth = PolarCoordinates.xyAzimuthNW(direction.x, direction.y);
							Vector3f dir = new Vector3f(direction);
							
							float col=0;
							float dotPro, angle;
							// Adds d+1 for every direction within 10° of the pixel. A pixel near
							// only direction 3 gets col = 4; one near directions 3 and 5 gets 4 +
							// 6 = 10; one near none stays 0.
							for (int d=0;d<46;d++) {
								dotPro = dir.dot(turtle.directions[d]);
								angle = (float) Math.acos(dotPro);
								if (angle < angleMin) {
									col+=(float)(d+1);
									colMax = Math.max(col,colMax);
								}
							}
							// Prints once for every pixel above the horizon.
							System.out.println("color= "+col);
				
							g.setColor(new Color(col/150f, col/150f,col/150f));
							// Only this colour is used. col = 50 reaches 1, and the example col =
							// 4 gives 0.08.
							g.setColor(RainBow.getColour(col/(50)));
							g.fillRect(i, nbPixels-j-1, 1, 1);
		}	}	}

			
			// rosette
			g.setColor(new Color(220,240,255));
			float rad=radius/6;  // 6 circles
			//----------------
			for  (int i=1;i<=6;i++) {
				g.drawOval((int)(center.x-rad*i), (int)(center.y-rad*i),
						(int)(2*rad*i), (int)(2*rad*i));
			}
			//------
			for  (int i=1;i<=6;i++) {
				double azimuth = (double)i*(Math.PI/6f);
				 double x = radius*Math.sin(azimuth);
				 double y = radius*Math.cos(azimuth);
				 g.drawLine((int)(center.x-x),(int) (center.y-y), (int)(center.x+x), (int)(center.y+y));
			}
			//------------
			
			g.drawString("N", (int)center.x, border/2);
			g.drawString("S", (int)center.x, nbPixels-border/2);
			g.drawString("E", nbPixels-border/2, center.y);
			g.drawString("W", border/2, center.y);
		
			//----------------
		
			String fileName = "tr.bmp";
			ImageView view = new ImageView(bimg,fileName);
			view.view(new JDialog());
			
		
		}
	
	
}
