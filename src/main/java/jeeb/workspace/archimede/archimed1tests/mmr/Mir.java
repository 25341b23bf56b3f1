package jeeb.workspace.archimede.archimed1tests.mmr;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.mesh.SimpleMeshFactory;
import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.TranslucentModel;
import jeeb.workspace.archimede.archimed1tests.radiativemodel.TurbidMedium;
import jeeb.workspace.archimede.archimed1tests.structure.Node;
import jeeb.workspace.archimede.archimed1tests.structure.Scene;
import jeeb.workspace.archimede.archimed1tests.util.BoundingBox;
import jeeb.lib.archimed1.util.HullMesh;

/**
 * Light interception for one direction: nodes are projected into a pixel table, then light is
 * attenuated down each pixel stack.
 */
public class Mir {
	
	// parameters of the MIR algorithm
	private int index;// the index of this instance
	private Scene scene;
	private int xTableSize;
	private int yTableSize;
	private Vector3f direction; // direction of the sun ray
	private float directionalLight;// amount of sunlight received by the scene
	private boolean toricity;// if true, toricity in the MIR


	
	// outputs of the MIR algorithm
	private PixelTable table;
	
	/** the dimension of a pixel area */
	private float xPixelSize,yPixelSize;
	
	
	/**
	 * Pixel size is the bounding box extent divided by the cell count. For example, 10 m over 200
	 * columns gives 0.05.
	 */
	public Mir(int index, Scene scene, int xTableSize, int yTableSize,
			Vector3f direction, float directionalLight,
			boolean toricity)
	{
		this.index = index;
		this.scene = scene;
		this.xTableSize = xTableSize;
		this.yTableSize = yTableSize;
		this.direction = direction;
		this.directionalLight = directionalLight;
		this.toricity = toricity;
		this.table = new PixelTable(xTableSize, yTableSize);
		
		BoundingBox bbox = scene.getBoundingBox();
		
		xPixelSize = (bbox.getMax().x - bbox.getMin().x)/xTableSize;
		yPixelSize = (bbox.getMax().y - bbox.getMin().y)/yTableSize;
	
	}

	
	public static void main(String[] args){

		System.out.println("archimed1tests");
		
		List<Node> nodes = new ArrayList<Node> ();
		
		int selectScene = 1;
		int colOption = 1;
		
		int totalPixelsNumber = 250000;
		
		Vector3f direction = new Vector3f(0, 0, 1);
		direction.normalize();
		
		if(selectScene == 0)	{
			// create a cube and modify it
			SimpleMesh mesh1 = SimpleMeshFactory.makeCube();
			Node node1 = new Node(1, 1, mesh1, new TurbidMedium(0.75f));
			nodes.add(node1);
			
			SimpleMesh mesh2 = SimpleMeshFactory.makeCube();
			mesh2 = mesh2.getTranslatedCopy(new Point3f(0.6f,0.4f,0.4f));
			Node node2 = new Node(2, 1, mesh2, new TranslucentModel(0.3f));
			nodes.add(node2);
			
			Point2f[] ptsPoly = new Point2f[3];
			ptsPoly[0] = new Point2f(-0,-0.6f);
			ptsPoly[1] = new Point2f(0.7f,1.6f);
			ptsPoly[2] = new Point2f(0.7f,-0.6f);
			SimpleMesh mesh3 = SimpleMeshFactory.polygon(ptsPoly);
			mesh3 = mesh3.getTranslatedCopy(new Point3f(0.35f,0.0f,0.2f));
			for(int n = 0; n< mesh3.getPoints().length; n++)	{
				System.out.println(mesh3.getPoints()[n]);
			}
			Node node3 = new Node(3, 1, mesh3, new TranslucentModel(0.3f));
			nodes.add(node3);
			
			
		}
		else if(selectScene == 1)	{
			OPFLoader loader = new OPFLoader("D:/Mes Donnees/workspace/jeeb/data/opf/mod_Rauh_14.opf");
			ArchiTree tree = new ArchiTree();
			try {
				tree = loader.load();
			} catch (Exception e) {
				System.out.println("peux pas ouvrir le fichier");
				e.printStackTrace();
			}
			
			int nn = 1;
			System.out.println("nb nodes= "+tree.getNodes().size());
			for(ArchiNode nd : tree.getNodes())	{
				SimpleGeometry sg = nd.getGeometry();
				if(sg!= null && sg instanceof MeshGeometry)	{
					MeshGeometry meshGeom = (MeshGeometry) sg;
					Mesh mesh = meshGeom.getTransformedMesh();
					SimpleMesh sm = new SimpleMesh(mesh.getPoints());
					if(sm.getPoints().length > 2)	{
						SimpleMesh msh = new SimpleMesh(sm.getPoints());
						msh.scale(0.01f);
						nodes.add( new Node(4, nn, msh, new TranslucentModel(0.0f)));
						nn++;
					}
				}
			}
			System.out.println("computing HullMesh");
			System.out.println(System.currentTimeMillis());
			Mesh mesh = HullMesh.getMesh(tree.getNodes());
			System.out.println(System.currentTimeMillis());
			mesh.scale(0.01f);
			TurbidMedium tm = new TurbidMedium(0.2f);
			nodes.add(new Node(2,1,mesh, tm));
		}
			
		
		System.out.println("running MIR");
		Scene s = new Scene(nodes);
		
		// Square pixel side such that about totalPixelsNumber pixels cover the scene area. For
		// example, area 100 gives 0.02, so a 10 by 10 box gets 500 x 500 cells. Truncation can
		// leave fewer cells, and the constructor then recomputes slightly larger pixel sizes.
		double pixelSize = Math.sqrt(s.getArea()/totalPixelsNumber);
		
		int xTableSize = (int)((s.getBoundingBox().max.x - s.getBoundingBox().min.x)/pixelSize);
		int yTableSize = (int)((s.getBoundingBox().max.y - s.getBoundingBox().min.y)/pixelSize);
		
		
		System.out.println("Pixel table size: " + xTableSize + " x " + yTableSize + "\t(" + (xTableSize*yTableSize) + ")");
		float directionalLight = 1f;
		
		Mir m = new Mir(0, s, xTableSize, yTableSize, direction, directionalLight, true);
		m.execute();
		
		BufferedImage image = m.getImage(colOption);
		JFrame f = new JFrame("Mir test");
		f.getContentPane().setLayout(new BorderLayout());
		JLabel l = new JLabel("Image",new ImageIcon(image), SwingConstants.RIGHT);
		f.getContentPane().add(new JScrollPane(l), BorderLayout.CENTER);
		
		f.setSize(500, 500);
		f.setVisible(true);
		
		System.out.println("VIEW FACTORS.....");
		Musc musc = new Musc(nodes);
		musc.getViewFactors(m.table, direction.z);
		int nbTargets = 0;
		for (int n = 0; n < nodes.size(); n++)	{
			Node source = nodes.get(n);
			HashMap<Node, Float> targets = source.musc.targets;
			nbTargets += targets.size();
		}
		
		System.out.println("nbNodes: " + nodes.size() + "\tNb targets: " + (nbTargets) + "\t(" + (float)nbTargets /nodes.size() + ")");
		System.out.println("VIEW FACTORS.....DONE");
		
	
	}
	
