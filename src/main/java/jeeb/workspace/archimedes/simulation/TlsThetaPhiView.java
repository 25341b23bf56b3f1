/*
 * Turns a comma-separated scan point file into an angular range image, a distance histogram and a
 * text report. main reads the point file name and angle step from a config file. findRanges then
 * makes a first pass that fills the static theta, phi and range bounds. analysis needs those
 * bounds in its second pass to size the histogram and the pixel grid, where each point keeps the
 * nearest range in its cell. image colours the grid, main saves it as BMP, addBorder shows a
 * recoloured copy, and the bounds, resolution and histogram go to a "_res.txt" file; because all
 * state is static, this call order must hold.
 */
package jeeb.workspace.archimedes.simulation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.imageio.ImageIO;
import javax.swing.JDialog;

import jeeb.workspace.archimedes.util.ColorPalette;
import jeeb.workspace.archimedes.util.ImageView;
import jeeb.workspace.archimedes.util.Timing;

public class TlsThetaPhiView  {

	/**
	 * Values of the point being read, overwritten on every line by both passes.
	 */
	static float theta;
	static float phi;
	static float range;

	/**
	 * Sentinels that the first parsed angle replaces, as long as angles stay within plus or minus
	 * 9999.
	 */
	static float thetaMin = 9999;
	static float thetaMax = -9999;
	static float phiMin = 9999;
	static float phiMax = -9999;
	static float rangeMin = Float.MAX_VALUE;
	static float rangeMax = Float.MIN_VALUE;

	// Angular resolution of the view vectors = pixel size in Degrees
	static double resolution = 0.07;

	/**
	 * histoDist counts points per 0.1 m of range; pixTab is indexed [phi cell][theta cell]
	 * relative to the smallest cell.
	 */
	static float histoDist[];
	static Pixel[][] pixTab;

	/**
	 * Finds sky pixels whose whole disk of radius 25 px is sky and blackens that disk in a copy.
	 * The tests read the unchanged original, so a blackened disk never hides sky from a later
	 * test. The copy is handed to an ImageView in a new JDialog.
	 */
	private static void clearMicroGaps(BufferedImage bimg) {

		float maskRadius = 25f;

		Timing duration = Timing.getInstance();
		System.out.println(bimg.getTileWidth());
		System.out.println(bimg.getHeight());

		BufferedImage bimg2 = new BufferedImage(bimg.getWidth(), bimg.getHeight(), BufferedImage.TYPE_INT_RGB);
		// The colour image() gives to empty cells, so it marks sky here.
		int skyColor = (new Color(100, 100, 255)).getRGB();

		float radius2 = maskRadius*maskRadius;
		boolean sky = true;
		for (int i = 0; i < bimg.getWidth(); i++) {
			for (int j = 0; j < bimg.getHeight(); j++) {
				bimg2.setRGB(i, j, bimg.getRGB(i, j));
			} // for j
		} // for i

		for (int i = 0; i < bimg.getWidth(); i++) {
			for (int j = 0; j < bimg.getHeight(); j++) {
				sky = true;
				if (bimg.getRGB(i, j) != skyColor) {
					sky = false;
				} else {// sky pixel detected
					int iMin = (int)Math.max(0, Math.floor(i - maskRadius));
					// Upper bounds are exclusive and clamped to the image size, so windows near an
					// edge are cut short.
					int iMax = (int)Math.min(bimg.getWidth(), Math.ceil(i + maskRadius));
					int jMin = (int)Math.max(0, Math.floor(j - maskRadius));
					int jMax = (int)Math.min(bimg.getHeight(), Math.ceil(j + maskRadius));
					// The outer loop stops once a non-sky pixel is found; the inner loop still
					// finishes its column.
					for (int im = iMin; im < iMax && sky; im++) {
						for (int jm= jMin; jm < jMax ; jm++) {
							float dist2 = (i-im)*(i-im)+(j-jm)*(j-jm);
							if (dist2 <= radius2){
								if (bimg.getRGB(im, jm) != skyColor) {
									sky = false;
								}
							}
						} // for jm
					} // for im
					if (sky) {
						for (int im = iMin; im < iMax; im++) {
							for (int jm= jMin; jm < jMax ; jm++) {
								float dist2 = (i-im)*(i-im)+(j-jm)*(j-jm);
								if (dist2 <= radius2){
									bimg2.setRGB(im, jm, 0);
								}
							} // for jm
						} // for im
					} // if (sky)
				} // if skypixel
			} // for j
		} // for i
		
		ImageView view = new ImageView(bimg2, "phiThetaView");
		view.view(new JDialog());
		System.out.println(duration.elapsedTime());
	} // clearMicroGaps

	
	
