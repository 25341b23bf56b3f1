/*
 * Computes how much light each mesh-bearing plant organ of a scene intercepts, and writes the
 * plants back out as OPF files. run first collects every node that has a transformed mesh and
 * gives each one its species' radiative model. It then projects all nodes along each Turtle sky
 * direction with one MirNew per direction, recording lit pixels per direction. Finally it weights
 * each direction by the cumulated incident light of that direction. Intermediate results travel
 * between steps as node attributes such as "radModel", "LitPixels", "intercepted" and "nodeArea".
 * Image views and other events reach registered listeners on the Swing event thread.
 */
package jeeb.workspace.archimede.mmr;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.vecmath.Point2i;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.conditions.ArchiCondition;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.lib.util.StatusDispatcher;
import jeeb.workspace.archimede.configuration.ArchimedConfig;
import jeeb.workspace.archimede.configuration.DirectoryConfig;
import jeeb.workspace.archimede.configuration.MmrConfig;
import jeeb.workspace.archimede.geom.VoxSpace;
import jeeb.lib.archimed1.util.Time;
import jeeb.workspace.archimede.light.IncidentLight;
import jeeb.workspace.archimede.light.RadiativeModel;
import jeeb.workspace.archimede.light.TurbidMedium;
import jeeb.workspace.archimede.light.Turtle;
import jeeb.workspace.archimede.old.Colouring;
import jeeb.workspace.archimede.scene.Plant;
import jeeb.workspace.archimede.scene.Scene;
import jeeb.workspace.archimede.scene.Species;
import jeeb.workspace.archimede.util.ImageView;
import jeeb.workspace.archimede.util.RainbowColor;

public class MmrLauncher  implements Runnable, ListenedTo
{
	/**
	 * Holds the scene, pixel count, image size, incident light and output options read by every
	 * step below.
	 */
	private MmrConfig mmrCfg;
	/**
	 * Created lazily by addListener; while it is null, removeListener and tellSomethingHappened
	 * return at once.
	 */
	private List<jeeb.lib.util.Listener> listeners;



	
	/**
	 * Also installs cfg as the MMR config of the ArchimedConfig singleton, so code reading the
	 * singleton (e.g. lightAreaProfiles) sees the same settings. Registers the given listener.
	 */
	public MmrLauncher(MmrConfig cfg, Listener listener)
	{
		super();
		mmrCfg = cfg;
		ArchimedConfig conf=ArchimedConfig.getInstance();
		conf.setMmrConfig(cfg);
		
		addListener(listener);
		
		Scene sc=mmrCfg.getScene();
		System.out.println(sc.getPlotMin()+" to "+sc.getPlotMax());
		System.out.println("nb pixels: "+cfg.getPixelNumber());
	}
	
	/**
	 * Takes only the MMR settings and adds no listener, so listeners stays null and image views
	 * are never delivered; the singleton is not updated here.
	 */
	public MmrLauncher(ArchimedConfig config)
	{
		mmrCfg = config.getMmrConfig();
	}
	



