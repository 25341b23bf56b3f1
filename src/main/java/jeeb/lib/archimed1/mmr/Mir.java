/*
 * Shares directional light among the mesh nodes of a scene by projecting every node onto a pixel
 * grid laid over the scene's horizontal bounding box. execute runs two passes that must stay in
 * this order. projectNodes drops each node's projected pixels into per-cell stacks, wrapping or
 * clipping them at the border, and then sorts each stack. lightInterception walks each stack,
 * letting open volumes attenuate the beam between consecutive hits and letting surfaces take their
 * share. Results build up on the nodes through addInterceptedValue and node attributes, and the
 * table stays readable for images and counters until clearTable releases it.
 */
package jeeb.lib.archimed1.mmr;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed1.canopy.Lidf;
import jeeb.lib.archimed1.canopy.LidfEllipsoidal;
import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.TranslucentModel;
import jeeb.workspace.archimedes.radiativemodel.TurbidMedium;
import jeeb.workspace.archimedes.radiativemodel.VolumicInterceptionModel;
import jeeb.workspace.archimedes.mmr.Node;
import jeeb.workspace.archimedes.mmr.PixelInfo;
import jeeb.workspace.archimedes.mmr.PixelTable;
import jeeb.workspace.archimedes.mmr.Scene;
import jeeb.workspace.archimedes.util.BoundingBox;
import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.util.PathManager;
import jeeb.lib.archimed1.util.HullMesh;
import jeeb.workspace.sunrapp.mmr.MeshProjection;
import jeeb.workspace.sunrapp.mmr.MirProgressInterface;

/** Computes the light interception of a scene for a given light direction, using a projection on a pixel table
 * 
 *
 */
public class Mir implements MirProgressInterface{
	/** Mir index */
    private int index;

    /** Scene to be used */
    private Scene scene;


    /** Dimensions of the pixel table */
    private int xTableSize;
    private int yTableSize;

    /**
     * Light direction. Its z component is used directly as the cosine of the zenith angle, so it
     * is expected to be a unit vector, as main prepares it.
     */
    private Vector3f direction;
    /**
     * Irradiance per unit horizontal area. It is multiplied by the pixel area to give the light
     * entering each pixel stack.
     */
    private float directionalLight;
    /**
     * When true, projected pixels outside the table wrap round to the opposite side instead of
     * being dropped.
     */
    private boolean toricity;
    
    /** the table containing the pixels */
    private PixelTable table;

	/** discretized Mesh size*/
    private float xPixelSize;
    /**
     * Both pixel sizes are derived once in the constructor from the scene bounding box, so later
     * changes to the scene do not update them.
     */
    private float yPixelSize;
    