	/**
	 * Execute the MirModel. 1st compute the pixel tables. 2nd compute the interceptions
	 */
	
	public void execute()	{
		
		// Interception reads the sorted stacks, so projection must run first.
		projectNodes();
		lightInterception();
		
	}
	

	
	/**
	 * Fill the pixel table with projected data for every Node
	 *
	 */
	public void projectNodes()	{

		

		// projection of nodes on the pixel table
		Collection <Node> nodes = scene.getNodes();
		for(Node node : nodes)	{
			int id = node.getId();

			SimpleMesh mesh = node.getMesh();
			ArrayList<MeshProjection.Pixel> shapeProjection = new MeshProjection().projectOnGround(mesh, id, direction, scene.getBoundingBox().getMin(), xTableSize, yTableSize, xPixelSize, yPixelSize);
			for(MeshProjection.Pixel pix : shapeProjection)	{
				int i = pix.i;
				int j = pix.j;
				// Wraps indices into the table so a scene tiles periodically. For example, with
				// 100 columns, -3 becomes 97 and 205 becomes 5.
				if(toricity)	{
					// implements the toricity
					while(i < 0) i+=xTableSize;
					while(j < 0) j+=yTableSize;
					while(i >= xTableSize) i -=xTableSize;
					while(j >= yTableSize) j -=yTableSize;

					ArrayList<PixelInfo> stack = table.pixTable[i][j];
					stack.add(new PixelInfo(pix.val, node));
				}
				else	{
					// clipping the projection to the pixel table
					if( i>= 0 && i< xTableSize && j >= 0 && j < yTableSize)	{
						ArrayList<PixelInfo> stack = table.pixTable[i][j];
						stack.add(new PixelInfo(pix.val, node));
					}
				}
			}
			
		}
		
		for(int i = 0; i < xTableSize; i++)	{
			for(int j = 0; j < yTableSize; j++)	{
				table.pixTable[i][j].trimToSize();
				table.pixTable[i][j].trimToSize();
				// lightPixelInterception treats index 0 as the first entry the light meets, so it
				// depends on PixelInfo's ordering.
				Collections.sort(table.pixTable[i][j]);
			}
		}
	}




