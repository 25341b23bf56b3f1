/*
 * Projects the mesh geometry of architecture nodes along a direction onto a ground pixel grid and
 * then derives quantities from what each pixel's ray hits. projectArchinodes fills table with one
 * sorted stack of hits per pixel. Every other analysis reads those stacks: lit and seen pixel
 * counts, transmission and leaf-area profiles by height layer, light interception through turbid
 * volumes and opaque organs, turbid volume sizes, and view factors between voxel entities. Several
 * methods read node attributes that must already be set, such as "Voxel" (setVoxelContainer),
 * "nodeArea" (setArchinodeArea), "radModel", "intercepted" and "volume".
 */
package jeeb.workspace.archimede.mmr;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point2i;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.workspace.archimede.coffee.CoffeeArchiTree;
import jeeb.workspace.archimede.configuration.MmrConfig;
import jeeb.workspace.archimede.geom.BoundingBox;
import jeeb.workspace.archimede.geom.VoxSpace;
import jeeb.workspace.archimede.light.RadiativeModel;
import jeeb.workspace.archimede.light.TurbidMedium;
import jeeb.workspace.archimede.old.Configuration;
import jeeb.workspace.archimede.scene.Plot;
import jeeb.workspace.archimede.scene.Scene;

public class MirNew {
	
	/**
	 * Per-pixel hit stacks indexed [i][j], with i along the image x size and j along y;
	 * projectArchinodes replaces it on each call.
	 */
	public PixelTable table;
	
	public MmrConfig mirCfg;
	
	public Scene scnCfg;
	
	
	/**
	 * config() runs before the image size is read, so the initial table is sized from the
	 * configured values.
	 */
	public MirNew(MmrConfig cfg){
		
		mirCfg = cfg;
		
		mirCfg.config();
		table = new PixelTable(mirCfg.getImgSize().x, mirCfg.getImgSize().y);
		
	}
	
	/**
	 * Rebuilds table from scratch; only nodes whose geometry is a MeshGeometry contribute, and
	 * each projected pixel appends its value together with the owning node to that pixel's stack.
	 */
	public void projectArchinodes(Collection<ArchiNode> nodes, Vector3f direction){
		
		table = new PixelTable(mirCfg.getImgSize().x, mirCfg.getImgSize().y);
		
		for(ArchiNode node : nodes){
			
			int id = node.getItemId();
			SimpleGeometry sg = node.getGeometry();
			
			if(sg instanceof MeshGeometry){
				MeshGeometry meshGeom = (MeshGeometry) sg;
				
				Mesh mesh = meshGeom.getTransformedMesh();
				
				ArrayList<MeshProjection.Pixel> shapeProjection = projectShape(mesh, direction, id);
				
				for(MeshProjection.Pixel pix : shapeProjection){
					
					int i = pix.i;
					int j = pix.j;
					
					
					// In a toric scene, out-of-range indices are wrapped by whole image widths:
					// with an x size of 100, i = -3 becomes 97 and i = 205 becomes 5. Otherwise
					// such pixels are dropped.
					if(mirCfg.isToricity()){
						// wrap pixel indices back into the image (toric scene)
						while(i < 0 ){
							i += mirCfg.getImgSize().x;
						}
						while(j < 0){
							j += mirCfg.getImgSize().y;
						}
						while(i >= mirCfg.getImgSize().x){
							i -=  mirCfg.getImgSize().x;
						}
						while(j >= mirCfg.getImgSize().y){
							j -= mirCfg.getImgSize().y;
						}
						ArrayList<PixelTable.PixelInfo> stack = table.pixTable[i][j].stack;
						stack.add(table.new PixelInfo(pix.val, node));
					}else{
												
						if(i>=0 && i < mirCfg.getImgSize().x && j>=0 && j<mirCfg.getImgSize().y){
							
							ArrayList<PixelTable.PixelInfo> stack = table.pixTable[i][j].stack;
							stack.add(table.new PixelInfo(pix.val, node));
							
						}
					}
				}
			}
		}
		
		for(int i=0 ; i<mirCfg.getImgSize().x ; i++){
			for(int j=0 ; j<mirCfg.getImgSize().y ; j++){
				
				table.pixTable[i][j].stack.trimToSize();
				table.pixTable[i][j].stack.trimToSize();
				
				// The later methods treat index 0 as the first element hit and compute path
				// lengths as the previous height minus the current one, so they depend on the
				// order this sort gives.
				Collections.sort(table.pixTable[i][j].stack);
			}
		}
	}
	
