/*
 * Runs one ray-tracing session from fixed local settings. With choice 0 or 1 it loads the named
 * scene, adds each organ's mesh bounding box to the plot's voxel space and reads radiative models.
 * Choice 1 then traces either a top-down grid of parallel rays through Beam or a hemispherical
 * photograph through HemisphericalBeam, and hands the filled voxel space to ART. Choice 2 instead
 * analyses a stored ray trace around a shifted footprint.
 */
package jeeb.workspace.archimede.rayTracing;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.workspace.archimede.configuration.ArchimedConfig;
import jeeb.workspace.archimede.configuration.DirectoryConfig;
import jeeb.workspace.archimede.geom.BoundingBox;
import jeeb.workspace.archimede.old.Mesh;
import jeeb.workspace.archimede.old.Organ;
import jeeb.workspace.archimede.scene.Plant;
import jeeb.workspace.archimede.scene.Scene;

public class Launcher {
	/**
	 * main class to launch the ray-tracing
	 * @param args unused
	 * @throws Exception if the system fails to open the file
	 */
	public static void main(String[] args) throws Exception {
		ArchimedConfig config = ArchimedConfig.getInstance();
		
		DirectoryConfig dirConfig = new DirectoryConfig();
		dirConfig.setDefault("D:\\Mes Donnees\\Simuls");
		config.setDirConfig(dirConfig);
		String sceneName = "elaeis";
		int choice = 1;
		Scene scn = new Scene();
		if (choice == 0 || choice == 1) {
			//TODO Test scene not found
			System.out.println(">>>>>>>>>>>>>> read scene");
			scn=scn.loadAmapScene(sceneName);
			System.out.println("==============="+scn.stand.size()+" plants");
			for (int p = 0; p < scn.stand.size(); p++) {
				Plant plant = scn.stand.get(p);
				System.out.println(plant.getName()+" ("+plant.organList.size()+" elements)");
			}
			
			/* Définition du domaine spatial */
			int nbVoxels=1000;
			// The splitting is set before any organ is added to the voxel space.
			scn.plot.voxSpace.setDefaultSpliting(nbVoxels);
			
			
			/* passage par chaque objet pour déterminer le bb et mettre l'objet avec le bb dans le space partitioning correspondant */
			BoundingBox organBB = new BoundingBox();
			for (int p = 0; p < scn.stand.size(); p++) {
				Plant plant = scn.stand.get(p);
				BoundingBox plantBB = new BoundingBox();
				for (int l = 0; l < plant.organList.size(); l++) {
					Organ organ = plant.organList.get(l);
					// The cast assumes every organ shape is a Mesh; any other shape throws
					// ClassCastException.
					Mesh mesh = (Mesh) organ.shape;
					organBB = mesh.getBoundingBox();
					plantBB = plantBB.findBoundingBox(plantBB, organBB);
					
					scn.plot.voxSpace.addObjectToVoxelsToric(organ, organBB);
				}
			}
			scn.LayoutBB2(scn);
			System.out.println("bb_min: "+scn.plot.voxSpace.getBoundingBox().min.toString());
			System.out.println("bb_max: "+scn.plot.voxSpace.getBoundingBox().max.toString());
			/* Lecture des caractéristiques de la scène */
			int spectralBandId=0;
			scn.readRadModels(spectralBandId);

			float f=0.025f;
		}
		
		if (choice == 1) {
			int hitOption=1;
			int colorOption=0;
			int nbRays = 100000; // Number of rays
			boolean toricity=true;
			boolean trace = false;
			 /* Lecture des caractéristiques de la scène */
			int modelNumber = 0;
			scn.readRadModels(modelNumber);
			
			int lidar=1;
			int hemiphot=2;
			/*choix du type de photo*/
			int lidarVsHemiphot=hemiphot;
			if (lidarVsHemiphot==lidar) {
				 Point3f direction = new Point3f(0.0F,0.0F,-1.0F);
				 // The null origin is not read, because setParallelRaysfromTop replaces it with
				 // the bounding-box maximum.
				 Beam beam = new Beam(direction,null,1);
				 // The grid is rounded to square pixels: a 10 x 5 box with 100000 rays gives a
				 // pixel width of about 0.02236, so 447 x 224 = 100128 rays.
				 beam.setParallelRaysfromTop(scn.plot.voxSpace.getBoundingBox(),beam.getDirection(), nbRays);
				 System.out.println("Number of rays:"+beam.getNbRays());
				 ART RT=new ART(scn.plot.voxSpace,beam,hitOption,colorOption,scn.getName(),toricity,scn);
				 RT.rayTracing(trace, 0);	
				}
			else
			{
				
				Point3f beamOrigin =new Point3f(1.25f, 1.5f, 0.001f); 
				// HemisphericalBeam truncates to a square grid, so 100000 becomes 316 x 316 =
				// 99856 rays.
				HemisphericalBeam beam = new HemisphericalBeam(100000, beamOrigin);
				colorOption=0;
				hitOption=1;
				// ART gets no Beam here; the hemispherical beam is passed to
				// hemisphericalPhotograph instead.
				ART RT=new ART(scn.plot.voxSpace, null ,hitOption,colorOption, scn.getName(), toricity, scn);
				RT.hemisphericalPhotograph(false, beam);
		
			}
		}
		
		else if (choice==2) {
			String traceName = "demo_trace_t1_m0.trace";
			Point3f footprintCenter = new Point3f(); 
			footprintCenter.x = 1.25f;
			footprintCenter.y = 1.5f;
			footprintCenter.z = 0.00f;
			float footprintRadius=0.5f; // m
			
			Vector3f direction = new Vector3f(0f,0f,-1.0f);
			float sigma2=0.5f; // the standard deviation of the photon distribution law
			TraceOfRay trace = new TraceOfRay(dirConfig.getScenePath()+traceName);
			float range = 1.0f;
			float step = 0.05f;
			for (int n=0; n<1; n++) {
				// The centre is shifted before each analysis, so the single pass (n = 0) uses
				// (1.75, 1.8, 0).
				footprintCenter.add(new Point3f(0.5f,0.3f,0.00f));
				trace.traceAnalysis(footprintCenter, footprintRadius, step, sigma2, n, range);
			}
			return;
		}
	}
}
