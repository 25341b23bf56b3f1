/*
 * Runs a light-interception simulation over a scene built from a support structure, the
 * photovoltaic panel rows and user-added objects, and accumulates per-node results as attributes
 * of the scene's ArchiTrees. Setters configure the run, and setRotationMode must precede either
 * run method, since trackerData is read on every step. execute then steps through clear-sky time
 * intervals, while executeMeteoFile steps once per meteo record. Each step picks a tracker mode,
 * places the sun, rotates every panel to one angle and converts the scene into Archimed Nodes. It
 * then runs the ray launcher and adds intercepted values and, for cells, electricity production
 * into node attributes through setCumulate. At the end the sketch model is rebuilt from the scene
 * list, and sensor reports and soil output are written when requested.
 */
package jeeb.workspace.sunrapp.gui.command;

import capsis.kernel.GScene;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.vecmath.Matrix3f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;

import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.PorousModel;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.TranslucentModel;
import jeeb.workspace.archimedes.radiativemodel.VirtualSensorModel;
import jeeb.workspace.archimedes.radiativemodel.VolumicInterceptionModel;
import jeeb.lib.archimed1.structure.ArchimedNodeConverter;
import jeeb.workspace.archimedes.mmr.Node;
import jeeb.workspace.archimedes.mmr.Scene;
import jeeb.lib.archimed1.util.Time;
import jeeb.lib.formats.GWALoader;
import jeeb.lib.formats.GWAWriter;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.formats.OPSLoader;
import jeeb.lib.formats.OPSPlantRecord;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.extension.Export;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.iterators.ArchiTreePrefixIterator;
import jeeb.lib.util.Alert;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.Check;
import jeeb.lib.util.Listener;
import jeeb.lib.util.Log;
import jeeb.lib.util.SetMap;
import jeeb.lib.util.Translator;
import jeeb.workspace.sunrapp.geometry.elements.Panel;
import jeeb.workspace.sunrapp.geometry.elements.Structure;
import jeeb.workspace.sunrapp.gui.MainFrame;
import jeeb.workspace.sunrapp.gui.viewer.SoilViewer;
import jeeb.lib.archimed1.light.IncidentRadiation;
import jeeb.workspace.sunrapp.light.IncidentRadiationFactory;
import jeeb.lib.archimed1.light.Sun;
import jeeb.lib.archimed1.light.Turtle;
import jeeb.workspace.sunrapp.meteo.ExportData;
import jeeb.workspace.sunrapp.meteo.MeteoDataSunR;
import jeeb.workspace.sunrapp.mmr.DirectionList;
import jeeb.workspace.sunrapp.mmr.MirLauncherModified;
import jeeb.workspace.sunrapp.photovoltaics.ElectricityProduction;
import jeeb.workspace.sunrapp.photovoltaics.GlassProperties;
import jeeb.workspace.sunrapp.photovoltaics.TrackerData;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Acts as a sketch extension; the sketch controller and listener methods at the end have empty
 * bodies, and getExportFile returns null, so results live only in node attributes, the viewers and
 * the optional report files.
 */
public class ArchimedSunRExport implements Export, SketchController, SketchListener {

	static {
		// Static blocks and static field initializers run in textual order, so the bundle is
		// registered before NAME and DESCRIPTION look up their keys below.
		Translator.addBundle ("jeeb.workspace.sunrapp.extension.export.ArchimedSunRExport");
	}
	
	static public final String NAME = Translator.swap ("ArchimedSunRExport.name");
	public static final String DESCRIPTION = Translator.swap ("ArchimedSunRExport.description");
	static public final String AUTHOR = "A. Martin, B. Durand";
	static public final String VERSION = "1.0";
	/**
	 * Line separator appended after each entry built by traceParameters.
	 */
	static public final String RC = "\n";

	/**
	 * Row writer used by reportIrradianceAverage and reportIrradianceAllAverage, one tab-separated
	 * line per call; getReport returns its toString.
	 */
	private BufferedWriter report;
	private Listener listener;

	protected ExportReporter exportReporter;

	// The scene (archimodel + one pvList + other objects)
	protected ArrayList<Panel> pvList;
	/**
	 * Its getStructure(), when non-null, supplies the tree placed at index 0 of the scene list.
	 */
	protected Structure staticScene;

	// Data for radiation projection and computing
	protected List<Node> nodes = new ArrayList<Node> ();
	/**
	 * Rebuilt at the start of each run as structure, then panels, then non-empty added objects. A
	 * tree's index in this list becomes the owner id of its Archimed Nodes, which is how results
	 * are mapped back, so the order must stay fixed during a run.
	 */
	public List<ArchiTree> scene;  

	/**
	 * Selects the branch of computeAngle (0 to 7, other values fall back to direct-beam tracking);
	 * overwritten during a run from the trackerData interval that contains the current hour.
	 */
	protected int pvRotationMode; // Idea: use an enum (pvRotationMode.none, pvRotationMode.trackingDirectBeam, ...)
	/**
	 * Used as an angle as it stands in mode 3, and multiplied by 0.01 to give a fraction in modes
	 * 4, 5 and 7.
	 */
	protected float percentageOrFixedAngleValue; 	//percentage or the value of angle imposed by user
		/**
		 * When non-null, execute sets it from 0 to 100 according to the simulated hours already
		 * covered.
		 */
		JProgressBar progressDialog;

	// time window, direction, collector size and resolution config
	protected boolean upperHitOption;
	protected boolean freezingRainOption; //option to calculate the rain interception
	/**
	 * The sun direction is rotated about Z by the negative of this angle before any tracking angle
	 * is computed; the same value is passed to the ray launcher and to the instruction-based angle
	 * strategies.
	 */
	protected double yToNorthAngle_CW_rad;
	/**
	 * Only when both are non-null do they replace the plot XY extent computed from the scene
	 * bounding box.
	 */
	protected Point2f edgeMin, edgeMax; // edgeMin.x, edgeMin.y, edgeMax.x, edgeMax.y
	/**
	 * Target pixel count of the ray grid: pixel side = sqrt(scene area / numberOfPixels). For area
	 * 100 and 10000 pixels the side is 0.1, so a 10-wide bounding box gives 100 columns.
	 */
	protected int numberOfPixels;
	protected boolean toriticyEnabled;
	protected boolean withImages;
	
	// meteo
	protected float latitude_rad;
	protected float clearness;
	
	/**
	 * Hours are decimal hours of the day and days are day-of-year; timeStep is in hours and is
	 * also the divisor that turns per-step MJ values into W/m2.
	 */
	protected Time timeStart, timeStop;
	protected float timeStep;
	/**
	 * When false, execute builds the sky with a separate direct beam; when true, it uses a
	 * turtle-only sky, with the direct part carried by the turtle directions.
	 */
	protected boolean integrateDirectInDiffus;
	protected boolean withColorGradient=true;
	/**
	 * Default model passed to createNodeList for nodes that are neither cells nor sensors;
	 * replaced there when upperHitOption or freezingRainOption is set.
	 */
	protected InterceptionModel interceptionModel = new TranslucentModel(0);
	protected String outPutDirectory;
	protected boolean outReportFile;
	protected int turtleScale;
	protected boolean nominalRateOption=true; 
	protected float nominalIrradiance; // nominal Irradiance
	/**
	 * Set together by setAreaValue and used only in the transmittedRate formulas of the report
	 * methods.
	 */
	protected float areaPanel=0f, areaStructure=0f, areaUtilSoil=0f, areaCells=0f; // area
	protected float averageCells=0, averagePanel=0, averageStructure=0;
	protected  float oldAverageCells=0;
	/**
	 * Global irradiance factor multiplied by areaUtilSoil to form the denominator of
	 * transmittedRate.
	 */
	protected float integrateIRGlobal=0; // irradiance
	protected float transmittedRate=0; // irradiance at the soil divide by irradiance
	private float  oldAveragePanels=0;
	private String 	opsFileName="sunR.ops"; // name of the ops file
	private ArchiModel archimodel;
	private ArrayList<ArchiTree> objectAddInTheScene;
	private MainFrame frame;
	public boolean meteoFile=false;
	private ArrayList<MeteoDataSunR> listData;
	/**
	 * Each entry starts with the header row and gets one tab-separated row per step; the entry
	 * index is the sensor node's SensorIndex attribute.
	 */
	private ArrayList<String> sensorStringOutput; // one report text per sensor
	private boolean reportSensor;
	private ElectricityProduction electricityProduction;
	private GlassProperties glassData;
	private String outputDirectory;
	private boolean reportSoilTsv;
	private boolean animateScene;
	private TrackerData trackerData;
	
	
	

	/**	Bean pattern.
	 *  Constructor for ArchimedSunR export
	 */
	
	public ArchimedSunRExport (Structure scene, ArrayList<Panel> pvList, ArchiModel archimodel, 
			ArrayList<ArchiTree> addInTheScene, MainFrame frame) {
		// Only the references are stored, so the lists and the model are shared with the caller
		// and read at each run.
		this.init (scene, pvList, archimodel, addInTheScene, frame);
	}
	
	/**	Init parameters : scene, archimodel
	 */

	private void init (Structure scene, ArrayList<Panel> pvList, ArchiModel archimodel, ArrayList<ArchiTree> addInTheScene, MainFrame frame) {
		staticScene = scene;
		this.pvList = pvList;
		this.archimodel=archimodel;
		objectAddInTheScene=addInTheScene;
		this.frame=frame;// for the soilViewer
	}