	/**
	 * Repaints the image in two colours, sky white and vegetation green, then adds two bands
	 * around the vegetation. The result is shown in a dialog; the BMP on disk is not changed.
	 */
	private static void addBorder(BufferedImage bimg) {

		float border = 2.5f;
		Color colVeg = new Color(0, 80, 0);
		Color colSky = Color.WHITE;
		Color colBorder1 = new Color(50, 50, 150);
		Color colBorder2 = new Color(150, 50, 50 );

		Timing duration = Timing.getInstance();
		System.out.println(bimg.getTileWidth());
		System.out.println(bimg.getHeight());

		BufferedImage bimg2 = new BufferedImage(bimg.getWidth(), bimg.getHeight(), BufferedImage.TYPE_INT_RGB);
		int skyColor = (new Color(100, 100, 255)).getRGB();

		for (int i = 0; i < bimg.getWidth(); i++) {
			for (int j = 0; j < bimg.getHeight(); j++) {
				if (bimg.getRGB(i, j) == skyColor) {
					bimg2.setRGB(i, j, colSky.getRGB());
				} else {// vegetation pixel detected
					bimg2.setRGB(i, j, colVeg.getRGB());
				} // if skypixel
			} // for j
		} // for i

		
		// Border type 1 around vegetation (drawn first)
		for (int i = 0; i < bimg.getWidth(); i++) {
			for (int j = 0; j < bimg.getHeight(); j++) {
				// veg pixel
				if (bimg2.getRGB(i, j) == colVeg.getRGB()) {
					// With border 2.5 and i = 10, the window runs from 7 up to, but not including,
					// 13.
					int iMin = (int)Math.max(0, Math.floor(i - border));
					int iMax = (int)Math.min(bimg.getWidth(), Math.ceil(i + border));
					int jMin = (int)Math.max(0, Math.floor(j - border));
					int jMax = (int)Math.min(bimg.getHeight(), Math.ceil(j + border));
					for (int im = iMin; im < iMax; im++) {
						for (int jm = jMin; jm < jMax ; jm++) {
							// Only apply to previous sky pixels
							if (bimg2.getRGB(im, jm)==colSky.getRGB()) {
								double dist = Math.sqrt((im-i)*(im-i)+(jm-j)*(jm-j));
								// (int)border is 2, so only sky pixels at most 2 px from
								// vegetation get the first band.
								if (dist<=(int)border)
									bimg2.setRGB(im, jm, colBorder1.getRGB());
							}
						}
					}
				}
			}
		}
		
		
		//Border type 2 around borders
		for (int i = 0; i < bimg2.getWidth(); i++) {
			for (int j = 0; j < bimg2.getHeight(); j++) {
				// veg pixel
				if (bimg2.getRGB(i, j) == colVeg.getRGB()) {
					int iMin = (int)Math.max(0, Math.floor(i - border));
					int iMax = (int)Math.min(bimg2.getWidth(), Math.ceil(i + border));
					int jMin = (int)Math.max(0, Math.floor(j - border));
					int jMax = (int)Math.min(bimg2.getHeight(), Math.ceil(j + border));
					for (int im = iMin; im < iMax ; im++) {
						for (int jm = jMin; jm < jMax ; jm++) {
							// Pixels already in the first band or in vegetation are kept. Any
							// other pixel in the window that lies more than 2 px away takes the
							// second band colour, for example one at offset (2,1), which is about
							// 2.24 px away.
							if (bimg2.getRGB(im, jm) != colBorder1.getRGB())
								if (bimg2.getRGB(im, jm) != colVeg.getRGB()) {
									double dist = Math.sqrt((im-i)*(im-i)+(jm-j)*(jm-j));
									if (dist > (int)border)
										bimg2.setRGB(im, jm, colBorder2.getRGB());
								}
						}
					}
				}
			}
		}
		
		ImageView view = new ImageView(bimg2, "phiThetaView");
		view.view(new JDialog());
		System.out.println(duration.elapsedTime());

	} 

	
	