	public void run() 
	{
		//============ Load scene and exclude non meshGeoms nodes ===============
		System.out.println("================================ step 1 ================================");
		StatusDispatcher.print("Loading scene...");

		// Nodes of all plants go into one pool, so every projection sees the whole stand at once.
		Collection<ArchiNode> nodes = new ArrayList<ArchiNode>();
		
		Scene scn =mmrCfg.getScene();
		// The species map is built on demand because plantSpeciesMap.get is called for each plant
		// below.
		if(scn.plantSpeciesMap == null) scn.createPlantSpeciesMap();
		int p=0;
		for(Plant plant : scn.getStand())
		{
			ArchiTree tr = plant.tree;
			// A plant without a stored tree falls back to its transformed tree; if that throws,
			// the plant contributes no nodes at all.
			if(tr == null)
			{
				System.out.println("null architree for plant"+plant);
				try
				{
					tr = plant.getTransformedTree();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					continue;
				}				
			}
			// GeometryCondition keeps only nodes whose geometry is a MeshGeometry with a non-null
			// transformed mesh, so later casts and mesh reads have data.
			Collection <ArchiNode>	plantNodes = tr.getNodes(new GeometryCondition());

			Species species = scn.plantSpeciesMap.get(plant);
			System.out.println("plant: "+plant.getName()+"	species: "+species.getName()+" ("+species+")");
			//--- set radiative model in each node
			for(ArchiNode node : plantNodes)
			{
				ArchiType type = node.getType();
				RadiativeModel model = species.getRadiativeModel(type);
				// The model is chosen per node type within the plant's species and stored as the
				// "radModel" attribute.
				node.set("radModel", model);
			}
			//--- print radiative properties
			System.out.println(species.getRadiativeModels());
			p++;
			nodes.addAll(plantNodes);
		}
		System.out.println("nb nodes:\t"+nodes.size());

		//============ Create MirNews (1 per direction) ===============
		IncidentLight rad= mmrCfg.incidentLight;
		if (rad == null) // no light set (e.g. the Archimed 2009 export): the default of MmrLauncherGuyane at the plot's latitude
			mmrCfg.setIncidentLight(new IncidentLight(mmrCfg.getLatitude(), 0.65f, new Time(0, 120, Time.decimalHour(6, 0, 0)),
					new Time(0, 272, Time.decimalHour(18, 0, 0))));
		System.out.print("\nMir: ");
		// The list index d is the shared key for mir[d], each node's LitPixels[d] and
		// globalTurtle[d] in the interception loop.
		ArrayList<Vector3f> directions = new ArrayList<Vector3f>();
		Turtle turtle = new Turtle();
		for (int d=0; d<turtle.directions.size(); d++)
		{
			directions.add(new Vector3f(turtle.directions.get(d).getX(), turtle.directions.get(d).getY(), turtle.directions.get(d).getZ()));
		}
		MirNew[] mir = new MirNew[directions.size()];

		// LitPixels arrays must exist, sized to the direction count, before setLitPixels(nodes, d)
		// fills slot d in the loop below.
		addLitPixelsAttribute(nodes, directions.size());
		for (ArchiNode node: nodes)
			node.set("intercepted", 0.0);
		
		boolean serialize = false;
		//-------------------------------------------------------------------------------------------------------------------------
		//============ Compute Mir image in each direction ===============
		ProgressDispatcher.setMinMax(1,directions.size());
		for(int d=0; d<directions.size(); d++)
		{
			StatusDispatcher.print("MIR ["+d+"]");
			ProgressDispatcher.setValue(d+1);
			System.out.println("Direction: "+directions.get(d));
			// A fresh MirNew per direction is kept in mir so the second loop can run
			// lightInterception on each without reprojecting.
			mir[d] = new MirNew(mmrCfg);
			System.out.print(""+d+"/");
			mir[d].projectArchinodes(nodes, directions.get(d));

			//--------- Mir image display
			ImageView imview = null;
			// The view is built only when enabled and is handed to listeners asynchronously
			// through tellSomethingHappened.
			if(mmrCfg.isImageView())
			{
				String imageName = new String("mir").concat(String.valueOf(d));
				tellSomethingHappened(imview = new ImageView(mir[d].getMirView(),imageName));
			}

			// Records, in slot d of each node's LitPixels, the pixels this direction's projection
			// attributes to it.
			mir[d].setLitPixels(nodes, d);
			if(serialize)
			try
			{
				String fileName = "D:/Mes Donnees/Simuls/temp/mmr".concat(String.valueOf(d));
				FileOutputStream fos = new FileOutputStream(fileName);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				PixelTable table = mir[d].table;
				out.writeObject(table);        
				out.close();
				mir[d].table = null;
			}
			catch(IOException ex)   {ex.printStackTrace();}
		}
		System.out.println("stop");
		//-------------------------------------------------------------------------------------------------------------------------

		ProgressDispatcher.stop();
		//============ Compute illumination of isolated nodes ===============
		System.out.println("\n========== Compute archinode irradiance ==========");
		StatusDispatcher.print("Compute irradiance");

		if (serialize)
		{	
			MirNew mirecup= new MirNew(mmrCfg);
			try
			{
				FileInputStream fis = new FileInputStream("D:/Mes Donnees/Simuls/temp/mmr"); 
				ObjectInputStream in = new ObjectInputStream(fis); 
				mirecup.table = (PixelTable)in.readObject();  
				in.close();    
			}
			catch(IOException ex)   {ex.printStackTrace();}
			catch(ClassNotFoundException ex)   {ex.printStackTrace();}
		}
		
		System.out.println("Set archinodes area");
		// Areas are computed from transformed meshes after all projections and before
		// interception.
		setArchinodeArea(nodes);

		// Re-read because the default light may have been installed through setIncidentLight,
		// leaving the local rad still null.
		rad=mmrCfg.getIncidentLight();
		
		System.out.println("Compute light interception");
		System.out.println("MmrLauncher debug trace...");
		for(int d=0; d<directions.size(); d++)
		{	
			System.out.println(""+d+"/"+directions.size());
			System.out.println("d: "+d);
			System.out.println("mir[d]:       "+mir[d]);
			System.out.println("directions:   "+directions);
			System.out.println("directions.get(d): "+directions.get(d));
			System.out.println("rad:          "+rad);
			System.out.println("rad.getCumulatedRad ():                 "+rad.getCumulatedRad());
			System.out.println("rad.getCumulatedRad ().globalTurtle[d]: "+rad.getCumulatedRad().globalTurtle[d]);
			// The zenith angle comes from the unit direction's z, e.g. z=1 gives 0 and z=0.5 gives
			// about 1.047 rad (60 degrees). It is paired with the cumulated light of the same
			// direction index, so globalTurtle must have at least as many entries as there are
			// directions.
			mir[d].lightInterception(Math.acos(directions.get(d).z), rad.getCumulatedRad().globalTurtle[d]);
		}

		StatusDispatcher.print("Export results");
		exportOpf();
		ProgressDispatcher.stop();
		
		System.out.println("\n\nFinished");
	}