	/**
	 * Returns the pixels a new MeshProjection produces for this mesh, node id, direction and
	 * configuration.
	 */
	private ArrayList<MeshProjection.Pixel> projectShape(Mesh shape, Vector3f direction, int id){
		
		ArrayList<MeshProjection.Pixel> result = new ArrayList<>();

		result = new MeshProjection().projectOnGround(shape, id, direction, mirCfg);
		
		return result;
	}
	
	/**
	 * Returns the same image as getImage.
	 */
	public BufferedImage getMirView(){
		return MirImage.getImage(this);
	} 
	
	public BufferedImage getImage(){
		return MirImage.getImage(this);
	}
	
	/**
	 * For each pixel, builds the entity sequence along the ray: sun, then the voxels of the hit
	 * nodes in stack order, then the soil cell. It counts hits and interceptions and records which
	 * entity sees which, with weight 1 split among an entity's distinct neighbours. Each hit node
	 * needs an Integer "Voxel" attribute, and musc.entits must hold the voxels, then the soil
	 * cells, then the sun last.
	 */
	public void viewFactors(Musc musc, int dirDown, int dirUp){
		
		Point3i sp = mirCfg.getScene().getPlot().getSplitting();
		
		int nbVoxels = sp.x*sp.y*sp.z;
		Point3d voxSize = new Point3d(mirCfg.getScene().getPlot().getVoxSpace().getVoxelSize());
				
		for(int i=0 ; i<mirCfg.getImgSize().x; i++){
			for(int j=0 ; j<mirCfg.getImgSize().y ; j++){
				ArrayList<PixelTable.PixelInfo> stack = table.pixTable[i][j].stack;
				
				// Maps a pixel to a voxel column through the size ratio: with a pixel size of 0.5,
				// a voxel size of 10 and i = 25, voxI = (int)(12.5 / 10) = 1.
				int voxI = (int)(i*mirCfg.getPixelSize().x/voxSize.x);
				int voxJ = (int)(j*mirCfg.getPixelSize().y/voxSize.y);
				
				// Soil cells are numbered after all voxels: with a splitting of (2,2,5), nbVoxels
				// = 20, so voxI = 1 and voxJ = 1 give 1 + 2 + 20 = 23.
				int idSoil = voxI+voxJ*sp.x+nbVoxels;
				
				// entity sequence along the ray: sun (last entity), hit voxels, soil cell
				ArrayList<Integer> voxelIndices = new ArrayList<>(stack.size()+2);
				voxelIndices.add(musc.entits.length-1);
				
				for(int s=0 ; s<stack.size() ; s++){
					PixelTable.PixelInfo px = stack.get(s);
					ArchiNode nd = px.node;
					voxelIndices.add((Integer)nd.get("Voxel"));
				
				}
				voxelIndices.add(idSoil);
				
				// hits counts every occurrence, so a voxel crossed by three nodes on one ray gains
				// 3; interceptionFactor below counts each distinct entity once per ray through the
				// TreeSet.
				for(int s=0 ; s<voxelIndices.size() ; s++){
					musc.entits[voxelIndices.get(s)].hits[dirDown]++;
				}
				
				TreeSet<Integer> list = new TreeSet<>(voxelIndices);
				for(int l : list){
					musc.entits[l].interceptionFactor[dirDown]+=1;
				}
				if(voxelIndices.size()>1){
					
					// Consecutive equal indices are skipped, and keying by toString removes
					// repeated transitions: [sun,5,5,3,soil] gives the pairs (sun,5), (5,3) and
					// (3,soil).
					SortedMap<String, Point2i> pairs = new TreeMap<>();
					for(int s=0 ; s<voxelIndices.size()-1 ; s++){

						if(voxelIndices.get(s).intValue() != voxelIndices.get(s+1).intValue()){
							Point2i pair = new Point2i(voxelIndices.get(s), voxelIndices.get(s+1));
							pairs.put(pair.toString(), pair);
						}
					}
					
					// For each entity, x counts the distinct pairs where it is the upper member
					// and y counts those where it is the lower member; these become the divisors
					// of the weights.
					HashMap<Integer, Point2i> targets = new HashMap<>();
					Iterator<String> iterator = pairs.keySet().iterator();

					while (iterator.hasNext()){
						Point2i pt = pairs.get(iterator.next());

						if(targets.containsKey(pt.x)){
							Point2i val = targets.get(pt.x);
							val.x++;
							targets.put(pt.x, val);
						}else{
							targets.put(pt.x, new Point2i(1, 0));
						}

						if(targets.containsKey(pt.y)){
							Point2i val = targets.get(pt.y);
							val.y++;
							targets.put(pt.y, val);
						}else{
							targets.put(pt.y, new Point2i(0, 1));
						}
					}


					iterator = pairs.keySet().iterator();
					while (iterator.hasNext()){
						Point2i ptt = pairs.get(iterator.next());
						Musc.EntityIrradiance e1 = musc.entits[ptt.x];
						Musc.EntityIrradiance e2 = musc.entits[ptt.y];

						// If entity 5 is the upper member of two pairs, each entity it sees
						// downward gets weight 0.5. The reverse upward link is skipped when the
						// upper entity is named "sun".
						e1.addSeenEntity(e2, dirDown, 1f/targets.get(ptt.x).x);
						if(!"sun".equals(e1.name)){
							e2.addSeenEntity(e1, dirUp, 1f/targets.get(ptt.y).y);
						}

					}
				}



			}
		}
		
	}

