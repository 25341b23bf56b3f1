package jeeb.workspace.archimedes.simulation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.imageio.ImageIO;
import javax.vecmath.Point2i;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.geometry.utils.CoordinatesConversion;
import jeeb.workspace.archimedes.instrument.emitters.Emitter;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.ray.RayShot;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.workspace.archimedes.util.ColorPalette;
import jeeb.workspace.archimedes.util.MonitoringUtils;

/**
 * <b> Class identifying the algorithm to
 * launch a scan panoramic view simulation </b> 
 *
 */
public class ScannerViewSimulation extends Simulation {

	// private variables
	
	private float[][] pixelTable; // ray distances table
	/**
	 * Static, so building a second instance replaces the file names and angular ranges for all
	 * instances.
	 */
	private static String bmpFile; // BMP output file
	
	private static String pointsFile; // Points output text file
	private BufferedWriter bw;

	// azimuth,zenith ranges 
	
	static double phiMin; 
	static double phiMax;
	static double thetaMin;
	static double thetaMax;
	static double angleStep;


	/** The ScannerViewSimulation class constructor
	 * @param scene the scene to scan
	 * @param vmSettings the voxel manager settings
	 * @param rmSettings the ray manager settings
	 * @param imageFileName the BMP output file; the points file name is derived from it
	 * @param phiMinDeg minimum azimuth
	 * @param phiMaxDeg maximum azimuth
	 * @param phiStepDeg angular step
	 * @param thetaMinDeg minimum zenith
	 * @param thetaMaxDeg maximum zenith
	 * @param thetaStepDeg zenith step (not used)
	 */
	public ScannerViewSimulation(Scene scene, VoxelManagerSettings vmSettings,
			RayManagerSettings rmSettings, String imageFileName,double phiMinDeg, double phiMaxDeg, double phiStepDeg, double thetaMinDeg, double thetaMaxDeg, double thetaStepDeg) {

		super(scene,vmSettings, rmSettings);

		// These are printed through Math.toDegrees, so they are taken as radians despite the
		// parameter names.
		phiMin = phiMinDeg;
		phiMax = phiMaxDeg;
		thetaMin = thetaMinDeg;
		thetaMax = thetaMaxDeg;
		angleStep = phiStepDeg;

		bmpFile = new String(imageFileName);
		// Drops the last four characters, taken as an extension: "scan.bmp" gives "scan_res.txt".
		// A name shorter than four characters throws.
		pointsFile = imageFileName.substring(0,imageFileName.length()-4);
		pointsFile = pointsFile.concat("_res.txt");

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(pointsFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		bw = new BufferedWriter(new OutputStreamWriter(fos));

	}


	/** The main function to launch a scan panoramic view simulation
	 * @param scannerEmitter the scanner emitter
	 * @throws IOException if the points file cannot be written
	 */
	public void Start( Emitter scannerEmitter) throws IOException {
		try {

		// Zero-initialised, so a pixel never reached by a ray keeps distance 0.
		pixelTable = new float[scannerEmitter.getIndicesGridSize().x][];
		for(int x=0;x<scannerEmitter.getIndicesGridSize().x;x++)
			pixelTable[x] = new float[scannerEmitter.getIndicesGridSize().y];


		System.out.println("\nLidar simulation");

		Point2i indices = null;
		Ray r=null;
		Vector3f vec;
		RayShot hit=null;

		Point3f emitterOrigin = null;

		int nH = 0;

		while (scannerEmitter.getRemainingRays()>0) {

			indices = scannerEmitter.getCurrentIndices();

			r = scannerEmitter.getRay();
			// The origin of the first ray is used as the origin for every later hit.
			if(emitterOrigin == null)
				emitterOrigin = new Point3f(r.getLineSupport().getOrigin());

			MonitoringUtils.progressbar(scannerEmitter);

			if (r!=null) {

				hit = rayManager.computeRayPropagation(r);

				// Stored for every ray; values above 1E38 mark a ray that hit nothing.
				pixelTable[indices.x][indices.y] = hit.getDistance();

				// get spherical coordinates of the point we hit
				if (hit.getLocation() != null) 
				{
					nH++;

					vec = new Vector3f(hit.getLocation());
					vec.sub(emitterOrigin);
					float range = vec.length()/100;

					vec.normalize();
					CoordinatesConversion.cartesianToPolar(vec);
				} // end point != null
			} // end ray != null
		}
		System.out.println("hit count:\t"+nH);

		MonitoringUtils.messageDone();

		float dMax = 0.0f;
		float dMin = 1E38f;

		// dMax ignores no-hit values and dMin ignores zeros. With no hit at all, dMin stays 1E38
		// and dMax 0.
		for (int i=0; i<scannerEmitter.getIndicesGridSize().x;i++) {
			for (int j=0; j<scannerEmitter.getIndicesGridSize().y;j++) {
				if (pixelTable[i][j]>dMax && pixelTable[i][j] < 1E38)
					dMax = pixelTable[i][j];
				if (pixelTable[i][j]<dMin && pixelTable[i][j] >0) // on n'inclut pas les zéros dans le calcul du min
					dMin = pixelTable[i][j];
			}

		}

		// transforms the pixel list to a BMP image

		System.out.println("dMax = "+dMax);
		System.out.println("dMin = "+dMin);
		// Must run before histoDistances, because drawImage narrows the static angle ranges that
		// are then written to the file.
		drawImage(scannerEmitter.getIndicesGridSize(),pixelTable, dMin, dMax);

		System.out.println("Azimuth:\t"+Math.toDegrees(phiMin)+"\t"+Math.toDegrees(phiMax));
		System.out.println("Zenith:\t"+Math.toDegrees(thetaMin)+"\t"+Math.toDegrees(thetaMax));

		histoDistances(pixelTable, dMin, dMax);
		} finally {
			bw.close();
		}
	}

	/** This function prints the distance histogram (10 cm classes) and writes
	 * the ranges, image information and histogram to the points file
	 * @param pixelTable the ray distances table
	 * @param rangeMin the minimum distance
	 * @param rangeMax the maximum distance
	 */
	private void histoDistances(float[][] pixelTable,float rangeMin, float rangeMax) throws IOException {

		// One 10 cm class per slot plus 10 spare ones: rangeMax 1234 gives 123 + 10 = 133 classes.
		float[] histoDist = new float[10+(int)(rangeMax/10)];
		for(int x=0;x<pixelTable.length;x++)
			for(int y=0;y<pixelTable[0].length;y++)
				if(!(pixelTable[x][y] > 1E38))
				{
					// A distance of 257 falls in class 25, written as 250 cm.
					int d = (int)(pixelTable[x][y]/10);
					histoDist[d]++;
				}
		for(int d=0;d<histoDist.length;d++)
			System.out.println((d*10)+"\t"+histoDist[d]);


		bw.write("azimuth_range(°):\t"+Math.toDegrees(phiMin)+"\t"+Math.toDegrees(phiMax));
		bw.newLine();
		bw.write("zenith_range(°):\t"+Math.toDegrees(thetaMin)+"\t"+Math.toDegrees(thetaMax));
		bw.newLine();

		// Distances are in cm, so dividing by 100 writes metres.
		bw.write("distance_range(m):\t"+rangeMin/100+"\t"+rangeMax/100);
		bw.newLine();
		bw.newLine();
		bw.write("Bitmap IMAGE");bw.newLine();
		bw.write("Colors: pure blue <=> "+rangeMin/100+"\tpure red <=> "+rangeMax/100+"");
		bw.newLine();
		bw.write("Pixel size (°):\t"+(float)Math.toDegrees(angleStep));
		bw.newLine();
		bw.write("Pixel area (square degrees):\t"+(float)(Math.toDegrees(angleStep)*Math.toDegrees(angleStep)));
		bw.newLine();
		bw.newLine();

		bw.write("Histogram distance");
		bw.newLine();
		bw.write("dist(cm)\tNb hits");
		bw.newLine();
		for(int d=0;d<histoDist.length;d++)
		{
			bw.write((d*10)+"\t"+histoDist[d]);
			bw.newLine();
		}

		// Closing here means Start can run only once per instance; a later write throws
		// IOException.
		bw.close();
	}
	
	/** This function draws an image in BMP format using a rainbow palette
	 * and crops it to the hit pixels
	 * @param indices the grid size
	 * @param pixels the ray distances table
	 * @param m0 the minimum distance
	 * @param m1 the maximum distance
	 */
	private static void drawImage(Point2i indices, float[][] pixels, float m0, float m1) {

		// x is the image column and y the row, matching pixels[x][y].
		BufferedImage bimg = new BufferedImage(indices.x,indices.y,BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bimg.createGraphics();
		g.setColor(new Color(0,0,0));
		g.fillRect(0,0,indices.x,indices.y);

		float drange = m1 - m0;

		ColorPalette palette = new ColorPalette();
		int iMin = pixels.length,iMax=0,jMin=pixels[0].length,jMax=0;

		for(int y = 0; y < indices.y; y++)
		{
			for(int x = 0; x < indices.x; x++)
			{
				// Unvisited pixels (0) stay black. No-hit pixels are painted light blue but do not
				// count for the crop.
				if(pixels[x][y] != 0)
				{
					float dc;
					if(pixels[x][y]>1E38)
						g.setColor(new Color(100,100,255));
					else
					{
						// 1 at the nearest distance and 0 at the farthest: m0 100, m1 500, pixel
						// 200 gives (500-200)/400 = 0.75.
						dc = (m1-pixels[x][y])/drange;

						g.setColor(palette.rainbow(dc));
						iMin = Math.min(iMin,x);iMax = Math.max(iMax,x);
						jMin = Math.min(jMin,y);jMax = Math.max(jMax,y);
					}
					g.fillRect(x,y,1,1);
				}
			}
		}

		// Crops to the hit pixels. With no hit the bounds stay inverted and getSubimage throws.
		bimg = bimg.getSubimage(iMin,jMin,iMax-iMin+1,jMax-jMin+1);
		// The angle ranges are shifted to the cropped window, counting angleStep per pixel from
		// the old minimum.
		phiMax=phiMin + (iMax*angleStep);phiMin+=iMin*angleStep;
		thetaMax=thetaMin + (jMax*angleStep);thetaMin+=jMin*angleStep;

		// Write output file
		try {
			ImageIO.write(bimg,"bmp",new File(bmpFile));
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

}