	/**
	 * Writes each plant's untransformed tree to the output path plus "Outputs\\" plus the plant
	 * name plus "_.opf", e.g. plant "P1" becomes ...Outputs\P1_.opf. A plant whose tree cannot be
	 * obtained is skipped and the others are still exported.
	 */
	private void exportOpf()
	{
		Scene scn =mmrCfg.getScene();
		DirectoryConfig dirCfg = ArchimedConfig.getInstance().dirConfig; 
		ArrayList<Plant> stand = scn.getStand();
		System.out.println("stand: "+stand.size()+" plants");
		for(Plant plant : stand)
		{
			ArchiTree tr = null;
			try
			{
				tr = plant.getUntransformedTree();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				continue;
			}
			String fullName = dirCfg.getOutputPath()+"Outputs\\"+plant.getName();
			String newName = fullName;
			newName = newName.concat("_.opf");
			System.out.println("export: "+newName);
			OPFWriterV2 writer = new OPFWriterV2(newName);
			writer.save(tr);
		}
	}	
	
	/**
	 * For each direction, MirNew fills the Musc view factors for index dir and its partner
	 * dir+nbDirections, then drops its reference to free the projection. The second pass divides
	 * every viewed coefficient by the viewing entity's interception factor for the matching
	 * first-half direction.
	 */
	private void muscViewFactors(ArchiTree tree, MirNew[] mir, Musc musc, int nbDirections)
	{
		for(int dir=0; dir<nbDirections; dir++)
		{
			System.out.print(".");
			mir[dir].viewFactors(musc, dir, dir+nbDirections);
			mir[dir] = null;
		}

		for( Musc.EntityIrradiance voxel : musc.entits)
			for(int dir=0; dir<musc.nbDirsDown*2; dir++)
			{
				Iterator<Musc.EntityIrradiance> it = voxel.seen[dir].viewed.keySet().iterator();
				while (it.hasNext()) 
				{
					Musc.EntityIrradiance ent= it.next();
					float coeff = voxel.seen[dir].viewed.get(ent);
				// Folds second-half indices back onto the first half, e.g. with nbDirsDown=46, dir
				// 50 maps to 4.
				int dirDown= dir % musc.nbDirsDown;
				
				coeff/=voxel.interceptionFactor[dirDown];
				voxel.seen[dir].viewed.put(ent, coeff);
				}
			}
	}
	
	
	/**
	 * Gives each node its own zeroed counter array, one slot per direction, so counts of different
	 * nodes never share storage.
	 */
	private void addLitPixelsAttribute(Collection<ArchiNode> nodes, int nbDirections)
	{
		for (ArchiNode node: nodes) 
		{
	   		// creates litpixels structure containing the number of litted pixels by direction for each archinode unit
	   		int[] lit = new int[nbDirections];
	   		node.set("LitPixels", lit);
		}
	}

