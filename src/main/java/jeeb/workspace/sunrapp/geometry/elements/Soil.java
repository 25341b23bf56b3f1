package jeeb.workspace.sunrapp.geometry.elements;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3d;

/**
 * Flat rectangular soil tiles in z = 0, laid out on a grid with ids j+i*nbrY+1 starting at 1.
 */
public class Soil {

	/**
	 * The GWA containing the soil
	 */
	private GeometryWithAttribute gwa;

	/**
	 * The empty constructor; no GWA is created
	 */
	public Soil() {
		// gwa stays null, so getGwa returns null for this instance.
		;
	}

	/**
	 * The simple instance public constructor : X and Y size are fixed.
	 * @param xSize  the soil section dimension following X axis in cm
	 * @param ySize  the soil section dimension following Y axis in cm
	 * @param nbrX how many piece of soil following the X axis
	 * @param nbrY how many piece of soil following the Y axis
	 */
	public Soil(float xSize, float ySize, int nbrX, int nbrY) {

		this.gwa = new GeometryWithAttribute();

		ArrayList<Point3f> polygon = new ArrayList<Point3f>();

		polygon.add(new Point3f(xSize, 0f, 0f));
		polygon.add(new Point3f(xSize, ySize, 0f));
		polygon.add(new Point3f(0f, ySize, 0f));
		polygon.add(new Point3f(0f, 0f, 0f));

		// vertice
		Point3f[] polPts = new Point3f[polygon.size()];
		for (int p = 0; p < polPts.length; p++) {
			polPts[p] = polygon.get(p);
		}
		// connections
		int[][] polConnections = new int[polygon.size() - 2][];
		int n = 0;
		for (int f = 0; f < polPts.length - 2; f++) {
			polConnections[f] = new int[3];
			polConnections[f][0] = 0;
			polConnections[f][1] = n + 1;
			polConnections[f][2] = n + 2;
			n++;
		}

		// Fan triangulated like the other panels, with normals flipped after computation.
		Mesh mesh = new Mesh(polPts, polConnections);
		mesh.computeNormals();
		mesh.reverseNormals();
		
		// The first tile starts half the total extent below the origin on each axis.
		Point3f translation = new Point3f(- nbrX * 0.5f * xSize, - nbrY * 0.5f * ySize, 0);
		
		// The inner loop steps y by ySize and the outer loop steps x by xSize; y is reset each
		// outer pass. With size 10 and nbrX = nbrY = 2, tiles 1 to 4 sit at (-10,-10), (-10,0),
		// (0,-10) and (0,0).
		for(int i = 0; i< nbrX; i++){
			translation.y = - nbrY * 0.5f * ySize;
			for(int j = 0; j< nbrY; j++){
				Mesh meshCopy = new Mesh(mesh);
				meshCopy.translate(translation);
				gwa.addNode(j+i*nbrY+1, "soil", meshCopy, 0);
				// Uses the tile's lower-left corner. utilArea is 1 when it lies within half of the
				// half-extent on both axes. In the example the threshold is 5, so only tile 4 at
				// (0,0) qualifies.
				if (Math.abs(translation.x) < (nbrX * 0.5f * xSize) * 0.5f && Math.abs(translation.y) < (nbrY * 0.5f * ySize) * 0.5f){
					gwa.setAttribute(j+i*nbrY+1, "utilArea", 1);
				}
				else{
					gwa.setAttribute(j+i*nbrY+1, "utilArea", 0);
				}
				// Stored positions are the tile corner before the next step.
				gwa.setAttribute(j+i*nbrY+1, "xSoilPosition", translation.x);
				gwa.setAttribute(j+i*nbrY+1, "ySoilPosition", translation.y);
				translation.y += ySize;
			}
			translation.x += xSize;
		}
	}

	/**
	 * The public constructor of the Soil. Create and stored all pieces of soil
	 * for the scene according parameters
	 * 
	 * @param xSize  the soil section dimension following X axis in cm
	 * @param ySize  the soil section dimension following Y axis in cm
	 * @param nbrX how many piece of soil following the X axis
	 * @param nbrY how many piece of soil following the Y axis
	 * @param bbox BoundingBox3D of the sensor in order to show the utilArea
	 * @param xSoilPosition the soil offset following X axis in m
	 * @param ySoilPosition the soil offset following Y axis in m
	 */
	public Soil(float xSize, float ySize, int nbrX, int nbrY, BoundingBox3d bbox, float xSoilPosition, float ySoilPosition ) {

		this.gwa = new GeometryWithAttribute();

		ArrayList<Point3f> polygon = new ArrayList<Point3f>();

		polygon.add(new Point3f(xSize, 0f, 0f));
		polygon.add(new Point3f(xSize, ySize, 0f));
		polygon.add(new Point3f(0f, ySize, 0f));
		polygon.add(new Point3f(0f, 0f, 0f));

		// vertice
		Point3f[] polPts = new Point3f[polygon.size()];
		for (int p = 0; p < polPts.length; p++) {
			polPts[p] = polygon.get(p);
		}
		// connections
		int[][] polConnections = new int[polygon.size() - 2][];
		int n = 0;
		for (int f = 0; f < polPts.length - 2; f++) {
			polConnections[f] = new int[3];
			polConnections[f][0] = 0;
			polConnections[f][1] = n + 1;
			polConnections[f][2] = n + 2;
			n++;
		}

		Mesh mesh = new Mesh(polPts, polConnections);
		mesh.computeNormals();
		mesh.reverseNormals();
		
		Point3f translation = new Point3f(- nbrX * 0.5f * xSize, - nbrY * 0.5f * ySize, 0);
		
		for(int i = 0; i< nbrX; i++){
			translation.y = - nbrY * 0.5f * ySize;
			for(int j = 0; j< nbrY; j++){
				Mesh meshCopy = new Mesh(mesh);
				meshCopy.translate(translation);
				BoundingBox3d box = meshCopy.computeBBox();
				gwa.addNode(j+i*nbrY+1, "soil", meshCopy, 0);
				// the soil offsets are in m, the boxes in cm
				if( (box.getMax().x+xSoilPosition*100 <= bbox.getMax().x) && (box.getMax().y+ySoilPosition*100 <= bbox.getMax().y )
					&& (bbox.getMin().x <= box.getMin().x+xSoilPosition*100) && (bbox.getMin().y <= box.getMin().y+ySoilPosition*100) ){
					gwa.setAttribute(j+i*nbrY+1, "utilArea", 1);
				}
				else{
					gwa.setAttribute(j+i*nbrY+1, "utilArea", 0);
				}
				// These are the tile translations without the soil offset.
				gwa.setAttribute(j+i*nbrY+1, "xSoilPosition", translation.x);
				gwa.setAttribute(j+i*nbrY+1, "ySoilPosition", translation.y);
				translation.y += ySize;
			}
			translation.x += xSize;
		}
	}

	/**
	 * @return the gwa
	 */
	public GeometryWithAttribute getGwa() {
		return gwa;
	}

}