	/**
	 * Reads key=value lines and skips those that start with "//". Whitespace is removed from the
	 * key and only leading spaces from the value. pointFile sets the returned name, which stays
	 * null if absent, and angleStep sets the static resolution. Other keys are ignored, and the
	 * reader is closed before returning.
	 */
	private static String parseConfig(BufferedReader reader) throws IOException {

		String fileName = null;
		
		for (String line=reader.readLine();
		line != null;
		line=reader.readLine()) {
			if (line.contains("=") && !line.startsWith("//")) {

				// Get parameter name
				String field = line.substring(0,line.indexOf('='));
				field = field.replaceAll("\\s+","");
				// Get parameter value
				String values = line.substring(line.indexOf('=')+1);
				values = values.replaceAll("^\\s+","");
				
				if (field.compareTo("pointFile")==0)
					fileName = new String(values.replaceAll("^\\s+","")); 
				
				else if (field.compareTo("angleStep")==0) 
					resolution = Double.valueOf(values);
				
				// Printed for every parameter line, so it shows null until pointFile has been
				// read.
				System.out.println(fileName);
			} // if contains	
		} // for each line

		reader.close();
		return fileName;
	}



	/**
	 * First pass. Only the bounds are kept, and analysis relies on them. A missing file prints a
	 * stack trace and ends the program with status 0.
	 */
	private static void findRanges(String scanFile) throws IOException {

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(scanFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(0);
		}

		// Find min and max distance
		for (String line=reader.readLine();
		line != null;
		line=reader.readLine()) {
			if (line != null) {
				String[] field = line.split(",");
				// Order of fields in scan files
				//			"X", "Y", "Z", "Intensity", "Range", "Theta", "PhiMin#"
				//			0 1 2 3 4 5 6
				theta = Float.valueOf(field[5]);
				thetaMin = Math.min(thetaMin, theta);
				thetaMax = Math.max(thetaMax, theta);
				phi = Float.valueOf(field[6]);
				phiMin = Math.min(phiMin, phi);
				phiMax = Math.max(phiMax, phi);
				range = Float.valueOf(field[4]);
				rangeMin = Math.min(rangeMin, range);
				rangeMax = Math.max(rangeMax, range);
			}
		}

		reader.close();
		System.out.println("theta: "+thetaMin+" to "+thetaMax);
		System.out.println("phiMin: "+phiMin+" to "+phiMax);
		System.out.println("range: "+rangeMin+" to "+rangeMax);
	}