	/**
	 * Entity layout: voxels occupy 0..nbVoxels-1, soil cells follow, and the last entity is the
	 * sun. For example, a 10x10x5 voxel space gives 500 voxels and 100 soil cells, puts the sun at
	 * index 600, and 601 entities in total.
	 */
	private void createMuscEntities(Musc musc, int nbDirections)
	{
		Scene sc= mmrCfg.getScene();
		VoxSpace vs=sc.getPlot().getVoxSpace();
		int nbVoxels = vs.getNbVoxels();
		int nbSoilCells = vs.splitting.x * vs.splitting.y;
		int nbEntits = nbVoxels + nbSoilCells;
		nbEntits++; // for direct sun light
		musc.initialize( nbEntits, nbDirections);

		// voxels
		for(int e=0; e<vs.getNbVoxels(); e++)
		{
			musc.entits[e].name = "V"+e;
			musc.entits[e].name = "V"+vs.getIndices(e);			
		}
		
		// soil cells
		VoxSpace soil = new VoxSpace(vs.splitting.x,vs.splitting.y, 1);
		for(int e=0; e<nbSoilCells; e++)
		{
			Point3i indices = new Point3i(soil.getIndices(e));
			musc.entits[e+nbVoxels].name = "S"+new Point2i(indices.x, indices.y);			
		}

		// direct sun light
		musc.entits[musc.entits.length-1].name = "Sun";
	}
	
	
	/**
	 * Fills the 2n by 2n direction-to-direction matrices set up by createMuscEntities. Voxels
	 * scatter uniformly: each entry is 0.8/(2n), so every row sums to 0.8. Soil only sends
	 * first-half incoming to second-half outgoing at 0.8/n each, which again sums to 0.8 per
	 * first-half row. The sun passes first-half light at 1/n per entry and receives 100 in each
	 * first-half direction. For example, n=46 gives a voxel entry of 0.8/92, about 0.0087.
	 */
	public void brdfMuscEntities(Musc musc, int nbDirections)
	{
		Scene sc= mmrCfg.getScene();
		VoxSpace vs=sc.getPlot().getVoxSpace();

		float brdf;

		//-------------------  voxels
		System.out.print("/ create voxels\n");
		for(int id=0; id<vs.getNbVoxels(); id++)
		{
			for (int d1= 0; d1<nbDirections*2; d1++)
				for (int d2= 0; d2<nbDirections*2; d2++)
					musc.entits[id].brdf[d1][d2]=0.8f/(nbDirections*2);
		}
		
		//-------------------  soil cells
		for(int id=vs.getNbVoxels(); id<musc.entits.length-1; id++)
		{
			for (int d1=0; d1<nbDirections*2; d1++)
			{
				for (int d2=0; d2<nbDirections*2; d2++)
				{
					if (d1<nbDirections && d2>=nbDirections)
						brdf=0.8f/(nbDirections);
					else
						brdf=0;

					musc.entits[id].brdf[d1][d2]=brdf;
				}
			}
		}

		//-------------------  direct sun light
		int id = musc.entits.length-1;
		for(int d=0; d<nbDirections; d++)
		{
			musc.entits[id].interceptionFactor[d] = 0;
	    
			musc.entits[id].received[d] = 100;
			musc.entits[id].received[d+nbDirections] = 0;
		}
		
		for (int d1= 0; d1<nbDirections*2; d1++)	{
			for (int d2= 0; d2<nbDirections*2; d2++)	{
				if (d1<nbDirections && d2<nbDirections) {
					musc.entits[id].brdf[d1][d2]=1f/(nbDirections);
				}
				else
				{
					musc.entits[id].brdf[d1][d2]=0f;					
				}
			}
		}			
	}
	
