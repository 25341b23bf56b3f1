/*
 * Measures how much a wider beam impact enlarges the vegetation in an image. main reads key =
 * value settings through parseConfig into the static fields and turns the beam radius from
 * centimetres into a border width in pixels. It then loads the image and passes it to
 * addBorderNew, which paints a ring of border pixels around the vegetation, saves that image and
 * stores the weighted share of added pixels in percentAdded. main must set imgOut before that call
 * and reads percentAdded after it to write a text summary.
 */
package jeeb.workspace.archimedes.raytracing.tests;

import java.awt.Color;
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

import jeeb.workspace.archimedes.util.ImageView;

/** Main class used to implement the "border correction" algorithm, that simulates
 * the enlarged TLS impact size.
 */


public class CorrectTLSbeamSize {
	
	/**
	 * Input image path; an imgFile line in the config replaces this default.
	 */
	static String imgFile = "D:\\Mes donnees\\Simuls\\HemiPhotos\\toto.bmp";
	/**
	 * Output image path, derived from the config file name in main; addBorderNew writes to it, so
	 * it must be set before that call.
	 */
	static String imgOut ;
	/**
	 * Used in metres; the config gives it in centimetres and parseConfig divides by 100.
	 */
	static double distToTree = 6.5;
	/**
	 * Read from the config key beamRadius; divided by the pixel width in centimetres it gives the
	 * border in pixels.
	 */
	static double distThreshold = 1.455;//cm
	/**
	 * Angular size of one pixel, read in degrees and converted to radians in place by main.
	 */
	static double angleStep = 0.1;

	/**
	 * Weighted added pixels as a percentage of vegetation pixels; written by addBorderNew and read
	 * by main for the summary file.
	 */
	static double percentAdded;
	
