package jeeb.workspace.archimede.mmr;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.vecmath.Point2i;
import javax.vecmath.Point3d;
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
import jeeb.workspace.archimede.light.IncidentLight;
import jeeb.workspace.archimede.light.RadiativeModel;
import jeeb.workspace.archimede.light.Turtle;
import jeeb.workspace.archimede.old.Colouring;
import jeeb.workspace.archimede.scene.Plant;
import jeeb.workspace.archimede.scene.Scene;
import jeeb.workspace.archimede.scene.Species;
import jeeb.workspace.archimede.util.ImageView;
import jeeb.workspace.archimede.util.RainbowColor;
import jeeb.lib.archimed1.util.Time;

/**
 * Projects the mesh nodes of all plants along each turtle direction, counts lit pixels per node
 * and direction, turns them into an irradiance attribute, and exports each plant to OPF.
 */
public class MmrLauncherGuyane implements Runnable, ListenedTo
{
	private MmrConfig mmrCfg;
	private List<Listener> listeners;

	/**
	 * Registers cfg in the ArchimedConfig singleton, which exportOpf and lightAreaProfiles read.
	 */
	public MmrLauncherGuyane(MmrConfig cfg, Listener listener)
	{
		mmrCfg = cfg;
		ArchimedConfig conf = ArchimedConfig.getInstance();
		conf.setMmrConfig(cfg);
		addListener(listener);

		Scene sc = mmrCfg.getScene();
		System.out.println(sc.getPlotMin()+" to "+sc.getPlotMax());
		System.out.println("nb pixels: "+cfg.getPixelNumber());
	}

	/**
	 * No listener is added here, so the listener methods return early until addListener is called.
	 */
	public MmrLauncherGuyane(ArchimedConfig config)
	{
		mmrCfg = config.getMmrConfig();
	}