	/**
	 * For each node with an area, sums lit pixels times cumulated light over directions. It then
	 * scales the sum by 100/globalH and by the pixel area (plot area divided by pixel count), and
	 * divides by the node area. For example, 100 m² over 10000 pixels gives a pixel area of 0.01.
	 * Nodes without "nodeArea" get no attribute, and zero-area nodes get 0.
	 */
	private void nodeIrradiance(Collection<ArchiNode> nodes, IncidentLight rad)
	{
		Scene sc= mmrCfg.getScene();
		VoxSpace vs=sc.getPlot().getVoxSpace();

		float pixelArea = vs.getArea()/(float)mmrCfg.getPixelNumber();
		float percent= 100/rad.getCumulatedRad().globalH;
		float totalIntercepted = 0;
		
		for (ArchiNode node: nodes) 
		{
			float irradiance = 0;
			
			// Only mesh nodes receive "nodeArea" from setArchinodeArea, so other nodes are skipped
			// here.
			if(node.get("nodeArea") == null) continue;
				
			
			float area= ((Float) node.get("nodeArea")).floatValue();
			int[]lit = (int[])node.get("LitPixels");

			
	   		if(area>0)
	   		{
	   			for(int d=0; d<rad.getCumulatedRad().globalTurtle.length; d++)	{
	   				int val=lit[d];
	   				irradiance+=val*rad.getCumulatedRad().globalTurtle[d];
	   				
				}
			
				// The raw weighted pixel sum is accumulated before scaling, so the stand total
				// below is normalised separately by pixel count and globalH.
				totalIntercepted+=irradiance;
			
				irradiance*=percent;
				irradiance*=pixelArea;
				irradiance/=area;
	   		}
			
	   		// The configured suffix lets several runs store their irradiance under separate
	   		// attribute names on the same nodes.
	   		String attributeKey = new StringBuilder("irradiance").append(mmrCfg.getAttributeSuffix()).toString();
	   		node.set(attributeKey, irradiance);
	   		// Values are clamped to 100 before mapping to 0..1 on the rainbow scale, so every
	   		// irradiance above 100 gets the same colour.
	   		Color col = RainbowColor.getRgbColor(Math.min(irradiance, 100)/100.0f);
	   		node.set("Color", col);
		}
	
		totalIntercepted /= mmrCfg.getPixelNumber();
		totalIntercepted /= rad.getCumulatedRad().globalH;
		totalIntercepted *= 100;
		
		System.out.println("Total intercepted (%):	"+totalIntercepted);
	}

	
	private void removeAttribute(Collection<ArchiNode> nodes, String key)
	{
		for (ArchiNode node: nodes) node.removeAttribute(key);
	}

	
	/**
	 * Assigns each mesh node the flat index of the voxel containing the unweighted mean of its
	 * transformed mesh points.
	 */
	void setVoxelContainer(Collection<ArchiNode> nodes)
	{
		Scene sc= mmrCfg.getScene();
		VoxSpace vs=sc.getPlot().getVoxSpace();

		for (ArchiNode node: nodes)
		{
			SimpleGeometry sg = node.getGeometry();
			if(sg instanceof MeshGeometry)
			{
				MeshGeometry meshGeom = (MeshGeometry) sg;
				Mesh mesh = meshGeom.getTransformedMesh();
				Point3f barycenter = computePointsBarycentre(mesh);
				Point3i indices = vs.getIndices(barycenter);
				int voxelId = vs.getIndex(indices);
				node.set("Voxel", voxelId);
			}
		}
	}
		
