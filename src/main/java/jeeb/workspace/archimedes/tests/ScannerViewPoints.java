/*
 * Reads a comma-separated point file into a shared static list and rasterises it twice:
 * projectionXYZ puts raw coordinates on one axis plane in a 600 by 600 grid, and projections turns
 * each point into azimuth, zenith and range and plots the two angles on an 801 by 801 grid, also
 * saving a JPEG. readPoints must run first, and projectionXYZ before projections, which overwrites
 * the points in place.
 */
package jeeb.workspace.archimedes.tests;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.workspace.archimedes.util.ImageView;

public class ScannerViewPoints {
	
	/**
	 * Filled by readPoints; projections replaces each point's coordinates with angles and range.
	 */
	static ArrayList<Point3f> points = null;
	/**
	 * Keeps one line in every decimation lines; 1 keeps every data line.
	 */
	static int decimation = 1;
	
	public static void main(String[] args) throws IOException {
		String scan = "D:\\Mes donnees\\copie_PC\\PROJETS\\AgroForesterie\\SAFSE\\2015\\missionCR\\tests en carton\\gros triangle v2.txt";
		readPoints(scan);
		projectionXYZ();
		projections();
	}
	
	private static void projectionXYZ(){
		BoundingBox3f  bb = minMax();
		
		// create an array for pixels:
		int nbPixX = 600;
		int nbPixY = 600;
		float[][] pixTab = new float[nbPixX][];
		
		for (int x=0; x<nbPixX; x++) {
			pixTab[x] = new float[nbPixY];
			for (int y=0; y<nbPixY; y++) pixTab[x][y]=0f;
		}
		
		// set the projection plane:
		String plane = "xy";
		plane = "xz";
		// Each assignment overrides the previous one, so the yz branch is the one that runs.
		plane = "yz";
		
		// project:
		int cx=0;
		int cy=0;
		float scale = 1f;
		for (Point3f pt: points){
			if (plane == "xy") {
				// xY en fait
				scale = 1/Math.max(bb.max.x-bb.min.x,bb.max.y-bb.min.y);
				cx = (int)( ((pt.x-bb.min.x)*scale)*nbPixX);
				cy = (int)( ((pt.y-bb.min.y)*scale)*nbPixY);
			} else if (plane == "xz") {
				scale = 1/Math.max(bb.max.x-bb.min.x,bb.max.y-bb.min.y);
				cx = (int)( ((pt.x-bb.min.x)*scale)*nbPixX);
				cy= (int)( ((pt.z-bb.min.z)*scale)*nbPixY);
			} else if (plane == "yz") {
				// The larger of the y and z extents spans the full width, keeping the aspect
				// ratio; e.g. extents 2 and 1 give scale 300, so y covers 0..600 and z 0..300.
				scale = nbPixX/Math.max(bb.max.y-bb.min.y,bb.max.z-bb.min.z);
				cx = (int)((pt.y-bb.min.y)*scale);
				cy= (int)((pt.z-bb.min.z)*scale);
			}
			
			
			// A point on the box maximum maps exactly to 600, one past the last cell, so it is
			// clamped to 599.
			cx = Math.min(cx, nbPixX-1);
			cy = Math.min(cy, nbPixY-1);
			pixTab[cx][cy]=1;
		}
		System.out.println(scale);
		System.out.println(Math.max(bb.max.y-bb.min.y,bb.max.z-bb.min.z)+1);
		
		// Generate Image:
		BufferedImage bimg = new BufferedImage(nbPixX,nbPixY,BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bimg.createGraphics();
		g.setColor(new Color(255,0,0));
		for (int x=0; x<pixTab.length; x++){
			for (int y=0; y<pixTab[x].length; y++){
				// Rows are flipped so larger coordinates appear higher in the image.
				int yn = pixTab.length-1-y;
				if (pixTab[x][y]>0f) g.drawRect(x, yn, 1, 1);
			}
		}

		ImageView view = new ImageView(bimg,"toto");
		view.view(new JDialog());
	}
	
	// in construction... forget it:
	private static void projectionsOld() throws IOException {
		BoundingBox3f  bb = new BoundingBox3f();
		
		// convert to azimuth & zenith:
		float azimuthMin = + 9999f;
		float azimuthMax = - 9999f;
		float zenithMin = + 9999f;
		float zenithMax = - 9999f;
		
		for (Point3f pt : points) {
			Vector3f direction = new Vector3f(pt.y, pt.y, pt.z);
			
			// normalize:
			float range = direction.length();
			direction.normalize();
			
			// direction:
			float zenith = (float)Math.acos(direction.z);
			float azimuth = xyAzimuthNW(direction.x, direction.y); 
			
			if (azimuth< azimuthMin) azimuthMin = azimuth;
			else if (azimuth> azimuthMax) azimuthMax = azimuth;
			
			if (zenith< zenithMin) zenithMin = zenith;
			else if (zenith> zenithMax) zenithMax = zenith;
			
			pt.x = azimuth;
			pt.y = zenith;
			pt.z = range;
			
		}
		
		float azimuthMean = (azimuthMin+azimuthMax)/2f;
		System.out.println("azimuth min= "+Math.toDegrees(azimuthMin)+"\tazimuth max= "+Math.toDegrees(azimuthMax));
		System.out.println("zenith min= "+Math.toDegrees(zenithMin)+"\tzenith max= "+Math.toDegrees(zenithMax));
		float zenithMean = (zenithMin+zenithMax)/2f;
		
		// projection: 
		for (Point3f pt : points) {
			float azimuth = pt.x-azimuthMin-azimuthMean/2f;
			float zenith = pt.y-zenithMin-zenithMean/2f;
			
			// conserve range:
			Point2f p2 =  new Point2f((float)Math.cos(azimuth),(float)Math.cos(zenith));
			pt.x = p2.x;
			pt.y = p2.y;
			
			pt.x = (float)(p2.y/(Math.PI/2f));
			pt.y = (float)(p2.x/(Math.PI/2f));
			
			bb.update(pt);
			
			
		}

		
		System.out.println();
		System.out.println(bb.min);
		System.out.println(bb.max);

		System.out.println("Xsize: "+(bb.max.x-bb.min.x));
		System.out.println("Ysize: "+(bb.max.y-bb.min.y));
		
		// rasterize XY:
		float scaling = Math.max(bb.max.x-bb.min.x, bb.max.y-bb.min.y);
		int nbPix = 800;
		scaling = (float)(nbPix)/scaling;
		System.out.println("scaling= "+scaling);
		
		
		nbPix +=1;
		Float[][] img = new Float[nbPix][];
		for (int x=0; x<nbPix; x++){
			img[x] = new Float[nbPix];
		}
		for (Point3f pt: points) {
			int x = (int)((pt.x-bb.min.x)*scaling);
			int y = (int)((pt.y-bb.min.y)*scaling);
			img[x][y] = new Float(pt.z);
		}
		
		// generate jpeg:
		BufferedImage bimg = new BufferedImage(nbPix,nbPix,BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bimg.createGraphics();
		g.setColor(new Color(255,0,0));
		int nbHits =0;
		for (int x=0; x<img.length; x++){
			for (int y=0; y<img[x].length; y++){
				int yn = img.length-1-y;
				if (img[x][y]!= null) { nbHits++; g.drawRect(x, yn, 1, 1); }
			}
		}
		System.out.println(nbHits+" hits");
		
		ImageView view = new ImageView(bimg,"toto");
		view.view(new JDialog());
		File output = new File("D:\\Mes donnees\\copie_PC\\PROJETS\\AgroForesterie\\SAFSE\\2015\\missionCR\\tests en carton\\toto.jpg");
		ImageIO.write(bimg, "jpeg", output);
		
		
		
		
	}
	/**
	 * Converts every point to (azimuth, -zenith, range), then fits the angular box into a square
	 * grid that keeps each hit cell's range and draws hit cells in red. The offsets are set to
	 * zero before use, so the angles are drawn unshifted.
	 */
	private static void projections() throws IOException {
		BoundingBox3f  bb = new BoundingBox3f();
		
		// convert to azimuth & zenith:
		float azimuthMin = + 9999f;
		float azimuthMax = - 9999f;
		float zenithMin = + 9999f;
		float zenithMax = - 9999f;
		
		for (Point3f pt : points) {
			Vector3f direction = new Vector3f(pt.x,pt.y, pt.z);
			
			// normalize:
			float range = direction.length();
			direction.normalize();
			
			// direction:
			float zenith = (float)Math.acos(direction.z);
			float azimuth = xyAzimuthNW(direction.x, direction.y); 
			
			if (azimuth< azimuthMin) azimuthMin = azimuth;
			if (azimuth> azimuthMax) azimuthMax = azimuth;
			
			if (zenith< zenithMin) zenithMin = zenith;
			if (zenith> zenithMax) zenithMax = zenith;
			
			// The original coordinates are lost after this loop.
			pt.x = azimuth;
			pt.y = zenith;
			pt.z = range;
			
		}
		
		float azimuthMean = (azimuthMin+azimuthMax)/2f;
		System.out.println("azimuth min= "+Math.toDegrees(azimuthMin)+"\tazimuth max= "+Math.toDegrees(azimuthMax));
		System.out.println("zenith min= "+Math.toDegrees(zenithMin)+"\tzenith max= "+Math.toDegrees(zenithMax));
		float zenithMean = (zenithMin+zenithMax)/2f;
		float zenOffset = (zenithMax-zenithMin)/2f;
		float azmOffset = (azimuthMax-azimuthMin)/2f;
		azmOffset = 0;
		zenOffset = 0;
		
		// projection: 
		for (Point3f pt : points) {
			float azimuth = pt.x-azmOffset;
			float zenith = pt.y-zenOffset;
			
			// conserve range:
			Point2f p2 =  new Point2f(azimuth,zenith);
			pt.x = p2.x;
			pt.y = p2.y;
			
			pt.x = p2.x;
			// Negated so that, after the row flip below, small zenith angles land at the top.
			pt.y = -p2.y;
			
			bb.update(pt);
			
			
		}

		
		System.out.println();
		System.out.println(bb.min);
		System.out.println(bb.max);

		System.out.println("Xsize: "+(bb.max.x-bb.min.x));
		System.out.println("Ysize: "+(bb.max.y-bb.min.y));
		
		// rasterize XY:
		float scaling = Math.max(bb.max.x-bb.min.x, bb.max.y-bb.min.y);
		int nbPix = 800;
		scaling = (float)(nbPix)/scaling;
		System.out.println("scaling= "+scaling);
		
		
		// One extra cell because the box maximum maps to exactly 800; e.g. a 0.5 rad span gives
		// scaling 1600 and the far edge 0.5 * 1600 = 800.
		nbPix +=1;
		Float[][] img = new Float[nbPix][];
		for (int x=0; x<nbPix; x++){
			img[x] = new Float[nbPix];
		}
		for (Point3f pt: points) {
			int x = (int)((pt.x-bb.min.x)*scaling);
			int y = (int)((pt.y-bb.min.y)*scaling);
			// Points falling in one cell overwrite each other; the last range stays.
			img[x][y] = new Float(pt.z);
		}
		
		// generate jpeg:
		BufferedImage bimg = new BufferedImage(nbPix,nbPix,BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bimg.createGraphics();
		g.setColor(new Color(255,0,0));
		// Counts occupied cells, so it can be lower than the point count.
		int nbHits =0;
		for (int x=0; x<img.length; x++){
			for (int y=0; y<img[x].length; y++){
				int yn = img.length-1-y;
				if (img[x][y]!= null) { nbHits++; g.drawRect(x, yn, 1, 1); }
			}
		}
		System.out.println(nbHits+" hits");
		
		ImageView view = new ImageView(bimg,"toto");
		view.view(new JDialog());
		File output = new File("D:\\Mes donnees\\copie_PC\\PROJETS\\AgroForesterie\\SAFSE\\2015\\missionCR\\tests en carton\\toto.jpg");
		ImageIO.write(bimg, "jpeg", output);
		
		
		
		
	}
	
	/**
	 * Angle from +y toward +x: y < 0 adds pi, and y >= 0 with x < 0 adds 2pi. E.g. (1,1) gives
	 * pi/4, (1,-1) gives -pi/4 + pi = 3pi/4, (-1,1) gives 7pi/4; y = 0 makes x/y infinite and atan
	 * gives pi/2 or, for x < 0, 3pi/2; both zero give NaN.
	 */
	public static float xyAzimuthNW(float x, float y){
		float azimuth = (float)Math.atan(x/y);
		if (y<0.) azimuth += Math.PI;
		else if (x<0.) azimuth += 2*Math.PI;
			
		return azimuth;
	}
	
	/**
	 * Box over the raw coordinates; prints its corners before returning.
	 */
	private static BoundingBox3f minMax(){
		BoundingBox3f bb = new BoundingBox3f();
		for (Point3f pt: points){
			bb.update(pt);
		}
		System.out.println("BB:");
		System.out.println(bb.min);
		System.out.println(bb.max);
		return bb;
	}
	
	
	/**
	 * The first line is printed but not parsed; each kept line gives x, y, z from its first three
	 * comma-separated fields, and a short or non-numeric line throws.
	 */
	private static void readPoints(String fileName) throws IOException {
		
		// point list:
		points = new ArrayList<Point3f>();
		
		// open file:
		int n=0;
		try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
			String line = br.readLine();
			System.out.println(line);
			while (line != null) {
				n++;
				if (n%1000000 == 0){
					System.out.print(".");
					// A dot every million lines and the count every hundred million.
					if (n%100000000 == 0) System.out.println(n);
				}
				line = br.readLine();
				// The test uses the count from before this read, so with decimation 2 the first
				// data line is skipped and the second kept; the null check stops at end of file.
				if (n%decimation== 0 && line != null){
					String[] els = line.split(",");
					Point3f pt = new Point3f(	Float.valueOf(els[0]),
												Float.valueOf(els[1]),
												Float.valueOf(els[2]) );
					points.add(pt);
				}
			}
			br.close();
			// n ends at the total line count, header included; e.g. a header plus two data lines
			// prints 3.
			System.out.println("\n"+n+"\tshots");
		} 
	}
}
