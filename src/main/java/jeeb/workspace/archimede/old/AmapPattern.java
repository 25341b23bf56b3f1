/*
 * Loads a binary pattern mesh. readPattern parses the face index lists and then the per-point
 * records, adds point positions to mesh.pointList, keeps the point normals in pointsNormal and
 * hands the faces to mesh. It then calls reorderPointIndices, which needs those normals to decide
 * which faces to reverse. toString just delegates to the mesh.
 */
package jeeb.workspace.archimede.old;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import jeeb.workspace.sunrapp.util.Point3D;
import jeeb.workspace.sunrapp.util.Vecteur3D;
public class AmapPattern {

	public Mesh mesh = new Mesh();
	
	//only used by the pattern, belongs to the pattern
	ArrayList<Point3D> pointsNormal = new ArrayList<Point3D>();
	
	//read a pattern 
	public void readPattern(String fileName) {
		File file = new File(fileName);
		try (DataInputStream reader =
				new DataInputStream (new BufferedInputStream(new FileInputStream(file)))) {
			// DataInputStream reads big-endian values; the header is the face count, then the
			// point count.
			int nbFaces = reader.readInt();
			int nbPoints = reader.readInt();
			Point3D pointNormal;
			ArrayList<ArrayList<Integer>> faceList = new ArrayList<ArrayList<Integer>>();
			int face;
			pointsNormal = new ArrayList<Point3D>();
			for (int f=0; f<nbFaces; f++) {
				// Each face starts with its vertex count, then two shorts that are read and
				// discarded.
				int nbFacePoints = reader.readInt();
				ArrayList <Integer> face1= new ArrayList<Integer>(nbFacePoints);
				reader.readShort();
				reader.readShort();
				for (int p=0; p<nbFacePoints; p++) {
					// Each face vertex record is an ignored int, the point index, then an ignored
					// unsigned short.
					reader.readInt();
					face=reader.readInt();
					reader.readUnsignedShort();
					face1.add(face);
				}
				faceList.add(face1);
			}
			for (int i=0; i<nbPoints; i++) {
				pointNormal = new Point3D();
				// Each point record holds nine floats: the normal, the position, then three unused
				// floats; normals and positions are appended in the same order.
				pointNormal.x=reader.readFloat();
				pointNormal.y=reader.readFloat();
				pointNormal.z=reader.readFloat();
				pointsNormal.add(pointNormal);
				float x=reader.readFloat();
				float y=reader.readFloat();
				float z=reader.readFloat();
				Point3D vertex=new Point3D(x,y,z);
				mesh.pointList.add(vertex);
				reader.readFloat();
				reader.readFloat();
				reader.readFloat();
			}
			// The faces reach the mesh only after every point is read, so a read failure leaves
			// the mesh without the new faces.
			mesh.setFaceList(faceList);
			reader.close();
		
			//inversion of point numbers
			reorderPointIndices(fileName);
		} catch (IOException e) {
			// Any read failure, including a file shorter than its counts announce, is only
			// printed.
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Reverses in place each face whose polygon normal points against the normalised sum of its
	 * vertex normals, e.g. a face 0,1,2 becomes 2,1,0; pointsNormal must already be filled by
	 * readPattern.
	 */
	private void reorderPointIndices(String fileName) {
		for (int f=0; f<mesh.faceList.size(); f++) {
			ArrayList<Integer> face=mesh.faceList.get(f);
			Polygon3D pol=new Polygon3D();
			pol=mesh.getPolygon(mesh,f);
			Vecteur3D polNormal = new Vecteur3D(pol.getNormal());
			Vecteur3D normalPoints = new Vecteur3D(new Point3D());
			for (int p=0; p<face.size(); p++) {
				int index=face.get(p);
				normalPoints = normalPoints.getAdd(new Vecteur3D(pointsNormal.get(index)));
			}
			normalPoints.Normalize();
			// A zero dot product leaves the face as it is.
			if (polNormal.dotProduct(normalPoints)<0) {
				ArrayList<Integer> newFace = new ArrayList<Integer>(face.size());
				for (int p=0; p<face.size(); p++) {
					newFace.add(face.get(face.size()-p-1));
				}
				// face is the list held by mesh.faceList, so writing the reversed copy back
				// changes the mesh directly.
				for (int p=0; p<face.size(); p++) {
					face.set(p, newFace.get(p));
				}
			}
		}
	}

	//simply displays the results as a String
	public String toString() {
		return mesh.toString();
	}

}