    /**
     * Table sizes are checked before they are used as divisors below, so a zero or negative size
     * raises an Exception instead of giving infinite pixel sizes.
     */
    public Mir(int index, Scene scene, int xTableSize, int yTableSize, 
    					Vector3f direction, 
    					float directionalLight, 
    					boolean toricity) throws Exception{
    	
        this.index = index;
    	this.scene = scene;
    	
    	//non positive values for xTableSize or yTableSize are rejected
    	if (xTableSize <= 0) {
    		throw new Exception("Mir error, index: "+index+", xTableSize: "+xTableSize+
    	                                           " must be greater than zero, aborted");
    	}
    	else this.xTableSize = xTableSize;
    	
    	if (yTableSize <= 0) {
    		throw new Exception("Mir error, index: "+index+", yTableSize: "+yTableSize+
                    										" must be greater than zero, aborted");
    	}
    	else this.yTableSize = yTableSize;
    	this.direction=direction;
    	this.directionalLight = directionalLight;
    	this.toricity=toricity;
    	table = new PixelTable(xTableSize, yTableSize);
    	//assign width and height values to the embassytable
    	BoundingBox bbox = scene.getBoundingBox();
    	// For example, a scene 10 wide split into 200 columns gives xPixelSize 0.05.
    	xPixelSize= (bbox.getMax().x-bbox.getMin().x)/xTableSize;
  
      	yPixelSize= (bbox.getMax().y-bbox.getMin().y)/yTableSize;

      }
    
    
    /**
     * Demonstration run: loads an OPF tree, turns its meshes into surface nodes plus one hull
     * volume, runs the interception and shows the three colourings in tabs.
     */
    public static void main(String[] args) throws Exception {
		
    	
    	String fileName = PathManager.getInstallDir() + "/data/opf/mod_Rauh_14.opf" ;
 		
        OPFLoader loader = new OPFLoader (fileName);
        
        ArchiTree tree = new ArchiTree();
        
        try{
        	tree = loader.load();
        }
        catch (Exception e){
            System.out.println("peux pas ouvrir le fichier");
            e.printStackTrace();
            throw e;
        }
        
        
        List<Node> nodes = new ArrayList<Node>();
        
        int nn=4;
        for (ArchiNode nd : tree.getNodes()){
        	SimpleGeometry sg = nd.getGeometry();
        	if (sg != null && sg instanceof MeshGeometry){
        		MeshGeometry meshGeom = (MeshGeometry)sg;
        		Mesh mesh = meshGeom.getTransformedMesh();
        		SimpleMesh sm = new SimpleMesh (mesh.getPoints());
        		
        		
        		// Meshes with two or fewer points are not added as nodes.
        		if (sm.getPoints().length > 2){
        			SimpleMesh msh=new SimpleMesh(sm.getPoints());
        				// Each mesh is scaled by 0.01 and given TranslucentModel(0f); nn starts at
        				// 4 and grows by one, so each added mesh gets a distinct second Node
        				// argument.
        				msh.scale(0.01f);
	        		nodes.add(new Node (1, nn, msh, new TranslucentModel(0f)));
	        		nn++;
        		}
        	}
        }

        System.out.println("computing HullMesh");
        // One hull mesh around all tree nodes becomes a turbid volume using LidfEllipsoidal(2f)
        // and lad 0.4, so light crossing it is attenuated between its entry and exit hits.
        SimpleMesh mesh = HullMesh.getMesh(tree.getNodes());
        mesh.scale(0.01f);
        mesh = mesh.getTranslatedCopy(new Point3f(0.5f, 2.5f, 0));
        Node volume=  new Node (2, 1, mesh);
        
        Lidf lidf = new LidfEllipsoidal(2f);
        float lad = 0.4f;
        InterceptionModel tm = new TurbidMedium(lidf, lad);
        volume.setInterceptionModel(tm);
        nodes.add(volume);
        
       
        Scene s = new Scene(nodes);
        Vector3f direction = new Vector3f (0,0,1);
        direction.normalize();
	  
 	   int colOption = 0;
 	   
 	   // The pixel side is chosen so the scene area splits into about 90000 square pixels: an area
 	   // of 9 gives a side of 0.01, and a 3 by 3 box then gives a 300 x 300 table.
 	   int totalPixelsNumber = 90000;
	    double pixelSize = Math.sqrt(s.getArea()/totalPixelsNumber);
	 	int xTableSize = (int) ((s.getBoundingBox().max.x-s.getBoundingBox().min.x)/pixelSize);
	 	int yTableSize = (int) ((s.getBoundingBox().max.y-s.getBoundingBox().min.y)/pixelSize);
	 	 System.out.println("Pixel table size: "+xTableSize+" x "+yTableSize+"\t("+xTableSize*yTableSize+")");
	 	  float directionalLight = 1;

 	   
     // this is the plug to the Mir
        Mir m = new Mir(0, s, xTableSize, yTableSize, direction, directionalLight, true);
	   
 	   
        m.execute();
       
        ArrayList<BufferedImage> images = new ArrayList<BufferedImage>();
        
        // Image indices 0, 1 and 2 select the HEIGHT, TYPE and OVERLAPS colourings of MirImage.
        images.add(m.getImage(0));
        images.add(m.getImage(1));
        images.add(m.getImage(2));
	        
        JTabbedPane tabs = new JTabbedPane();
        
        tabs.setTabLayoutPolicy (JTabbedPane.SCROLL_TAB_LAYOUT);
		
        int cpt=0;
       
    	JFrame f= new JFrame("Mir image test");
    	    	
    	for (BufferedImage i : images){
    		JLabel l = new JLabel ("Image",
                new ImageIcon(i),
                JLabel.RIGHT);
    		tabs.add( "Mir_"+cpt++, new JScrollPane(l));
    		
    	}
        
        	f.getContentPane().add(tabs, BorderLayout.CENTER);
        	f.setSize(400,400);
        	f.setVisible(true);
        
        	System.out.println(s.getBoundingBox());
    }
    
    
    /** Projects the nodes on the pixel table according to the direction, then computes the light interception
     */
    public void execute(){    	
    	// Projection must come first, because lightInterception only reads the stacks it fills and
    	// sorts.
    	projectNodes(); 
       
        lightInterception();
    }
    