	/**
	 * Same masking, growth and weighting as addBorderNew, with three differences. Each window's
	 * upper bound ceil(i+border) is excluded, so for border 1.28 at column 10 only columns 8..11
	 * are scanned. The fractional pass runs even when its colour has zero red. The percentage is
	 * only printed and the image is shown in a dialog.
	 */
	private static void addBorder(BufferedImage bimg, double border) {
		
		Color colVeg = new Color(0,0,0);
		Color colSky = Color.WHITE;
		Color colBorder1 = new Color(0.f,1.f,0.f);
		float border2Luminance = (float) (1.-(border-((int)border)));
		Color colBorder2 = new Color(border2Luminance,0.f,0.f);
		
		BufferedImage bimg2 = new BufferedImage(bimg.getWidth(), bimg.getHeight(), BufferedImage.TYPE_INT_RGB);
		Color sky = new Color(100,100,255);
		for(int i =0;i<bimg.getWidth();i++){
			for(int j =0;j<bimg.getHeight();j++){
				if(bimg.getRGB(i, j)==sky.getRGB()){

					bimg2.setRGB(i,j,colSky.getRGB());
				} else {
					bimg2.setRGB(i,j,colVeg.getRGB());
				}
			}
		}

		for(int i =0;i<bimg.getWidth();i++){
			for(int j =0;j<bimg.getHeight();j++){
				if(bimg2.getRGB(i, j)==colVeg.getRGB()){
					int iMin = (int)Math.max(0, Math.floor(i-border));
					int iMax = (int)Math.min(bimg.getWidth(), Math.ceil(i+border));
					int jMin = (int)Math.max(0, Math.floor(j-border));
					int jMax = (int)Math.min(bimg.getHeight(), Math.ceil(j+border));
					for(int im = iMin; im < iMax; im++ ){
						for(int jm = jMin; jm < jMax; jm++){
							if(bimg2.getRGB(im, jm)==colSky.getRGB()){
								double dist = Math.sqrt((im-i)*(im-i)+(jm-j)*(jm-j));
								if(dist<=(int)border){
									bimg2.setRGB(im, jm, colBorder1.getRGB());
								}
							}
						}
					}
				}
			}
		}
		
		for(int i =0;i<bimg2.getWidth();i++){
			for(int j =0;j<bimg2.getHeight();j++){
				if(bimg2.getRGB(i, j)==colVeg.getRGB()){
					int iMin = (int)Math.max(0, Math.floor(i-border));
					int iMax = (int)Math.min(bimg2.getWidth(), Math.ceil(i+border));
					int jMin = (int)Math.max(0, Math.floor(j-border));
					int jMax = (int)Math.min(bimg2.getHeight(), Math.ceil(j+border));
					for(int im = iMin; im < iMax; im++ ){
						for(int jm = jMin; jm < jMax; jm++){
							
							if(bimg2.getRGB(im, jm)!=colBorder1.getRGB() && bimg2.getRGB(im, jm)!=colVeg.getRGB()){
								double dist = Math.sqrt((im-i)*(im-i)+(jm-j)*(jm-j));
								if(dist>(int)border){
									bimg2.setRGB(im, jm, colBorder2.getRGB());
								}
							}
						}
					}
				}
			}
		}
		
		double nbPixVeg = 0;
		double added = 0;
		for(int i = 0; i<bimg2.getWidth();i++){
			for(int j =0;j<bimg2.getHeight();j++){
				Color c = new Color(bimg2.getRGB(i, j));
				if(c.getRGB() != sky.getRGB()){
					double factor = 1-c.getRed()/255.f;
					if(c.getRGB() == colVeg.getRGB()){
						nbPixVeg+=factor;
					} else {
						added+=factor;
					}
				}
			}
		}
		System.out.println("pixels vegetation: "+nbPixVeg);
		System.out.println("percent added: "+100*added/nbPixVeg+"  %");
		
		ImageView view = new ImageView(bimg2, "phiThetaView");
		view.view(new JDialog());
	}
	
	
	/**
	 * Builds a black and white mask from bimg, grows it by border pixels, saves it to imgOut and
	 * sets percentAdded. The whole part of border is painted as full pixels and the fractional
	 * part as partly weighted ones.
	 */
	private static void addBorderNew(BufferedImage bimg, double border) {
		
		Color colVeg = new Color(0,0,0);
		Color colSky = Color.WHITE;
		Color colBorder1 = new Color(0.f,1.f,0.f);
		// Fractional part of the border as a red level: border 1.28 gives luminance 0.72, red 184
		// and, when counted later, weight 1-184/255 ≈ 0.28; an integer border gives red 255 and
		// weight 0.
		float border2Luminance = (float) (1.-(border-((int)border)));
		Color colBorder2 = new Color(border2Luminance,0.f,0.f);
		
		BufferedImage bimg2 = new BufferedImage(bimg.getWidth(), bimg.getHeight(), BufferedImage.TYPE_INT_RGB);
		Color sky = new Color(100,100,255);
		
		for(int i =0;i<bimg.getWidth();i++){
			for(int j =0;j<bimg.getHeight();j++){
				// Only pixels exactly equal to (100,100,255) become sky (white); every other
				// colour becomes vegetation (black).
				if(bimg.getRGB(i, j)==sky.getRGB()){
					bimg2.setRGB(i,j,colSky.getRGB());
				} else {
					bimg2.setRGB(i,j,colVeg.getRGB());
				}
			}
		}

		for(int i =0;i<bimg.getWidth();i++){
			for(int j =0;j<bimg.getHeight();j++){
				// Only black pixels act as seeds, so the ring grows from the original vegetation
				// and never from pixels painted in this pass.
				if(bimg2.getRGB(i, j)==colVeg.getRGB()){
					int iMin = (int)Math.max(0, Math.floor(i-border));
					// The +1 makes ceil(i+border) inclusive: border 1.28 at column 10 scans
					// columns 8..12, clamped to the image.
					int iMax = (int)Math.min(bimg.getWidth(), Math.ceil(i+border)+1);
					int jMin = (int)Math.max(0, Math.floor(j-border));
					int jMax = (int)Math.min(bimg.getHeight(), Math.ceil(j+border)+1);
					for(int im = iMin; im < iMax; im++ ){
						for(int jm = jMin; jm < jMax; jm++){
							if(bimg2.getRGB(im, jm)==colSky.getRGB()){
								double dist = Math.sqrt((im-i)*(im-i)+(jm-j)*(jm-j));
								// Sky within the integer radius, (int)1.28 = 1, becomes
								// full-weight green.
								if(dist<=(int)border){
									bimg2.setRGB(im, jm, colBorder1.getRGB());
								}
							}
						}
					}
				}
			}
		}
		
		// Skipped only when the fractional weight rounds to zero red, that is for fractional parts
		// above about 0.998.
		if(colBorder2.getRed()>0){
			for(int i =0;i<bimg2.getWidth();i++){
				for(int j =0;j<bimg2.getHeight();j++){
					if(bimg2.getRGB(i, j)==colVeg.getRGB()){
						int iMin = (int)Math.max(0, Math.floor(i-border));
						int iMax = (int)Math.min(bimg2.getWidth(), Math.ceil(i+border)+1);
						int jMin = (int)Math.max(0, Math.floor(j-border));
						int jMax = (int)Math.min(bimg2.getHeight(), Math.ceil(j+border)+1);
						for(int im = iMin; im < iMax; im++ ){
							for(int jm = jMin; jm < jMax; jm++){
								// Targets white pixels and ones already red; green and black
								// pixels are kept, so a full-weight pixel is never lowered.
								if(bimg2.getRGB(im, jm)!=colBorder1.getRGB() && bimg2.getRGB(im, jm)!=colVeg.getRGB()){
									double dist = Math.sqrt((im-i)*(im-i)+(jm-j)*(jm-j));
									// Only pixels beyond the integer radius get the partial
									// weight, reaching the window corners, e.g. distance 2√2 for
									// border 1.28.
									if(dist>(int)border){
										bimg2.setRGB(im, jm, colBorder2.getRGB());
									}
								}
							}
						}
					}
				}
			}
		}
		
		double nbPixVeg = 0;
		double added = 0;
		for(int i = 0; i<bimg2.getWidth();i++){
			for(int j =0;j<bimg2.getHeight();j++){
				Color c = new Color(bimg2.getRGB(i, j));
				if(c.getRGB() != sky.getRGB()){
					// Black and green count 1, the partial colour 1-red/255, and white 0, so white
					// pixels passing the sky test add nothing.
					double factor = 1-c.getRed()/255.f;
					if(c.getRGB() == colVeg.getRGB()){
						nbPixVeg+=factor;
					} else {
						added+=factor;
					}
				}
			}
		}

		// E.g. 1000 vegetation pixels, 150 green and 100 partial ones of weight 0.28 give
		// 100*178/1000 = 17.8 %.
		percentAdded = 100*added/nbPixVeg;
		
		System.out.println("pixels vegetation: "+nbPixVeg);
		System.out.println("percent added: "+percentAdded+"  %");
		
		System.out.println("imgOut:\t"+imgOut);
		try {
			ImageIO.write(bimg2, "bmp", new File(imgOut));
		} catch (IOException e) {
			// A failed write is rethrown unchecked and stops the program before the summary is
			// written.
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * Reads lines until end of stream. Lines without '=' or starting with // are skipped; keys
	 * lose all whitespace and values only leading whitespace. Unknown keys are ignored and a
	 * repeated key keeps its last value.
	 */
	private static void parseConfig(BufferedReader reader) throws IOException{
		String line;
		do {
			line = reader.readLine();

			// At end of stream continue jumps to the loop test, which ends the loop.
			if (line == null)
				continue;

			// cas des commentaires
			if (!line.contains("=") || line.startsWith("//"))
				continue;
			// cas des variables
			String field = line.substring(0,
					line.indexOf('='));
			field = field.replaceAll("\\s+", "");

			String values = line.substring(line.indexOf('=') + 1);
			values = values.replaceAll("^\\s+", "");
			if (field.compareTo("imgFile")==0){
				imgFile = new String(values.replaceAll("^\\s+", ""));
				System.out.println("image file: "+imgFile);

			} else if (field.compareTo("distToTree")==0){
				distToTree = Float.valueOf(values).floatValue();
				distToTree  /= 100;
			} else if (field.compareTo("angleStep")==0){				
				angleStep = Float.valueOf(values).floatValue();
			}else if (field.compareTo("beamRadius")==0){				
				distThreshold = Float.valueOf(values).floatValue();
			}
		} while (line!=null);
		System.out.println(""+distToTree+"\t"+angleStep+"\t"+distThreshold);
	}
	
	/**
	 * Main Method that starts simulation process
	 * 
	 * @param args - a config file with the following fields : <br/>
	 * imgFile = image matricielle <br/>
	 * 
	 */
	public static void main(String[] args) throws IOException {

		String configFile = "D:\\Mes donnees\\copie_PC\\Plantes\\Elaeis\\Papers\\PaperValidation\\new submission\\test.cfg";
		// parse config file
		if (args.length > 0) 
			configFile = args[0];

		BufferedReader reader= null;
		try {
			reader = new BufferedReader(new FileReader(configFile));
			parseConfig(reader);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		}

		
		// For "test.cfg", this gives "test_res.txt" and "test.bmp"; a path with no dot is kept
		// whole.
		int dotIndex = configFile.lastIndexOf('.');
		String resFile = dotIndex < 0 ? configFile : configFile.substring(0, dotIndex);
		imgOut = new String(resFile);
		resFile = resFile.concat("_res.txt");

		imgOut = imgOut.concat(".bmp");
		
		// Beam width grows linearly with distance: 0.007 m plus 6.5 × tan(0.00035) ≈ 0.0023 m
		// gives about 0.93 cm at 6.5 m.
		double divergence = 0.35/1000;
		double beamOriginDiam = 0.7/100; // 0.7 cm, in meters
		double beamDiam = beamOriginDiam+distToTree*Math.tan(divergence);
		
		// Converted in place, so the summary turns it back with Math.toDegrees.
		angleStep=Math.toRadians(angleStep);
		// Width in metres covered by one pixel at the tree distance: 6.5 × tan(0.1°) ≈ 0.0113 m.
		double pixelWith = distToTree*Math.tan(angleStep);
		
		// Printed only; the border actually applied comes from distThreshold.
		double beamDiamInPixels = beamDiam/pixelWith;
		System.out.println("border in pixels= "+beamDiamInPixels);
		
		// Radius in cm over pixel width in cm: with the defaults 1.455 / 1.13 ≈ 1.28 pixels.
		double pixBorder = distThreshold/(pixelWith*100); // ex: 1.5
		System.out.println("pixel border\t"+pixBorder);
		
		BufferedImage bimg = null;
		try {
			// If the read fails or no reader fits the format, bimg is null and the program exits
			// with an error status.
			bimg = ImageIO.read(new File(imgFile));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (bimg == null) {
			System.err.println("cannot read image: "+imgFile);
			System.exit(1);
		}
		
		
		System.out.println("Beam diameter at "+distToTree+"m:\t"+beamDiam*100+" (cm)");
		System.out.println("pixel width at "+distToTree+"m:\t"+pixelWith*100+"  (cm)");
		// Must follow the imgOut assignment and precede the summary, which reads percentAdded.
		addBorderNew(bimg, pixBorder);
		System.out.println("Beam diameter at "+distToTree+"m:\t"+beamDiam*100+" (cm)");
		System.out.println("pixel width at "+distToTree+"m:\t"+pixelWith*100+"  (cm)");
		

		FileOutputStream fos = null;
		// Replaces any existing summary; distance is written back in centimetres and the angle in
		// degrees.
		fos = new FileOutputStream(resFile);
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
		bw.write("Image:\t"+imgFile);
		bw.newLine();
		bw.write("distToTree:\t"+(float)distToTree*100+" cm");
		bw.newLine();
		bw.write("angleStep:\t"+(float)Math.toDegrees(angleStep)+" degrees");		
		bw.newLine();
		bw.write("beamRadius:\t"+(float)distThreshold+" cm");
		bw.newLine();		
		bw.write("Beam diameter at "+distToTree+"m:\t"+beamDiam*100+" (cm)");
		bw.newLine();
		bw.write("pixel width at "+distToTree+"m:\t"+pixelWith*100+"  (cm)");
		bw.newLine();
		bw.newLine();		
		bw.write("percent added:\t"+percentAdded);
		bw.close();
	}

}
