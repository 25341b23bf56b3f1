/*
 * Base for the simulations: the constructor builds a voxel manager for the scene, then a ray
 * manager over it.
 */
package jeeb.lib.archimed2.simulation;

import jeeb.workspace.archimedes.raytracing.ray.RayManager;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManager;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.Scene;

public class Simulation {

	/**
	 * This field is set once by the constructor, and subclass Start methods propagate rays through
	 * it.
	 */
	protected RayManager rayManager = null;
	
	
	public Simulation(Scene scene, VoxelManagerSettings voxelManagerSettings, RayManagerSettings rayManagerSettings)
	{
		// Creation d'un VoxelManager pour la scene
		VoxelManager voxelManager = new VoxelManager(scene, voxelManagerSettings);
		voxelManager.showInformations();

		// Creation d'un RayManager pour la scene
		rayManager = new RayManager(voxelManager, scene, rayManagerSettings);
		
	}

}