	/**	Returns a new ArchimedSunRExportDialog for this extension.  
	 */	
	public ArchimedSunRExportDialog getDialog (JFrame mother) {
		// The dialog receives this instance and configures it through the setters below.
		return new ArchimedSunRExportDialog (mother, this);
	}
	
	public ArchimedSunRExportDialog getDialog (JDialog mother) {
			return new ArchimedSunRExportDialog (mother, this);
	}
	
	/**	Method called by the framework when the extension needs to interpret the scene. 
	 */
	public int execute () throws Exception {
		
		// Clear-sky run: returns 0 on success, on an empty scene or when finished, and 1 after
		// logging any Throwable. Each day runs from sunrise, or the start hour on the first day,
		// to sunset, or the stop hour on the last day, in timeStep slices.
		System.out.println ("ArchimedSunExport");
		// The turtle discretizes the sky into directions at the chosen scale and is shared by
		// every IncidentRadiation built in the loop.
		Turtle turtle = new Turtle (turtleScale, true);
		System.out.println (new StringBuilder ()
		.append ("-- Configuration --\n").append (traceParameters ()).toString ());
		
		try {
			
			System.out.println ("-- Preparing process --");
			float angle=0;
			
	   // Initialize variables for progress bar 
			float begini = 0f;
			float endi = 100f;
			float stepi = 1f;

			if (progressDialog!=null) {
				// Absolute hour count with 365-day years: year 0, day 10, hour 12 gives
				// (0+10)*24+12 = 252. Start and end only matter for the progress fraction, so they
				// are computed only when a bar is present.
				begini = (timeStart.year*365+timeStart.doy)*24 + timeStart.hourDecimal; // Determine the begin and the end of simulation in hours
				endi = (timeStop.year*365+timeStop.doy)*24 + timeStop.hourDecimal;
			}
			oldAverageCells=0;
		
			scene=new ArrayList<ArchiTree>();
			int index=0; // position in the scene list
			
			// The structure takes index 0 so panel indices recorded below are offset by one when
			// it exists.
			if (staticScene.getStructure()!=null) {// structure
					ArchiTree p = staticScene.getStructure().getArchiTree();
					scene.add(index, p);
					index++;
				}
			ArrayList<Integer> pvListIndex = new ArrayList<Integer> ();
			if (pvList!=null)
				for (int i=0; i<pvList.size();i++) {// panels
					Point3f position=pvList.get(i).getPosition();
					// A previous run may have left the tree rotated and moved, so it is reset
					// before being placed at the panel position with zero rotation.
					pvList.get(i).getGwaDynamicRow().getArchiTree().resetPositionAndRotation(); // placed by a previous run
					ArchiTree p = pvList.get(i).getGwaDynamicRow().getArchiTree().setPositionAndRotation(position.x, position.y, position.z, 0, 0, 0, false);
					scene.add(index, p);

					// The scene position of each panel is kept so that rotatePanels can replace
					// exactly that entry every step.
					pvListIndex.add(index);
					index++;
				}
			int sensorNumber=0;
			// An object counts as one sensor if any of its nodes is named "sensorNode"; objects
			// with no nodes are left out of the scene entirely.
			for (int i=0; i<this.objectAddInTheScene.size();i++){// objects manually added in the scene
				ArchiTree p= this.objectAddInTheScene.get(i);
				
				boolean isSensor=false;
				Collection<ArchiNode> a_nodes = new ArrayList<ArchiNode> (p.getNodes ());
				if (!a_nodes.isEmpty ()) {
					Iterator<ArchiNode> j = a_nodes.iterator ();
					while (j.hasNext ()) {
						ArchiNode n = j.next ();
						if(n.getName().compareTo("sensorNode")==0) {
							isSensor=true;
							break;}
					}
					if(isSensor) sensorNumber++;
					scene.add(index,p);
					index++;
				}
			}
			// One header per sensor object; rows are later appended by SensorIndex, so those
			// indices must lie in 0 to sensorNumber-1.
			if(reportSensor)
			{
				sensorStringOutput =new ArrayList<String> ();
				String str="year\th.doy\thourDecimal\tluminance(W/m2)\n";
				for (int i=0; i<sensorNumber;i++){// one header per sensor
					sensorStringOutput.add(str);
				}
			}
			
			// setCumulate adds to whatever is already stored, so attributes left by an earlier run
			// must be removed before accumulating again.
			resetCumulate();
			float irGlobal=0f;
			// Later years start at day 0 and earlier years end at day 365, so whole years between
			// the bounds are covered.
			for(int year=timeStart.year;year<=timeStop.year;year++)
			{
				int doy1=year==timeStart.year? timeStart.doy:0;
				int doy2=year==timeStop.year? timeStop.doy:365;
				for(int doy=doy1;doy<=doy2;doy++)
				{
					Point2f  minMax=Sun.sunriseSunsetHours (latitude_rad, doy);
					// Only the first day starts at the requested hour, and only if it is after
					// sunrise: with sunrise at 6.2 and a start at 8, the first day begins at 8 and
					// later days at 6.2. The stop hour is applied the same way on the last day.
					float tUp=year==timeStart.year && doy==doy1 && timeStart.hourDecimal>minMax.x? timeStart.hourDecimal:minMax.x;
					float tDown=year==timeStop.year && doy==doy2 && timeStop.hourDecimal<minMax.y? timeStop.hourDecimal:minMax.y;

					// With tUp 6.2, tDown 18.9 and timeStep 1, steps start at 6.2 through 18.2,
					// and the last one lasts min(1, 0.7) = 0.7 h.
					for(float h=tUp;h<tDown;h+=timeStep)
					{

						if (progressDialog!=null) {
						stepi=(year*365+doy)*24 +h;
						stepi = stepi - begini;
						// Guards the division when start and end coincide; the value is then left
						// as elapsed hours, and the cap at 100 keeps the bar in range.
						if (endi-begini > 0)   
							stepi/=endi-begini;
						stepi=100*stepi;
						progressDialog.setValue((int) Math.min(stepi,100));

						
					}
					float duration=Math.min(timeStep, tDown-h);
					 Time time1=new Time(year,doy,h);
					 Time time2=new Time(year,doy,h+duration);

					System.out.println ("Current Time = "+year+"/"+doy+"/ "+h);
					// If no interval contains the hour, the mode and value chosen at the previous
					// step, or the zeros from setRotationMode, stay in effect.
					for(int j=0; j<trackerData.listMode.size();j++){
						if(time1.hourDecimal>=trackerData.listMode.get(j).h1 && time1.hourDecimal <=trackerData.listMode.get(j).h2){
							pvRotationMode=trackerData.listMode.get(j).mode;
							percentageOrFixedAngleValue=trackerData.listMode.get(j).angleOrPercent;
							
						}
					}
					DirectionList directionList = null;
					IncidentRadiation ir;
					if(!integrateDirectInDiffus) ir = IncidentRadiationFactory.createTurtleAndDirect (latitude_rad, clearness, time1, time2, timeStep, turtle);
					else ir=IncidentRadiationFactory.createTurtle(latitude_rad,clearness, time1, time2, turtle);

					// The IncidentRadiation itself is the DirectionList handed to the ray
					// launcher.
					directionList= ir ;

					Sun sun=new Sun();
					// The sun is placed at the middle of the step, then turned into the scene's
					// axes by the north angle; aroundZ mutates sun.direction in place.
					sun.position (latitude_rad, time1.doy, (time1.hourDecimal + time2.hourDecimal) * 0.5f);
					aroundZ(sun.direction,(float) -yToNorthAngle_CW_rad);

					// A step with no global radiation is skipped entirely: panels keep their
					// previous angle and nothing is traced or accumulated.
					if(ir.global!=0f) {
						irGlobal+=ir.global;

						float angleBetweenSunAndPanels=0;
						// The angle is computed from the first panel and applied to every panel;
						// the sun-to-panel angle is also taken from the first panel and feeds the
						// glass transmittance in computeProductivity.
						angle=computeAngle(ir,sun);
						if(pvList.size()>0)
							angleBetweenSunAndPanels = pvList.get(0).getNormalFromSlopeAndSun(angle,sun.direction);
						// change the position of the tracker in the scene (pvList) according to the given angle		
						rotatePanels(pvListIndex, angle);

					// Leaves the run at once with 0, before the sketch model is rebuilt and before
					// any reports are written.
					if (scene.size()==0) return 0;
					// Rebuilt every step because the panels have just been rotated; the field is
					// also what cumulateResultsInArchiTrees reads.
					nodes = createNodeList(interceptionModel,scene); // create the Archimed node list from the scene
					if(nodes == null || nodes.isEmpty())
						throw new Exception ("ArchimedSunExport: could not find any nodes to be exported, nodes: "+nodes);
					Scene sceneArchimed = new Scene (nodes);
					System.out.println ("bbox: "+sceneArchimed.getBoundingBox ());
					if (edgeMin!=null && edgeMax!=null) {
						sceneArchimed.setPlotXYSizes (edgeMin, edgeMax);
						System.out.println ("-> user forced bbox: "+sceneArchimed.getBoundingBox ());
					}		
					// Grid size follows the possibly user-forced bounding box, so the cell count
					// along each axis is that side divided by the pixel side, truncated.
					double pixelSize = java.lang.Math.sqrt (sceneArchimed.getArea ()/numberOfPixels);
					int xTableSize = (int) ((sceneArchimed.getBoundingBox ().max.x - sceneArchimed.getBoundingBox ().min.x) / pixelSize);
					int yTableSize = (int) ((sceneArchimed.getBoundingBox ().max.y - sceneArchimed.getBoundingBox ().min.y) / pixelSize);
					PrintStream report = System.out;
					// Images are produced through the listener only when withImages is set.
					Listener l =withImages ? listener : null;
					MirLauncherModified ml = new MirLauncherModified (upperHitOption, freezingRainOption, sceneArchimed, directionList, xTableSize, yTableSize, toriticyEnabled, yToNorthAngle_CW_rad,l, report);
					ml.run ();
					
					
					// Clear-sky steps use a fixed 20 degrees and no wind for production; the step
					// end time stamps the sensor rows.
					cumulateResultsInArchiTrees(time2,angle, angleBetweenSunAndPanels, sun, 20f, 0f, ir.global);
				}
					}
				}
				
				
			}

			// Done once after the loop unless animateScene already refreshed it every step, so the
			// sketch shows the accumulated attributes.
			updateArchiModel();
			// end of the simulation
			

				if(reportSensor)outFileFromSensors();// output file for the sensors
				if(reportSoilTsv)
				{
					// The soil file is written from the final scene, then the soil viewer gets the
					// sum of global radiation over all lit steps.
					SoilViewer.outputTSVsoilFile(scene,outputDirectory);
					getSoilData(irGlobal);
				}
			return 0;
		} catch (Throwable e) {
			Log.println (Log.ERROR, "ArchimedSunRExport.execute ()", "Exception", e);
			return 1;
		}
	}