	/**
	 * Demo run with a 100 x 100 x 150 plot split into 20 layers, 400000 image pixels, toric
	 * wrapping and a straight-down direction. It rotates every mesh node by PI/6 about z, projects
	 * the nodes, computes their areas, counts lit pixels for one direction and prints them per
	 * node.
	 */
	public static void main(String[] args) throws Exception {
		Configuration.setDefault("D:/Mes Donnees/Simuls");
		
		MmrConfig mmrCfg = new MmrConfig();
						
		BoundingBox bb = new BoundingBox(new Point3f(-50f, -50f, 0f), new Point3f(50f, 50f, 150f));
		mmrCfg.getScene().setPlotBox(bb);
		mmrCfg.getScene().setPlotSplitting(1,1, 20);
		mmrCfg.setImagePixels(400000);
		
		mmrCfg.setColourCoding(0);
		mmrCfg.setToricity(true);
		
		Vector3f direction = new Vector3f(0, 0, -1f);
		
		MirNew mir = new MirNew(mmrCfg);
		
		CoffeeArchiTree coffeeTree = new CoffeeArchiTree();
		
		String fileName = "D://Mes Donnees//copie_PC//PROJETS//ATP_PPP//PPPP_caf" + (char) 239  + (char) 191  + (char) 189 + "//archiFiles//P5_I59_ii_L2P07.txt";
		
		ArchiTree tree = coffeeTree.readAndCheck(fileName);
		tree = coffeeTree.builtGeometry();
		
		ArchiType typeLeaf = new ArchiType("Leaf", ArchiType.LEAF.getScale());
		ArchiType typeMetamer = new ArchiType("Metamer", ArchiType.INTERNODE.getScale());
		
		Collection<ArchiNode> nodes = tree.getNodes(typeMetamer);
		nodes.addAll(tree.getNodes(typeLeaf));
		
		
		for(ArchiNode node : nodes){
			SimpleGeometry sg = node.getGeometry();
			if(sg instanceof MeshGeometry){
				
				Matrix4f mat = sg.getTransformation();
				
				Matrix4f transform = new Matrix4f();
				AxisAngle4f axang = new AxisAngle4f(0f, 0f, 1f, (float)Math.PI/6f );
				transform.set(axang);
				
				// Matrix4f.mul sets transform to rotation times mat, so the rotation applies after
				// the node's own transformation.
				transform.mul(mat);
				sg.setTransformation(transform);
			}
		}
		
		mir.projectArchinodes(nodes, direction);
		
		
		mir.setArchinodeArea( nodes);
		
		
		// The int[] must exist before setLitPixels casts and increments it; a length of 1 covers
		// direction index 0.
		mir.addLitPixelsAttribute(nodes, 1);
		mir.setLitPixels(nodes, 0);
		
		for(ArchiNode node : nodes){
			int[] lit = (int[]) node.get("LitPixels");
			System.out.println(node.getName()+"\t"+ lit[0]);
			
		}
		
		System.out.println("\n\nterminated");
	}
	