	public void run()
	{
		boolean guyane = false;

		System.out.println("step 1");
		StatusDispatcher.print("Loading scene...");
		// Cache of the MeshGeometry nodes of all plants
		Collection<ArchiNode> nodes = new ArrayList<ArchiNode>();
		// Fill the cache
		Scene scn = mmrCfg.getScene();
		// The species lookup below relies on this map, built on first use.
		if (scn.plantSpeciesMap == null)
		{
			scn.createPlantSpeciesMap();
		}
		for(Plant plant : scn.getStand())
		{
			// Constructs the Tree of the plant
			ArchiTree tr = plant.tree;
			if (tr == null) {
				System.out.println("null architree for plant" + plant);
				try {
					tr = plant.getTransformedTree();
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
			// Gets the MeshGeometry nodes of that tree
			Collection<ArchiNode> plantNodes = tr.getNodes(new GeometryCondition());
			// For each node, get the radiative model of its type from the species of the plant
			Species s = scn.plantSpeciesMap.get(plant);
			System.out.println("plant: "+plant.getName()+"\tspecies: "+s.getName()+" ("+s+")");
			for (ArchiNode node : plantNodes)
			{
				ArchiType type = node.getType(); 
				RadiativeModel model = s.getRadiativeModel(type);
				// Each mesh node carries the radiative model of its type for its plant's species.
				node.set("model", model);
			}
			System.out.println(s.getRadiativeModels());
			// Add to general nodes cache
			nodes.addAll(plantNodes);
		}
		System.out.println("nb nodes:\t"+nodes.size());
		IncidentLight rad = null;
		// ================Irradiance
		if (rad == null)
		{
			float latitude = mmrCfg.getLatitude();
			float clearness = 0.65f;
			Time time1 = new Time(0, 120, Time.decimalHour(6, 0, 0)); // starting time
			Time time2 = new Time(0, 272, Time.decimalHour(18, 0, 0)); // ending time
			// Stored in the config because nodeIrradiance later reads it back through
			// getIncidentLight.
			mmrCfg.setIncidentLight(new IncidentLight(latitude, clearness, time1, time2));
			rad = mmrCfg.getIncidentLight();
		}
		System.out.println("rad: "+rad);
		System.out.println("mmrCfg: <"+mmrCfg+">");

		float Kext = 0.1f;
		if (guyane) {
			rad = mmrCfg.getIncidentLight();
		
		setArchinodeArea(nodes);
		for (ArchiNode merde : nodes)
		{
			if(merde.getName().charAt(0)!='C')
			{
				float irrad = 0.0f;
				merde.set("irrad", irrad);
			}
		}
		}
		// Runs the projection for each directions to get light interception on soil or vegetation
		System.out.print("\nMir: ");
		// Get directions as Vector3f
		ArrayList<Vector3f> directions = new ArrayList<Vector3f>();
		Turtle t = new Turtle();
		// Index d is shared with globalTurtle and the LitPixels arrays.
		for(int d=0; d < t.directions.size(); d++)
		{
			directions.add(new Vector3f(t.directions.get(d).getX(), t.directions.get(d).getY(), t.directions.get(d).getZ()));
		}
		// Create one Mir per direction
		MirNew[] mir = new MirNew[directions.size()];
		// ================================Runs the rendering===================================
		addLitPixelsAttribute(nodes, directions.size());
		boolean serialize = false;
		// The progress value runs from 1 to the number of directions, as d + 1.
		ProgressDispatcher.setMinMax(1, directions.size());
		for (int d=0; d < directions.size(); d++)
		{
			StatusDispatcher.print("MIR [" + d + "]");
			ProgressDispatcher.setValue(d + 1);
			System.out.println("Direction: " + directions.get(d));
			mir[d] = new MirNew(mmrCfg);
			System.out.print(d+"/");
			mir[d].projectArchinodes(nodes, directions.get(d));
			ImageView imview = null;
			// then get image
			if(mmrCfg.isImageView())
			{
				String imageName = new String("mir").concat(String.valueOf(d));
				imview = new ImageView(mir[d].getMirView(), imageName);
				tellSomethingHappened(imview);
			}
			if (guyane)
			{
				String path = "D:/Mes Donnees/Simuls/Images/Guy";
				path = path.concat(imview.getName());
			path = path.concat(".bmp");
			File f_img = new File(path);
    		try {
    			ImageIO.write(imview.getImage(), "bmp", f_img);
			} catch (IOException e) {
				e.printStackTrace();
			}
			}

			// Must follow projectArchinodes for the same direction, since it reads that
			// direction's projection.
			mir[d].setLitPixels(nodes, d);
			if (serialize)
			{
				try
				{
					String fileName = "D:/Mes Donnees/Simuls/temp/mmr".concat(String.valueOf(d));
					FileOutputStream fos = new FileOutputStream(fileName);
					ObjectOutputStream out = new ObjectOutputStream(fos);
					PixelTable table = mir[d].table;
					out.writeObject(table);
					out.close();
					// The table is dropped once written, to release memory between directions.
					mir[d].table = null;
				} catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
			if (guyane)
			{
				// Share of direction d in the horizontal global, in percent.
				float incident = rad.getCumulatedRad().globalTurtle[d] * 100.0f / rad.getCumulatedRad().globalH;
				System.out.println("incident dir= "+incident);
				// Turns a vertical thickness into a path length along the direction: for z = 0.5 a
				// 1 m thick layer is crossed over 2 m.
				float length = 1/directions.get(d).z;
				int odd = 0;
				int even = 0;
				PixelTable pixTab = mir[d].table;
				for(int i=0; i < pixTab.imgSizeX; i++)
				{
					for(int j=0; j < pixTab.imgSizeY; j++)
					{
						ArrayList<PixelTable.PixelInfo> stack = pixTab.pixTable[i][j].stack;
						if((stack.size()%2)==0)
						{
							even++;
						}
						else
						{
							odd++;
						}
						float dh = 0.0f;
						ArchiNode soilNode = null;
						// The stack is read in pairs (n-1, n), summing their height gaps. The scan
						// stops at the first paired node whose name does not start with 'C', taken
						// as soilNode; setting n to the stack size ends the loop.
						for(int n=1; n < stack.size(); n+=2)
						{
							dh += stack.get(n-1).height-stack.get(n).height;
							if(stack.get(n).node.getName().charAt(0)!='C')
							{
								soilNode = stack.get(n).node;
								n = stack.size();
							}
						}
						float pathLength = dh*length;
						if(soilNode != null)
						{
							float irrad = (Float) soilNode.get("irrad");
							// Exponential attenuation with Kext: a path of 10 with Kext 0.1 lets
							// exp(-1), about 37 percent, of the incident share through.
							irrad += Math.exp(-Kext*pathLength)*incident;
							soilNode.set("irrad", irrad);
						}
					}
				}
				System.out.println("odd= "+odd+" / "+(odd+even));
				mir[d].table = null;
			}
		}
		System.out.println("stop");
		ProgressDispatcher.stop();

		if (guyane)
		{
			//=====================ground direct light map (IDL)=============================
			System.out.println("========================IRRADIANCE========================");
			System.out.println("Create groung irradiance map");
			Point3d plotMin = new Point3d(scn.getPlotMin());
			Point3d plotMax = new Point3d(scn.getPlotMax());
			Point3d plotSize = new Point3d();
			plotSize.sub(plotMax, plotMin);
			// One image pixel per plot unit, with the size truncated to int.
			BufferedImage carto = new BufferedImage((int) plotSize.x, (int) plotSize.y, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = carto.createGraphics();
			Colouring col = new Colouring(0f);
			// Plot area shared by image pixels: a 100 x 100 plot with a 500 x 500 image gives 0.04
			// per pixel.
			double pixelArea = (plotSize.x * plotSize.y);
			int nbPixels = mmrCfg.getImgSize().x * mmrCfg.getImgSize().y;
			pixelArea /= nbPixels;
			for(ArchiNode node : nodes)
			{
				if(node.getName().charAt(0)!='C')
				{
					SimpleGeometry sg = node.getGeometry();
					if (sg instanceof MeshGeometry)
					{
						MeshGeometry meshGeom = (MeshGeometry) sg;
						Mesh mesh = meshGeom.getTransformedMesh();
						float area = (float) node.get("nodeArea");
						for(int f=0; f < mesh.getPaths().length; f++)
						{
							int[] x = new int[mesh.getPaths()[f].length];
							int[] y = new int[mesh.getPaths()[f].length];
							int i = 0;
							for(int p : mesh.getPaths()[f])
							{
								x[i] = (int) (mesh.getPoints()[p].x-plotMin.x);
								y[i] = (int) (mesh.getPoints()[p].y-plotMin.y);
								i++;
							}
							// Converts the percent sum to a fraction per unit of node area before
							// colouring.
							float val = (float) node.get("irrad");
							val *= pixelArea;
							val /= area;
							val /= 100.0f;
							col = new Colouring(val);
							col.rainbow();

							carto.getColorModel();
							g2d.setColor(col.getColor());
							g2d.fillPolygon(x, y, mesh.getPaths()[f].length);
						}
					}
				}
			}

			String path = "D:/Mes Donnees/Simuls/Images/Guymir" + "0" + "_carto" + ".bmp";
			File f_img = new File(path);
			try
			{
				ImageIO.write(carto, "bmp", f_img);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			//==================three colummns text file======================
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream("D:/Mes Donnees/Simuls/Guyane/new2/cartoLight.txt");
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			int width = (int)plotSize.x;
			int height = (int)plotSize.y;
			for(int i=0; i < width;i++)
			{
				for(int j=0; j < height;j++)
				{
					int rgb = carto.getRGB(i, j);
					// Create a Java Color.
					Color color = new Color(rgb);
					// Gets the value encoded by this color
					float value = RainbowColor.getVal(color);
					String out = (new StringBuilder(String.valueOf(i))).append("\t").append(j).append("\t").append(value).append("\n").toString();
					System.out.println(out);
					byte byteTable[] = out.getBytes();
					try
					{
						fos.write(byteTable);
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			try
			{
				fos.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			System.out.println("\n========== Compute archinode irradiance ==========");
			// Areas must be set before nodeIrradiance divides by them. LitPixels is dropped after
			// use, before the OPF export.
			setArchinodeArea(nodes);
			rad = mmrCfg.getIncidentLight();
			nodeIrradiance(nodes, rad);
			removeAttribute(nodes, "LitPixels");
			exportOpf();
		}

		ProgressDispatcher.stop();
		System.out.println("\n\nFinished");
	}

	/** Exports the data of each plant to separated OPF files.
	 */
	private void exportOpf()
	{
		Scene scn = mmrCfg.getScene();
		DirectoryConfig dirCfg = ArchimedConfig.getInstance().dirConfig;
		
		// Launch OPF export
		// Creates a writer for each plant
		ArrayList<Plant> stand = scn.getStand();
		System.out.println("stand: "+stand.size()+" plants");
		for(Plant plant : stand)
		{
			// Constructs the Tree of the plant
			ArchiTree tr = null;
			try {
				tr = plant.getUntransformedTree();
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			
			String fullName = dirCfg.getOutputPath()+"Outputs\\"+plant.getName();
			System.out.println("dir: "+dirCfg.getOutputPath());
			System.out.println("export: "+fullName);
			// Named as MmrLauncher.exportOpf names it, with the suffix before "_.opf": plant "p1"
			// with suffix "_r" gives Outputs\p1_r_.opf.
			String newName = fullName;
			newName = newName.concat(mmrCfg.getOutputSuffix());
			newName = newName.concat("_.opf");
			OPFWriterV2 writer = new OPFWriterV2(newName);
			// The untransformed tree is saved, not the one projected in run.
			writer.save(tr);
		}
	}
	
	/** Computes the view interception between the entities of the musc
	 * 
	 * @param tree
	 * @param mir
	 */
	private void muscViewFactors(ArchiTree tree, MirNew[] mir, Musc musc, int nbDirections)
	{
		for (int dir = 0; dir < nbDirections; dir++)
		{
			System.out.print(".");
			mir[dir].viewFactors(musc, dir, dir+nbDirections);
			// Each Mir is used once and then released.
			mir[dir] = null; // forget the rendering class to release memory
		}
		// Converts the received absolute value to the percent value intercepted by source
		for (Musc.EntityIrradiance voxel : musc.entits)
		{
			for (int dir = 0; dir < musc.nbDirsDown*2; dir++)
			{
				// for each intercepted entity
				for (Iterator<Musc.EntityIrradiance> it = voxel.seen[dir].viewed.keySet().iterator(); it.hasNext();)
				{
					Musc.EntityIrradiance ent = it.next();
					float coeff = voxel.seen[dir].viewed.get(ent);
					// Both halves of the 2 * nbDirsDown directions share the interception factor
					// of dir modulo nbDirsDown.
					int dirDown = dir % musc.nbDirsDown;
					coeff /= voxel.interceptionFactor[dirDown];
					voxel.seen[dir].viewed.put(ent, coeff);
				}
			}
		}
	}
	
	/** Adds an attribute to each node being the number of pixel they have filled in each direction
	 * 
	 * @param nodes
	 * @param nbDirections
	 */
	private void addLitPixelsAttribute(Collection<ArchiNode> nodes, int nbDirections)
	{
		for (ArchiNode node : nodes)
		{
			int[] lit = new int[nbDirections];
			node.set("LitPixels", lit);
		}
	}
	
	/** Creates the abstract entities of the musc from the voxel space of the scene:
	 * number of voxels + number of soil cells + 1
	 */
	private void createMuscEntities(Musc musc, int nbDirections)
	{
		Scene sc = mmrCfg.getScene();
		VoxSpace vs = sc.getPlot().getVoxSpace();
		// Creates as many entities as needed for 3D scene
		int nbVoxels = vs.getNbVoxels();
		int nbSoilCells = vs.splitting.x * vs.splitting.y;
		// Entity layout is voxels in [0, nbVoxels), soil cells next, the sky last. A 10x10x5
		// splitting gives 500 + 100 + 1 = 601 entities.
		int nbEntits = nbVoxels + nbSoilCells;
		nbEntits += 1; // abstract entity for diffuse light source
		musc.initialize(nbEntits, nbDirections);
		
		// Creates an abstract entity for each voxel
		// name + 3D coordinates
		for (int e = 0; e < vs.getNbVoxels(); e++)
		{
			musc.entits[e].name = "V"+e;
			musc.entits[e].name = "V"+vs.getIndices(e);
		}
		// Creates an abstract entity for each soil cell
		VoxSpace soil = new VoxSpace(vs.splitting.x, vs.splitting.y, 1);
		for (int e = 0; e < nbSoilCells; e++)
		{
			Point3i indices = new Point3i(soil.getIndices(e));
			musc.entits[e+nbVoxels].name = "S"+(new Point2i(indices.x, indices.y));
		}
	
		// Creates an abstract entity as a diffuse sky
		musc.entits[musc.entits.length-1].name = "Sun";
	}

	/** Attributes Bidirectional Reflectance Distribution Function (BRDF) to entities.
	 * Voxels have a constant brdf whatever the directions.
	 * Soil cells have a uniform brdf on their top side only: light cannot penetrate the soil.
	 * The 'sun' gets null interception factors, i.e. it is not seen by others.
	 * 
	 * @param nbDirections number of directions coming from one hemisphere
	 */
	public void brdfMuscEntities(Musc musc, int nbDirections)
	{
		Scene sc = mmrCfg.getScene();

		VoxSpace vs = sc.getPlot().getVoxSpace();
		System.out.print("/ create voxels\n");
		for (int id = 0; id < vs.getNbVoxels(); id++)
		{
			for (int d1 = 0; d1 < nbDirections*2; d1++)
			{
				for (int d2 = 0; d2 < nbDirections*2; d2++)
				{
					// voxels : both faces equally exposed
					musc.entits[id].brdf[d1][d2] = 0.8f / (nbDirections*2);
				}
			}
		}
		// Soil cells reflect only from the first half of directions into the second, 0.8 / n each,
		// so each row still sums to 0.8.
		for (int id = vs.getNbVoxels(); id < musc.entits.length-1; id++)
		{
			for (int d1 = 0; d1 < nbDirections*2; d1++)
			{
				for (int d2 = 0; d2 < nbDirections*2; d2++)
				{
					// soil only on top side
					float brdf;
					if (d1 < nbDirections && d2 >= nbDirections)
						brdf = 0.8f / nbDirections;
					else
						brdf = 0f;
					musc.entits[id].brdf[d1][d2] = brdf;
				}
			}
		}
		// sky attributes : brdf + absolute received level
		int id = musc.entits.length-1;
		for (int d = 0; d < nbDirections; d++)
		{
			// sky doesn't see anything
			musc.entits[id].interceptionFactor[d] = 0;
			musc.entits[id].received[d] = 100;
			musc.entits[id].received[d+nbDirections] = 0;
		}
		for (int d1 = 0; d1 < nbDirections*2; d1++)
		{
			for (int d2 = 0; d2 < nbDirections*2; d2++)
			{
				// brdf = 1/nbDirections for directions coming from 'sky'
				if (d1 < nbDirections && d2 < nbDirections)
				{
					musc.entits[id].brdf[d1][d2] = 1.0f / (nbDirections);
				}
				else
				{
					musc.entits[id].brdf[d1][d2] = 0;
				}
			}
		}
	}

	private void nodeIrradiance(Collection<ArchiNode> nodes, IncidentLight rad)
	{
		Scene sc = mmrCfg.getScene();
		VoxSpace vs = sc.getPlot().getVoxSpace();
		float pixelArea = vs.getArea() / mmrCfg.getPixelNumber();
		// Irradiance is a percent of the horizontal global: sum(lit[d] * globalTurtle[d]) * (100 /
		// globalH) * pixelArea / area. With 50 pixels lit in a direction of global 2, globalH 10,
		// pixelArea 0.01 and area 0.5, this gives 50*2*10*0.01/0.5 = 20.
		float percent = 100f/ (rad.getCumulatedRad().globalH);
		float totalIntercepted = 0.0f;
		for(ArchiNode node : nodes)
		{
			float irradiance = 0f;

			// Sometimes some nodes are not initialized (probably those who have no geometry)
			if (node.get("nodeArea") == null) continue;
			float area = (float)node.get("nodeArea");
			int[] lit = (int[]) node.get("LitPixels");
			if (area > 0)
			{
				// lit is indexed by turtle direction, so LitPixels must hold at least
				// globalTurtle.length entries.
				for (int d = 0; d < rad.getCumulatedRad().globalTurtle.length; d++)
				{
					int val = lit[d];
					irradiance += val*rad.getCumulatedRad().globalTurtle[d];
				}
				totalIntercepted += irradiance;
				irradiance *= percent;
				irradiance *= pixelArea;
				irradiance /= area;
			}
			String attributeKey = "irradiance"+mmrCfg.getAttributeSuffix();
			node.set(attributeKey, irradiance);
			// The colour scale saturates at 100 percent, mapped to 1.0.
			Color col = RainbowColor.getRgbColor(Math.min(irradiance, 100f)/100f);
			node.set("Color", col);
		}

		// Sum of lit * global over all nodes, divided by pixel count and globalH, is the percent
		// of incident light intercepted by the whole scene.
		totalIntercepted /= mmrCfg.getPixelNumber();
		totalIntercepted /= rad.getCumulatedRad().globalH;
		totalIntercepted *= 100f;
		System.out.println("Total intercepted (%):\t"+totalIntercepted);
	}

	private void removeAttribute(Collection<ArchiNode> nodes, String key)
	{
		for (ArchiNode node : nodes)
		{
			node.removeAttribute(key);
		}
	}

	/** Associates each archinode to a voxel, thanks to the center of mass of its geometry
	 * Uses "Voxel" key of the node attributes
	 * @param nodes
	 */
	void setVoxelContainer(Collection<ArchiNode> nodes)
	{
		Scene sc = mmrCfg.getScene();
		VoxSpace vs = sc.getPlot().getVoxSpace();
		// Parse cache, for each node parse Mesh and associate to voxId (using its barycentre)
		for (ArchiNode node : nodes)
		{
			SimpleGeometry sg = node.getGeometry();
			if (!(sg instanceof MeshGeometry)) continue;

			MeshGeometry meshGeom = (MeshGeometry) sg;
			Mesh mesh = meshGeom.getTransformedMesh();

			// Get barycentre of the mesh + get its coords
			Point3f barycenter = computePointsBarycentre(mesh);
			Point3i indices = vs.getIndices(barycenter);
			int voxelId = vs.getIndex(indices);
			// Sets voxel as container of archinode mesh
			node.set("Voxel", voxelId);
		}
	}

	/**
	 * Adds the area of each mesh node as its "nodeArea" attribute
	 * @param aNodes
	 */
	public void setArchinodeArea(Collection<ArchiNode> aNodes)
	{
		// Compute the surface of each node from its transformed mesh
		for(ArchiNode node : aNodes)
		{
			SimpleGeometry sg = node.getGeometry();
			if (sg instanceof MeshGeometry)
			{
				MeshGeometry meshGeom = (MeshGeometry) sg;
				Mesh mesh = meshGeom.getTransformedMesh();
				float area = meshArea(mesh);
				node.set("nodeArea", area);
			}
		}
	}

	/**
	 * Computes a polygon's area.
	 * @param pts  an ordered enough vector of Point3f
	 * @return
	 */
	public static float polygonArea(Point3f[] pts)
	{
		float area = 0.0f;
		Vector3f triangleArea = new Vector3f(new Point3f(0, 0, 0));
		// Fan triangulation from pts[0], summing triangle areas as |cross| / 2. A unit square
		// gives 0.5 + 0.5 = 1. At least two points are needed; two give 0.
		Vector3f vec1 = new Vector3f(pts[1]);
		vec1.sub(pts[0]);
		// Lengths are added, not signed vectors, so a non-convex fan overcounts area.
		for(int n=1; n < pts.length-1; n++)
		{
			Vector3f vec2 = new Vector3f(pts[n+1]);
			vec2.sub(pts[0]); 
			triangleArea.cross(vec1, vec2);
			area += triangleArea.length();
			vec1.set(vec2);
		}
		area /= 2;
		return area;
	}

	/**
	 * Computes a 3D mesh area by summing its polygons areas.
	 * @param mesh
	 * @return
	 */
	public static float meshArea(Mesh mesh)
	{
		float area = 0.0f;
		for(int f=0; f < mesh.getPaths().length; f++)
		{
			Point3f[] pts = new Point3f[mesh.getPaths()[f].length];
			int n = 0;
			for(int p : mesh.getPaths()[f])
			{
				pts[n] = mesh.getPoints()[p];
				n++;
			}
			area += polygonArea(pts);
		}
		return area;
	}
	
	/** Computes the mesh barycentre
	 * @param mesh a Mesh
	 * @return a Point3f with coordinates of mesh barycentre
	 */
	public Point3f computePointsBarycentre(Mesh mesh)
	{
		Point3f barycenter = new Point3f();
		for (Point3f pt : mesh.getPoints())
		{
			barycenter.add(pt);
		}
		// Unweighted mean of the mesh points, not of face areas.
		barycenter.scale(1f / mesh.getPoints().length);
		return barycenter;
	}

	public class GeometryCondition implements ArchiCondition
	{
		public boolean isCorrect(ArchiNode node)
		{
			SimpleGeometry geom = node.getGeometry();
			// Only nodes with a mesh geometry and a non-null transformed mesh pass, so the loops
			// in run can use getTransformedMesh directly.
			if (!(geom != null && geom instanceof MeshGeometry && ((MeshGeometry) geom).getTransformedMesh() != null)) return false;
			return true;
		}
	}
	
	/** Computes the pixels transmittance according to the mirs and layers
	 * 
	 * @param mir
	 */
	private void lightAreaProfiles(MirNew[] mir, IncidentLight rad)
	{
		System.out.println("\nlight irradiance profile");
		ArchimedConfig config = ArchimedConfig.getInstance();
		float[] transmitted = new float[config.getScene().getPlot().getSplitting().z];
		System.out.println("z splitting: "+config.getScene().getPlot().getSplitting().z);
		int nbDir = rad.getCumulatedRad().globalTurtle.length;
		for (int d = 0; d < nbDir; d++)
		{
			System.out.println("dir "+d);
			float[] transmittedDir = mir[d].transmissionProfile();
			for (int l=0; l < transmittedDir.length; l++)
			{
				System.out.println("layer "+l+"\t"+transmittedDir[l]);
				// Each layer's transmission is weighted by the global light of the direction.
				transmitted[l] += transmittedDir[l] * rad.getCumulatedRad().globalTurtle[d];
			}
		}
		System.out.println("transmitted.length: "+transmitted.length);
		float percent = 100 / (rad.getCumulatedRad().globalH * config.getImgSize().x * config.getImgSize().y);
		System.out.println("rad.getCumulatedRad().globalH: "+rad.getCumulatedRad().globalH);
		System.out.println("config.getImgSize().x: "+config.getImgSize().x);
		System.out.println("layer\tPAI\ttransmittedLight");
		for (int l=0; l < transmitted.length; l++)
		{
			System.out.println("transmitted("+l+")"+"\t"+transmitted[l]);
		}
		System.out.println("+++++++++++");
	}
	
	public void soilIrradianceMap(MirNew[] mir, IncidentLight rad)
	{
		float[][] pixels = new float[mmrCfg.getImgSize().x][mmrCfg.getImgSize().y];
		Float[] global = rad.getCumulatedRad().globalTurtle;
		// Computes total lit pixels
		for(int d=0; d < mir.length; d++)
		{
			for(int i=0; i < mmrCfg.getImgSize().x; i++)
			{
				for(int j=0; j < mmrCfg.getImgSize().y; j++)
				{
					ArrayList<PixelTable.PixelInfo> stack = mir[d].table.pixTable[i][j].stack;
					// A pixel counts as lit in direction d only when nothing was projected on it.
					if(stack.size()==0)
					{
						pixels[i][j] += global[d];
					}
				}
			}
		}
		// Gets maximum to normalise 
		float max=0f;
		for(int i=0; i < mmrCfg.getImgSize().x; i++)
		{
			for(int j=0; j < mmrCfg.getImgSize().y; j++)
			{
				// Normalised by the horizontal global, then by the map maximum for colouring.
				pixels[i][j] /= rad.getCumulatedRad().globalH;
				max = Math.max(max, pixels[i][j]);
			}
		}
		System.out.println("MAXXXXXXXXXX=========== "+max);
		BufferedImage carto = new BufferedImage(mmrCfg.getImgSize().x, mmrCfg.getImgSize().y, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = carto.createGraphics();
		for(int i=0; i < mmrCfg.getImgSize().x; i++)
		{
			for(int j=0; j < mmrCfg.getImgSize().y; j++)
			{
				Colouring col = new Colouring(0f);
				float val = pixels[i][j]/max;
				col = new Colouring(val);
				col.rainbow();
				carto.getColorModel();
				g2d.setColor(col.getColor());
				g2d.fillRect(i, j, 1, 1);
			}
		}
	}

	// ListenedTo

	public void addListener(Listener l)
	{
		// The list is created on first add.
		if (listeners == null) listeners = new ArrayList<Listener>();
		listeners.add(l);
	}


	public void removeListener(Listener l)
	{
		if (listeners == null) return;
		listeners.remove(l);
	}

	public void tellSomethingHappened(Object param)
	{
		if (listeners == null) return;

		for(Listener l : listeners)
		{
			final Listener fListener = l;
			final Object fparam = param;
			final ListenedTo finalSource = MmrLauncherGuyane.this;

			// Listeners run later on the Swing event thread, not on the thread calling this
			// method.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fListener.somethingHappened(finalSource, fparam);
				}});
		}
	}
}