    /**
     * Appends every node's covered pixels to the cell stacks and then sorts each stack. A second
     * call without clearing would add every node's pixels again.
     */
    private void projectNodes(){
        
        
        Collection<Node> nodes = scene.getNodes();
        
        //first step: project nodes on floor, fill dynamic tables
    	
    	for (Node node : nodes){
    		
    		int id = node.getId();
    		SimpleMesh mesh = node.getMesh();
    		
        	float[] projectArea = new float[2]; 
        	// projectOnGround returns the covered pixels with their val and writes two areas into
        	// projectArea. Their ratio, or 0 when the second is not positive, is stored as
        	// ratioArea and later scales what the node intercepts as a surface.
        	ArrayList<MeshProjection.Pixel> shapeProjection = new MeshProjection().projectOnGround(mesh, id, direction, scene.getBoundingBox().getMin(), xTableSize, yTableSize, xPixelSize, yPixelSize, projectArea);
            float ratioArea= 0;
            if (projectArea[1]>0)ratioArea=projectArea[0]/projectArea[1];
            
            node.set("ratioArea", ratioArea);
            
            for (MeshProjection.Pixel pix : shapeProjection){
        		// Indices are relative to the bounding box minimum and can fall outside the table.
        		// In the toric case they shift by whole table widths: with xTableSize 100, i = -3
        		// becomes 97 and i = 205 becomes 5. Otherwise such pixels are skipped.
        		int i = pix.i;
        		int j = pix.j;
        		
        		//test depending of if it is toric or not
        		if (toricity){
        			//while because overflow can be of several units
        			while (i < 0) i+= xTableSize;
        			while (j < 0) j+= yTableSize;
        			while (i >= xTableSize) i-= xTableSize;
        			while (j >= yTableSize) j-= yTableSize;
        			
        			
        			//dans le cas toric plus une partie du facet
        			//est projetee a l'interieur du pixel
        			ArrayList<PixelInfo> stack = table.pixTable[i][j];
        			stack.add(new PixelInfo(pix.val, node));
        			
        	        
            		
        		}
        		else{
        			
        			if (i >= 0 && i< xTableSize
        					&& j>= 0 & j < yTableSize){
        	        		ArrayList<PixelInfo> stack = table.pixTable[i][j];
        	        		stack.add(new PixelInfo(pix.val, node));
        	        	
        			}
        		}
        	}	        	
        	
        }

       
        //then, sort interceptions
        for (int i=0; i<xTableSize;i++)
		{
			// Sorting by PixelInfo's ordering fixes the sequence in which lightPixelInterception
			// meets the hits. Its path lengths subtract each hit's height from the previous one's,
			// so they rely on this order.
			for (int j=0;j<yTableSize;j++)
			{
				table.pixTable[i][j].trimToSize();
		        table.pixTable[i][j].trimToSize();
				 // sort method for pixTable
		        Collections.sort(table.pixTable[i][j]);
			}
		}
    }
    
    /** computes the light interception for each pixel and distributes values to the nodes stacked on each pixel
     * 
     *
     * For each pixel, the light goes through the sorted stack of nodes: volumes crossed between two hits
     * share the intercepted light, surfaces intercept according to their model
     */
    
    private void lightInterception(){
    	
    	 // Every pixel receives the same amount of light. For a scene area of 100 on a 100 x 100
    	 // table, pixelArea is 0.01, and with directionalLight 1 each stack starts with 0.01.
    	 float pixelArea= scene.getArea()/ (xTableSize * yTableSize) ;
         float pixelIrradiance=directionalLight*pixelArea;
         // The z component of the unit direction is the cosine of the zenith angle, which turns
         // vertical gaps into slanted path lengths.
         float cosZenith = direction.getZ();
        	
        for (int i=0; i<xTableSize;i++){
        	for (int j=0;j<yTableSize;j++){
        		lightPixelInterception(cosZenith, table.pixTable[i][j], pixelIrradiance);	
       		}
        }
        
    }
    