	/**
	 * Stores under "Voxel" the index of the voxel containing the mean of the mesh vertices, capped
	 * at the last voxel index.
	 */
	void setVoxelContainer(Collection<ArchiNode> nodes){
		
		VoxSpace vs = mirCfg.getScene().getPlot().getVoxSpace();

		for(ArchiNode node : nodes){
		
			
			SimpleGeometry sg = node.getGeometry();
			if(sg instanceof MeshGeometry){
				MeshGeometry meshGeom = (MeshGeometry) sg;
				Mesh mesh = meshGeom.getTransformedMesh();
				
				Point3f barycenter = computePointsBarycentre(mesh);

				Point3i indices = vs.getIndices(barycenter);
				
				int voxelId = vs.getIndex(indices);
				
				voxelId = Math.min(voxelId, vs.getNbVoxels() - 1 );
								
				
				node.set("Voxel", voxelId);
			}
		}
		
	}
	
	/**
	 * Fan-triangulates from pts[0] and halves the summed cross-product magnitudes; it needs at
	 * least two points. Unit square: (1,0,0)x(1,1,0) and (1,1,0)x(0,1,0) both have length 1, so
	 * the result is 2 / 2 = 1. Because magnitudes rather than signed vectors are summed, this
	 * equals the area of convex planar polygons.
	 */
	public static float polygonArea(Point3f[] pts){
		float area = 0;
		
		Vector3f triangleArea = new Vector3f(new Point3f(0,0,0)); 
		Vector3f vec1 = new Vector3f(pts[1]);
		vec1.sub(pts[0]);
		
		for(int n=1 ; n<pts.length-1 ; n++){
			Vector3f vec2 = new Vector3f(pts[n+1]);
			vec2.sub(pts[0]);
			
			triangleArea.cross(vec1, vec2);
			area+=triangleArea.length();
			vec1.set(vec2);
		}
		
		area/=2;
		
		return area;
	}
	
	/**
	 * Each path holds point indices of one face; the mesh area is the sum of the face areas.
	 */
	public static float meshArea(Mesh mesh){
		float area = 0f;
		for(int f=0 ; f<mesh.getPaths().length ; f++){ 
			Point3f[] pts = new Point3f[mesh.getPaths()[f].length];
			int n = 0;
			for(int p : mesh.getPaths()[f]){
				pts[n++] = mesh.getPoints()[p];
			}
			area += polygonArea(pts);
		}
		return area;
	}
	
	/**
	 * Stores the transformed mesh area as a Float under "nodeArea", which areaProfile casts back.
	 */
	public void setArchinodeArea(Collection<ArchiNode> aNodes){
		
		for(ArchiNode node : aNodes){
			
			SimpleGeometry sg = node.getGeometry();
			if(sg instanceof MeshGeometry){
				MeshGeometry meshGeom = (MeshGeometry) sg;
				Mesh mesh = meshGeom.getTransformedMesh();
				
				float area = meshArea(mesh);
				
				node.set("nodeArea", area);
			}
		}
	}

	private void addLitPixelsAttribute(Collection<ArchiNode> nodes, int nbDirections){
		for(ArchiNode node : nodes){
			int[] lit = new int[nbDirections];
			node.set("LitPixels", lit);
		}
	}
	
