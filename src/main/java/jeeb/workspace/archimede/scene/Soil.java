/*
 * Holds the soil's radiative model and material, supplies the type that marks soil nodes, and cuts
 * a rectangular plot into flat soil patches. Patches lie at plotMin.z, each carrying a
 * quadrilateral mesh.
 */
package jeeb.workspace.archimede.scene;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Polygon3D;
import jeeb.workspace.archimede.light.NoModel;
import jeeb.workspace.archimede.light.RadiativeModel;
import jeeb.workspace.archimede.old.Material;

public class Soil
{
	String name="soil";
	public RadiativeModel model;
	public Material material;

	public Soil()
	{
		// A new soil starts with a NoModel and a default material.
		model=new NoModel();
		material=new Material();
	}

	/**
	 * Return the type associated with the ground.
	 */
	public static ArchiType getType()
	{
		// Builds a new ArchiType on each call; callers compare results with equals.
		return new ArchiType("soil",(short) 99);
	}

	/**
	 * Chooses a grid near nbPatches cells of roughly square shape, then delegates. For a 10 by 10
	 * plot and nbPatches 3, each cell has an edge of about 5.77, so each axis gives
	 * (int)(1.73+0.5)=2, and the result is 4 patches, not 3. For a 1 by 100 plot with nbPatches 1,
	 * the x count rounds to 0, so the list is empty.
	 */
	public static ArrayList<ArchiNode> createSoilCells(Point3f plotMin, Point3f plotMax, int nbPatches)
	{
		ArrayList<ArchiNode> patches = new ArrayList<ArchiNode>();

		System.out.println("Creating soil patches...");
		// calcule une cellule cible d'aire t = aire parcelle/nbPatches et de côté c = t^1/2
		double plotArea = (plotMax.x-plotMin.x)*(plotMax.y-plotMin.y);
		double cellArea = plotArea/nbPatches;
		double cellEdge = Math.sqrt(cellArea);
		// découpe la plot en x et y selon la taille de la cellule.
		int splittingX = (int) ((plotMax.x-plotMin.x)/cellEdge+0.5);
		int splittingY = (int) ((plotMax.y-plotMin.y)/cellEdge+0.5);
		return createSoilCells(plotMin, plotMax, splittingX, splittingY);
	}

	/**
	 * Split the soil in square patches.
	 * @param plotMin
	 * @param plotMax
	 * @param splittingX
	 * @param splittingY
	 * @return
	 */
	public static ArrayList<ArchiNode> createSoilCells(Point3f plotMin, Point3f plotMax, int splittingX, int splittingY)
	{
		// Cells are rectangles of size (width/splittingX) by (height/splittingY), made x-major
		// then y. If either count is zero, the loops never run and an empty list comes back.
		ArrayList<ArchiNode> patches = new ArrayList<ArchiNode>();

		System.out.println("Creating soil patches...");
		float xPatchSize=(plotMax.x-plotMin.x)/splittingX;
		float yPatchSize=(plotMax.y-plotMin.y)/splittingY;
		float zPlotMin = plotMin.z;
		Polygon3D pol;
		MeshGeometry sg;
		for(int x=0; x<splittingX;x++)
		{
			float xMinPatch=plotMin.x+x*xPatchSize;
			float xMaxPatch=plotMin.x+(x+1)*xPatchSize;

			for(int y=0; y<splittingY;y++)
			{
				float yMinPatch=plotMin.y+y*yPatchSize;
				float yMaxPatch=plotMin.y+(y+1)*yPatchSize;

				// Corners run counter-clockwise seen from +z.
				Point3f[] pts = {
						new Point3f(xMinPatch, yMinPatch, zPlotMin),
						new Point3f(xMaxPatch, yMinPatch, zPlotMin),
						new Point3f(xMaxPatch, yMaxPatch, zPlotMin),
						new Point3f(xMinPatch, yMaxPatch, zPlotMin)};
				pol = new Polygon3D(pts);
				sg = new MeshGeometry();
				sg.setMesh(pol);
				ArchiNode patch = new ArchiNode();
				patch.setType(Soil.getType());
				patch.setGeometry(sg);
				patches.add(patch);
			}
		}
		return patches;
	}
}
