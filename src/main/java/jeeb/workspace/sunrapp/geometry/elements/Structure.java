package jeeb.workspace.sunrapp.geometry.elements;

import javax.vecmath.Point3f;

import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.geometry.mesh.Mesh;

/**
 * The support frame of the PV rows: a vertical post under each row at each beam position, and at
 * the top of the posts a cross beam joining the rows at each beam position. Dimensions are given
 * in m, the meshes are in cm like the other elements of the scene.
 */
public class Structure {

	/** The GWA of the frame, null until setStructure is called. */
	private GeometryWithAttribute structure;

	public Structure() {
	}

	/**
	 * Builds the frame. Row i is at x = wireSpacingX + i * rowSpacing, beam k at y = wireSpacingY
	 * + k * rowLength, as the panel rows of the scene editor.
	 * @param heightStructure the height of the posts in m
	 * @param rowSpacing the distance between two rows in m
	 * @param rowLength the distance between two beams in m
	 * @param wireSpacingX the distance between the border wire and the first row in m
	 * @param wireSpacingY the distance between the border wire and the first beam in m
	 * @param heightPVAxis the height of the panels' axis in m
	 * @param unitSizeX the section of a post and a beam along X in m
	 * @param unitSizeY the section of a post and a beam along Y in m
	 * @param nbrRow the number of rows
	 * @param beamNbr the number of beams (posts) per row
	 */
	public void setStructure(float heightStructure, float rowSpacing, float rowLength, float wireSpacingX,
			float wireSpacingY, float heightPVAxis, float unitSizeX, float unitSizeY, int nbrRow, int beamNbr) {
		GeometryWithAttribute gwa = new GeometryWithAttribute();
		int id = 1;
		float dx = unitSizeX * 0.5f;
		float dy = unitSizeY * 0.5f;
		for (int k = 0; k < beamNbr; k++) {
			float y = wireSpacingY + k * rowLength;
			for (int i = 0; i < nbrRow; i++) {
				float x = wireSpacingX + i * rowSpacing;
				gwa.addNode(id++, "post", box(x - dx, y - dy, 0, x + dx, y + dy, heightStructure), 0);
			}
			if (nbrRow > 1) {
				float x0 = wireSpacingX;
				float x1 = wireSpacingX + (nbrRow - 1) * rowSpacing;
				gwa.addNode(id++, "beam", box(x0 - dx, y - dy, heightStructure - unitSizeY, x1 + dx, y + dy,
						heightStructure), 0);
			}
		}
		gwa.getArchiTree().setName("structure.gwa");
		structure = gwa;
	}

	/** Null until setStructure is called. */
	public GeometryWithAttribute getStructure() {
		return structure;
	}

	/** A box mesh between two corners given in m, in cm. */
	private static Mesh box(float x0, float y0, float z0, float x1, float y1, float z1) {
		Point3f[] p = new Point3f[] { new Point3f(x0, y0, z0), new Point3f(x1, y0, z0), new Point3f(x1, y1, z0),
				new Point3f(x0, y1, z0), new Point3f(x0, y0, z1), new Point3f(x1, y0, z1), new Point3f(x1, y1, z1),
				new Point3f(x0, y1, z1) };
		int[][] faces = new int[][] { { 0, 2, 1 }, { 0, 3, 2 }, { 4, 5, 6 }, { 4, 6, 7 }, { 0, 1, 5 }, { 0, 5, 4 },
				{ 1, 2, 6 }, { 1, 6, 5 }, { 2, 3, 7 }, { 2, 7, 6 }, { 3, 0, 4 }, { 3, 4, 7 } };
		Mesh mesh = new Mesh(p, faces);
		mesh.scale(100f);
		mesh.computeNormals();
		return mesh;
	}

}
