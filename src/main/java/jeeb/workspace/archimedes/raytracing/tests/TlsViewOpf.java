package jeeb.workspace.archimedes.raytracing.tests;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.workspace.archimedes.instrument.emitters.TlsEmitter;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.PlotBox;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.workspace.archimedes.scene.SceneImport;
import jeeb.workspace.archimedes.simulation.ScannerViewSimulation;
import jeeb.workspace.archimedes.util.Timing;

/**
 * 
 *
 * Simulation of a Terrestrial Laser Scanner, imaging the bounding box provided by the .opf file.
 * 
 * The configuration of the simulation is provided by a text file, whose path is given by
 * the first command line argument.
 * 
 *
 */

public class TlsViewOpf {

	
	/**
	 * Configuration and angular range live in static fields. parseConfig and findAngularRange must
	 * run before launchSimulation, which reads bb, voxelEdge, maxRayLength and imgFile from here.
	 */
	static String   opfName;
	static Vector3f scannerDirection;
	static Point3f  scannerPosition;
	static double azimStep;
	static double zenStep;
	static int pixelNumber;	
	static float maxRayLength;
	static float voxelEdge;
	static String imgFile;
	
	static BoundingBox3f bb;
	static double azimMax;
	static double azimMin;
	static double zenMax;
	static double zenMin;
	
	
	
	/**
	 * Reads "field = value" lines until end of stream. Lines without '=' or starting with "//" in
	 * the first column are skipped, unknown fields are ignored, and a repeated field keeps its
	 * last value.
	 */
	private static void parseConfig(BufferedReader reader)throws IOException {

		String line;
		String fieldText;
		String valuesText;
		
		do{
			line = reader.readLine();
			if (line==null){ break; }
			
			if (line.contains("=") && !line.startsWith("//")){
				fieldText = line.substring(0, line.indexOf('='));
				fieldText = fieldText.replaceAll("\\s+",""); 
				// Only leading whitespace is removed from the value; trailing whitespace stays.
				valuesText = line.substring(line.indexOf('=')+1);
				valuesText = valuesText.replaceAll("^\\s+","");  // replaced 1 or more leading whitespaces.
				
				if      (fieldText.compareTo("opfName")==0){
					opfName = new String(valuesText.replaceAll("^\\s+","") );
				}
				else if (fieldText.compareTo("scannerPosition")==0){
					String val[]; 
					// This needs at least three whitespace-separated numbers; fewer throw
					// ArrayIndexOutOfBoundsException.
					val = valuesText.split("\\s+");
					scannerPosition = new Point3f(Float.valueOf(val[0]),
												  Float.valueOf(val[1]),
												  Float.valueOf(val[2]));
				}
				else if (fieldText.compareTo("maxRayLength")==0){
					// The value is read as a float; "100.5" is accepted.
					maxRayLength = Float.valueOf(valuesText.trim());
				}
				else if (fieldText.compareTo("voxelEdge")==0){
					voxelEdge = Float.valueOf(valuesText);
				}
				else if (fieldText.compareTo("azimuthStep")==0){
					azimStep = Math.toRadians(Double.valueOf(valuesText));
				}
				else if (fieldText.compareTo("zenithStep")==0){
					zenStep = Math.toRadians(Double.valueOf(valuesText));
				}
			}
		}while(line!=null);
		
	}
	
	
	/**
	 * Launch the simulation (trace the rays)
	 * @throws IOException
	 */
	private static void launchSimulation(Scene scene, Point3f scannerPosition,
			double azimuthMin, double azimuthMax, double azimuthStep, double zenithMin, double zenithMax, double zenithStep) throws IOException {
		
		TlsEmitter tlsEmitter = new TlsEmitter(scannerPosition, azimuthMin, azimuthMax, azimuthStep, zenithMin, zenithMax, zenithStep);
		System.out.println("nb rays:\t" + tlsEmitter.getNumberOfRays());
		System.out.println("nb nodes:\t" + scene.getArtNodes().size());
		
		Point3f bbSize = new Point3f(bb.max.x - bb.min.x, bb.max.y - bb.min.y, bb.max.z - bb.min.z);
		// Subdivisions per axis are the box extent divided by voxelEdge, truncated: an extent of
		// 10.5 with voxelEdge 1 gives 10, and an extent smaller than one voxel gives 0.
		bbSize.scale(1.0f/voxelEdge);
		Point3i subDiv = new Point3i( (int)bbSize.x, (int)bbSize.y, (int)bbSize.z);
		
		VoxelManagerSettings voxelSettings = new VoxelManagerSettings( subDiv, 0); 
		RayManagerSettings rayManagerSettings = new RayManagerSettings(maxRayLength);
		
		
		ScannerViewSimulation simul = new ScannerViewSimulation(scene, voxelSettings, rayManagerSettings, imgFile, azimuthMin, azimuthMax, azimuthStep, zenithMin, zenithMax, zenithStep);
		
		// Launch the simulation.
		simul.Start(tlsEmitter);
	}
	
	
	/**
	 * Create the scene
	 * @param opfName
	 * @return
	 */
	private static Scene createScene(String opfName) {
		System.out.println("Building scene...");
		SceneImport sceneImport = new SceneImport(opfName);
		Scene scene = new Scene(sceneImport.toArtNodeList());
		
		// Lambertian model with null reflectance and transmittance
		scene.applyLambertian(0.f, 0.f);
		
		return scene;
	}
 
	
	
