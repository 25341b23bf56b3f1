/*
 * Holds a scene made of a plot, a soil and a stand of plants, and loads it from text files.
 * loadAmapScene drives the load: it reads the .plot file into the plot, readStand parses the .scn
 * file into Plant entries, and buitPlants gives each non-opf plant a species read from its dta
 * file, builds organs from lig, pol or opf geometry, then scales, rotates and translates each
 * organ shape. readRadModels relies on speciesList as buitPlants fills it, taking one file line
 * per species material and one for the soil. createPlantSpeciesMap groups plants by species name,
 * and setSpeciesTypes needs its map. layoutImage and LayoutBB2 draw a top view of the plot with
 * the plant positions.
 */
package jeeb.workspace.archimede.scene;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.workspace.archimede.configuration.ArchimedConfig;
import jeeb.workspace.archimede.configuration.DirectoryConfig;
import jeeb.workspace.archimede.geom.BoundingBox;
import jeeb.workspace.archimede.old.AmapPol;
import jeeb.workspace.archimede.old.Configuration;
import jeeb.workspace.archimede.old.Dta;
import jeeb.workspace.archimede.old.ElasticLine;
import jeeb.workspace.archimede.old.ElasticLineElement;
import jeeb.workspace.archimede.old.Material;
import jeeb.workspace.archimede.old.Mesh;
import jeeb.workspace.archimede.old.Model;
import jeeb.workspace.archimede.old.ModelFactory;
import jeeb.workspace.archimede.old.Organ;
import jeeb.workspace.sunrapp.util.Point3D;
import jeeb.workspace.archimede.old.Transformable;

/**
 * The public fields are read and written directly by the methods below, and stand order is the
 * order in which plants were added or read.
 */
public class Scene {

	private String name;
	/** Stand contient les plantes, leurs positions et leurs param√®tres morpho*/ 
	public ArrayList<Plant> stand;
	/**
	 * Null until createPlantSpeciesMap runs, which then fills it with one Species per distinct
	 * species name found in the stand.
	 */
	public Set<Species> speciesSet;
	/**
	 * @deprecated
	 * use speciesSet instead
	 */
	@Deprecated
	public ArrayList<Species> speciesList;
	
	public Plot plot;
	public Soil soil;

	/**
	 * Set by loadAmapScene to the scene name plus ".scn", and set again by readStand once that
	 * file opens.
	 */
	public String standName;

	/**
	 * Null until createPlantSpeciesMap runs; keys are the Plant objects, so lookups follow Plant's
	 * equals and hashCode as HashMap does.
	 */
	public HashMap<Plant, Species> plantSpeciesMap;


	public Scene() {
		this.name = ""; 
		plot = new Plot();
		init();
	}

	/**
	 * @param scnName
	 */
	public Scene(String scnName) {
		this.name = scnName; 
		this.plot = new Plot();
		init();
	}

