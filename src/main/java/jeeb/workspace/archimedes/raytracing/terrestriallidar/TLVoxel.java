package jeeb.workspace.archimedes.raytracing.terrestriallidar;

/**
 * The tallies of one voxel of a terrestrial lidar scan: the beam volume sampled before the hits,
 * the beam volume hidden behind them and the number of hits.
 */
public class TLVoxel {

	public float sampledVolume = 0.0f;
	public float hiddenVolume = 0.0f;
	public int interceptions = 0;

}