	/**
	 * Stores the summed face area of the transformed mesh as a Float "nodeArea"; non-mesh nodes
	 * get no such attribute.
	 */
	public void setArchinodeArea(Collection<ArchiNode> aNodes) {
		for (ArchiNode node: aNodes) 
		{
			SimpleGeometry sg = node.getGeometry();
			if(sg instanceof MeshGeometry)
			{
				MeshGeometry meshGeom = (MeshGeometry) sg;
		        Mesh mesh = meshGeom.getTransformedMesh();
		        float area = meshArea(mesh);
		  		node.set("nodeArea", area);  
		  	}
		}	
	}

	/**
	 * Fans the polygon into triangles from pts[0] and adds half the cross-product length of each.
	 * For example, the unit square (0,0,0),(1,0,0),(1,1,0),(0,1,0) gives 1+1 halved, which is 1.
	 * It needs at least two points; with exactly two, the loop does not run and the area is 0.
	 */
	public static float polygonArea(Point3f[] pts)
	{
		float area=0;
	    Vector3f product = new Vector3f(new Point3f(0,0,0));
		Vector3f vec1 = new Vector3f(pts[1]);
		vec1.sub(pts[0]);
		for (int n=1; n<pts.length-1; n++)		
		{
			Vector3f vec2 = new Vector3f(pts[n+1]);
			vec2.sub(pts[0]);
			product.cross(vec1,vec2);
			area+=product.length();
			vec1.set(vec2);
		}
	    area/=2;
	    return area;
	}

	/**
	 * Each path is a list of point indices for one face; the face areas are added using
	 * polygonArea.
	 */
	public static float meshArea (Mesh mesh)
	{
	    float area=0;
	    for (int f=0; f<mesh.getPaths().length; f++)
		{
			Point3f[]pts = new Point3f[mesh.getPaths()[f].length];
			int n=0;
			for(int p:mesh.getPaths()[f])
			{
				pts[n] = mesh.getPoints()[p];
				n++;
			}
			area+=polygonArea(pts);
	    }
	    return area;
	}

	/**
	 * Averages all mesh points equally, so repeated points weigh more; with no points the factor
	 * is infinite and the coordinates become NaN.
	 */
	public Point3f computePointsBarycentre(Mesh mesh)
	{
		Point3f barycenter = new Point3f();
		for(Point3f pt: mesh.getPoints())
		{
			barycenter.add(pt);
		}
		barycenter.scale(1f/(float)mesh.getPoints().length);		
		return barycenter;
	}
	
//---------------------------------------------------------------------------- GeometryCondition	
	public class GeometryCondition implements ArchiCondition
	{

		/**
		 * Accepts a node only when it has a MeshGeometry whose transformed mesh is not null.
		 */
		public boolean isCorrect(ArchiNode node)
		{			
			SimpleGeometry geom = node.getGeometry();

			if( geom != null && geom instanceof MeshGeometry)
			{
				if(((MeshGeometry) geom).getTransformedMesh() != null) return true;
			}
			return false;
		}		
	}