	private void getSoilData(float irGlobal) {
		// Hands the added objects and the total global radiation to the frame's soil viewer.
		frame.soilViewer.update(objectAddInTheScene, irGlobal);
		
	}

	private void updateArchiModel() throws Exception {
		// All trees are gathered under one new SCENE root, and each added node is tagged with its
		// tree name as FileName.
		ArchiTree sce = new ArchiTree (new ArchiNode (ArchiType.SCENE));
		
		for (ArchiTree a : scene) {
			// A root at scale 0 is itself a scene, so its linked components are moved under the
			// new root instead of nesting one scene inside another.
			if(a.getRoot().getScale()==0) // the tree root is a scene: add its components
			{
				List<ArchiNode> c=a.getRoot().getLinkedComponents();
				for (ArchiNode node:c)
				{
					node.set ("FileName", a.getName());
					sce.getRoot().addComponent(node,false);
				}
			}
			else// or add the root itself
			{
				a.getRoot().set ("FileName", a.getName());
				sce.getRoot().addComponent(a.getRoot(),false);
			}
		}
		// The model is cleared and rebuilt from the merged tree; a failure while initializing is
		// printed and not passed on.
		archimodel.clearModel(this);
		try {
			archimodel.initializeArchitecture(sce);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	//change the positions of the panels according to the given angle
	private void rotatePanels(ArrayList<Integer> pvListIndex, float angle) {
		// Each panel tree is placed at the negated panel position, given the new angle, then
		// placed back at its position; every panel gets the same angle.
		for(int i=0;i<pvList.size();i++)
		{
			Point3f position=pvList.get(i).getPosition();
			pvList.get(i).getGwaDynamicRow().getArchiTree().setPositionAndRotation(-position.x, -position.y, -position.z, 0,0,0, false);
			pvList.get(i).setRotatingAngle(angle);
			pvList.get(i).getGwaDynamicRow().getArchiTree().setPositionAndRotation(position.x, position.y, position.z,0,0,0, false);
			scene.remove(pvListIndex.get(i));
			// The rotated tree replaces the entry at the recorded index, so scene order and owner
			// ids stay unchanged between steps.
			scene.set(pvListIndex.get(i),pvList.get(i).getGwaDynamicRow().getArchiTree()); 
		}
		// Rebuilding the sketch model every step shows the tracker moving, at the cost of one full
		// model rebuild per step.
		if(animateScene)
		try {
			updateArchiModel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**	Export contract - no file is produced here
	 */
	public File getExportFile() {
		// No file is produced; results stay in node attributes and the optional outputs.
		return null;
	
	}

	/**  Export contract
	 */
	public String getReport() {
		// Returns the text form of the report writer used by the per-step report methods.
		return report.toString ();
	}
	
	/**
	 * Both bounds must be non-null for the run to force the plot extent.
	 */
	public void setEdges (Point2f edgeMin, Point2f edgeMax) {
		this.edgeMin = edgeMin;
		this.edgeMax = edgeMax;
	}

	public void setIncidentRadiationFromMeteoData(ExportData data) {
		// Both run modes are set up for light, not rain; setMainParams can still change
		// upperHitOption afterwards.
		upperHitOption=true;
		freezingRainOption=false;
		meteoFile=data.meteoFile;
		// With a meteo file, the records drive executeMeteoFile and clearness is left untouched;
		// otherwise clearness drives the clear-sky sky model of execute.
		if (data.meteoFile){
			latitude_rad = data.latitude_rad;
			listData=data.listData; // a list of MeteoDataSunR, describing the meteo conditions at each step
			timeStart=data.timeStart;
			timeStop=data.timeStop;
			timeStep=data.timeStep;
		}
		else{
			latitude_rad = data.latitude_rad;
			clearness = data.clearness;
			timeStart=data.timeStart;
			timeStop=data.timeStop;
			timeStep=data.timeStep;

		}
	}
	
	
	/**
	 * Also overwrites upperHitOption, so this call wins over setIncidentRadiationFromMeteoData
	 * when made after it.
	 */
	public void setMainParams (int numberOfPixels, boolean toriticyEnabled, boolean withImages, double yToNorthAngle_CW_rad, int turtleScale, boolean upperHitOption, boolean animateScene) {
		this.upperHitOption = upperHitOption;
		this.numberOfPixels = numberOfPixels;
		this.toriticyEnabled = toriticyEnabled;
		this.withImages = withImages;
		this.yToNorthAngle_CW_rad = yToNorthAngle_CW_rad;
		this.turtleScale = turtleScale;
		this.animateScene = animateScene;
	
	}
	
	/** Use this to change from Caustic scheme to jet scheme
	*/
	public void setWithColorGradient(boolean b) {
		// Stored and printed by traceParameters; it also decides whether a value array is sized in
		// the result-writing methods.
		this.withColorGradient=b;
	}
	
		public void setNodes (List<Node> nodes) {
		this.nodes = nodes;
	}
	
	public void setPVList (ArrayList<Panel> pvList) {
		this.pvList = pvList;
	}
	
	public void setListener (Listener listener ) {
		this.listener=listener;
	}

	/**
	 * Creates the Archimed node list of the scene, cells get a porous model and sensors a virtual sensor model.
	 **/
	public List<Node> createNodeList(InterceptionModel interceptionModel, List<ArchiTree> scene) throws Exception {
		// The model argument is replaced locally, so the field passed by the callers is not
		// changed.
		if(upperHitOption || freezingRainOption)
			interceptionModel=new TranslucentModel(0);
		// Cells get a porous model and sensor nodes a virtual sensor model, whatever the default
		// model is.
		InterceptionModel tm = new PorousModel(0);
		InterceptionModel sensorModel=new VirtualSensorModel();
		List<Node> nodes = new ArrayList<Node> ();
		
		
		StringBuffer warning = new StringBuffer ();
		int numberOfZero = 0;
		for (ArchiTree at : scene) {
			boolean copy=false;
			if (at == null || at.getNodes () == null)
				continue;
			// Working on a copy lets non-mesh nodes be removed without altering the tree's own
			// node collection.
			Collection<ArchiNode> a_nodes = new ArrayList<ArchiNode> (at.getNodes ());
			if (a_nodes.isEmpty ())
				continue;
			// Cell and sensor ids are collected per tree, since ids only need to be unique within
			// one tree.
			Set<Integer> id_cell = new HashSet<Integer> ();
			Set<Integer> id_sensors = new HashSet<Integer> ();
			// Only consider 3D meshes
			Iterator<ArchiNode> i = a_nodes.iterator ();
			while (i.hasNext ()) {
				ArchiNode n = i.next ();
											
				if (!archiNodeHasA3DMesh (n)) {
					i.remove ();
					continue;
				}
				if (n.getName ().compareTo ("cell") == 0) {
					id_cell.add (n.getId ());
				}
				if(n.getName().compareTo("sensorNode")==0){
					id_sensors.add(n.getId());
				}
				// count the meshes with a wrong area
				if (((MeshGeometry) n.getGeometry ()).getMesh ().getArea () <= 0) {
					numberOfZero += 1;
					if (warning.length () == 0)
						warning.append ("Found a node with a geometry but a wrong area, itemId: " + n.getItemId() + " type: " + n.getType() + " area: " + ((MeshGeometry) n.getGeometry ()).getMesh ().getArea () + "...\n");
				}
			}

			ArchimedNodeConverter c = new ArchimedNodeConverter ();
			// The tree's position in the scene list becomes the owner id, matching the index map
			// built in the result-writing methods.
			int a_nodes_id = scene.indexOf (at);
			c.addNodes (a_nodes_id, a_nodes);
			Set<Integer> ids = new HashSet<Integer> ();
			for (Node n : c.getNodes ()) {
				// Every node first gets the default model; cells and then sensors override it, so
				// a node in both id sets ends with the sensor model.
				n.setInterceptionModel (interceptionModel);
				
				// Two converted nodes with the same id in one tree abort the whole run, since
				// results are mapped back by id.
				if (ids.contains (n.getId ())) {
					throw new Exception (
							"*** Archimed1Export aborted: mockup " + at.getRoot ().getId () + " contains duplicate organ ids, found 2 times id: " + n.getId () + "\n" +
							"  mockup name: " + at.getName ());
				}
				ids.add (n.getId ());
				if (id_cell.contains (n.getId ())) {
					n.setInterceptionModel (tm);
				}
				if(id_sensors.contains(n.getId()))
				{
					n.setInterceptionModel(sensorModel);
				}
			}
			nodes.addAll (c.getNodes ());
		}
	
		// Thrown when no tree contributes a node with a 3D mesh, so the ray launcher is never
		// started on an empty node list.
		if (nodes.isEmpty ()) {
			throw new Exception ("Could not find any nodes with a 3D mesh to be connected to the given interception model");
		}
		// The warning is shown only after all trees are processed, with the total count of wrong
		// areas.
		if (warning.length () > 0) {
			warning.append ("Found a wrong surface for " + numberOfZero + " nodes, ignored these nodes.");
			Alert.print (warning.toString ());
		}
		return nodes;
	}

	protected boolean archiNodeHasA3DMesh (ArchiNode n) {
		// Protected so subclasses can change which nodes are kept for the simulation.
		return n.has3DMesh ();
	}
	
	
	/**
	 * Copies source file to dest file.
	 * @param source path
	 * @param dest path
	 * @return boolean_suceed_or_not
	 */
	public static boolean copyFile(File source, File dest){
		try {
			// Copies in 512 KiB blocks and closes both streams in finally blocks; an IOException,
			// including a source that cannot be opened, is printed and gives false.
			FileInputStream sourceFile = new FileInputStream (source);

			try {
				FileOutputStream destinationFile = null;

				try {
					destinationFile = new FileOutputStream (dest);

					// Lecture par segment de 0.5Mo 
					byte   buffer[]=new byte[512*1024]; 
					int nbLecture;

					while ((nbLecture = sourceFile.read (buffer)) != -1){
						destinationFile.write (buffer, 0, nbLecture); 
					}
				} finally {
					if (destinationFile != null)
						destinationFile.close ();
				}
			} finally {
				sourceFile.close ();
			}
		} catch (IOException e) {
			e.printStackTrace ();
			return false;
		}
		return true;
	}


	
	/** Removes from the nodes of the scene what setCumulate summed in a previous run. */
	private void resetCumulate() {
		// These are the attribute names written through setCumulate in this class, so removing
		// them from every node of every scene tree restarts all accumulations at zero.
		String[] keys = {"interceptedLight_MJ", "irradiance_MJ_m2", "interceptedRain_ml", "interceptedRain_ml_m2", "s(W/M2)", "prod (Wh)"};
		for (ArchiTree at : scene)
			for (ArchiNode n : at.getNodes ())
				for (String key : keys)
					n.removeAttribute (key);
	}

	//added in case of cumulate mode
	public void setCumulate(ArchiNode node, String key, Float attribute)
	{
		// Adds the value to the stored one under the same key: a stored 2.5 plus 0.5 gives a new
		// attribute of 3.0. A node with no attribute map gets a new map holding just this value.
		if(node.attributes==null)
		{
			node.attributes=new HashMap<String, NodeAttribute>();
			NodeAttribute a = new NodeAttribute<Float> (
					key, attribute);
			node.attributes.put(key, a);
		}
		else if (node.attributes!=null)
		{
			float  att=attribute;
			NodeAttribute oldAttribute = node.attributes.get (key);
			if (oldAttribute != null)
				att += Float.valueOf (oldAttribute.getValueBaseUnit ());

			NodeAttribute a = new NodeAttribute<Float> (
					key, att);
			node.attributes.put(key, a);
		}
		else node.attributes.remove(key);
	}

	
	


/**	Puts the results of the last computation in the ArchiTree attributes of the scene,
	 *  replacing the previous values
	 */
	private void tartinateResultsInArchiTrees () throws Exception {
		
		// Groups the Archimed Nodes by owner id, that is by scene index, then overwrites
		// attributes with the latest step's values instead of adding them.
		SetMap<Integer,Node> nodeMap = new SetMap<Integer,Node> ();
		nodeMap.setKeySorted (true);
		for (Node n : nodes) {
			nodeMap.addObject (n.getOwnerId (), n);
		}
		
		// map plantId -> ArchiTree
		Map<Integer,ArchiTree> mockupMap = new HashMap<Integer,ArchiTree> ();
		// Keys are scene indices, the same numbers createNodeList used as owner ids.
		for (ArchiTree m : new ArrayList<ArchiTree> (scene)) {
			int m_id = scene.indexOf(m);
			mockupMap.put (m_id, m);
		}

		// Light results are stored under the light names; in freezing-rain mode the same values go
		// under the rain names.
		String absoluteLabel = "interceptedLight_MJ";
		String relativeLabel = "irradiance_MJ_m2";
		if (freezingRainOption) {
			absoluteLabel = "interceptedRain_ml";
			relativeLabel = "interceptedRain_ml_m2";			
		}
		
		for(int plantId : nodeMap.keySet()) {
			ArchiTree at = mockupMap.get (plantId);
			Map<Integer,ArchiNode> id_a_node = makeIdArchiNodeMap (at);

			if (at == null) {
				continue;
			}

			Set<Node> archimed1_Nodes = nodeMap.getObjects (plantId);
			
			int i = 0;
			float[] values_pAU = null; 
			if(withColorGradient){
				values_pAU=new float[archimed1_Nodes.size()];
			}
			for(Node n : archimed1_Nodes) {
				
				// Find original node
				ArchiNode a_node = id_a_node.get (n.getId ());
				if (a_node == null) {
					System.out.println ("\n*** Archimed1Export ERROR in tartinate...");
					System.out.println ("    archimed1node  : "+n);
					System.out.println ("    archimed1nodeId: "+n.getId ()+" -> no matching found in the id->ArchiNode map\n");
				}
				
				// Absolute intercepted light: MJ/m2 times the mesh area in cm2
				float il_MJ = n.getInterceptedValue ();
				// The intercepted value is MJ/m2 times cm2, so dividing by 10000 gives MJ: a value
				// of 20000 gives 2 MJ.
				a_node.set (absoluteLabel, il_MJ / 10000f);

				// Relative (to mesh area or volume) intercepted light : this depends on the interception model 
				float irr_MJ_m2 = 0;
				if (n.getInterceptionModel () instanceof SurfacicInterceptionModel) {
					// Surface models divide by the mesh area, and a zero area gives 0 rather than
					// a division by zero.
					irr_MJ_m2 = n.getMesh ().getArea () != 0 ? il_MJ / n.getMesh ().getArea () : 0;
					a_node.set (relativeLabel, irr_MJ_m2);

				} else if (n.getInterceptionModel () instanceof VolumicInterceptionModel) {
					VolumicInterceptionModel vim = (VolumicInterceptionModel) n.getInterceptionModel ();
					float lad = vim.getLeafAreaDensity ();
					float volume = n.getMesh ().getVolume ();
					// For volume models the leaf area is leaf area density times mesh volume:
					// density 2 and volume 0.5 give an area of 1.
					float area = lad * volume;
					irr_MJ_m2 = area != 0 ? il_MJ / area : 0;
					a_node.set (relativeLabel, irr_MJ_m2);
				}
			}
		}
	}
	
	// Adds the results of the last computation to the ArchiTree attributes of the scene
	private void cumulateResultsInArchiTrees (Time h, float angleSlope, float angleBetweenSunAndPanels, Sun sun,
			float temperature, float windSpeed, float global) throws Exception {
		
		// Same grouping and mapping as tartinateResultsInArchiTrees, but every value is added
		// through setCumulate; also computes cell production and appends sensor rows.
		SetMap<Integer,Node> nodeMap = new SetMap<Integer,Node> ();
		nodeMap.setKeySorted (true);
		
		for (Node n : nodes) {
			nodeMap.addObject (n.getOwnerId (), n);
		}
		
		// map plantId -> ArchiTree
		Map<Integer,ArchiTree> mockupMap = new HashMap<Integer,ArchiTree> ();
		for (ArchiTree m : new ArrayList<ArchiTree> (scene)) {
			int m_id = scene.indexOf(m);
			mockupMap.put (m_id, m);
		}

		String absoluteLabel = "interceptedLight_MJ";
		String relativeLabel = "irradiance_MJ_m2";
		if (freezingRainOption) {
			absoluteLabel = "interceptedRain_ml";
			relativeLabel = "interceptedRain_ml_m2";			
		}
		
		for(int plantId : nodeMap.keySet()) {
			
			ArchiTree at = mockupMap.get (plantId);
			Map<Integer,ArchiNode> id_a_node = makeIdArchiNodeMap (at);
			
			if (at == null) {
				continue;
			}
			
			Set<Node> archimed1_Nodes = nodeMap.getObjects (plantId);
			
			int i = 0;
			float[] values_pAU = null; 
			if(withColorGradient){
				values_pAU=new float[archimed1_Nodes.size()];
			}
			for(Node n : archimed1_Nodes) {
				
				// Find original node
				ArchiNode a_node = id_a_node.get (n.getId ());
				if (a_node == null) {
					System.out.println ("\n*** Archimed1Export ERROR in tartinate...");
					System.out.println ("    archimed1node  : "+n);
					System.out.println ("    archimed1nodeId: "+n.getId ()+" -> no matching found in the id->ArchiNode map\n");
				}
				
				// Absolute intercepted light 
				float il_MJ = n.getInterceptedValue ();
				
				setCumulate (a_node, absoluteLabel, il_MJ / 10000f); // MJ/m2 times cm2 -> MJ
				// compute productivity (only for cell)
				if(a_node.getName().compareTo("cell")==0 && (n.getInterceptionModel() instanceof PorousModel))
					computeProductivity(a_node,n, sun, angleBetweenSunAndPanels,angleSlope, il_MJ, global, temperature, windSpeed);
				
				// Relative (to mesh area or volume) intercepted light : this depends on the interception model 
				float irr_MJ_m2 = 0;

				if (n.getInterceptionModel () instanceof SurfacicInterceptionModel) {
										
					irr_MJ_m2 = n.getMesh ().getArea () != 0 ? il_MJ / n.getMesh ().getArea () : 0;
					setCumulate (a_node, relativeLabel, irr_MJ_m2);
					
					if(a_node.getName().compareTo("sensorNode")==0 && reportSensor)
					{
						// SensorIndex must be an Integer attribute on the sensor node and selects
						// which report string receives the row.
						int num=(int) ((Integer) a_node.get("SensorIndex"));	
						String str=sensorStringOutput.get(num);
				        str+=h.year+"\t"+h.doy+"\t"+h.hourDecimal+"\t";
						// MJ/m2 per step to W/m2: 0.0036 MJ/m2 over a 1 h step gives 0.0036e6 /
						// 3600 = 1 W/m2.
						float value=(float) (irr_MJ_m2*1e6/(timeStep*3600));//value in W/m2
						str+=value+"\n";
						sensorStringOutput.set(num, str);
					}

				} else if (n.getInterceptionModel () instanceof VolumicInterceptionModel) {
					VolumicInterceptionModel vim = (VolumicInterceptionModel) n.getInterceptionModel ();
					float lad = vim.getLeafAreaDensity ();
					float volume = n.getMesh ().getVolume ();
					float area = lad * volume;
					irr_MJ_m2 = area != 0 ? il_MJ / area : 0;
					setCumulate (a_node, relativeLabel, irr_MJ_m2);
				}
			}
		}
	}
	
	/**
	 * Computes the irradiance received by a cell through the glass and the produced electricity,
	 * and cumulates them in the cell attributes.
	 */
	private void computeProductivity(ArchiNode a_node, Node n, Sun sun, float angleBetweenSunAndPanels,
			float angleSlope, float il_MJ, float global,  float temperature,
			float windSpeed) {
		// Direct and diffuse intercepted values are read from the node; if either is missing or
		// not a Float, the exception is ignored and the values stay as read so far, possibly 0.
		float diff=0,directValue=0;
		try{
			diff= (Float) n.get("DiffusInterce");
			directValue=(Float) n.get("DirectInterce");
		} catch (Exception e) {}
		diff=n.getMesh ().getArea () != 0 ? diff/ n.getMesh ().getArea () : 0;//value in MJ
		float irr_MJ_m2 = n.getMesh ().getArea () != 0 ? il_MJ / n.getMesh ().getArea () : 0;
		directValue=n.getMesh ().getArea () != 0 ? directValue/ n.getMesh ().getArea () : 0;//value in MJ
		// Same conversion as for sensors: 0.36 MJ/m2 over one hour gives 100 W/m2.
		directValue=directValue*1e6f/(timeStep*3600);//value in W/m2
		diff=diff*1e6f/(timeStep*3600);//value in W/m2
		
		// The slope is taken as an absolute value in degrees; the effective diffuse and
		// ground-reflected angles come back in degrees and are converted to radians for the
		// transmittance lookups.
		float diffAngle=(float) Math.toRadians(GlassProperties.getEffectiveAngleOfDiffuse((Math.abs(angleSlope))));
		float groundAngle=(float) Math.toRadians(GlassProperties.getEffectiveAngleOfGroundReflected(Math.abs(angleSlope)));
		angleBetweenSunAndPanels=(float) Math.toRadians(angleBetweenSunAndPanels);//angle (radians) between the sun and the panels.
		// Production and the "s" attribute are only computed when glass data is being edited;
		// otherwise this method leaves the node unchanged.
		if(glassData.isEdit())
		{
			//use glassData for computing the production
			// get "s" (W/m2) using hdkr model
			float tGround=glassData.getTransmittanceFromData(groundAngle)*(1-(float)Math.cos(Math.toRadians(angleSlope)))*0.5f;
			float tDiffus=glassData.getTransmittanceFromData(diffAngle);
		
			float tDirect=glassData.getTransmittanceFromData(angleBetweenSunAndPanels);
			
			float s=GlassProperties.hdkrIsotropicSky3D(directValue, diff, diff+directValue, tDirect, tDiffus, tGround, 0.2f); //Albedo is set to 0.2 by default
			// get mfactor
			
			float am=0;
			// Air mass is 1/cos(zenith) and is kept only when positive, that is with the sun above
			// the horizon; otherwise the modifier stays 1.
			if (1/java.lang.Math.cos(sun.zenith) > 0)
				am = (float) (1/java.lang.Math.cos(sun.zenith));
			
			float mfactor=1;
			
			if (am!=0){
				mfactor=glassData.getMFactor(am);
			}
			// A modifier below 0 or above 4 is replaced by 1, so an out-of-range table value
			// cannot scale the irradiance.
			if(mfactor<0 || mfactor>4) mfactor=1;
			s=s*mfactor;
			
			float panelArea=n.getMesh ().getArea () / 10000f; // cm2 -> m2
			
			float sRef=1000; // W/m2

			setCumulate(a_node,"s(W/M2)",s);//s
			
			// Half the sum of the box's top and bottom in cm, divided by 100, gives the mid-height
			// in m: bottom 100 and top 300 give 0.005 * 400 = 2 m.
			float hStructure=(float) (0.005*(n.getMesh ().getBBox ().max.z+n.getMesh ().getBBox ().min.z));// calculate the height of the solar collector (m)
		
			// Global radiation is converted to W/m2 over the step, like the other irradiances,
			// before forming the ratio with s.
			float tAglobal=1.01f*s/(global*1e6f/(timeStep*3600));
			float prod=electricityProduction.computeProductivity(s, sRef ,panelArea, tAglobal ,temperature, windSpeed, hStructure);
			// Power in W times the step length in hours accumulates energy in Wh.
			setCumulate(a_node,"prod (Wh)",prod*timeStep);//Wh
		}
	}

	/**
	 * Compute the angle of the rotation according to the selected position mode
 	**/
	private float computeAngle (IncidentRadiation ir, Sun sun) {
		// Returns 0 when there are no panels or no global radiation. Every strategy is asked of
		// the first panel only, and modes 5 and 7 make the same call.
		float angle=0;;
		
		if ( pvList.size()!=0 && ir.global!=0) {
			
			switch(pvRotationMode) {
			case 0:
				angle=pvList.get(0).trackingDirectBeam (sun.direction);// (-1 to 1)*pi/2 radians
				break;
			case 1:		
				angle=pvList.get(0).trackingDirectBeamWithBackTracking (sun.direction);// (-1 to 1)*pi/2 radians
				break;
			case 2:
				angle= pvList.get(0).minimizeDirectBeam (sun.direction);
				break;
			case 3:
				angle=percentageOrFixedAngleValue;
				break;
			case 4:
					angle=pvList.get(0).getAngleAccordingInstructions(ir, percentageOrFixedAngleValue*0.01f, sun.direction, (float) yToNorthAngle_CW_rad);// (-1 to 1)*pi/2 radians					
			break;
			case 5:
					angle=pvList.get(0).getAngleAccordingInstructionsBacktracking(ir, percentageOrFixedAngleValue*0.01f, sun.direction, (float) yToNorthAngle_CW_rad);												
			break;
			case 6:
					angle=pvList.get(0).getBetterChoiceInTurtle (ir, (float) yToNorthAngle_CW_rad);												
			break;
			case 7:
				angle=pvList.get(0).getAngleAccordingInstructionsBacktracking(ir, percentageOrFixedAngleValue*0.01f, sun.direction, (float) yToNorthAngle_CW_rad);								
				break;
			default:			
				angle=pvList.get(0).trackingDirectBeam (sun.direction);// (-1 to 1)*pi/2 radians
				break;
			}
			return angle;
		}
		return angle;
	}

	/**
	 * @return a text describing the configuration
	 */
	private String traceParameters () {
		// Latitude, clearness and time bounds are printed only when upperHitOption is set.
		StringBuffer b = new StringBuffer ();
		b.append ("Archimed2Export version April 2014"); b.append (RC);
		b.append ("upperHitOption:       "+upperHitOption+RC);
		if (upperHitOption) {b.append ("  latitude_rad:  "+latitude_rad+RC);b.append ("  clearness:     "+clearness+RC);b.append ("  time1:         "+timeStart+RC);b.append ("  time2:         "+timeStop+RC);}
		b.append (RC);
		b.append ("freezingRainOption:   "+freezingRainOption+RC);
		b.append (RC);
		b.append ("edgeMin:   "+edgeMin+RC);
		b.append ("edgeMax:   "+edgeMax+RC);
		b.append (RC);
		b.append ("numberOfPixels:       "+numberOfPixels+RC);
		b.append ("toriticyEnabled:      "+toriticyEnabled+RC);
		b.append ("withImages:           "+withImages+RC);
		b.append ("yToNorthAngle_CW_rad: "+yToNorthAngle_CW_rad+RC);
		b.append (RC);
		b.append ("withColorGradient:"+withColorGradient+RC);
		b.append ("Turtle47: "+integrateDirectInDiffus+RC);
		return b.toString ();
	}
	
	/**
	 * @param at
	 * @return a map id => ArchiNode to easily retrieve nodes from id  (considered unique within the same a_node family)
	 */
	private Map<Integer,ArchiNode> makeIdArchiNodeMap (ArchiTree at) {
		// When ids repeat, the later node replaces the earlier one in the map; the size difference
		// is printed along with the repeated ids.
		Map<Integer,ArchiNode> id_a_node = new HashMap<Integer,ArchiNode> ();
		Collection<ArchiNode> allNodes = at.getNodes ();
		List<Integer> duplicateIds = new ArrayList<Integer> ();
		for (ArchiNode a_node : allNodes) {
			if (id_a_node.get (a_node.getId ()) != null) {
				duplicateIds.add (a_node.getId ());
			}
			id_a_node.put (a_node.getId (), a_node);
		}
		if (allNodes.size () != id_a_node.size ()) {
			System.out.println ("\n*** Archimed1Export ERROR in makeIdArchiNodeMap (ArchiTree)...");
			System.out.println ("    created map id -> ArchiNode from at.getNodes ()");
			System.out.println ("    -> size of the resulting map is different from size of getNodes () -> duplicate ids ? ");
			System.out.println ("    -> size of getNodes ():       "+allNodes.size ());
			System.out.println ("    -> size of the resulting map: "+id_a_node.size ());
			if (duplicateIds.size () > 0) {
				System.out.println ("    -> found duplicate ids: "+AmapTools.toString (duplicateIds));
			}
		}
		return id_a_node;
	}

	/*
	 * return values at given percentages in the sorted array.
	 */
	private float[] chooseMinMax(float[] values, float percentToBeIgnored) {
		// Sorts the caller's array in place. A percentage outside (0, 100) returns the extreme
		// values; otherwise the value that many percent in from each end is returned: 200 values
		// at 5 percent give indices 10 and 190. An index outside the array leaves min at 0 and max
		// at n-1.
		Arrays.sort(values);// sort in place
		if (percentToBeIgnored <= 0 || percentToBeIgnored >= 100)	
			return new float[] {values[0], values[values.length-1]};
		int n = values.length;
		int nIgnored = (int) Math.round (n * percentToBeIgnored / 100.0);
		float min = 0;
		try {min = values[nIgnored];} catch (Exception e) {}
		float max = n-1;
		try {max = values[n - nIgnored];} catch (Exception e) {}
		return new float[] {min, max};
	}
	
	/*
	 * No check are done similar geometry
	 */
	private GeometryWithAttribute copyGwaFromTree (GeometryWithAttribute gwa, ArchiTree tree) {
		// Only tree nodes that carry both irradiance attributes are copied, onto gwa nodes with
		// the same id and name; each tree node is compared with every gwa node.
		for (ArchiNode treeNode : tree.getNodes ()) {
			if(treeNode.get("irradiance_MJ_m2")==null || treeNode.get("interceptedLight_MJ")==null)
				continue;
			for (ArchiNode gwaNode : gwa.getArchiTree ().getNodes ()) {
				if (treeNode.getId () == gwaNode.getId () && treeNode.getName ().compareTo (gwaNode.getName ()) == 0) {
					Double valueIrradiance=(Double)gwaNode.get("irradiance_MJ_m2");
					if(valueIrradiance==null) valueIrradiance=0.0;
					Double valueInterceptedLight=(Double)gwaNode.get("interceptedLight_MJ");
					if(valueInterceptedLight==null)valueInterceptedLight=0.0;
					for(NodeAttribute att:treeNode.getAllAttributeValues()) {
						if(att.getKey().compareTo("irradiance_MJ_m2")==0)
						{
							// The two irradiance attributes are written as Double values; every
							// other attribute is copied with its value as it stands.
							valueIrradiance=(Double) att.getDoubleValue();
							gwa.setAttribute (gwaNode.getId (), att.getKey(), valueIrradiance);
						}
						else 	if(att.getKey().compareTo("interceptedLight_MJ")==0)
						{
							valueInterceptedLight=(Double) att.getDoubleValue();
							gwa.setAttribute (gwaNode.getId (), att.getKey(), valueInterceptedLight);
						}
						else
						gwa.setAttribute (gwaNode.getId (), att.getKey(), att.getValue());
					}
				}
			}
		}

		return gwa;
	}
	
	private void outFileFromSensors() {// save in file and print graph
		// One file per sensor, sensorsData_<index>.report, is written only when an output
		// directory is set; the chart below is built in either case.
		if (outputDirectory!=null) {
			File oo = new File (outputDirectory);
		    oo.mkdirs (); // create missing directories
			for(int i=0;i<sensorStringOutput.size();i++)
			{
				File outPut= new File (outputDirectory+"/sensorsData_"+i+".report");
				PrintWriter out;
				try {
					out = new PrintWriter (outPut);
					out.println (sensorStringOutput.get(i));
					out.close ();
				} catch (FileNotFoundException e) {
					System.out.println("Cannot find data");
					e.printStackTrace();
				}
				
			}
		}
				// Create a dataset for JFree Chart
			
				
				XYSeriesCollection  xySeries1 = new XYSeriesCollection ();
			
				for(int i=0;i<sensorStringOutput.size();i++) {
					String header=sensorStringOutput.get(i);
					
					// Rows are split on tabs; column 2 is the hour and column 3 the W/m2 value,
					// and rows where either does not parse as a number are skipped.
					String [] lines=sensorStringOutput.get(i).split("\n");
					XYSeries series1 = new XYSeries ("Sensor_"+i);
					for(int j=1;j<lines.length;j++){//start at "1" to skip header
						String [] element=lines[j].split("\t");
				
						if (Check.isDouble (element[2].trim()) && Check.isDouble (element[3].trim())){
								double h = Check.doubleValue (element[2].trim());
								double value = Check.doubleValue (element[3].trim());
								// add to the dataset
								series1.add(h, value);
				      		}
					}
					xySeries1.addSeries (series1);
					// Each sensor's series is added to the same collection, so the viewer receives
					// the growing collection once per sensor.
					frame.curveViewer.setValues(xySeries1,("Sensor_"+i),"t","Irradiance(W/m2)");
				}
				XYSeries data1 = new XYSeries ("Sensor");
	}
 
	
	/**
	 * Compute average irradiance for each plant
	 * 
	 * @param time1
	 * @param time2
	 * @param reportTurtle
	 * @throws Exception
	 */
	private void reportIrradianceAverage (float angle, Time time1, Time time2, String reportTurtle,boolean printScenePerStep) throws Exception { 
		// Reads the plant files listed in the OPS file of the output directory and writes one
		// report row: the time, the angle, then mean and standard deviation of irradiance per
		// known file.
		OPSLoader loader = new OPSLoader (outPutDirectory+"/"+opsFileName);
		List<OPSPlantRecord> records = loader.getPlantRecords (); // * loading  *
		
		String outfile; // directory of gwa file, if necessary
		outfile=outPutDirectory+"/sceneOut/"+time1.doy+"_"+time1.hourDecimal+"/";
		
		
		// Snapshots the OPS file and every plant file into sceneOut/<doy>_<hour>/ for this step.
		if(printScenePerStep){
			// copy of geometry file before changee
			File oo = new File (outfile);
		    oo.mkdirs (); // create missing directories
			File b=new File(outfile+opsFileName);
			File a=new File(outPutDirectory+"/"+opsFileName);
			copyFile(a, b);
		
		}
		
		
	String lightString="";
	String timeString=time1.hourDecimal+"\t";
	String angleString=angle+"\t";
	String panel1String="";  String  panel2String="";  String panel3String=""; String panel4String="";
	String soilString=""; String structureString="";	
	averagePanel=0;averageCells=0;
	int ip=0, ic=0;
	
		 
		
	for (OPSPlantRecord r : records) {

			GWALoader gwaLoader = new GWALoader (outPutDirectory+"/"+r.plantFileName);
			ArchiTree tree = gwaLoader.load ();

			// Collect plant irradiance
			ArchiTreePrefixIterator it = new ArchiTreePrefixIterator (tree.getRoot ());
			if(printScenePerStep){
				GWAWriter gwaWriter = new GWAWriter(outfile+r.plantFileName);		
				gwaWriter.save (tree);
					
			}

			// Standard deviation is sqrt(|E[x^2] - mean^2|); the absolute value keeps rounding
			// from giving a negative variance. Values 1 and 3 give mean 2, E[x^2] 5, variance 1,
			// deviation 1.
			double sum = 0, sum2 = 0,average_double=0,variance=0,s=0;
			double average_util_area=0;
			double var_util_area=0;
			int i = 0, k=0;
			while (it.hasNext ()) {
				ArchiNode node = it.next ();
				if(node.getName().compareTo("tube")==0) continue;
				Double vi=(Double)node.get("irradiance_MJ_m2");
				if(vi==null)continue;
				Integer utilArea=(Integer)node.get("utilArea");
				// Nodes with utilArea equal to 1 also feed separate statistics, reported only for
				// the soil file.
				if(utilArea!=null && utilArea.floatValue()==1.0f){
					 average_util_area+=vi;
					 var_util_area+=vi*vi;
					k++;
				 }
				sum += vi;
				sum2 += vi * vi;
				i++;
				if(node.getName().compareTo("cell")==0) {averageCells+=vi;ic++;	}
			}
			if (i > 0) {
				average_double = sum / i;
				variance=sum2/i -average_double*average_double;
				s=Math.sqrt(Math.abs(variance));
			
			}
			if(k>0) {
				average_util_area=average_util_area/k; 
			    var_util_area=Math.sqrt(Math.abs(var_util_area/k -average_util_area*average_util_area));}

			
			// Columns are filled only for these file names; other files still add their cell nodes
			// to averageCells.
			if(r.plantFileName.compareTo("panel1.gwa")==0) panel1String=average_double+"\t"+s+"\t";
			if(r.plantFileName.compareTo("panel2.gwa")==0) panel2String=average_double+"\t"+s+"\t";
			if(r.plantFileName.compareTo("panel3.gwa")==0) panel3String=average_double+"\t"+s+"\t";
			if(r.plantFileName.compareTo("panel4.gwa")==0) panel4String=average_double+"\t"+s+"\t";
			if(r.plantFileName.compareTo("soil.gwa")==0){soilString=average_double+"\t"+s+"\t"; 
																soilString+=average_util_area+"\t"+var_util_area+"\t";}
			if(r.plantFileName.compareTo("structure.gwa")==0) {
				averageStructure=(float) average_double;
				structureString=average_double+"\t"+s+"\t";}
		}
	// The cell mean is taken over all cell nodes of all files together, not per file.
	if(ic>0) averageCells/=ic;
	String nominalRate="";
	if(nominalRateOption)  // rate of the global irradiance of the useful soil area not intercepted by the cells
	{
		// Share of the useful soil irradiance not caught by cells: factor 10, soil area 100, cell
		// area 40 and cell mean 5 give (1000 - 200) / 1000 = 0.8.
		transmittedRate=(integrateIRGlobal*areaUtilSoil-areaCells*averageCells)/(integrateIRGlobal*areaUtilSoil);
		nominalRate=transmittedRate+"\t";
	}
		  
	lightString=timeString+angleString+panel1String+panel2String+panel3String+panel4String+
				soilString+structureString+reportTurtle+nominalRate;
	
	report.write (lightString);  report. newLine ();	
	
   }

	/**
	 * Copies the OPS file and rewrites every plant file it lists into sceneOut/<doy>_<hour>/,
	 * without computing statistics.
	 */
	private void printPerScene (Time time1, Time time2) throws Exception {
		OPSLoader loader = new OPSLoader (outPutDirectory+"/"+opsFileName);
		List<OPSPlantRecord> records = loader.getPlantRecords (); // * loading  *
		
		String outfile; // directory of gwa file, if necessary
		outfile=outPutDirectory+"/sceneOut/"+time1.doy+"_"+time1.hourDecimal+"/";
		
			// copy of geometry file before changee
			File oo = new File (outfile);
		    oo.mkdirs (); // create missing directories
			File b=new File(outfile+opsFileName);
			File a=new File(outPutDirectory+"/"+opsFileName);
			copyFile(a, b);
			
			for (OPSPlantRecord r : records) {
				GWALoader gwaLoader = new GWALoader (outPutDirectory+"/"+r.plantFileName);
				ArchiTree tree = gwaLoader.load ();
				GWAWriter gwaWriter = new GWAWriter(outfile+r.plantFileName);
				gwaWriter.save (tree);
			}

		
	}
	
	
	/**
	 * Panel statistics come from the in-memory panel trees, one block of four columns per panel;
	 * soil and structure statistics come from their files on disk.
	 */
	private void reportIrradianceAllAverage(float angle, Time time1, Time time2, String reportTurtle) throws Exception {
		OPSLoader loader = new OPSLoader (outPutDirectory+"/"+opsFileName);
		List<OPSPlantRecord> records = loader.getPlantRecords (); // * loading  *
		
		String outfile; // directory of gwa file, if necessary
		outfile=outPutDirectory+"/sceneOut/"+time1.doy+"_"+time1.hourDecimal+"/";
		
		
	String soilString=""; String structureString="";
	String lightString="";
	String timeString=time1.hourDecimal+"\t";
	String angleString=angle+"\t";
	ArrayList<String>  panelString= new ArrayList<String>();
	
	float averageP, averageC,varianceC,standardDeviationC, varianceP, standardDeviationP;
	// These local arrays hide the fields of the same names, so the per-panel means here do not
	// change the fields.
	float[] averagePanel=new float[pvList.size()];
	float[] averageCells=new float[pvList.size()];
	float  ip=0, ic=0;
	
	for(int index=0;index<pvList.size();index++)
	{//foreach panel
		averageC=0; varianceC=0; standardDeviationC=0; averageP=0; varianceP=0; standardDeviationP=0;
		averagePanel[index]=0;averageCells[index]=0;ic=0;ip=0;
		float averagePanelsum2=0;
		float averageCellssum2=0;
		ArchiTree tree = pvList.get(index).getGwaDynamicRow().getArchiTree();
		ArchiTreePrefixIterator it = new ArchiTreePrefixIterator (tree.getRoot ());

			while (it.hasNext ()) {
				ArchiNode node = it.next ();
				Double vi=(Double)node.get("irradiance_MJ_m2");
				if(vi==null)continue;
				// Panel and tube nodes feed the panel statistics and cell nodes the cell
				// statistics; a node with another name is counted in neither.
				if(node.getName().compareTo("panel")==0 ||node.getName().compareTo("tube")==0) 	
				{
					averagePanel[index]+=vi; averagePanelsum2+=vi*vi; ip++;
				}
				if(node.getName().compareTo("cell")==0) 	
				{
					averageCells[index]+=vi;averageCellssum2+=vi*vi;ic++;
				}
			}			
			if(ip>0)
			{
				averagePanel[index]/=ip;
				averageP=averagePanel[index];
				varianceP=averagePanelsum2/ip-averagePanel[index]*averagePanel[index];
				standardDeviationP=(float)Math.sqrt(Math.abs(varianceP));
			}
				
			
			if(ic>0) 
			{	averageCells[index]/=ic;	
				averageC=averageCells[index];
				varianceC= averageCellssum2/ic -averageCells[index]*averageCells[index];
				standardDeviationC=(float)Math.sqrt(Math.abs(varianceC));
			}
			
			String panelCurrentString=averageP+"\t"+standardDeviationP+"\t"+averageC+"\t"+standardDeviationC+"\t";
			panelString.add(panelCurrentString);
	}
	
	
	for (OPSPlantRecord r : records) {
		// Panel files are skipped here because panel values were already taken from the in-memory
		// trees.
		if(r.plantFileName.contains("panel")) continue;
		GWALoader gwaLoader = new GWALoader (outPutDirectory+"/"+r.plantFileName);
		ArchiTree tree = gwaLoader.load ();
		
		// Collect plant irradiance
		ArchiTreePrefixIterator it = new ArchiTreePrefixIterator (tree.getRoot ());
		
		double sum = 0, sum2 = 0,average_double=0,variance=0,s=0;
		double average_util_area=0;
		double var_util_area=0;
		int i = 0, k=0;
		while (it.hasNext ()) {
			ArchiNode node = it.next ();
			Double vi=(Double)node.get("irradiance_MJ_m2");
			if(vi==null)continue;
			Integer utilArea=(Integer)node.get("utilArea");
			if(utilArea!=null && utilArea.floatValue()==1.0f){
				average_util_area+=vi;
				var_util_area+=vi*vi;
				k++;
			}
			sum += vi;
			sum2 += vi * vi;
			i++;
		}
		if (i > 0) {
			average_double = sum / i;
			variance=sum2/i -average_double*average_double;
			s=Math.sqrt(Math.abs(variance));
			
		}
		if(k>0) {
			average_util_area=average_util_area/k; 
			var_util_area=Math.sqrt(Math.abs(var_util_area/k -average_util_area*average_util_area));}
		
		

		if(r.plantFileName.compareTo("soil.gwa")==0){soilString=average_double+"\t"+s+"\t"; 
		soilString+=average_util_area+"\t"+var_util_area+"\t";}
		else if(r.plantFileName.compareTo("structure.gwa")==0) {
			averageStructure=(float) average_double;
			structureString=average_double+"\t"+s+"\t";}
	}
float averageCellsRow=0, averagePanelRow=0;	
for(int i=0;i<panelString.size();i++){
	lightString+=panelString.get(i);
}
// Each panel's mean weighs the same in the row mean, whatever its number of nodes.
for(int i=0;i<averageCells.length;i++)  // calculate mean of the cells
{
	averageCellsRow+=averageCells[i]/averageCells.length;
	averagePanelRow+=averagePanel[i]/averagePanel.length;
}
String nominalRate="";
if(nominalRateOption)  // rate of the global irradiance of the useful soil area not intercepted by the cells and the panels
{
	// Like the single-average report, but both the cell area and the panel frame area are removed
	// from the transmitted share.
	transmittedRate=(integrateIRGlobal*areaUtilSoil-areaCells*averageCellsRow-areaPanel*averagePanelRow)/(integrateIRGlobal*areaUtilSoil);
	nominalRate=transmittedRate+"\t";
}
	// The row is built as time, angle, one block per panel, soil, structure, the turtle text and
	// the optional rate.
	lightString=timeString+angleString;
	for(int i=0;i<panelString.size();i++){
		lightString+=panelString.get(i);
	}
	
	lightString+=soilString+structureString+reportTurtle+nominalRate;
	
	report.write (lightString);  report. newLine ();	
	
	
	}
 
	/**
	 * Rotate by angle_rad a 3D point around z axis centered on the origin
	 * @param tuple
	 * @param angle_rad
	 */
	
	public Tuple3f aroundZ (Tuple3f tuple, double angle_rad) {
		// Rotates the tuple in place and returns the same object; callers rely on this to change
		// sun.direction.
		Matrix3f mat = new Matrix3f ();
		mat.setIdentity ();
		mat.rotZ ((float) angle_rad);
			mat.transform (tuple);
		return tuple;
	}
	
	public int getSizePVList() {
		return this.pvList.size();
	}

	public void setRotationMode(TrackerData tracker) {
		// Mode and value start at zero and keep those values until some tracker interval contains
		// a step's hour.
		this.pvRotationMode=0;
		this.percentageOrFixedAngleValue=0;
		trackerData=tracker;
	}

	public void setProgressBar(JProgressBar progressDialog2) {
		progressDialog=progressDialog2;
	} 
	
	
	
	public void setNominalRate(float nominalRate) {
		// Stores the rate and turns on the transmitted-rate column of the report methods.
		nominalIrradiance=nominalRate;
		nominalRateOption=true;
	}
	
	public void setAreaValue(float u, float s, float p, float c) {
		// Argument order is useful soil, structure, panel, cells.
		areaUtilSoil=u;
		areaStructure=s;
		areaPanel=p;
		areaCells=c;
	}

		public void sketchHappening (SketchEvent e) {
	
	}

	public void activate() {
		
	}

	public void init(GScene scene1) throws Exception {
		
	}

	public int executeMeteoFile() {
		// Meteo run: one step per record, with the duration fixed at timeStep and the sky split
		// from the record's measured global and diffuse values. Scene assembly, sensor setup and
		// the end of the run follow execute; it returns 0 on success and 1 after logging any
		// Throwable.
		System.out.println ("Meteo FILE!!!!");
		Turtle turtle = new Turtle (turtleScale, true);
		System.out.println (new StringBuilder ()
		.append ("-- Configuration --\n").append (traceParameters ()).toString ());

		try {

			System.out.println ("-- Preparing process --");
			float angle=0;
		
			scene=new ArrayList<ArchiTree>();
			int index=0; // position in the scene list
			if (staticScene.getStructure()!=null) {// structure
					ArchiTree p = staticScene.getStructure().getArchiTree();
					scene.add(index, p);
					index++;
				}
			ArrayList<Integer> pvListIndex = new ArrayList<Integer> ();
			if (pvList!=null)
				for (int i=0; i<pvList.size();i++) {// panels
					Point3f position=pvList.get(i).getPosition();
					pvList.get(i).getGwaDynamicRow().getArchiTree().resetPositionAndRotation(); // placed by a previous run
					ArchiTree p = pvList.get(i).getGwaDynamicRow().getArchiTree().setPositionAndRotation(position.x, position.y, position.z, 0, 0, 0, false);
					scene.add(index, p);

					pvListIndex.add(index);
					index++;
				}
			int sensorNumber=0;
			for (int i=0; i<this.objectAddInTheScene.size();i++){// objects manually added in the scene
				ArchiTree p= this.objectAddInTheScene.get(i);
				
				boolean isSensor=false;
				Collection<ArchiNode> a_nodes = new ArrayList<ArchiNode> (p.getNodes ());
				if (!a_nodes.isEmpty ()) {
					Iterator<ArchiNode> j = a_nodes.iterator ();
					while (j.hasNext ()) {
						ArchiNode n = j.next ();
						if(n.getName().compareTo("sensorNode")==0) {
							isSensor=true;
							break;}
					}
					if(isSensor) sensorNumber++;
					scene.add(index,p);
					index++;
				}
			}
			if(reportSensor)
			{
				sensorStringOutput =new ArrayList<String> ();
				String str="year\th.doy\thourDecimal\tluminance(W/m2)\n";
				for (int i=0; i<sensorNumber;i++){// one header per sensor
					sensorStringOutput.add(str);
				}
			}
			
			resetCumulate();
			float irGlobal=0f;
			for(int i=0; i<listData.size();i++)
			{
				Time timeCurrent=listData.get(i).date;
				float rGh=listData.get(i).rGh;
				float rDh=listData.get(i).rDh;
				float temperature=listData.get(i).temperature;
				float windSpeed=listData.get(i).windSpeed;
				// Every record is taken to cover one timeStep, whatever the gap to the next
				// record.
				float duration=timeStep;

				for(int j=0; j<trackerData.listMode.size();j++){
						// The interval bounds are hours of the day, compared with the record's hour
						// as in execute. When several intervals match, the last one in the list wins.
						if(timeCurrent.hourDecimal >= trackerData.listMode.get(j).h1 && timeCurrent.hourDecimal <=trackerData.listMode.get(j).h2){
							pvRotationMode=trackerData.listMode.get(j).mode;
							percentageOrFixedAngleValue=trackerData.listMode.get(j).angleOrPercent;
						}
				}
				
				DirectionList directionList = null;
				IncidentRadiation ir;
				 // The record's global and diffuse values are partitioned over the turtle
				 // directions and the direct beam.
				 ir=IncidentRadiationFactory.createTurtleAndPartitionate(latitude_rad, timeCurrent, duration, turtle, rGh, rDh);
				directionList= ir ;
	
				if(ir.global!=0f) {
					irGlobal+=ir.global;
					Sun sun=new Sun();
					// The sun is placed at the record's own hour, not at the middle of an interval
					// as in execute.
					sun.position (latitude_rad, timeCurrent.doy, timeCurrent.hourDecimal);
					aroundZ(sun.direction,(float) -yToNorthAngle_CW_rad);

					angle=computeAngle(ir,sun);

					// change the position of the tracker in the scene (pvList) according to the given angle		

					rotatePanels(pvListIndex, angle);
					float angleBetweenSunAndPanels = 0;
					if(pvList.size()>0)
						angleBetweenSunAndPanels = pvList.get(0).getNormalFromSlopeAndSun(angle,sun.direction);

					nodes = createNodeList(interceptionModel,scene); // create the Archimed node list from the scene
					if(nodes == null || nodes.isEmpty())
						throw new Exception ("ArchimedSunExport: could not find any nodes to be exported, nodes: "+nodes);
					Scene sceneArchimed = new Scene (nodes);
					System.out.println ("bbox: "+sceneArchimed.getBoundingBox ());
					if (edgeMin!=null && edgeMax!=null) {
						sceneArchimed.setPlotXYSizes (edgeMin, edgeMax);
						System.out.println ("-> user forced bbox: "+sceneArchimed.getBoundingBox ());
					}		
					double pixelSize = java.lang.Math.sqrt (sceneArchimed.getArea ()/numberOfPixels);
					int xTableSize = (int) ((sceneArchimed.getBoundingBox ().max.x - sceneArchimed.getBoundingBox ().min.x) / pixelSize);
					int yTableSize = (int) ((sceneArchimed.getBoundingBox ().max.y - sceneArchimed.getBoundingBox ().min.y) / pixelSize);
					PrintStream report = System.out;
					Listener l =withImages ? listener : null;
					MirLauncherModified ml = new MirLauncherModified (upperHitOption, freezingRainOption, sceneArchimed, directionList, xTableSize, yTableSize, toriticyEnabled, yToNorthAngle_CW_rad,l, report);
					ml.run ();
					// Temperature and wind come from the record, unlike the fixed values of
					// execute.
					cumulateResultsInArchiTrees(timeCurrent,angle, angleBetweenSunAndPanels, sun, temperature, windSpeed, ir.global);
				}
					
				}
	


			// end of the simulation
			updateArchiModel();
			if(reportSensor)outFileFromSensors();// output file for the sensors
			if(reportSoilTsv)
			{
				SoilViewer.outputTSVsoilFile(scene,outputDirectory);
				getSoilData(irGlobal);
			}
			return 0;
		} catch (Throwable e) {
			Log.println (Log.ERROR, "ArchimedSunRExport.execute ()", "Exception", e);
			return 1;
		}
	
	}
		
	/**
	 * Needed before a run whose scene has cells: computeProductivity reads glassData for every
	 * cell node and uses electricityProduction when glass data is being edited.
	 */
	public void setProductionData(ElectricityProduction electricityProduction,
			GlassProperties glassData) {
		this.electricityProduction=electricityProduction;
		this.glassData=glassData;
	}

	protected void setOutputOptions(boolean reportSensor,
			boolean reportSoilTsv, String outputDirectory) {
		// Sensor reports, the soil file and the soil viewer update at the end of a run depend on
		// these flags and on the directory.
		this.reportSoilTsv=reportSoilTsv;
		this.reportSensor=reportSensor;
		this.outputDirectory=outputDirectory;
	}
}