	/**
	 * Second pass, which must follow findRanges. It counts each point in the range histogram and
	 * records its nearest range in the grid cell given by its phi and theta.
	 */
	private static void analysis(String scanFile) throws IOException {

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(scanFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(0);
		}

		// values used for distance histograms (1dm resolution)
		histoDist = new float[10+(int)(rangeMax*10f)];

		// Cells are angle/resolution truncated. With resolution 0.07 and phi from 10 to 20,
		// pixImin is 142 and pixImax is 286. A point at phi 15 then lands in row 214 - 142 = 72.
		int pixImin = (int)(phiMin/resolution);
		int pixImax = (int)(phiMax/resolution)+1;
		int pixJmin = (int)(thetaMin/resolution);
		int pixJmax = (int)(thetaMax/resolution)+1;

		System.out.println("I range: "+pixImin+"\t"+pixImax);
		System.out.println("J range: "+pixJmin+"\t"+pixJmax);

		// Pixel is a non-static inner class, so an enclosing instance is needed to create cells.
		TlsThetaPhiView tp = new TlsThetaPhiView();
		pixTab = new Pixel[pixImax-pixImin][];
		for (int i=0; i<pixImax-pixImin; i++) {
			pixTab[i] = new Pixel[pixJmax-pixJmin];
			for (int j=0; j<pixJmax-pixJmin; j++) {
				pixTab[i][j] = tp.new Pixel();
			}
		}
		
		for (String line=reader.readLine();
		line != null;
		line=reader.readLine()) {
			if (line != null) {
				String[] field = line.split(",");
				// Order of fields in scan files
				//  			"X", "Y", "Z", "Intensity", "Range", "Theta", "PhiMin#"
				//  			0   1  2  3            4        5       6
				theta = Float.valueOf(field[5]);
				phi = Float.valueOf(field[6]);
				range = Float.valueOf(field[4]);
				int d = (int)(range*10f);
				histoDist[d]+=1f;

				int pixI = (int)(phi/resolution)-pixImin;
				int pixJ = (int)(theta/resolution)-pixJmin;
				pixTab[pixI][pixJ].updatePixel(range);
			} // if line != null
		} // for each line

		for (int d=0; d<histoDist.length; d++)
			System.out.println(d+"\t"+histoDist[d]);

		reader.close();

	} // analysis

	
	/**
	 * Builds an image with one pixel per cell: x follows phi and y follows theta. Cells with no
	 * shots get the sky colour. Other cells get a palette colour from dc, which is 1 at rangeMin
	 * and 0 at rangeMax. drawRect(i,j,1,1) outlines a 2x2 block, so each cell also paints into its
	 * right and lower neighbours until they are drawn in turn.
	 */
	public static BufferedImage image() {

		int nbPixX = pixTab.length;
		int nbPixY = pixTab[0].length;
		int nbPixVeg = 0;
		
		BufferedImage bimg = new BufferedImage (nbPixX, nbPixY, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = bimg.createGraphics();
		g2d.setColor(new Color (0,0,0));
		g2d.fillRect(0,0,nbPixX,nbPixY);

		ColorPalette palette = new ColorPalette();
		float drange = rangeMax - rangeMin;
		
		for (int i=0;i<pixTab.length;i++) {
			for (int j=0;j<pixTab[0].length;j++) {
				if (pixTab[i][j].nbShots == 0)
					g2d.setColor(new Color (100,100,255));
				else {
					float dc = (rangeMax-pixTab[i][j].distance)/drange;
					g2d.setColor(palette.rainbow(dc));
					nbPixVeg++;
				}
				g2d.drawRect(i,j,1,1);
			}
		}
		
		System.out.println("nb vegetation pixels:\t"+nbPixVeg);
		return bimg;
	}


	
	/**
	 * One grid cell. nbShots only ever goes from 0 to 1 and acts as a hit flag, and distance holds
	 * the nearest range seen.
	 */
	class Pixel {
		int nbShots;
		float distance;

		public Pixel (){
			nbShots = 0;
			distance = 0f;
		}
		
		protected void updatePixel(float range) {
			if (nbShots==0) {
				distance = range;
				nbShots = 1;
			} else {
				distance = Math.min(range,distance);
			}
		}
	} // inner class Pixel


	
	


	/**
	 * An optional first argument replaces the default config path. The BMP and report file names
	 * are derived from that config path, not from the point file.
	 */
	public static void main(String[]args) throws IOException  {


		String configFile = "D:\\Mes donnees\\Simuls\\TlsThetaPhi\\TlsViewRiegl.cfg";
		if (args.length > 0)
			configFile = args[0];

		String scanFile = parseConfig(new BufferedReader(new FileReader(configFile)));

		// "scan.cfg" gives "scan_res.txt" and "scan.bmp". A path without a dot is kept whole.
		int dotIndex = configFile.lastIndexOf('.');
		String resFile = dotIndex < 0 ? configFile : configFile.substring(0, dotIndex);
		String imgFile = new String(resFile);
		resFile = resFile.concat("_res.txt");
		imgFile = imgFile.concat(".bmp");

		

		// Must run before analysis, which sizes its arrays from these bounds.
		findRanges(scanFile);

		//pass2
		analysis(scanFile);

		BufferedImage bimg = image();
		try {
			// This will write RenderedImage out into BMP file
			ImageIO.write(bimg, "bmp", new File(imgFile));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		// Add border
		addBorder(bimg);
		
		
		// Output
		FileOutputStream fos = null;
		// Written after addBorder's dialog call. Phi is reported as azimuth and theta as zenith.
		fos = new FileOutputStream(resFile);
		BufferedWriter bw = new BufferedWriter( new OutputStreamWriter(fos));
		bw.write("azimuth_range(\u00b0):\t"+phiMin+"\t"+phiMax);
		bw.newLine();
		bw.write("zenith_range(\u00b0):\t"+thetaMin+"\t"+thetaMax);
		bw.newLine();
		bw.write("distance_range(m):\t"+rangeMin+"\t"+rangeMax);
		bw.newLine();
		bw.newLine();
		bw.write("Bitmap IMAGE");
		bw.newLine();
		bw.write("Colors: pure blue <=> "+rangeMin+"\tpure red <=> "+rangeMax);
		bw.newLine();
		bw.write("Pixel size (\u00b0):\t"+resolution);
		bw.newLine();
		bw.write("Pixel area (square degrees):\t"+(float)(resolution*resolution));
		bw.newLine();
		bw.newLine();
		bw.write("Histogram distance");
		bw.newLine();
		bw.write("dist(cm)\tNb hits");
		bw.newLine();
		for (int d=0; d<histoDist.length; d++){
			// Bin d covers ranges from d*10 cm upwards, hence the label in centimetres.
			bw.write(d*10+"\t"+histoDist[d]);
			bw.newLine();
		}

		System.out.println("theta: "+thetaMin+" to "+thetaMax);
		System.out.println("phiMin: "+phiMin+" to "+phiMax);
		System.out.println("dist range: "+rangeMin+" to "+rangeMax);
		System.out.println(imgFile);
		bw.close();

	}

}
