/*
 * Reads an OPF tree whose root's first component is a hull node with a mesh and a "leafArea"
 * attribute, such as the trees ArchiTreeConvexHull writes. It fills that hull with square leaves.
 * From the individual leaf area the user enters, main derives a leaf count. Each leaf gets an
 * inclination from LidfErectophile and a uniform random azimuth, and is placed at a random point
 * inside the hull by drawPositionInBBox. All the leaves, each tagged with its area, are written to
 * a GWA file named after the input with "_cloud.gwa".
 */
package jeeb.workspace.archimedes.simulation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.formats.GWAWriter;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.lib.util.TicketDispenser;
import jeeb.lib.archimed2.geometry.Transformations;
import jeeb.workspace.archimedes.geometry.utils.Inside;
import jeeb.workspace.archimedes.leafinclination.LeafInclinationDistribution;
import jeeb.workspace.archimedes.leafinclination.LidfErectophile;

public class ArchiTreeLeafClouds
{

	/*
	 * Fills the hull read from an OPF file with randomly placed square leaves
	 * and writes them to a GWA file
	 */
   public static void main(String[] p_args) throws Exception
   {
		float lad=0f;
		double leafArea=0;
		float hullVolume=0f;
		BufferedReader  br=null;
		
			br=new BufferedReader(new InputStreamReader(System.in));
			String inputFileName=null;
			if (p_args.length>0)
				{inputFileName=p_args[0];System.out.println("file path:\t"+p_args[0]);}
			else
			{
				System.out.println("The file is required!");
				inputFileName="D:\\Mes donnees\\Workspace-Jeeb\\Jeeb\\samples\\opf\\mod_Koriba_7_hull.opf";
			}
			
		
			OPFLoader loader = new OPFLoader(inputFileName);
			ArchiTree tree = new ArchiTree();
			
    		// Unlike ArchiTreeConvexHull, a failed load does not stop the run; tree then stays the
    		// empty ArchiTree created above.
    		try
			{
				tree=loader.load();
			}
			catch (Exception e)
			{
				System.out.println("Invalid file name");
				e.printStackTrace();
				
			}
    		
    		System.out.println("tree: "+tree);
    		
    		int pointIndex=inputFileName.lastIndexOf('.');
            String outputFileName=pointIndex<0?inputFileName:inputFileName.substring(0,pointIndex);           
            outputFileName=outputFileName.concat("_cloud.gwa");
    		
    		// Takes the root's first component as the hull, as in the trees ArchiTreeConvexHull
    		// writes. Its "leafArea" is in m2 and is cast to Double.
    		ArchiNode hull=tree.getRoot().getFirstComponent();
    		SimpleMesh  mesh=(SimpleMesh)hull.getMesh();
    		double leavesArea=(Double)hull.get("leafArea");
    		System.out.println("leaf area=\t"+leavesArea);
    		System.out.println("hull volume=\t"+tree.getRoot().getFirstComponent().get("volume"));
    		System.out.println("Individual leaf area (m2):\t");
    		leafArea=enterFloat(br);
    			
    		// The count is truncated, and the per-leaf area is then recomputed so that the leaves
    		// add up to the total. For example, 1.0 m2 in total with 0.3 m2 asked per leaf gives 3
    		// leaves of about 0.3333 m2.
    		int nbLeaves=(int)(leavesArea/leafArea);// the reel lad will be leavesArea/Volume
    		leafArea=leavesArea/nbLeaves;
           
    		System.out.println("Create "+nbLeaves+" leaves of "+(float)+leafArea+" individual area (m2)");
    		
    		
    		
    		LeafInclinationDistribution lidf=new LidfErectophile();
    		// One inclination per leaf, in degrees (it is converted with toRadians below), indexed
    		// by the leaf number in the loop.
    		ArrayList<Float> inclinations=lidf.randomInclinations(nbLeaves);
    		
    		// The hull's bounding box is the region that leaf positions are sampled from.
    		BoundingBox3f bb=mesh.getBBox3f();
    		GeometryWithAttribute archiCloud=new GeometryWithAttribute();
    		TicketDispenser uniqueIdDispenser=new TicketDispenser();
    		ArchiType leaf= new ArchiType("leaf",2);
	        ArchiNode plant=new ArchiNode(uniqueIdDispenser.getNext(),ArchiType.DEFAULT);
	        
	        // One square serves as the template for every leaf. Its area is leafArea in m2 times
	        // 10000, matching the centimetre units of the hull mesh. Each leaf wraps it in its own
	        // Mesh before transforming.
	        SimpleMesh leafSimpleMesh=createSquareMesh(leafArea*10000d);

			Point3f leafPosition=new Point3f();

	        for (int i=0;i<nbLeaves;i++) {
	        	leafPosition=drawPositionInBBox(bb,mesh);
				
				double inclinationAngle=Math.toRadians(inclinations.get(i));
				// Azimuth is uniform in [0, 2π), because Math.random returns values in [0, 1).
				double azimutAngle=Math.PI*2d*Math.random();
				
				 
				System.out.println(i+"\t"+Math.toDegrees(inclinationAngle)+"\t"+Math.toDegrees(azimutAngle));
				
				GeometryWithAttribute squareLeafCloud=new GeometryWithAttribute();
				
				MeshMaterial material=new MeshMaterial();
				float[] ambiant={0.1f,0.8f,0.1f,0.5f};
				float[] diffuse={0.1f,0.7f,0.1f,0.5f};
				float[] specular={0.1f,0.9f,0.2f,0.5f};
				
				material.setAmbiant(ambiant);
				material.setDiffuse(diffuse);
				material.setSpecular(specular);
				Mesh leafMesh=new Mesh(leafSimpleMesh);
				leafMesh.setMaterial(material);
				
				// inclination, then azimuth, then move to the drawn position
				Transformations tr=new Transformations();
				tr.setRotationAroundX((float)inclinationAngle);
				tr.setRotationAroundZ((float)azimutAngle);
				tr.setTranslation(new Vector3f(leafPosition));
				
				
				leafMesh.transform(tr.getMatrix());
				MeshGeometry geometry=new MeshGeometry();
	            geometry.setMesh(leafMesh);
	            
	        // The area attribute is attached under getCurrentValue, which must be the id just
	        // handed to addNode so that the area lands on this leaf.
	        archiCloud.addNode(uniqueIdDispenser.getNext(),"leaf",leafMesh);
    		archiCloud.setAttribute(uniqueIdDispenser.getCurrentValue(), "area", leafArea);

	        }
	        
	        GWAWriter gwaWriter=new GWAWriter(outputFileName);
	        gwaWriter.save(archiCloud.getArchiTree());
   
   }


/**
 * Rejection sampling: draws uniform points in the box until Inside.isInsideMesh accepts one. The
 * loop has no cap, so it never returns for a mesh that contains no point of its box. A hull
 * filling half its box needs two draws on average.
 */
private static Point3f drawPositionInBBox(BoundingBox3f bb,SimpleMesh mesh) {
	Point3f bbSize=new Point3f(bb.getMax());
	bbSize.sub(bb.getMin());
	boolean inside=false;
	

	Point3d pos=null;
	// draws random points in the bounding box until one falls inside the mesh
	do
	{
	
		pos=new Point3d();
		pos.x=(double) (bb.getMin().x+(float)Math.random()*bbSize.x);
		pos.y=(double) (bb.getMin().y+(float)Math.random()*bbSize.y);
		pos.z=(double) (bb.getMin().z+(float)Math.random()*bbSize.z);
		inside = Inside.isInsideMesh(pos, mesh);
		
	}while(!inside);
	
	
	return new Point3f(pos);
}


/**
 * Builds a unit square centred on the origin in the z = 0 plane and scales it by sqrt(area), so
 * its area equals the argument. An area of 400 gives a 20 by 20 square.
 */
public static SimpleMesh createSquareMesh(double area) {
	Point3f[] points=new Point3f[4];
	points[0]=new Point3f(-0.5f,-0.5f,0.0f);
	points[1]=new Point3f(0.5f,-0.5f,0.0f);	
	points[2]=new Point3f(0.5f,0.5f,0.0f);
	points[3]=new Point3f(-0.5f,0.5f,0.0f);
	
	SimpleMesh squareMesh=new SimpleMesh(points);
	float scaling=(float)Math.sqrt(area);
	squareMesh.scale(scaling);
	return squareMesh;
}

/**
 * Parses one line as a float. A read error prints a message and returns 0. End of input or text
 * that is not a number throws, and the exception leaves main.
 */
private static float enterFloat(BufferedReader br)
{
	float val=0f;
	try {
	String str=br.readLine();
	val=Float.valueOf(str);
	}catch (IOException e) {System.out.println("wrong value");e.printStackTrace();}
	return val;
}

	
	
}
