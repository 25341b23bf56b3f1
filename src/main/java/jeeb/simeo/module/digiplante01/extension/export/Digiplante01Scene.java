package jeeb.simeo.module.digiplante01.extension.export;

import capsis.kernel.GScene;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;

import jeeb.lib.maps.dvmap2.MapDV2;
import jeeb.lib.sketch.extension.Export;
import jeeb.lib.sketch.scene.item.ElementList;
import jeeb.lib.sketch.scene.item.SketchSceneElement;
import jeeb.lib.sketch.scene.item.SketchSceneElements;
import jeeb.lib.util.ClassesMaker;
import jeeb.lib.util.Log;
import jeeb.lib.util.RecordSet;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.digiplante01.model.Dig01Plant;
import jeeb.simeo.module.digiplante01.model.Dig01Scene;

/**
 * Exports the current Digiplante01 scene to a text file (one plant per line)
 * 
 * id		itemId of the plant
 * species	its species name
 * x,y,z	plant coordinates (m)
 * sp		area of the Voronoi cell for this plant (m2)
 * spClass	the class number of this area
 * age		age of the plant (years)
 * border	0 if the plant is inside the stand, 1 if it is on the border
 * borderDist	if border = 1, distance from the plant to the border (m)
 * directNeighbours	list of itemIds of the neighbours of the plant in the Delaunay diagram
 */
public class Digiplante01Scene extends RecordSet implements Export {
	static {
		Translator.addBundle("jeeb.simeo.module.digiplante01.extension.export.Digiplante01Scene");
	}
	
	public static final String NAME = Translator.swap ("Digiplante01Scene");
    public static final String DESCRIPTION = Translator.swap ("Digiplante01Scene.description");

    public static final String AUTHOR = "P. Martin";
	public static final String VERSION = "1.1";
	
	// Exporters may need this info, optional
	protected ElementList scene;	
	
	private NumberFormat distFormat;
	private NumberFormat surfFormat;
	private StringBuffer report;
	
	// Parameters set by the user in the dialog window, pur and simple
	protected int numberOfSPClasses;
	protected String fileName;
	
	/**	Default constructor.
	*/
	public Digiplante01Scene () {
		// Formatters useful for export()
		distFormat = NumberFormat.getInstance (Locale.ENGLISH);
		distFormat.setMaximumFractionDigits (2); // 1 cm
		distFormat.setGroupingUsed (false);

		surfFormat = NumberFormat.getInstance (Locale.ENGLISH);
		surfFormat.setMaximumFractionDigits (4); // 1 cm2
		surfFormat.setGroupingUsed (false);
		
		report = new StringBuffer ();
	}
	
	/**	Sets the scene to be exported.
	*/
	public void init (GScene scene) {
		this.scene = (ElementList) scene;	
	}

	/**	May be used to check if the current scene can be used with this module.
	*/
	public static boolean matchWith (Object referent) {
		// Any exception during the check yields false.
		try {
			GScene scene = (GScene) referent;
			// returns true only if the module actually works with the given referent
			if (scene instanceof ElementList) {
				// Does the scene contain at least 1 plant of a handled species ?
				for (Iterator i = ((ElementList) scene).getElements ().iterator (); i.hasNext ();) {
					SketchSceneElement e = (SketchSceneElement) i.next ();
					if (e instanceof Dig01Plant) return true;
				}
			}
			return false;
		} catch (Exception e) {
			Log.println (Log.ERROR, "Digiplante01Scene.matchWith ()",
					"Error in matchWith () (returned false)", e);
			return false;
		}
	}
	
	public Digiplante01SceneDialog getDialog (JFrame mother) {
		return new Digiplante01SceneDialog (mother, this);
	}
	public Digiplante01SceneDialog getDialog (JDialog mother) {
		return new Digiplante01SceneDialog (mother, this);
	}

	/* Interface Export */
	/**	Implementation of the Export interface: returns the file object of the export.
	*/
	public File getExportFile () {
		return new File (fileName);
	}
	
	/**	Implementation of the Export interface: returns a report after the export.
	*/
	public String getReport () {
		return report.toString ();
	}

	
	public void activate() {}