	/**
	 * Credits only the first node in each non-empty stack, so each lit pixel increments exactly
	 * one node's counter for the given direction.
	 */
	void setLitPixels(Collection<ArchiNode> aNodes, int direction){

		for(int i=0 ; i<mirCfg.getImgSize().x; i++){
			for(int j=0 ; j<mirCfg.getImgSize().y ; j++){
				ArrayList<PixelTable.PixelInfo> stack = table.pixTable[i][j].stack;
				
				if(stack.size()>0){
					ArchiNode nd = table.pixTable[i][j].stack.get(0).node;
					int[] litPix = (int[])nd.get("LitPixels");
					litPix[direction]++;				
				}
			}
		}
	}
	
	/**
	 * Each distinct node in a stack is counted once per pixel, even if it appears there several
	 * times; every such node needs an int[] under "NbPixels".
	 */
	void setNbPixels(Collection<ArchiNode> aNodes, int direction){

		for(int i=0 ; i<mirCfg.getImgSize().x; i++){
			for(int j=0 ; j<mirCfg.getImgSize().y ; j++){
				ArrayList<PixelTable.PixelInfo> stack = table.pixTable[i][j].stack;
				
				if(stack.size()>0){
					HashSet<ArchiNode> nds = new HashSet<>();
					for(PixelTable.PixelInfo info : stack){
						ArchiNode nd = info.node;
						nds.add(nd);
					}
					for(ArchiNode nd : nds){
						int[] nbPix = (int[])nd.get("NbPixels");
						nbPix[direction]++;
					}
				}
			}
		}
	}
	
	/**
	 * Bins each pixel's first hit into a height layer, clamped to [0, nbLayers-1], then
	 * accumulates from the top so each entry is the number of pixels not stopped in that layer or
	 * above. With 100 pixels and first-hit counts [10,20,30], the result is [40,50,70].
	 */
	public float[] transmissionProfile(){
		
		int nbLayers = mirCfg.getScene().getPlot().getSplitting().z;
		
		float[] transmitted = new float[nbLayers];
		
		float zMin = mirCfg.getScene().getPlotMin().z;
		float zMax = mirCfg.getScene().getPlotMax().z;
		
		float layerWidth = (zMax - zMin) / nbLayers;
		
		
		for(int i=0 ; i<mirCfg.getImgSize().x ; i++){
			for(int j=0 ; j<mirCfg.getImgSize().y ; j++){
				
				ArrayList<PixelTable.PixelInfo> stack = table.pixTable[i][j].stack;
				
				if(stack.size() > 0){
					int layer = (int)((stack.get(0).height - zMin)  / layerWidth);
					layer = Math.max(layer, 0);
					layer = Math.min(layer, nbLayers-1);
					transmitted[layer] += 1;
				}
			}
		}
		
		float remnant = mirCfg.getImgSize().x * mirCfg.getImgSize().y ;
		for(int l=nbLayers-1 ; l>=0 ; l--){
			remnant -= transmitted[l];
			transmitted[l] = remnant;
		}

		return transmitted;
	}
	
	/**
	 * For each pixel, adds the whole "nodeArea" of the first-hit node to that node's height layer,
	 * once per pixel. It then accumulates from the top layer down, divided by the plot ground
	 * area, so entry l is the cumulative value for layer l and above.
	 */
	public float[] areaProfile(){
		
		int nbLayers = mirCfg.getScene().getPlot().getSplitting().z;
		float[] areaCum = new float[nbLayers];
		
		
		float zMin = mirCfg.getScene().getPlotMin().z;
		float zMax = mirCfg.getScene().getPlotMax().z;
		
		float layerWidth = (zMax - zMin) / (nbLayers);
		
		System.out.println("z plot= " + zMin + "\t" + zMax);
		System.out.println("imgSize= " + mirCfg.getImgSize().x + "\t" + mirCfg.getImgSize().y);
		
		for(int i=0 ; i<mirCfg.getImgSize().x ; i++){
			for(int j=0 ; j<mirCfg.getImgSize().y ; j++){
				ArrayList<PixelTable.PixelInfo> stack = table.pixTable[i][j].stack;
				
				if(stack.size() > 0){
					int layer = (int)((stack.get(0).height - zMin)  / layerWidth);										
					layer = Math.max(layer, 0);
					layer = Math.min(layer, nbLayers-1);
					
					float area = (Float)stack.get(0).node.get("nodeArea");
					areaCum[layer] += area;
				}
			}
		}
		
		Plot plot = mirCfg.getScene().getPlot();
		
		float plotArea = (plot.getMax().x -  plot.getMin().x) * (plot.getMax().y -  plot.getMin().y);
		
		float areaTot = 0f;
		for(int l=nbLayers-1 ; l>=0 ; l--){
			areaTot +=  areaCum[l] / plotArea;
			areaCum[l] = areaTot;
		}
		
		return areaCum;
	}
	