	private void lightInterception()	{
		// Irradiance per pixel is light times cell area. For example, area 100 over 250000 cells
		// gives 0.0004 per unit of light.
		float pixelArea = scene.getArea() / (xTableSize*yTableSize);
		float pixelIrradiance = directionalLight * pixelArea;
		// used to project path lengths on the direction of direct light
		float cosZenith = direction.getZ();
		
		for(int i = 0; i < xTableSize; i++)	{
			for(int j = 0; j < yTableSize; j++)	{
				lightPixelInterception(cosZenith, table.pixTable[i][j], pixelIrradiance);
			}
		}
	}
	
	
	/**
	 * Computes the light interception of the incoming radiation on a pixel. This method handles all
	 * possible geometries alonge the pixel stack, inclusive overlapping turbid media.
	 * @param cosZenith	the cosinus of the angle between the up vertical and the direction. Used
	 *  for projected path length in the direction od direct radiation.
	 * @param stack	all Pixels levels in the considered pixel of the scene
	 * @param pixelIrradiance	the irradiance received by the pixel
	 */
	public void lightPixelInterception(float cosZenith, ArrayList<PixelInfo> stack, float pixelIrradiance)	{

		float transmitted = pixelIrradiance;
		
		// for overlapping turbid media : all nodes of overlapping turbid media
		ArrayList<Node> volumes = new ArrayList<Node>();
		double upperInterceptHeight = 0f;
		
	
		// A turbid node toggles in and out of volumes at each of its entries, so a closed volume
		// is expected to appear an even number of times in a stack.
		for(int s=0; s < stack.size(); s++)	{
			
			PixelInfo hit = stack.get(s);
			Node node = hit.node;
			InterceptionModel model = node.getInterceptionModel();

			// Attenuates through every open volume over the gap between the previous entry and
			// this one.
			if(s > 0 && volumes.size() > 0)	{// interception through turbid volume(s)

				float kExtTotal = 0;
				// compute the interception of overlapping turbid media
				double pathlength = (upperInterceptHeight - hit.height)/cosZenith;
				for(Node vol : volumes)	{
					TurbidMedium vModel = (TurbidMedium) vol.getInterceptionModel();
					kExtTotal += vModel.getKExtLinear();
				}
				// compute total interception for all overlapping volumes
				TurbidMedium vtotModel = new TurbidMedium(kExtTotal);
				float ip[] = vtotModel.interception(transmitted, (float) pathlength);
				float totalInterception = ip[0];
				transmitted =  ip[1];
				// attribute intercepted light for each volume depending on their contribution
				for(Node vol : volumes)	{
					TurbidMedium vModel = (TurbidMedium) vol.getInterceptionModel();
					float intercepted = (vModel.getKExtLinear()/kExtTotal) * totalInterception;

					vol.addInterceptedLight(intercepted);
				}
				
			}

			upperInterceptHeight = hit.height;

			// compute interception at the considered pixel level, i.e. at the top of the pixel stack
			if(model instanceof TurbidMedium)	{
				if(volumes.contains(node)) volumes.remove(node);
				else volumes.add(node);
			}
			else	{
				// Every non-turbid model must be a SurfacicInterceptionModel, or the cast throws.
				// ip[0] is intercepted light and ip[1] is light passed on.
				float[] ip =  ((SurfacicInterceptionModel) model).interception(transmitted);						
				float intercepted = ip[0];
				float passingThrough = ip[1];
				
				node.addInterceptedLight(intercepted);

				transmitted = passingThrough;
			}
		}
	}


	
	public BufferedImage getImage(int colorOption)	{
		return MirImage.getImageNew(this.table, colorOption, direction,scene.getBoundingBox().getMin().z,scene.getBoundingBox().getMax().z ) ;
	}
	
