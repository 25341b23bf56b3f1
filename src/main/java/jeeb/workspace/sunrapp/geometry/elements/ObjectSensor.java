package jeeb.workspace.sunrapp.geometry.elements;

import java.awt.Color;
import java.util.ArrayList;

import javax.vecmath.Point3f;

import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.geometry.mesh.Mesh;

/*
 * This class creates a simple object (sensor) to position in a scene
 * It's have for particular aim to display a well oriented plane representing a sensor in some SUNREAL scenes 
 */

public class ObjectSensor {
	
	/**
	 * The GWA containing the dummy sensor.
	 */
	private GeometryWithAttribute gwa = new GeometryWithAttribute();
	
	/**
	 * The position of the ObjectSensor (a translation value)
	 */
	private Point3f position;
	
	/**
	 * The constructor allowing to manage each parameter of the ObjectSensor 
	 * @param xSize  the ObjectSensor dimension following X axes in m
	 * @param ySize  the ObjectSensor dimension following Y axes in m
	 * @param position The position of the ObjectSensor as a translation in the scene
	 * @param sensorIndex the index of the sensor
	 */
	public ObjectSensor(float xSize, float ySize, Point3f position, int sensorIndex ){
		
		// The position is only stored and is not applied to the mesh. The caller places the
		// sensor.
		this.position = position;
		
		ArrayList<Point3f> polygon = new ArrayList<Point3f>();
        // Rectangle xSize by ySize, centred on the origin in the z = 0 plane.
        polygon.add(new Point3f(-0.5f * xSize, 0.5f * ySize, 0f));
        polygon.add(new Point3f(-0.5f * xSize, -0.5f * ySize, 0f));
        polygon.add(new Point3f(0.5f * xSize, -0.5f * ySize, 0f));
        polygon.add(new Point3f(0.5f * xSize, 0.5f * ySize, 0f));
        
        Point3f[] polPts = new Point3f[polygon.size()];
		for (int p = 0; p < polPts.length; p++) {
			polPts[p] = polygon.get(p);
		}
		// connections
		int[][] polConnections = new int[polygon.size() - 2][];
		int n = 0;
		// Fan triangulation: the 4 corners give triangles (0,1,2) and (0,2,3).
		for (int f = 0; f < polPts.length - 2; f++) {
			polConnections[f] = new int[3];
			polConnections[f][0] = 0;
			polConnections[f][1] = n + 1;
			polConnections[f][2] = n + 2;
			n++;
		}

		Mesh mesh = new Mesh(polPts, polConnections);
		// Normals are computed from the winding and then flipped, so the face points the other way
		// from the corner order.
		mesh.computeNormals();
		mesh.reverseNormals();
		//recreate because in cm for jeeb
		mesh.scale(100.0f);
		// Attributes below are set on id 1, which must match this node id.
		gwa.addNode(1, "sensorNode", mesh, 0);
		
		Color col = Color.RED;
		gwa.setAttribute(1, "Color", col);
		gwa.setAttribute(1, "SensorIndex", sensorIndex);
	}

	public GeometryWithAttribute getGwa() {
		return gwa;
	}
	
	public Point3f getPosition() {
		return position;
	}

}