	/**
	 * Unweighted mean of the mesh vertices.
	 */
	public Point3f computePointsBarycentre(Mesh mesh){
		
		Point3f barycenter = new Point3f();
		for(Point3f pt : mesh.getPoints()){
			barycenter.add(pt);
		}
		barycenter.scale(1f/mesh.getPoints().length);
		
		return barycenter;
	}
		
	/**
	 * Each pixel carries dirLight times its ground area. A 100 x 100 plot over 400 x 400 pixels
	 * gives an area of 0.0625, so dirLight = 500 gives 31.25 per pixel.
	 */
	public void lightInterception(double zenithAngle, double dirLight){
		
		Plot plot = mirCfg.getScene().getPlot();
		float plotArea = (plot.getMax().x - plot.getMin().x) * (plot.getMax().y - plot.getMin().y);

		float pixelArea = plotArea / (mirCfg.imgSize.x * mirCfg.imgSize.y);
		
		
		double pixelIrradiance = dirLight * pixelArea ;
		
		for(int i=0 ; i<mirCfg.getImgSize().x ; i++){
			for(int j=0 ; j<mirCfg.getImgSize().y ; j++){

				lightPixelInterception(zenithAngle, table.pixTable[i][j].stack, pixelIrradiance);
			}
		}
	}
	
	/**
	 * Walks the stack in order. Between consecutive hits, light is attenuated by the Beer-Lambert
	 * law inside the open turbid volumes, and the loss is shared among those volumes in proportion
	 * to their coefficients. A non-turbid node absorbs everything that is left. Each node needs
	 * "radModel" and a Double "intercepted".
	 */
	public void lightPixelInterception(double zenithAngle, ArrayList<PixelTable.PixelInfo> stack, double pixelIrradiance){
		
		double cosZenith = Math.cos(zenithAngle);
		
		double transmitted = pixelIrradiance;
		
		// turbid volumes the ray is currently inside
		ArrayList<ArchiNode> volumes = new ArrayList<>();
		double upperInterceptHeight = 0;
		
		
		for(int s=0 ; s<stack.size() ; s++){
			PixelTable.PixelInfo hit = stack.get(s);

			
			ArchiNode node = hit.node;
			
			RadiativeModel model = (RadiativeModel)node.get("radModel");
			
			if(s>0 && volumes.size()>0){
				
				double kLadTotal = 0;
				// Vertical gap stretched by the slant: heights 2.0 then 1.5 at a 60 degree zenith
				// give 0.5 / 0.5 = 1.0.
				double pathlength = (upperInterceptHeight - hit.height)/cosZenith;
				
				
				for(ArchiNode vol : volumes){
					RadiativeModel vModel = (RadiativeModel)vol.get("radModel");
					kLadTotal += vModel.getTransmittance();
				}
				
				// With transmitted = 10, kLadTotal = 0.5 and a path length of 1, about 10 x (1 -
				// e^-0.5) = 3.93 is intercepted.
				double totalInterception = transmitted * (1- Math.exp(-kLadTotal*pathlength));
				
				for(ArchiNode vol : volumes){
					RadiativeModel vModel = (RadiativeModel)vol.get("radModel");
					
					double volumeInterception =  vModel.getTransmittance() / kLadTotal;
					
					volumeInterception *= totalInterception;
					
					double intercepted = (double)vol.get("intercepted");
					
					vol.set("intercepted", intercepted + volumeInterception);
				}
				
				transmitted -= totalInterception;
			}
			
			upperInterceptHeight = hit.height;
			
			// A turbid node's first hit opens it and its next hit closes it, so attenuation only
			// applies between entry and exit surfaces.
			if(model instanceof TurbidMedium){
				
				if(volumes.contains(node)){
					volumes.remove(node);
				}else{
					volumes.add(node);
				}

			}else{

				// An opaque hit takes all remaining light, leaving 0 for every later element of
				// the stack.
				double nodeInterception = transmitted;
				double intercepted = (double)node.get("intercepted");
				
				node.set("intercepted", intercepted + nodeInterception);
				
				transmitted -= nodeInterception;
			}
		}
	}
	
