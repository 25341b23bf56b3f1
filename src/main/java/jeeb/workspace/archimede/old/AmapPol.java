/*
 * Reads a .pol file that holds several meshes, then its companion .pts file of shared points. Each
 * .pol record gives an ident, an ignored int and polygons as point-index lists. The largest index
 * seen sets how many point records are read from the .pts file. Every mesh then receives the whole
 * point list, after which clearUnusedPoints and invertFaces are called on it.
 */
package jeeb.workspace.archimede.old;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import jeeb.workspace.sunrapp.util.Point3D;
public class AmapPol {
	public ArrayList<Mesh> meshList = new ArrayList<Mesh>();
	/**
	 * Holds one ident per mesh, in the same order as meshList.
	 */
	public ArrayList<Integer> identList = new ArrayList<Integer>();
	
	public void readPol(String fileName) throws IOException {
		File file = new File(fileName);
		DataInputStream reader =
			new DataInputStream (new BufferedInputStream(new FileInputStream(file)));
		int nbPoints = 0;
		try {
		// Reading stops once fewer than four bytes, the size of the next ident, remain.
		while(reader.available()>=4) {
			Mesh msh=new Mesh();
			int ident = reader.readInt();
			identList.add(ident);
			reader.readInt();
			int numPolygons = reader.readInt();
			System.out.println("ident= " + ident + ": " + numPolygons + " poly\t=>");
			for (int j = 0; j < numPolygons; j++) {
				int numPolPoints = reader.readInt();
				System.out.print("+" + numPolPoints);
				ArrayList <Integer> polygonList = new ArrayList<Integer>();
				for (int i = 0; i < numPolPoints; i++) {
					int numPoint = reader.readInt();
					nbPoints=Math.max(nbPoints,numPoint);
					polygonList.add(numPoint);
				}
				msh.faceList.add(polygonList);
			}
			meshList.add(msh);
			System.out.println("\n");
		}
		} finally {
			reader.close();
		}
		// Turns the highest index into a count, e.g. a largest index of 41 means 42 point records.
		nbPoints++;
		ArrayList<Point3D> points = new ArrayList<Point3D>(nbPoints);
		// The .pts name replaces the last four characters of fileName, e.g. tree.pol becomes
		// tree.pts.
		file = new File(fileName.substring(0,fileName.length()-4).concat(".pts"));
		DataInputStream readerPts =
			new DataInputStream (new BufferedInputStream(new FileInputStream(file)));
		try {
		// These three points are reused for every record and only pos is copied into the list, so
		// norm and patt are read just to move through the stream.
		Point3D norm = new Point3D();
		Point3D pos = new Point3D();
		Point3D patt = new Point3D();
		for (int p=0; p<nbPoints; p++) {
			// Each record holds nine floats in x, z, y order, so y and z are swapped as they are
			// stored.
			norm.x=readerPts.readFloat();
			norm.z=readerPts.readFloat();
			norm.y=readerPts.readFloat();
			pos.x=readerPts.readFloat();
			pos.z=readerPts.readFloat();
			pos.y=readerPts.readFloat();
			patt.x=readerPts.readFloat();
			patt.z=readerPts.readFloat();
			patt.y=readerPts.readFloat();
			points.add(new Point3D(pos));
		}
		} finally {
			readerPts.close();
		}
		System.out.println("Total= " + nbPoints + " points");
		
		for (Mesh mesh : meshList) {
			// Each mesh gets every point so that the indices from the .pol file address the same
			// list.
			mesh.pointList.addAll(points);
			System.out.println("Mesh pointlist size: " + mesh.pointList.size());
			mesh.clearUnusedPoints();
			mesh.invertFaces();
		}
	}
	
}
