package jeeb.lib.archimed2.raytracing.ray;

import jeeb.lib.archimed2.raytracing.voxel.VoxelManager.ArtNodeVoxelID;

/**
 * Light coming back to a sensor: its intensity, the length of its whole path, the node that sent
 * it and its scattering order (1 for a single scattering). Returns sort by distance.
 */
public class RayReturn implements Comparable<RayReturn> {

	/** no light comes back (no scattering, or blocked on the way back) */
	public static final RayReturn NO_RETURN = new RayReturn(0, 0, null, -1);
	/** the scattering point is out of the sensor's field of view */
	public static final RayReturn OUT_OF_FOV = new RayReturn(0, 0, null, -1);

	public float intensity;
	public float distance;
	private ArtNodeVoxelID artNodeVoxelID;
	private int returnOrder;

	public RayReturn(float intensity, float distance, ArtNodeVoxelID artNodeVoxelID, int returnOrder) {
		this.intensity = intensity;
		this.distance = distance;
		this.artNodeVoxelID = artNodeVoxelID;
		this.returnOrder = returnOrder;
	}

	public boolean isReachingSensor() {
		return this != NO_RETURN && this != OUT_OF_FOV;
	}

	public int getReturnOrder() {
		return returnOrder;
	}

	public ArtNodeVoxelID getArtNodeVoxelID() {
		return artNodeVoxelID;
	}

	public int compareTo(RayReturn r) {
		return Float.compare(distance, r.distance);
	}
}
