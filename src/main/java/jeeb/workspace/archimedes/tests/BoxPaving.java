/*
 * Tiles the ground rectangle of a 3D bounding box with rectangular flat meshes and writes them out
 * as a GWA geometry file. Box coordinates are in metres and tiles are built in centimetres. The
 * count-based overload turns a tile count into tile sizes, then delegates to the size-based one.
 * That one lays a grid from the box minimum corner, clipping the last column and row at the box
 * edge.
 */
package jeeb.workspace.archimedes.tests;

import java.awt.Color;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

import jeeb.lib.formats.GWAWriter;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.mesh.SimpleMeshFactory;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

public class BoxPaving
{
    private static GeometryWithAttribute paveGround(BoundingBox3f box, int nbCobbles)
    {
	double plotBoxX = box.max.x - box.min.x;
	double plotBoxY = box.max.y - box.min.y;
	double plotBoxArea = plotBoxX * plotBoxY;
	double cobbleArea = plotBoxArea / nbCobbles;
	double cobbleEdge = Math.sqrt(cobbleArea);
	// Example: a 3 by 6 m box with 19 cobbles gives edge ≈ 0.973 m; 3/0.973 truncates to 3 and
	// 6/0.973 to 6, so 18 tiles of exactly 1 m by 1 m.
	double cobbleXSize = plotBoxX / (int)(plotBoxX/cobbleEdge);
	double cobbleYSize = plotBoxY / (int)(plotBoxY/cobbleEdge);
	return paveGround(box, cobbleXSize*100, cobbleYSize*100);
    }

    private static GeometryWithAttribute paveGround(BoundingBox3f plotBox, double cobbleXSize_cm, double cobbleYSize_cm)
    {
	GeometryWithAttribute gwa = new GeometryWithAttribute();
	double xMin = plotBox.min.x * 100;
	double yMin = plotBox.min.y * 100;
	double xMax = plotBox.max.x * 100;
	double yMax = plotBox.max.y * 100;
	double zMin = plotBox.min.z * 100;

	int i=1;
	for(double x=xMin; x<xMax; x+=cobbleXSize_cm)
	{
	    double xSize = cobbleXSize_cm;
	    if(x+cobbleXSize_cm > xMax)
		xSize = xMax - x;
	    for(double y = yMin; y < yMax; y += cobbleYSize_cm)
	    {
		double ySize = cobbleYSize_cm;
		if(y+cobbleYSize_cm > yMax)
		    ySize = yMax - y;
		double xCenter_cm = x + xSize/2;
		double yCenter_cm = y + ySize/2;
		Point2f[] points = new Point2f[4];
		// The quad is built centred on the origin so the translate below places its centre at the
		// tile centre, at the box floor height.
		float x0 = (float)-xSize/2;
		float x1 = (float)xSize/2;
		float y0 = (float)-ySize/2;
		float y1 = (float)ySize/2;
		points[0] = new Point2f(x0, y0);
		points[1] = new Point2f(x1, y0);
		points[2] = new Point2f(x1, y1);
		points[3] = new Point2f(x0, y1);

		SimpleMesh p = SimpleMeshFactory.polygon(points);
		p.translate(new Point3f((float)xCenter_cm, (float)yCenter_cm, (float)zMin));
		Color cobblestoneColor = new Color(120,100,50);

		// Node ids start at 1 and increase by one per tile; the same id links the colour attribute
		// to its mesh.
		gwa.addNode(i, "Cobblestone", p, 0);
		gwa.setAttribute(i, "Color", cobblestoneColor);
		i++;
	    }
	}
	return gwa;
    }

    public static void main(String[] args) throws Exception
    {
	BoundingBox3f plotBox=new BoundingBox3f(new Point3f(0,0,0), new Point3f(3,6,10));
	GeometryWithAttribute pavement = paveGround(plotBox, 19, 21);

	String outputPath = "./data/xpalm/";
	GWAWriter gwaWriter = new GWAWriter(outputPath + "/pavement.gwa");
	gwaWriter.save(pavement.getArchiTree());
	System.out.println(outputPath + "/pavement.gwa" + "\tfinished");
    }
}