 /**
  * Walks one sorted stack while carrying the light still transmitted. Volumes join the open list
  * on one hit and leave it on their next hit. Any model that is not a VolumicInterceptionModel is
  * cast to SurfacicInterceptionModel, so each node must have one of the two.
  */
 public void lightPixelInterception(float cosZenith, ArrayList<PixelInfo> stack, float pixelIrradiance){
    	
    	
    	/*
    	 * goes through the stack of nodes in contact with a pixel
    	 * and computes the light intercepted by each of them
    	 */
    	 float angle_rad= (float) Math.acos(cosZenith);
    	
    	
    	float transmitted = pixelIrradiance;
    	ArrayList<Node> volumes = new ArrayList<Node>();
    	// Only read once s > 0, after the previous hit has set it, so this initial value is never
    	// used.
    	double upperInterceptHeight = 0;
    	
    	for (int s=0; s<stack.size(); s++){
    		
    		
    		PixelInfo hit = stack.get(s);
    		Node node = hit.node;
    		InterceptionModel model = node.getInterceptionModel();
    		// Light crosses every open volume over the slanted distance from the previous hit to
    		// this one: a vertical gap of 0.5 with cosZenith 0.5 gives a path of 1.
    		if (s>0 && volumes.size()>0){
    			
    			//compute interactions
    			float kExtTotal = 0;
    			double pathlength = (upperInterceptHeight - hit.height)/cosZenith;
    			
    			for (Node vol : volumes){
    				VolumicInterceptionModel vModel = 
    					(VolumicInterceptionModel)vol.getInterceptionModel();
    				kExtTotal += vModel.getKExtLinear(angle_rad);
    			}
    			
    			// Returns the intercepted and transmitted amounts for the summed coefficient over
    			// this path, and only the transmitted part continues down the stack.
    			float ip[] = TurbidMedium.interception(transmitted, kExtTotal, (float)pathlength);
    			float totalInterception = ip[0];
    			transmitted = ip[1];
    			
    			for (Node vol : volumes){
    				VolumicInterceptionModel vModel = 
    					(VolumicInterceptionModel)vol.getInterceptionModel();

    				// Interception is split in proportion to each volume's coefficient: with
    				// coefficients 0.3 and 0.1 and 0.2 intercepted, the volumes receive 0.15 and
    				// 0.05.
    				float intercepted = (vModel.getKExtLinear(angle_rad) / kExtTotal) * totalInterception;
    				vol.addInterceptedValue (intercepted);
    				
    			}
    		}
    		// Set after the attenuation step, so the next gap is measured from this hit.
    		upperInterceptHeight = hit.height;
    		
    		if (model instanceof VolumicInterceptionModel){
    			
    			// Toggling means a volume attenuates light only between pairs of its own hits in
    			// the stack.
    			if (volumes.contains(node)){
    				volumes.remove(node);
    			}
    			else{
    				volumes.add(node);
    			}
    		}
    		else{
    			// The surface model splits the current light into intercepted and passing parts.
    			// The node is credited with the intercepted part times the ratioArea stored by
    			// projectNodes, and only the passing part reaches the hits below.
    			float ip[] = ((SurfacicInterceptionModel)model).interception(transmitted);
    			
    			float intercepted = ip[0];
    			float passingThrough = ip[1];	
    			Float areaRatio  = (Float)node.get("ratioArea");
    			node.addInterceptedValue(intercepted*areaRatio);
    			transmitted = passingThrough;
    		}
    	}
    }
    
    /**
     * Delegates to MirImage, with heights normalised over the scene's vertical extent.
     */
    @Override
    public BufferedImage getImage(int colorOption) {
		return MirImage.getImage(table, colorOption, 
				direction, 
				scene.getBoundingBox().getMin().z, scene.getBoundingBox().getMax().z);
    }
    
    /**
     * Computes a planar polygon's area by fanning triangles from pts[0] and summing half their
     * cross-product lengths, which is exact for convex polygons. It needs at least two points and
     * returns 0 for fewer than three. For the unit square (0,0,0),(1,0,0),(1,1,0),(0,1,0) both
     * cross lengths are 1, so the area is 1.
     */
    public static float polygonArea(Point3f[] pts){
    	float area = 0;
    	
    	
    	Vector3f triangleArea = new Vector3f(new Point3f(0,0,0));
    	Vector3f vec1 = new Vector3f(pts[1]);
    	vec1.sub(pts[0]);
    	for (int n = 1; n< pts.length -1; n++){
	    	Vector3f vec2 = new Vector3f(pts[n+1]);
	    	vec2.sub(pts[0]);
	    	triangleArea.cross(vec1, vec2);
	    	area += triangleArea.length();
	    	// This triangle's second edge becomes the next triangle's first edge.
	    	vec1.set(vec2);
    	}
    	area/=2;
    	
    	return area;
    }
    
