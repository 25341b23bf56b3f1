/*
 * Runs a hemispherical photo simulation by ray tracing a scene loaded from an OPS file. main reads
 * key = value settings through parseConfig into static fields, derives the output image name from
 * the config path, and builds the scene with createScene. It then gives the scene a plot box taken
 * from the OPS terrain record and calls launchPHSimulation. That method normalizes the view
 * direction, sizes the voxel grid from the box and voxel edge, and starts a simulation that writes
 * to outputFile, so main sets that field first.
 */
package jeeb.workspace.archimedes.raytracing.tests;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.vecmath.Point2f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

import jeeb.lib.formats.OPSLoader;
import jeeb.lib.formats.OPSTerrainRecord;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.workspace.archimedes.instrument.emitters.HemisphericalEmitter;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.PlotBox;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.workspace.archimedes.scene.SceneImport;
import jeeb.workspace.archimedes.simulation.HemiPhotoSimulation;
import jeeb.workspace.archimedes.util.Timing;

/**
 * Main class used to launch 3D raytracing computation
 */


public class HemiPhotoOps {
	
	/**
	 * Read both by createScene and by the OPSLoader in main.
	 */
	static String opsName;
	static Vector3f cameraDirection;
	static Point3f cameraPosition;
	/**
	 * Field of view in radians, converted from degrees by parseConfig.
	 */
	static double cameraAngle;
	static int pixelNumber;
	static float maxRayLength;
	/**
	 * Each box side is divided by this and truncated to give the voxel count on that axis.
	 */
	static float voxelEdge;
	/**
	 * Set in main from the config path and passed to the simulation in launchPHSimulation.
	 */
	static String outputFile;
	
	
	/**
	 * Main Method that starts simulation process
	 * 
	 * @param args
	 *            - a config file with the following fields : <br/>OPS file =
	 *            ops file to process <br/>
	 * 
	 */
	public static void main(String[] args) throws IOException {
		Timing t = Timing.getInstance();
		String configFile = "D:\\Mes donnees\\Simuls\\HemiPhotos\\hemiphoto-slope.cfg";
		// parse config file
		if (args.length > 0)
			configFile = args[0];

		BufferedReader reader= null;
		try {
			reader = new BufferedReader(new FileReader(configFile));
			parseConfig(reader);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		System.out.println("ops file:\t<"+opsName+">");
		System.out.println("camera position:\t"+cameraPosition);
		System.out.println("camera direction:\t"+cameraDirection);
		System.out.println("cameraAngle:\t"+cameraAngle);
		System.out.println("pixelNumber:\t"+pixelNumber);
		System.out.println("maxRayLength:\t"+maxRayLength);
		System.out.println("voxelEdge:\t"+voxelEdge);
		
		// Keeps the dot, so "x.cfg" gives "x.bmp"; with no dot a dot is appended, so "x" gives
		// "x.bmp".
		int dotIndex = configFile.lastIndexOf('.');
		outputFile = dotIndex < 0 ? configFile.concat(".") : configFile.substring(0, dotIndex+1);
		outputFile = outputFile.concat("bmp");
		System.out.println(outputFile);
		
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println("Building scene...");
		Scene scene = createScene(opsName);
		System.out.println(t.elapsedTime());

		OPSLoader opsLoader = null;
		try {
			opsLoader = new OPSLoader(opsName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("scene bounding box:\t"+scene.getBoundingBox().getMin()+"\t"+scene.getBoundingBox().max);
		BoundingBox3f bb = scene.getBoundingBox();
		OPSTerrainRecord terrainRecord = opsLoader.getTerrainRecord();
		
		// Terrain origin and size set x, y and the bottom z; the top is the scene's own maximum z
		// divided by 100, so the scaling below restores it while terrain values are multiplied by
		// 100.
		Point3d bbMin = new Point3d(terrainRecord.xOrigin, terrainRecord.yOrigin, terrainRecord.zOrigin);
		Point3d bbMax = new Point3d(bbMin.x+terrainRecord.xSize, bbMin.y+terrainRecord.ySize, bb.max.z/100);
		bbMin.scale(100.);
		bbMax.scale(100.);

		bb = new BoundingBox3f(new Point3f(bbMin), new Point3f(bbMax));
		
		// The plot box keeps only the x–y extent of that box.
		PlotBox plotBox = new PlotBox(new Point2f(bb.min.x, bb.min.y),new Point2f(bb.max.x, bb.max.y));
		scene.setPlotBox(plotBox);
		
		bb.show();

		launchPHSimulation(scene, cameraPosition, cameraDirection, cameraAngle, pixelNumber, maxRayLength,voxelEdge, bb);
		
		System.out.println("raytracing duration: "+t.elapsedTime());
	
	}
	
	/**
	 * Skips lines without '=' or starting with //, removes all whitespace from keys and leading
	 * whitespace from values, and ignores unknown keys; a repeated key keeps its last value.
	 */
	private static void parseConfig(BufferedReader reader) throws IOException{
			String line;
			do {
				line = reader.readLine();

				if (line == null)
					continue;

				// cas des commentaires
				if (!line.contains("=") || line.startsWith("//"))
					continue;
				// cas des variables
				String field = line.substring(0,
						line.indexOf('='));
				field = field.replaceAll("\\s+", "");

				String values = line.substring(line.indexOf('=') + 1);
				values = values.replaceAll("^\\s+", "");
				if (field.compareTo("opsName")==0)
					opsName = new String(values.replaceAll("^\\s+", ""));
				else if (field.compareTo("cameraDirection")==0){
					// Needs at least three whitespace-separated numbers; fewer throw
					// ArrayIndexOutOfBoundsException and extra ones are ignored.
					String [] val = values.split("\\s+");
					cameraDirection = new Vector3f(Float.valueOf(val[0]).floatValue(), Float.valueOf(val[1]).floatValue(), Float.valueOf(val[2]).floatValue());
				} else if (field.compareTo("cameraPosition")==0){
					String [] val = values.split("\\s+");
					cameraPosition = new Point3f (Float.valueOf(val[0]).floatValue(), Float.valueOf(val[1]).floatValue(), Float.valueOf(val[2]).floatValue());
				} else if (field.compareTo("cameraAngle")==0){					
					cameraAngle = Math.toRadians(Float.valueOf(values).floatValue());
				} else if (field.compareTo("pixelNumber")==0){
					// trim is needed because Integer.valueOf rejects surrounding whitespace, which
					// Float.valueOf accepts.
					pixelNumber = Integer.valueOf(values.trim());
				} else if (field.compareTo("maxRayLength")==0){
					// Parsed as a float, so a decimal value is accepted.
					maxRayLength = Float.valueOf(values);
				} else if (field.compareTo("voxelEdge")==0){
					voxelEdge = Float.valueOf(values);
				}
			} while (line!=null);
		}
	
	private static void launchPHSimulation(Scene scene, Point3f cameraPosition, Vector3f cameraDirection, double fisheyeAngle, int raysNumber, 
			float maxRayLength, float voxelEdge, BoundingBox3f bb){

		// Mutates the caller's vector, here the static cameraDirection.
		cameraDirection.normalize();
		HemisphericalEmitter phEmitter = new HemisphericalEmitter(cameraPosition, cameraDirection, fisheyeAngle, raysNumber);
		
		System.out.println("nb rays:\t"+phEmitter.getNumberOfRays());
		System.out.println("nb nodes:\t"+scene.getArtNodes().size());
		
		//subdivisions number
		System.out.println("plot box:\t"+bb.getMin()+"\t"+bb.max);
		Point3f bbSize = new Point3f(bb.max.x-bb.min.x, bb.max.y-bb.min.y, bb.max.z-bb.min.z);
		System.out.println(bbSize);
		// E.g. a 2000 × 1000 × 500 box with voxelEdge 100 gives 20 × 10 × 5 voxels; truncation
		// drops a partial voxel, and an edge longer than a side gives 0 on that axis.
		bbSize.scale(1/voxelEdge);
		Point3i subDiv = new Point3i((int)bbSize.x, (int)bbSize.y, (int)bbSize.z);
		System.out.println("Subdiv: "+subDiv);
		
		VoxelManagerSettings voxelSettings = new VoxelManagerSettings(subDiv, 2);
		RayManagerSettings rayManagerSettings = new RayManagerSettings(maxRayLength);
		
		// Output goes to outputFile, which main must have set before this call.
		HemiPhotoSimulation simul = new HemiPhotoSimulation(scene, voxelSettings, rayManagerSettings, outputFile);
		simul.Start(phEmitter);
	}
	
	/** Creates scene from scene file. **/
	private static Scene createScene(String sceneName) {

		SceneImport sceneImport = new SceneImport(sceneName);
		Scene scene = new Scene(sceneImport.toArtNodeList());

		scene.applyLambertian(0.0f, 0.00f);
		scene.addFloor(0, 0);
		return scene;
	}
}
