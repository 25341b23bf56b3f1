package jeeb.workspace.sunrapp.mmr;

import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.mmr.PixelInfo;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.workspace.archimedes.mmr.Node;
import jeeb.workspace.archimedes.mmr.Scene;

/**
 * MirUpperHit that also keeps apart what each node intercepts from the direct beam and from the
 * diffuse sky: the light of a direct direction is added to the Float attribute "DirectInterce",
 * the light of a diffuse one to "DiffusInterce", besides the node's intercepted value.
 */
public class MirUpperHitModified extends MirUpperHit {

	/** True when this direction is the direct beam. */
	protected boolean direct;

	public MirUpperHitModified(int index, Scene scene, int xTableSize, int yTableSize,
			Vector3f direction, float directionalValue, boolean toricity, boolean direct)
			throws Exception {
		super(index, scene, xTableSize, yTableSize, direction, directionalValue, toricity);
		this.direct = direct;
	}

	/** Intercept radiant on a sampled ray, and add it to the direct or the diffuse share. */
	@Override
	public void lightPixelInterception(float cosZenith, PixelInfo hit, float pixelIrradiance) {
		if (hit != null) {
			Node node = hit.node;
			float[] ip = ((SurfacicInterceptionModel) node.getInterceptionModel()).interception(pixelIrradiance);
			Float areaRatio = (Float) node.get("ratioArea");
			float intercepted = areaRatio * ip[0];
			node.addInterceptedValue(intercepted);

			String key = direct ? "DirectInterce" : "DiffusInterce";
			Float sum = node.get(key);
			node.set(key, (sum == null ? 0f : sum) + intercepted);
		}
	}

}