    /**
     * Sums polygonArea over every face, where each face is a path of indices into the mesh's point
     * array.
     */
    public static float meshArea(SimpleMesh mesh){
    	float area = 0;
    	
    	
    	
    	for (int f = 0 ; f< mesh.getPaths().length; f++){
    		
    		Point3f pts[] = new Point3f[mesh.getPaths()[f].length];
    		int n = 0;
    		for (int p : mesh.getPaths()[f]){
    			pts[n] = mesh.getPoints()[p];
    			n++;
    		}
    		
    		area += polygonArea (pts);
    	}
    	
    	return area;
    }
    
    /**
     * Stores each node's full mesh area under nodeArea, independent of any projection.
     */
    public void setArchinodeArea(Collection<Node> nodes){
  
    	for (Node node : nodes){
    		SimpleMesh mesh = node.getMesh();
    		float area = meshArea(mesh);
    		node.set("nodeArea", area);
    	}
    }

    
    /**
     * Gives each node a zeroed counter array under LitPixels with one slot per direction. It must
     * run before setLitPixels, which casts and increments that array.
     */
    private void addLitPixelsAttribute(Collection<Node> nodes, int nbDirections){
    	
    	for (Node node : nodes){
    	
    		int[] lit = new int[nbDirections];
    		node.set("LitPixels", lit);
    	}
    }
    
    /**
     * For one direction index, counts the pixels where each node is the first entry of the sorted
     * stack. The index must be below the size given to addLitPixelsAttribute.
     */
    private void setLitPixels(Collection<Node> nodes, int direction){
    
    	for (int i=0; i<xTableSize;i++){
 			for (int j=0;j<yTableSize;j++){
	        	
 				ArrayList<PixelInfo> stack = table.pixTable[i][j];
 				if (stack.size()>0){
 					Node nd = table.pixTable[i][j].get(0).node;
 					int[] litPix = (int[])nd.get("LitPixels");
	     			litPix[direction]++;
	 			}
	 		}
 		}
    }
    
    /**
     * For one direction index, counts the pixels in which each node appears at least once. The set
     * makes a node with several entries in a stack, such as both hits of a volume, count once
     * there. Every node met must already hold an int array under NbPixels.
     */
    private void setNbPixels(Collection<Node> nodes, int direction){
    	
    	for (int i=0; i<xTableSize;i++){
 			for (int j=0;j<yTableSize;j++){
	        	
 				ArrayList<PixelInfo> stack = table.pixTable[i][j];
 				if (stack.size()>0){
 					
 					HashSet<Node> nds = new HashSet<Node>();
 					
 					for (PixelInfo info : stack){
 						Node nd = info.node;
 						nds.add(nd);
	 				}
 					for (Node nd : nds)
 					{
 						int[] nbPix = (int[])nd.get("NbPixels");
 						nbPix[direction]++;
 					}
 				}
 			}
 		}
    }
    
    /**
     * Returns the plain average of the mesh points, not an area-weighted centroid; the mesh needs
     * at least one point.
     */
    public Point3f computePointsBarycentre(SimpleMesh mesh){
    	
    	Point3f barycenter = new Point3f ();
    	
    	for (Point3f pt : mesh.getPoints()){
    		barycenter.add(pt);
    	}
    	
    	barycenter.scale(1/(float)mesh.getPoints().length);
    	
    	return barycenter;
    }
    
    /**
     * Returns the live table, so later projection or clearTable calls are visible to the caller.
     */
    public PixelTable getTable(){
    	return table;
    }
    
    @Override
    public int getIndex(){
       	return index;
    }
    
	public Scene getScene() {
		return scene;
	}


	public int getxTableSize() {
		return xTableSize;
	}


	public int getyTableSize() {
		return yTableSize;
	}


	public boolean isToricity() {
		return toricity;
	}


	public float getxPixelSize() {
		return xPixelSize;
	}


	public float getyPixelSize() {
		return yPixelSize;
	}
	
	/**
	 * Empties every stack and then drops the array, so no method that reads the table can run
	 * afterwards. Call it only after results and images have been taken.
	 */
	@Override
	public void clearTable(){
		
		for (int i=0;i<table.getXSize();i++){
			
			for (int j=0;j<table.getYSize();j++){
				table.pixTable[i][j].clear();
			}
		}
		
		table.pixTable=null;
	}


}