	//---------------------------------------------------------------------------- LightProfile	
	private void lightAreaProfiles(MirNew[] mir , IncidentLight rad)
	{
		System.out.println("\nlight irradiance profile");
		
	    
		ArchimedConfig config=ArchimedConfig.getInstance();
		float[] transmitted = new float[config.getScene().getPlot().getSplitting().z];
		System.out.println("z splitting: "+config.getScene().getPlot().getSplitting().z);

		int nbDir= rad.getCumulatedRad().globalTurtle.length;
		for (int d=0; d<nbDir; d++)
		{
			System.out.println("dir "+d);
			float[] transmittedDir =  mir[d].transmissionProfile();

			for (int l=0; l<transmittedDir.length; l++)
			{
				System.out.println("layer "+l+"	"+transmittedDir[l]);
				transmitted[l]+=transmittedDir[l]*rad.getCumulatedRad().globalTurtle[d];
			}
		}
	    
		System.out.println("transmitted.length: "+transmitted.length);
		float percent= (float)100/(rad.getCumulatedRad().globalH*(float)config.getImgSize().x*(float)config.getImgSize().y);
		
		System.out.println("rad.getCumulatedRad().globalH: "+rad.getCumulatedRad().globalH);
		System.out.println("config.getImgSize().x: "+config.getImgSize().x);
		System.out.println("layer\tPAI\ttransmittedLight");
		for (int l=0; l<transmitted.length; l++) System.out.println("transmitted("+l+")	"+transmitted[l]);

		System.out.println("+++++++++++");

	}
	
// -------------------------------------------------------------------------------	
	public void soilIrradianceMap(MirNew[] mir, IncidentLight rad)
	{
		float[][] pixels=new float[mmrCfg.getImgSize().x][mmrCfg.getImgSize().y];
		
		Float[] global = rad.getCumulatedRad().globalTurtle;
		for(int d=0; d<mir.length; d++)
		{
			for (int i=0; i<mmrCfg.getImgSize().x; i++)		{
				for (int j=0; j<mmrCfg.getImgSize().y; j++)
				{
					ArrayList<PixelTable.PixelInfo> stack = mir[d].table.pixTable[i][j].stack;

					if(stack.size() == 0) pixels[i][j]+=global[d];
				}
			}
		}
		
		float max=0;
		for (int i=0; i<mmrCfg.getImgSize().x; i++)		{
			for (int j=0; j<mmrCfg.getImgSize().y; j++)
			{
				pixels[i][j]/=rad.getCumulatedRad().globalH;
				max=Math.max(max, pixels[i][j]);
			}
		}
		System.out.println("MAXXXXXXXXXX=========== "+max);
		// -------------------------------------------------- image creation
		BufferedImage carto = new BufferedImage (mmrCfg.getImgSize().x, mmrCfg.getImgSize().y, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = carto.createGraphics();
		for (int i=0; i<mmrCfg.getImgSize().x; i++)
			for (int j=0; j<mmrCfg.getImgSize().y; j++)
			{
				Colouring col = new Colouring(0);
				float val = pixels[i][j]/max;
				col = new Colouring(val);	col.rainbow();
				carto.getColorModel();
				g2d.setColor(col.getColor());
				g2d.fillRect(i,j,1,1);
			}	
	}
	
	
	
//------------------------------------------------------------------------------- Listener de la classe
    
    public void addListener(Listener l) 
    {
		// The list is created on first registration; the same listener can be added twice and is
		// then notified twice.
		if(listeners == null )
			listeners = new ArrayList<Listener>();
		listeners.add(l);
	}
    
	public void removeListener(Listener l) 
	{
		if(listeners == null )
			return;
		listeners.remove(l);
	}

	/**
	 * Each listener is called later on the Swing event thread, not during this call, so run never
	 * blocks on the user interface. The source and parameter are captured in final locals for the
	 * queued Runnable.
	 */
	public void tellSomethingHappened(final Object param)
	{
		if(listeners == null )
			return;
		
		for(Listener l : listeners)
		{
			final Listener fListener = l;
			final Object fparam = param;
			final ListenedTo finalSource = this;
			SwingUtilities.invokeLater ( new Runnable ()
	        {
	            public void run ()
	            {
	            	fListener.somethingHappened(finalSource, fparam); 
	            }
	        });
		}
	}
	
	
	
	
}
