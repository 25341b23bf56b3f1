package jeeb.simeo.module.glpbm.model;

import jeeb.lib.sketch.scene.item.SceneItem;
import jeeb.workspace.gl5.kernel.GLArchiTree;

/**
 * A GreenLab plant of a GLpbm scene: location, germination date (-1 until drawn), Voronoi area
 * (m2), age and GreenLab architecture.
 */
public class GlpPlant extends SceneItem {

	private int germinationDate = -1;
	private double voronoiArea;
	private int age;
	private GLArchiTree archiTree;

	public GlpPlant(int id, double x, double y) {
		this.itemId = id;
		this.name = "GlpPlant " + id;
		setXYZ(x, y, 0);
	}

	/** A copy: same id, location, germination date, Voronoi area, age and architecture. */
	public GlpPlant(GlpPlant p) {
		this(p.itemId, p.x, p.y);
		this.z = p.z;
		this.germinationDate = p.germinationDate;
		this.voronoiArea = p.voronoiArea;
		this.age = p.age;
		this.archiTree = p.archiTree;
	}

	public int getId() {
		return itemId;
	}

	public int getGerminationDate() {
		return germinationDate;
	}

	public void setGerminationDate(int germinationDate) {
		this.germinationDate = germinationDate;
	}

	public double getVoronoiArea() {
		return voronoiArea;
	}

	public void setVoronoiArea(double voronoiArea) {
		this.voronoiArea = voronoiArea;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public GLArchiTree getArchiTree() {
		return archiTree;
	}

	public void setArchiTree(GLArchiTree archiTree) {
		this.archiTree = archiTree;
	}

}
