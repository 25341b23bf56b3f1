package jeeb.workspace.archimedes.simulation;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.vecmath.Point2i;

import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.ray.RayShot;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.workspace.archimedes.instrument.emitters.Emitter;
import jeeb.workspace.archimedes.util.MonitoringUtils;

/**
 * <b> Simulation of a hemispherical photograph </b>: each ray of the emitter is one pixel, white
 * where it reaches the sky, grey where it meets the scene, black out of the field of view. The image is written as a BMP file and
 * the gap fraction is printed.
 */
public class HemiPhotoSimulation extends Simulation {

	private String bmpFile;

	public HemiPhotoSimulation(Scene scene, VoxelManagerSettings vmSettings,
			RayManagerSettings rmSettings, String imageFileName) {
		super(scene, vmSettings, rmSettings);
		bmpFile = imageFileName;
	}

	public void Start(Emitter photoEmitter) {

		Point2i size = photoEmitter.getIndicesGridSize();
		BufferedImage bimg = new BufferedImage(size.x, size.y, BufferedImage.TYPE_INT_RGB);

		System.out.println("\nHemispherical photo simulation");

		int nRays = 0;
		int nGaps = 0;
		while (photoEmitter.getRemainingRays() > 0) {
			Ray r = photoEmitter.getRay();
			Point2i indices = photoEmitter.getCurrentIndices();
			MonitoringUtils.progressbar(photoEmitter);
			// rays out of the field of view have a negative intensity and stay black
			if (r == null || r.getIntensity() < 0) continue;
			nRays++;
			RayShot hit = rayManager.computeRayPropagation(r);
			boolean gap = hit.getLocation() == null;
			if (gap) nGaps++;
			bimg.setRGB(indices.x, indices.y, gap ? Color.WHITE.getRGB() : Color.GRAY.getRGB());
		}
		MonitoringUtils.messageDone();

		System.out.println("rays:\t" + nRays);
		System.out.println("gap fraction:\t" + (nRays == 0 ? 0 : (float) nGaps / nRays));

		try {
			ImageIO.write(bimg, "bmp", new File(bmpFile));
		} catch (IOException e) {
			throw new RuntimeException("Could not write image file " + bmpFile, e);
		}
	}

}