	/**	Export Scene.
	*/
	public int execute() { // returns 1 after an error, which is logged
		// report is created once in the constructor and only ever appended to, so messages from
		// repeated runs accumulate. Each message ends with a newline.
		try {
			// Create a writer and export the scene
			BufferedWriter out = new BufferedWriter (new FileWriter (fileName));
						
			// exportScene logs and reports its own exceptions, closes the file and rethrows, so
			// the "finished" status is not printed after an export error. This catch also sees
			// failures from opening, flushing or closing the file.
			exportScene (out);
			
			out.flush ();
			out.close ();

			StatusDispatcher.print (Translator.swap ("Digiplante01Scene.saveFinished")+" : "+fileName);
		} catch (Exception e) {
			Log.println (Log.ERROR, "Digiplante01Scene.execute ()",
					"Exception", e);
			return 1;
		}
		
		return 0;
		
	}
	
	
	/** Writes the plants of the scene to the given writer, one per line
	 **/
	private void exportScene (BufferedWriter out) throws Exception {
		try {
			out.write ("# Simeo export: Digiplante01 Scene "+new Date ());
			out.newLine ();
			out.write ("# number of sp classes: "+numberOfSPClasses);
			out.newLine ();
			out.write ("# id: itemId of the plant");
			out.newLine ();
			out.write ("# species: species name");
			out.newLine ();
			out.write ("# x,y,z: plant coordinates (m)");
			out.newLine ();
			out.write ("# sp: area of the Voronoi cell for this plant (m2)");
			out.newLine ();
			out.write ("# spClass: class number of this area");
			out.newLine ();
			out.write ("# age: age of the plant (years)");
			out.newLine ();
			out.write ("# border: 0 if the plant is inside the stand, 1 if it is on the border");
			out.newLine ();
			out.write ("# borderDist: if border=1, distance from the plant to the border (m)");
			out.newLine ();
			out.write ("# directNeighbours: list of itemIds of the neighbours of the plant in the Delaunay diagram");
			out.newLine ();
			
			out.write ("# id\tspecies\tx\ty\tz\tsp\tspClass\tage\tborder\tborderDist\tdirectNeighbours");
			out.newLine ();
			
			Dig01Scene userScene = (Dig01Scene) scene;
			MapDV2 mapdv2 = userScene.getMapDV2 ();
			Map voronoiAreas = mapdv2.getVoronoiAreas ();
			Map delaunayNeighbourhoods = mapdv2.getDelaunayNeighbourhoods ();
			
			// ClassesMaker to cut the sp values into spClass integers
			//
			double vMin = Double.MAX_VALUE;
			double vMax = -Double.MAX_VALUE;
			for (Iterator i = voronoiAreas.values ().iterator (); i.hasNext ();) {
				double sp = (Double) i.next ();
				if (sp < 0) continue; // untracked (plant on border or out of stand limits)
				vMin = Math.min (vMin, sp);
				vMax = Math.max (vMax, sp);
			}
			// The dialog guarantees numberOfSPClasses > 0; without the dialog the field is 0.
			ClassesMaker cm = new ClassesMaker (vMin, vMax, numberOfSPClasses);
			System.out.println ("Export Digiplante01Scene SP classes "+cm);
			
			// One line per plant
			for (Iterator i = scene.getElements().iterator (); i.hasNext ();) {
				StringBuffer b = new StringBuffer ();
				// Elements that are not a Dig01Plant are skipped, later plants are still written.
				Object element = i.next ();
				if (!(element instanceof Dig01Plant)) continue;
				Dig01Plant plant = (Dig01Plant) element;
				int id = plant.getId ();
				
				try {
					// id is boxed to Integer for the lookup, so both maps must be keyed by Integer
					// ids.
					Object o = voronoiAreas.get (id);
					
					if (o == null) {
						report.append ("Could not find voronoi area for item "+id+", missing in export file\n");
						// A plant with no area gets no line in the file, only a note in the
						// report.
						continue;
					}
					
					// Voronoi area (untracked or inside stand)
					double sp = (Double) o;
					
					// Direct neighbours of this plant
					List neighbourIds = (List) delaunayNeighbourhoods.get(id);
													
					// Creates one line of export file
					//
					b.append (id); b.append ('\t');
					b.append (plant.getSpeciesName ()); b.append ('\t');
					b.append (distFormat.format (SketchSceneElements.getX (plant))); b.append ('\t');
					b.append (distFormat.format (SketchSceneElements.getY (plant))); b.append ('\t');
					b.append (distFormat.format (SketchSceneElements.getZ (plant))); b.append ('\t');
					b.append (surfFormat.format (sp)); b.append ('\t');
					// A negative area drives two columns: spClass becomes -1 and border becomes 1.
					int spClass = sp < 0 ? -1 : cm.whichClass (sp);
					b.append (spClass); b.append ('\t');
					b.append (plant.getAge ()); b.append ('\t');
					b.append (sp < 0 ? 1 : 0); b.append ('\t');
					// TODO implement distance to border
					double borderDistance = 0;
					b.append (distFormat.format (borderDistance)); b.append ('\t');
					
					// Neighbour list
					StringBuffer neighbours = new StringBuffer ("<");
					// If a plant has no neighbour entry, the null list throws here. The inner
					// catch then reports the plant, and its line is never written. A list [3, 7,
					// 12] gives "<3,7,12>", and an empty list gives "<>".
					for (Iterator i1 = neighbourIds.iterator (); i1.hasNext ();) {
						Integer nid = (Integer) i1.next ();
						neighbours.append (nid);
						if (i1.hasNext ()) neighbours.append (',');
					}
					neighbours.append ('>');
					// Every line ends with a tab after the neighbour list.
					b.append (neighbours.toString ()); b.append ('\t');
									
					out.write (b.toString ());
					out.newLine ();
					
				} catch (Exception ex) {
					Log.println (Log.ERROR, "Digiplante01Scene.exportScene ()", "Could not export item "+id, ex);
					report.append ("Could not export item "+id+", missing in the export file (see Log for details): "+ex+"\n");
					
				}
			}
		} catch (Exception e) {
			Log.println (Log.ERROR, "Digiplante01Scene.exportScene ()",
					"Exception", e);
			report.append ("Export failed, the export file is incomplete (see Log for details): "+e+"\n");
			out.close ();
			throw e;
		}

	}

	
}
