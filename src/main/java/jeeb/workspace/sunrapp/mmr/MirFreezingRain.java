package jeeb.workspace.sunrapp.mmr;

import java.awt.image.BufferedImage;

import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.mmr.PixelInfo;

import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.workspace.archimedes.mmr.Node;
import jeeb.workspace.archimedes.mmr.Scene;

/**
 * Rain variant: each pixel holds at most one hit, and only that element intercepts the pixel's
 * rain. Nothing passes to lower elements.
 */
public class MirFreezingRain extends MirUpperHitModified {

	public MirFreezingRain(int index, Scene scene, int xResolution, int yResolution,
			Vector3f direction, float directionalValue, boolean toricity) throws Exception {
		super(index, scene, xResolution, yResolution, direction, directionalValue, toricity, false);
	}

	@Override
	public void execute() {
		// first the nodes are projected
		// into the reference table
		projectNodes();
		// then the water interception
		rainInterception();
	}

	protected void rainInterception() {
		float pixelArea = scene.getArea() / (xTableSize * yTableSize); 
		// Rain per pixel, e.g. directionalValue 2 on a pixel area of 0.25 gives 0.5.
		float pixelRainVolume = directionalValue * pixelArea;
		float cosZenith = direction.getZ();
		for (int i = 0; i < xTableSize; i++) {
			for (int j = 0; j < yTableSize; j++) {
				rainPixelInterception(cosZenith, pixTable[i][j], pixelRainVolume);
			}
		}
	}

	/**
	 * the element hit in the pixel intercepts the rain of the pixel and
	 * accumulates it, weighted by its area ratio
	 * @param cosZenith
	 * @param hit
	 * @param pixelRainVolume
	 */
	public void rainPixelInterception(float cosZenith, PixelInfo hit, float pixelRainVolume) {
		// A null pixel has no element, so its rain is not attributed.
		if (hit != null) {	
			Node node = hit.node;
			InterceptionModel model = node.getInterceptionModel();
			float[] ip = ((SurfacicInterceptionModel) model).interception(pixelRainVolume);
			float intercepted = ip[0];
			
			// "ratioArea" must already be set on the node; a missing value fails on unboxing.
			Float areaRatio = (Float) node.get("ratioArea");
			node.addInterceptedValue(areaRatio * intercepted);
		}
	}

	/**
	 * returns an image of the water interception map, each pixel's color
	 * depends of the highest element
	 * 
	 * @param colorOption
	 */
	@Override
	public BufferedImage getImage(int colorOption) {
		return MirUpperHitImage.getImage(pixTable, colorOption,  
				direction,
				scene.getBoundingBox().getMin().z,
				scene.getBoundingBox().getMax().z);
	}
}