	/**
	 * The volume is the summed path length times pixelArea / |direction.z|, so direction.z must be
	 * nonzero.
	 */
	void computeVolumes(Collection<ArchiNode> nodes, Vector3f direction){
		
		// Resets "volume" to 0.0 for turbid nodes, because computeVolumePathLength reads the
		// attribute as a double and adds to it.
		for(ArchiNode node : nodes){
			RadiativeModel model = (RadiativeModel) node.get("radModel");
			if(model instanceof TurbidMedium){
				node.set("volume", 0.);
			}
			
		}
		

		computeVolumePaths();
		
		
		Plot plot = mirCfg.getScene().getPlot();
		float plotArea = (plot.getMax().x - plot.getMin().x) * (plot.getMax().y - plot.getMin().y);
		float pixelArea = plotArea / (mirCfg.imgSize.x * mirCfg.imgSize.y);
		// Converts path length into volume per pixel: pixelArea 0.0625 with direction.z = -0.5
		// gives 0.125.
		double deltaVol = pixelArea / Math.abs(direction.z);
		
		
		for(ArchiNode node : nodes){
			RadiativeModel model = (RadiativeModel) node.get("radModel");
			if(model instanceof TurbidMedium){
				double volume = ((double)node.get("volume"));
				System.out.println("VOLUME============== " + volume);
				volume *=  deltaVol;
				node.set("volume", volume);
				System.out.println("VOLUME============== " + volume);
			}
		}
	}
	
	public void computeVolumePaths(){
		
		for(int i=0 ; i<mirCfg.getImgSize().x ; i++){
			for(int j=0 ; j<mirCfg.getImgSize().y ; j++){
				computeVolumePathLength(table.pixTable[i][j].stack);
			}
		}
	}

	
	/**
	 * Records the hit heights of each turbid node in stack order under a temporary "zPix" list,
	 * then adds the summed height differences to "volume". The sum telescopes to first minus last
	 * height, for example 3.0 then 2.2 gives 0.8. A node hit once gives 0 and adds nothing.
	 */
	private void computeVolumePathLength(ArrayList<PixelTable.PixelInfo> stack){
		
		ArrayList<ArchiNode> volumes = new ArrayList<>();
		
		for(int s=0 ; s<stack.size() ; s++){
			PixelTable.PixelInfo pix = stack.get(s);
			ArchiNode node  = pix.node;
			RadiativeModel model =  (RadiativeModel) node.get("radModel");
			
			if(model instanceof TurbidMedium){
				// The list is recreated the first time a node appears in this stack, so heights
				// from an earlier pixel never carry over.
				if(!volumes.contains(node)){
					ArrayList<Double> zPix = new ArrayList<>();
					node.set("zPix", zPix); 
					volumes.add(node);
				}
				
				ArrayList<Double> zPix = (ArrayList<Double>)node.get("zPix");
				zPix.add((double) pix.height);
			}
		}
		
		
		for(ArchiNode vol : volumes){
						
			double pathlength = 0;
			ArrayList<Double> zPix = (ArrayList<Double>)vol.get("zPix");
			for(int n=0 ; n<zPix.size()-1 ; n++){
				pathlength += zPix.get(n) - zPix.get(n+1);
			}
			
			vol.removeAttribute("zPix");
			
			if(pathlength > 0){
				
				double pl = (double)vol.get("volume");
				vol.set("volume", pl + pathlength);
			}
			
		}
		
	}
	

}
