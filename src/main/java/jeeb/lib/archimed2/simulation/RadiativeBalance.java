package jeeb.lib.archimed2.simulation;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import jeeb.lib.archimed2.instrument.emitters.Emitter;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.workspace.archimedes.raytracing.ray.RayManager;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.ray.RayShot;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.workspace.archimedes.util.ImageDisplay;
import jeeb.workspace.archimedes.util.ImageProcessing;
import jeeb.workspace.archimedes.util.MonitoringUtils;

/**
 * This class allows the user to perform a simulation to obtain the radiative balance of a scene  
 *
 */
public class RadiativeBalance extends Simulation {

	/**
	 * Kept here because Start records shots on the scene.
	 */
	private Scene scene;
	
	
	/**
	 * @param scene
	 * @param voxelManagerSettings
	 * @param rayManagerSettings
	 */
	public RadiativeBalance(Scene scene, VoxelManagerSettings voxelManagerSettings, RayManagerSettings rayManagerSettings) {
		super(scene, voxelManagerSettings, rayManagerSettings);
		this.scene = scene;
	}
	
	
	/**
	 * This method allows to preview the scene as seen by a copy of the emitter
	 * 
	 * @param sun
	 * @return A generated image of the scene (as seen by the emitter)
	 */
	public JPanel preview(Emitter sun)
	{
		try {
			// Runs on a clone, so the rays drawn by distances() come from the copy rather than
			// from sun.
			return RadiativeBalance.distances((Emitter) sun.clone(), rayManager);
		} catch (CloneNotSupportedException e) {
			// If cloning fails, a placeholder panel is returned instead of null.
			e.printStackTrace();
			JPanel p = new JPanel(new BorderLayout());
			JLabel l = new JLabel("Unavailable preview");
			p.add(l, BorderLayout.CENTER);
			return p;
		}
	}
	
	
	/**
	 * @param sun
	 */
	public void Start(Emitter sun, float lowIntensityThreshold)
	{		
		// Debug
		System.out.print("\tComputing");
		
		int maxNumberOfRebound = 0;
		int absorbedRays = 0;

		while(sun.getRemainingRays()>0)
		{
			MonitoringUtils.progressbar(sun);
			
			// New ray tracing
			Ray ray = sun.getRay();
			
			RayShot rayShot;			
			while(ray.getIntensity() > lowIntensityThreshold)
			{
				rayShot = rayManager.computeRayPropagation(ray);

				// Path order is read after propagation, so the maximum includes the step just
				// taken.
				if(ray.getPathOrder()>maxNumberOfRebound)
					maxNumberOfRebound = ray.getPathOrder(); 
								
				// Absorption is tested first, so a shot reporting both absorption and scattering
				// is handled as an absorption.
				if(rayShot.absorption())
				{
					// Add ray
					if(ray.isPhoton())
					{
						// Photon rays are recorded on absorption, and non-photon rays on
						// scattering.
						scene.addAShot(ray, rayShot);
						absorbedRays++;
					}
					continue;
				}
				
				if(rayShot.scattering())
				{										
					// Add ray 
					if(!ray.isPhoton())
					{
						scene.addAShot(ray, rayShot);
						absorbedRays++;
					}
					continue;
				}
				
				// The ray left the scene
				if(!rayShot.scattering() && !rayShot.absorption())
				break;
			}
		}

		MonitoringUtils.messageDone();

		System.out.println("\tMax. number of scattering: "+maxNumberOfRebound);

	}
	
	

	/**
	 * This method return a tesselated image of the distances of rays fall on the geometry. Each pixel on the image is associated 
	 * with the distance (to the emitter) of the rays fall on the canopy...  
	 * 
	 * @param emitter
	 * @return A generated image of the scene (as seen by the emitter)
	 */
	public static JPanel distances(Emitter emitter, RayManager rayManager)
	{
		// Debug
		System.out.println("Distance computing");
				
		// One pixel per emitter grid index.
		int w = emitter.getIndicesGridSize().x;
		int h = emitter.getIndicesGridSize().y;
		
		// Distances (float[][] imageDistances)		
        float[][] imageDistances = ImageProcessing.NewImage(w, h, Float.NaN);
				
		
		// Compute canopy distances
		while(emitter.getRemainingRays()>0)
		{
			// Progress bar
			MonitoringUtils.progressbar(emitter);
						
			// Get the current ray
			Ray ray = emitter.getRay();
			
			// Compute the ray propagation
			RayShot rayShot = rayManager.computeRayPropagation(ray);
				
			// Only the first propagation step is traced, with no rebounds.
			if(rayShot.scattering() || rayShot.absorption())
			{				
				// Add distance
				imageDistances[emitter.getCurrentIndices().x][emitter.getCurrentIndices().y] = rayShot.getDistance();
			}
		}
		
		MonitoringUtils.messageDone();
		
		return ImageDisplay.preview(imageDistances, "Scene preview", "Distances to the emitter (cm)");
	
	}

}