	/**
	 * Fan triangulation from pts[0]. Each triangle is signed against the first one, so concave
	 * notches subtract. For example, unit square corners give 0.5 + 0.5 = 1. Needs at least 2
	 * points, and a degenerate first triangle makes every term 0.
	 */
	public static float polygonArea(Point3f[] pts)	{

		float area = 0;
		Vector3f normal = new Vector3f();
		Vector3f vecCross = new Vector3f();
		Vector3f vec1 = new Vector3f(pts[1]);
		vec1.sub(pts[0]);
		for(int n = 1; n < pts.length-1; n++)	{
			Vector3f vec2 = new Vector3f(pts[n+1]);
			vec2.sub(pts[0]);
			vecCross.cross(vec1, vec2);// AB x AC
			if(n == 1) normal = new Vector3f(vecCross);// first turn <=> orientation of the polygon
			float triangleArea = vecCross.length() * Math.signum(normal.dot(vecCross))/2;
			area += triangleArea;
			vec1.set(vec2);
		}
		return area;
	}
	
	public static float meshArea(SimpleMesh mesh)	{
		float area = 0;
		for(int f = 0; f < mesh.getPaths().length; f++)	{
			Point3f[] pts = new Point3f[mesh.getPaths()[f].length];
			int n = 0;
			for(int p : mesh.getPaths()[f])	{
				pts[n] = mesh.getPoints()[p];
				n++;
			}
			area += polygonArea(pts);
		}
		return area;
	}
	
	public void setArchinodeArea(Collection<Node> nodes)	{
		for(Node node : nodes)	{
			SimpleMesh mesh = node.getMesh();
			float area = meshArea(mesh);
			node.set("nodeArea", area);
		}
	}
	
	/**
	 * Creates one lit counter per direction index. setLitPixels reads these arrays.
	 */
	private void addLitPixelsAttribute(Collection<Node> nodes, int nbDirections)	{
		for(Node node : nodes)	{
			int[] lit = new int[nbDirections];
			node.set("LitPixels", lit);
			
		}
	}
	
	/**
	 * A pixel counts as lit for the node at index 0 of its stack.
	 */
	private void setLitPixels(Collection<Node> nodes, int direction)	{
		for(int i = 0; i < xTableSize; i++)	{
			for(int j = 0; j < yTableSize; j++)	{
				ArrayList<PixelInfo> stack = table.pixTable[i][j];
				if(stack.size() > 0)	{
					Node nd = table.pixTable[i][j].get(0).node;
					int[] litPix = (int[]) nd.get("LitPixels");
					litPix[direction]++;
				}
			}
		}		
	}
	
	/**
	 * Each node counts once per pixel even when it appears several times in the stack. It expects
	 * an int[] stored under "NbPixels".
	 */
	private void setNbPixels(Collection<Node> nodes, int direction)	{
		for(int i = 0; i < xTableSize; i++)	{
			for(int j = 0; j < yTableSize; j++)	{
				ArrayList<PixelInfo> stack = table.pixTable[i][j];
				if(stack.size() > 0)	{
					HashSet<Node> nds = new HashSet<Node>();
					for(PixelInfo info : stack)	{
						Node nd = info.node;
						nds.add(nd);
					}
					for(Node nd : nds)	{
						int[] nbPix = (int[]) nd.get("NbPixels");
						nbPix[direction]++;
					}
				}
			}
		}		
	}
	
	/**
	 * Computes the center of gravity of a set of points.
	 * @param mesh	the polygon shape
	 * @return	the barycentre
	 */
	public Point3f computePointsBarycentre(SimpleMesh mesh)	{
		// Plain vertex mean, not area weighted. A mesh with no points gives NaN coordinates.
		Point3f barycenter = new Point3f();
		for(Point3f pt: mesh.getPoints())	{
			barycenter.add(pt);
					}
		barycenter.scale(1f/mesh.getPoints().length);

		return barycenter;
	}



	/**
	 * @return the table
	 */
	public PixelTable getTable() {
		return table;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return the scene
	 */
	public Scene getScene() {
		return scene;
	}



	/**
	 * @return the xTableSize
	 */
	public int getxTableSize() {
		return xTableSize;
	}

	/**
	 * @return the yTableSize
	 */
	public int getyTableSize() {
		return yTableSize;
	}

	/**
	 * @return the toricity
	 */
	public boolean isToricity() {
		return toricity;
	}



	/**
	 * @return the xPixelSize
	 */
	public float getxPixelSize() {
		return xPixelSize;
	}



	/**
	 * @return the yPixelSize
	 */
	public float getyPixelSize() {
		return yPixelSize;
	}




	

}