	/**
	 * Leaves speciesSet and plantSpeciesMap null; only stand, plot, soil and speciesList are
	 * created here.
	 */
	private void init() {
		stand = new ArrayList<Plant>();
		// Replaces the plot that either constructor assigned just before calling init.
		plot = new Plot();
		soil = new Soil();
		speciesList = new ArrayList<Species>();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param sceneName the name to set
	 */
	public void setName(String sceneName) {
		this.name = sceneName;
	}

	/**
	 * @return the plot
	 */
	public Plot getPlot() {
		return plot;
	}

	/**
	 * @param plot the plot to set
	 */
	public void setPlot(Plot plot) {
		this.plot = plot;
	}

	/**
	 * @param box
	 */
	public void setPlotBox(BoundingBox box) {
		this.plot.setBoundingBox(box);
	}

	/**
	 * @param min
	 * @param max
	 */
	public void setPlotBox(Point3f min, Point3f max) {
		// New Point3f objects are built from the arguments, so the plot box does not share the
		// caller's point instances.
		this.plot.setBoundingBox( new Point3f(min), new Point3f(max));
	}

	/**
	 * @param min
	 * @param max
	 */
	public void setPlotBox(Point3d min, Point3d max) {
		// The double coordinates are narrowed to float precision here.
		this.plot.setBoundingBox( new Point3f(min), new Point3f(max));
	}

	/**
	 * @return the plot minimum
	 */
	public Point3f getPlotMin() {
		return plot.getMin();
	}

	/**
	 * @return the plot maximum
	 */
	public Point3f getPlotMax() {
		return plot.getMax() ;
	}

	/**
	 * @param splitting
	 */
	public void setPlotSplitting(Point3i splitting) {
		this.plot.setSplitting(splitting);
	}

	/**
	 * @param i
	 * @param j
	 * @param k
	 */
	public void setPlotSplitting(int i, int j, int k) {
		this.plot.setSplitting( i,  j,  k);
	}

	/**
	 * @param latitude
	 */
	public void setLatitude(int latitude) {
		plot.setLatitude(latitude);
	}

	/**
	 * @param longitude
	 */
	public void setlongitude(int longitude) {
		plot.setLongitude(longitude);
	}

	/**
	 * @param altitude
	 */
	public void setAltitude(int altitude) {
		plot.setAltitude(altitude);
	}

	/**
	 * methods for stand
	 */
	public void addPlant(Plant plant) {
		stand.add(plant);
	}

	/**
	 * @param name
	 * @param fileName
	 * @param position
	 * @param scale
	 */
	public void addPlant(String name, String fileName, Point3f position, float scale) {
		Plant plant = new Plant(name, fileName, position, scale);
		stand.add(plant);
	}

	/**
	 * @param name
	 * @param fileName
	 * @param position
	 * @param eulerAngles
	 * @param scale
	 */
	public void addPlant(String name, String fileName, Point3f position, Point3f eulerAngles, float scale) {
		stand.add(new Plant(name, fileName, position, eulerAngles, scale));
	}

	/**
	 * @param name
	 * @param tree
	 * @param position
	 * @param eulerAngles
	 * @param scale
	 */
	public void addPlant(String name, ArchiTree tree, Point3f position, Point3f eulerAngles, float scale) {
		stand.add(new Plant(name, tree, position, eulerAngles, scale));
	}

	/**
	 * @param file
	 * @param pos
	 * @param tw
	 * @param incl
	 * @param scl
	 */
	@Deprecated
	public void addPlant(String file, Point3f pos, float tw, float incl, float scl) {
		// The name is the stand size before the add, so with 3 plants already in the stand the new
		// plant is named "3".
		String name = String.valueOf(stand.size());
		stand.add(new Plant(name, file, pos, tw, incl, scl));
	}

	/**
	 * @param tree
	 * @param pos
	 * @param tw
	 * @param incl
	 * @param scl
	 */
	public void addPlant(ArchiTree tree, Point3f pos, float tw, float incl, float scl) {
		// Same naming rule as the deprecated file-based overload: the plant is named after the
		// stand size before it is added.
		String name = String.valueOf(stand.size());
		stand.add(new Plant(name, tree, pos, tw, incl, scl));
	}

	/**
	 * @param name
	 * @param file
	 * @param pos
	 * @param tw
	 * @param incl
	 * @param scl
	 * @deprecated
	 */
	@Deprecated
	public void addPlant(String name, String file, Point3f pos, float tw, float incl, float scl) {
		stand.add(new Plant(name, file, pos, tw, incl, scl));
	}

	/**
	 * @param name
	 * @param tree
	 * @param pos
	 * @param tw
	 * @param incl
	 * @param scl
	 * @deprecated
	 */
	@Deprecated
	public void addPlant(String name, ArchiTree tree, Point3f pos, float tw, float incl, float scl) {
		stand.add(new Plant(name, tree, pos, tw, incl, scl));
	}

	/**
	 * @return the stand
	 */
	public ArrayList<Plant> getStand() {
		return stand;
	}

	/**
	 * methods for scene
	 */
	@Override
	public String toString() {
		// Plant strings are appended one after another with no separator added between them.
		String str = plot.toString();
		str = str.concat("\nStand\n");
		for(Plant pl : stand) {
			str = str.concat(pl.toString());
		}
		return str;
	}
	
	/**
	 * Rebuilds speciesSet and plantSpeciesMap from scratch on every call. nameSpecies makes plants
	 * with the same species name share one Species object, so names A, B, A give two Species in
	 * the set and three map entries. A null name is a valid HashMap key, so such plants share one
	 * Species built with null.
	 */
	public void createPlantSpeciesMap() {
		speciesSet = new HashSet<Species>();
		plantSpeciesMap = new HashMap<Plant, Species>();
		HashMap<String, Species> nameSpecies = new HashMap<String, Species>();
		for (Plant plant: stand) {
			String name = plant.getSpeciesName();
			Species species;
			if (nameSpecies.containsKey(name)) {
				species = nameSpecies.get(name);
			} else {
				species = new Species(name);
				speciesSet.add(species);
				nameSpecies.put(name, species);
			}
			plantSpeciesMap.put(plant, species);
		}
	}

	/**
	 * Load the tree of each plant to get the type names,
	 * then add the types (names) to the plant's species
	 */
	public void setSpeciesTypes() {
		// Requires createPlantSpeciesMap to have run, otherwise plantSpeciesMap is null here. A
		// plant whose tree fails to load only prints a stack trace and adds no types.
		for (Plant plant: stand) {
			Species species = plantSpeciesMap.get(plant);
			ArchiTree tree = null;
			try {
				tree = plant.loadTree();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (tree != null) {
				species.addTypes(tree.getTypes());
			}
		}
	}
	
	/**
	 * Calcul l'image du plan de sol en haut du voxel space
	 * @return l'image de l'emprise
	 */
	public BufferedImage layoutImage() {
		// The larger plot side is scaled to 800 pixels with a 40-pixel border on every side; a 20
		// x 10 plot gives scaling 40 and an 880 x 480 image.
		int border = 40;
		BoundingBox plotBB = plot.getBoundingBox();
		Point3f bbSize = new Point3f(plotBB.getMax());
		bbSize.sub(plotBB.getMin());
		float scaling = 800 / (Math.max(bbSize.x, bbSize.y));
		int imgSizeX = (int)(bbSize.x * scaling) + border * 2;
		int imgSizeY = (int)(bbSize.y * scaling) + border * 2;
		BufferedImage bimg = new BufferedImage(imgSizeX, imgSizeY, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bimg.createGraphics();
		g.setColor(new Color(80,30,0));
		g.fillRect(border, border, imgSizeX - 2 * border , imgSizeY - 2 * border);
		g.setColor(new Color(200,200,0));
		// These axes run along the bottom and left edges of the plot area. Image y grows downward,
		// so plot y is drawn as imgSizeY - border - y * scaling throughout.
		g.drawLine(border, imgSizeY - border, imgSizeX - border, imgSizeY - border);
		g.drawLine(border, imgSizeY - border, border, border);
		// Ticks are always 10 pixels apart whatever the scaling, and their count follows bbSize.x
		// * 10.
		for (int i = 1; i < bbSize.x * 10 ; i++) {
			g.drawLine((border) + i * 10, imgSizeY - border, border + i * 10, imgSizeY - border + 3);
		}
		for (int j = 1; j < bbSize.y * 10 ; j++) {
			g.drawLine(border, imgSizeY - (border) - j * 10, border - 3, imgSizeY - (border) - j * 10);
		}

		g.setClip(0, 0, imgSizeX, imgSizeY);
		for (int i = 0; i < stand.size(); i++) {
			Plant plant = stand.get(i);
			// numDta is fixed at 2, so every plant gets hue 0.3.
			int numDta = 2;
			Color col = Color.getHSBColor((numDta + 1) / 10.0f, 0.9f, 0.6f);
			g.setColor(col);
			BoundingBox plantBB = new BoundingBox();
			// Every plant gets the same 1 x 1 box centred on its foot, so radius is scaling / 2
			// and both diameters equal scaling; with scaling 40 that is radius 20 and diameter 40.
			plantBB = new BoundingBox(new Point3f(-0.5f, -0.5f, 0f), new Point3f(0.5f, 0.5f, 0f));
			int radius = (int)(((plantBB.getMax().x-plantBB.getMin().x)+(plantBB.getMax().y-plantBB.getMin().y)) * scaling / 4);
			int diameterX = (int)((plantBB.getMax().x-plantBB.getMin().x) * scaling);
			int diameterY = (int)((plantBB.getMax().y-plantBB.getMin().y) * scaling);
			int innerRadius = 5; 
			// A filled dot of radius 5 pixels is centred on the plant position, with y flipped as
			// for the axes.
			g.fillOval((int)(plant.position.x * scaling - innerRadius + border), 
					   (int)(imgSizeY - (plant.position.y * scaling + innerRadius + border)), 
					   2 * innerRadius, 2 * innerRadius);
			// The outline starts half a box width left of the plant and radius pixels above it in
			// image terms.
			g.drawOval((int)((plant.position.x + plantBB.getMin().x) * scaling + border), 
					   (int)(imgSizeY - (plant.position.y * scaling + radius + border)), 
					   diameterX, diameterY);
			// The origin and extent labels are drawn inside the loop, once per plant, so an empty
			// stand gets no labels.
			g.setColor(new Color(200,200,0));
			g.drawString("0", border / 2, imgSizeY - border / 2 - 1);
			g.drawString(String.valueOf(plotBB.getMax().x), imgSizeX  - border / 2 - 1, imgSizeY - border / 2 - 1); 
			g.drawString(String.valueOf(plotBB.getMax().y), border / 2, border / 2);
		}
		return bimg;
	}

	/**
	 * @param fileName
	 */
	public void loadFile(String fileName) {
		// Only sets the scene name from the file name. begin is the index just after the last
		// separator, so the directory is dropped. A name with no '.' gives end -1 and substring
		// throws.
		System.out.println("separator= <" + System.getProperty("file.separator") + ">");
		Character separator = System.getProperty("file.separator").charAt(0);
		int begin = fileName.lastIndexOf(separator) + 1;
		System.out.println("separator= <" + separator + ">");
		int end = fileName.lastIndexOf(".");
		System.out.println("end: " + end);
		this.name = fileName.substring(begin, end);
		System.out.println(this.getName());
		System.out.println("Not yet implemented");
	}

	/**
	 * @param scn
	 * @return
	 */
	public File LayoutBB2(Scene scn) {
		// Draws the same layout as layoutImage, but the image size comes from scn's voxel space,
		// while ticks, plants and labels come from this scene's plot and stand. The image is
		// written as the scene name plus "_layout.bmp", relative to the working directory.
		int border = 40;
		Point3f bbSize = new Point3f(scn.plot.voxSpace.getBoundingBox().max);
		bbSize.sub(scn.plot.voxSpace.getBoundingBox().min);
		float scaling = 800 / (Math.max(bbSize.x, bbSize.y));
		int imgSizeX = (int)(bbSize.x * scaling) + border * 2;
		int imgSizeY = (int)(bbSize.y * scaling) + border * 2;
		BufferedImage bimg = new BufferedImage(imgSizeX, imgSizeY, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bimg.createGraphics();
		g.setColor(new Color(80,30,0));
		g.fillRect(border, border, imgSizeX - 2 * border , imgSizeY - 2 * border);
		g.setColor(new Color(200,200,0));
		g.drawLine(border, imgSizeY - border, imgSizeX - border, imgSizeY - border);
		g.drawLine(border, imgSizeY - border, border, border);
		for (int i = 1; i < plot.voxSpace.getBbSize().x * 10 ; i++) {
			g.drawLine((border) + i * 10, imgSizeY - border, border + i * 10, imgSizeY - border + 3);
		}
		for (int j = 1; j < plot.voxSpace.getBbSize().y * 10; j++) {
			g.drawLine(border, imgSizeY - (border) - j * 10, border - 3, imgSizeY - (border) - j * 10);
		}

		g.setClip(0, 0, imgSizeX, imgSizeY);
		for (int i = 0; i < stand.size(); i++) {
			Plant plant = stand.get(i);
			// The hue follows the plant's species index in speciesList: index 0 gives hue 0.1, and
			// a species not in the list gives -1 and hue 0.
			int numDta = speciesList.indexOf(plant.species);
			Color col = Color.getHSBColor((numDta + 1) / 10.0f, 0.9f, 0.6f);
			g.setColor(col);
			BoundingBox plantBB = new BoundingBox();
			for (int o = 0; o < plant.organList.size(); o++) {
				Organ organ = plant.organList.get(o);
				// The first organ's box starts the union, so the plant box does not reach the origin.
				plantBB = (o == 0) ? organ.shape.getBBox() : plantBB.findBoundingBox(plantBB, organ.shape.getBBox());
			}
			// The radius is the mean of the half width and half height; a 2 x 4 box at scaling 40
			// gives radius 60 and diameters 80 x 160.
			int radius = (int)((plantBB.max.x - plantBB.min.x +(plantBB.max.y-plantBB.min.y)) * scaling / 4);
			int diameterX = (int)((plantBB.max.x - plantBB.min.x) * scaling);
			int diameterY = (int)((plantBB.max.y - plantBB.min.y) * scaling);
			int innerRadius = 5; 
			g.fillOval((int)(plant.position.x * scaling - innerRadius + border), 
					(int)(imgSizeY - (plant.position.y * scaling + innerRadius + border)), 
					2 * innerRadius, 2 * innerRadius); 
			// The left edge comes straight from the organ box minimum, without adding the plant
			// position as layoutImage does.
			g.drawOval((int)(plantBB.min.x * scaling + border), 
					(int)(imgSizeY - (plant.position.y * scaling + radius + border)), 
					diameterX, diameterY);

			g.setColor(new Color(200,200,0));
			g.drawString("0", border / 2, imgSizeY - border / 2 - 1);
			g.drawString(String.valueOf(plot.getBoundingBox().max.x), imgSizeX  - border / 2 - 1, imgSizeY - border / 2 - 1); 
			g.drawString(String.valueOf(plot.getBoundingBox().max.y), border / 2, border / 2);
		}

		// A write failure prints the message and the method returns null, so callers must check
		// for null.
		try{
			String imageName = getName() + "_layout.bmp";
			File layoutFile = new File(imageName);
			ImageIO.write(bimg, "bmp", layoutFile);
			System.out.println("\n" + imageName +  " created");
			return layoutFile;
		}catch (Exception e){
		    System.out.println(e.getMessage());
		}
		return null;
	}
	
	/**
	 * The file name is built from the scene name, so it is looked up relative to the working
	 * directory. Each line skips its first four tokens, and the rest are joined with tabs and
	 * passed to ModelFactory.construct. Lines are taken in speciesList order, material by
	 * material, and the next line is used for the soil material.
	 */
	public void readRadModels(int modelNumber) throws IOException {
		ArchimedConfig config = ArchimedConfig.getInstance();
		DirectoryConfig dirConfig = config.dirConfig;
		String fileName = this.name + "_radModels" + modelNumber + ".txt"; 
		System.out.println("radModel: " + fileName);
		// Only an existence probe: a missing file makes the method return with no models set and
		// no error.
		try {
			@SuppressWarnings("unused")
			FileInputStream fstream = new FileInputStream(fileName);
			fstream.close();
		} catch (FileNotFoundException e) {
			// no rad models file: exit
			return;
		}

		BufferedReader reader = new BufferedReader(new FileReader(fileName));

		try {
		for(int s = 0; s < speciesList.size(); s++) {
			for(int m = 0; m < speciesList.get(s).getMatList().size(); m++) {
				Material mat = speciesList.get(s).getMatList().get(m);
				String line = reader.readLine();
				// A file with fewer lines than materials makes readLine return null, and the
				// StringTokenizer constructor then throws NullPointerException.
				StringTokenizer st = new StringTokenizer(line);
				// A line with fewer than four tokens makes nextToken throw NoSuchElementException.
				st.nextToken();st.nextToken();st.nextToken();st.nextToken();
				String params = "";
				while(st.hasMoreTokens()) {
					params = params.concat(st.nextToken() + "\t");
				}
				mat.radModel = new Model();
				mat.radModel = ModelFactory.construct(params);
			}
		}
		Material mat = soil.material;
		String line = reader.readLine();
		StringTokenizer st = new StringTokenizer(line);
		st.nextToken();st.nextToken();st.nextToken();st.nextToken();
		String params = "";
		while(st.hasMoreTokens()) {
			params = params.concat(st.nextToken() + "\t");
		}
		mat.radModel = new Model();
		mat.radModel = ModelFactory.construct(params);
		} finally {
			// The reader is closed even when parsing throws partway through the materials.
			reader.close();
		}
	}

	/**
	 * 
	 * @param sceneName name of the scene, relative to the scene path
	 * @return this scene
	 * @throws IOException
	 */
	public Scene loadAmapScene(String sceneName) throws IOException {
		ArchimedConfig config = ArchimedConfig.getInstance();
		DirectoryConfig dirConfig = config.dirConfig;
		// The scene path and sceneName are joined without a separator, so the path must already
		// end with one when sceneName does not begin with one.
		this.setName(dirConfig.getScenePath() + sceneName);

		String plotName = this.getName() + ".plot";
		plot.readPlot(plotName);
		System.out.println("Plot\n" + plot.toString());

		standName = this.name + ".scn";
		System.out.println("Stand name: " + standName);
		// readStand appends to the existing stand, so loading twice into one Scene accumulates
		// plants.
		this.readStand(standName);
		System.out.println("BUILD...." + this.stand.size());

		this.buitPlants();
		return this;
	}

	public void buitPlants() throws IOException {
		ArchimedConfig config = ArchimedConfig.getInstance();
		DirectoryConfig dirConfig = config.dirConfig;
		System.out.println(">>>>> read dta in " + dirConfig.getLigPath());
		// dtaNames and speciesList grow together, so index numDta points to the same dta in both;
		// this holds only while speciesList was empty when the method began.
		ArrayList<String> dtaNames = new ArrayList<String>();
		Dta tempDta = new Dta();
		for(int i = 0; i < this.stand.size(); i++) {
			Plant plant = this.stand.get(i);
			// If plant isn't an opf plant, find the corresponding dta file
			if(! plant.name.substring(plant.name.length() - 3, plant.name.length()).equals("opf")) {
				String dtaName = tempDta.findName(dirConfig.getLigPath() + plant.name);
				int numDta = dtaNames.indexOf(dtaName);
				if(numDta == -1) { // new dta name (i.e., plant morph is new)
					numDta = dtaNames.size();
					dtaNames.add(dtaName);
					Dta dta = new Dta();
					System.out.println(dtaName);
					dta.readDta(dtaName);
					String separator = File.separator;
					// The species is named after the dta file name without its directory or
					// extension, so ".../oak.dta" gives "oak".
					Species species = new Species(dtaName.substring(dtaName.lastIndexOf(separator) + 1, dtaName.lastIndexOf('.')));
					species.setMatList(dta.matList);
					this.speciesList.add(species);
				} 
				plant.species = this.speciesList.get(numDta);
			}
		}

		// Built from plant.species as set above; opf plants map to whatever species they held,
		// possibly null.
		HashMap<Plant, Species> plantSpecies = new HashMap<Plant, Species>();
		for(int p = 0; p < stand.size(); p++) {
			Plant plant = this.stand.get(p);
			plantSpecies.put(plant, plant.species);
		}

		for(int p = 0; p < stand.size(); p++) {
			Plant plant = this.stand.get(p);
			Species species = plantSpecies.get(plant);
			HashMap<Integer, Integer> idPattern = new HashMap<Integer, Integer>();
			int l = plant.name.length();
			if(plant.name.substring(l-3, l).equals("lig") || plant.name.substring(l-3, l).equals("pol")) {
				// Maps each material ident to its position in the species material list; it is
				// filled only for lig and pol plants.
				for(int i = 0; i < species.getMatList().size(); i++) {
					idPattern.put(species.getMatList().get(i).ident, i); 
				}
			}
			if(plant.name.substring(l-3, l).equals("lig")) {
				System.out.println("===============" + plant.name );
				ElasticLine elastic = new ElasticLine();
				elastic.readFile(dirConfig.getLigPath() + plant.name);
				// Loop over the elements of the elastic line
				for(l = 0; l < elastic.elementsList.size(); l++) {
					ElasticLineElement ligElement = elastic.elementsList.get(l);
					// An element ident missing from idPattern yields null, and unboxing it as a
					// list index throws NullPointerException.
					Mesh mesh = new Mesh(species.getMatList().get(idPattern.get(ligElement.ident)).mesh);
					mesh.pointList = ligElement.meshTransform(mesh.pointList);
					// Elements whose transform returns null add no organ.
					if(mesh.pointList != null) {
						Organ organ = new Organ();
						organ.setIndex(idPattern.get(ligElement.ident));
						organ.shape = new Mesh(mesh);
						organ.setPlant(plant);
						plant.organList.add(organ);
					}
				}
			} else if (plant.name.substring(l-3, l).equals("pol")) {
				AmapPol amapol = new AmapPol();
				// The pol file is looked up through Configuration.getLigPath rather than
				// dirConfig.
				amapol.readPol(Configuration.getLigPath() + plant.name);
				for(l = 0; l < amapol.meshList.size(); l++) {
					Organ organ = new Organ();
					organ.setIndex(idPattern.get(amapol.identList.get(l)));
					organ.shape = amapol.meshList.get(l);
					organ.setPlant(plant);
					plant.organList.add(organ);
				}
			} else if(plant.name.substring(l-3, l).equals("opf")) {
				System.out.println("Configuration.getLigPath():\t" + dirConfig.getLigPath());
				System.out.println("plant.name:\t" + plant.name);
				// If loading fails, tree stays the fresh ArchiTree created above, and the loop
				// below reads its nodes.
				OPFLoader loader = new OPFLoader(dirConfig.getLigPath() + plant.name);
				ArchiTree tree = new ArchiTree();
				try{
					tree = loader.load();
				}catch(Exception e) {
					System.out.println("Invalid file name");
					e.printStackTrace();
				}
				Collection<ArchiNode> nodes = tree.getNodes();
				for(ArchiNode node : nodes) {
					SimpleGeometry geom = node.getGeometry();
					if(geom != null) {
						// Only mesh geometry with a transformed mesh becomes an organ, and these
						// organs get no material index.
						if(geom instanceof MeshGeometry) {
							if(((MeshGeometry)geom).getTransformedMesh() != null) {
								Organ organ = new Organ();
								organ.shape = new jeeb.workspace.archimede.old.Mesh("amapstudio", geom.getTransformedMesh());
								organ.setPlant(plant);
								plant.organList.add(organ);
							}
						}
					}
				}
			}
		}

		// Scale, twist about Z and incline about X around the plant foot, then move the plant to
		// its position.
		for(int p = 0; p < stand.size(); p++) {
			Plant plant = this.stand.get(p);
			for(int l = 0; l < plant.organList.size(); l++) {
				Transformable shape = plant.organList.get(l).shape;
				shape = shape.reScale(plant.scale);
				shape = shape.rotateAxisZ(plant.twist);
				shape = shape.rotateAxisX(plant.incline);
				shape = shape.translate(new Point3D(plant.position));
			}
		}
	}

	/**
	 * Expected format: a first line with the plant count, then three lines per plant: a name, then
	 * x y z, then twist, incline and scale with the angles in degrees. Blank lines are skipped
	 * only where a name is expected. A file that cannot be opened prints a stack trace and leaves
	 * the stand unchanged.
	 */
	public void readStand(String stName) {
		ArchimedConfig config = ArchimedConfig.getInstance();
		DirectoryConfig dirConfig = config.dirConfig;
		FileInputStream fstream;
		// Existence probe: standName is updated only when the file opens.
		try {
			fstream = new FileInputStream(stName);
			standName = stName;
			fstream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		BufferedReader reader = null;
		try {
			Dta dta = new Dta();
			reader = new BufferedReader(new FileReader(stName));
			// An empty file makes readLine return null, and the StringTokenizer constructor then
			// throws NullPointerException, which no catch clause here handles.
			String line = reader.readLine();
			StringTokenizer st = new StringTokenizer(line);
			int nbPlants = Integer.parseInt(st.nextToken());
			System.out.println("nb plants= " + nbPlants);
			int count = 0;
			while((line = reader.readLine()) != null) {
				if(!line.trim().isEmpty()) {
					st = new StringTokenizer(line);
					String plantName = st.nextToken();
					if(plantName.substring(plantName.length() - 3, plantName.length()).equals("lig")) {
						dta.findName(dirConfig.getLigPath() + plantName);
					}
					System.out.print(plantName);
					Plant plant = new Plant(plantName);  
					// A record cut short by end of file gives a null line here, and the tokenizer
					// then throws NullPointerException.
					line = reader.readLine();
					st = new StringTokenizer(line);
					Point3f position = new Point3f();
					position.x = Float.parseFloat(st.nextToken());
					position.y = Float.parseFloat(st.nextToken());
					position.z = Float.parseFloat(st.nextToken());
					plant.setPosition(position);
					System.out.print( " (" + position.x +", " + position.y +", " + position.z +") " );
					line = reader.readLine();
					st = new StringTokenizer(line);
					float twist = Float.parseFloat(st.nextToken());
					float incline = Float.parseFloat(st.nextToken());
					float scale = Float.parseFloat(st.nextToken());
					System.out.println( " (" + twist + ", " + incline +", " + scale +")" );
					// degrees to radians
					twist = (float) (twist * (Math.PI / 180.0));
					incline = (float) (incline * (Math.PI / 180.0));
					// Stored in radians, so an input twist of 90 becomes about 1.5708.
					plant.twist = twist;
					plant.incline = incline;
					plant.scale = scale;
					this.stand.add(plant);
					count++;
				}
			}
			System.out.println(this.stand.size() + " plants read /" + nbPlants);
			// A mismatch between the declared count and the plants read is only printed; every
			// plant read is kept.
			if(nbPlants != count)
				System.out.println(count + " plants read !=" + nbPlants + " !!!");
			// Close the input stream
			reader.close();
		} catch (FileNotFoundException e) {
			System.out.println("FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