	/**
	 * Returns (zenith, azimuth) in radians for a unit vector. Zenith is in [0, pi] from +z;
	 * azimuth is in [-pi, pi] from +x and negative for y < 0. A vertical direction has a zero
	 * projection, so its azimuth is NaN.
	 */
	public static Point2f cartesianToPolar(Vector3f normalizedDirection){
		float zenith = (float) Math.acos(normalizedDirection.z);
		Vector2f projection = new Vector2f(normalizedDirection.x, normalizedDirection.y);
		projection.normalize();
		float azimuth = (float) Math.acos(projection.x);
		if (projection.y < 0.0f){
			azimuth = -azimuth;
		}
		return (new Point2f(zenith, azimuth));
	}
	
	/**
	 * Initialize the coordinates necessary for a simulation.
	 * 
	 * @param scene
	 * @return True if the azimuthal and zenithal angle range have been correctly computed.
	 *         false otherwise (typically, if the scanner position is inside the bounding box)
	 */
	public static boolean findAngularRange( Scene scene){
		
		bb = scene.getBoundingBox();
		PlotBox plotBox = new PlotBox( new Point2f(bb.min.x, bb.min.y), new Point2f(bb.max.x, bb.max.y));
		scene.setPlotBox(plotBox);
		
		// if the scanner position is inside the bounding box, return false
		if (scannerPosition.x > bb.min.x && scannerPosition.x < bb.max.x  &&
			scannerPosition.y > bb.min.y && scannerPosition.y < bb.max.y  ){
			return false;
		}
		
		System.out.println("BoundingBox");
		bb.show();
		
		Point3f corners[] = new Point3f [8];
		corners[0] = new Point3f(bb.min.x, bb.min.y, bb.max.z);
		corners[1] = new Point3f(bb.min.x, bb.max.y, bb.max.z);
		corners[2] = new Point3f(bb.max.x, bb.max.y, bb.max.z);
		corners[3] = new Point3f(bb.max.x, bb.min.y, bb.max.z);
		corners[4] = new Point3f(bb.min.x, bb.min.y, bb.min.z);
		corners[5] = new Point3f(bb.min.x, bb.max.y, bb.min.z);
		corners[6] = new Point3f(bb.max.x, bb.max.y, bb.min.z);
		corners[7] = new Point3f(bb.max.x, bb.min.y, bb.min.z);
		
		
		// Find the angular range.
		azimMax = 0.0;
		// These start values lie beyond the reachable ranges, azimuth [0, 2pi) and zenith [0, pi],
		// so the first corner sets all four.
		azimMin = 2.0*Math.PI;
		zenMax  = -Math.PI;
		zenMin  = +Math.PI;
		
		double azimMaxSigned = -Math.PI;
		double azimMinSigned = +Math.PI;
		Vector3f vec;
		Point2f zenAzim;
		for (int i=0; i<8; i++){
			vec = new Vector3f( corners[i] );
			vec.sub(scannerPosition);
			vec.normalize();
			
			zenAzim = cartesianToPolar(vec);
			azimMaxSigned = Math.max(azimMaxSigned, zenAzim.y);
			azimMinSigned = Math.min(azimMinSigned, zenAzim.y);
			// Azimuth is shifted into [0, 2pi). A box seen across the +x axis would then span more
			// than pi, so the signed range in [-pi, pi] is used instead in that case.
			if(zenAzim.y < 0.0f) zenAzim.y += 2.0*Math.PI;
			
			zenMax  = Math.max(zenMax,  zenAzim.x);
			zenMin  = Math.min(zenMin,  zenAzim.x);
			azimMax = Math.max(azimMax, zenAzim.y);
			azimMin = Math.min(azimMin, zenAzim.y);
		}
		if (azimMax - azimMin > Math.PI){
			azimMax = azimMaxSigned;
			azimMin = azimMinSigned;
		}
		
		System.out.println("zenith Max= " + Math.toDegrees(zenMax));
		System.out.println("zenith Min= " + Math.toDegrees(zenMin));
		System.out.println("azimuth Max= " + Math.toDegrees(azimMax));
		System.out.println("azimuth Min= " + Math.toDegrees(azimMin));
		
		return true;
	}
	
	
	
	/**
	 * @param args : args[0] config file
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException {
		
		Timing d = Timing.getInstance();
        
		
		String configFile;
		configFile = "D:\\Mes donnees\\Simuls\\HemiPhotos\\OpfTlsView.cfg";
		if (args.length>0){ configFile = args[0]; }
		
		// read config file and parse the configuration
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(configFile));
			parseConfig(reader);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		System.out.println("opf file:\t<" + opfName + ">");
		System.out.println("scanner position:\t" + scannerPosition);
		System.out.println("pixelNumber:\t" + pixelNumber);
		System.out.println("maxRayLength:\t" + maxRayLength);
		System.out.println("voxelEdge:\t" + voxelEdge);
		
		// Image file: config file path with its extension replaced by "bmp"; a path with no dot
		// gets ".bmp" appended.
		int dotIndex = configFile.lastIndexOf('.');
		imgFile = dotIndex < 0 ? configFile.concat(".") : configFile.substring(0, dotIndex+1);
		imgFile = imgFile.concat("bmp");
		System.out.println(imgFile);
		
		try {
			// reader is non-null here, because a missing file exits above and a read error leaves
			// main.
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	
		// Create the scene
		Scene scene = createScene(opfName);
		System.out.println(d.elapsedTime());
		
		boolean inside = findAngularRange(scene);
		// false means the scanner lies inside the box's x-y footprint.
		if (!inside) {
			System.out.println("Can't proceed because the scanner position is inside the bounding box!");
			System.exit(0);
		}
		
		// Raytrace the scene
		launchSimulation(scene, scannerPosition, azimMin, azimMax, azimStep, zenMin, zenMax, zenStep);
		
		System.out.println("raytracing duration: " + d.elapsedTime());

	}

}
