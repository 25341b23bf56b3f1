// A small replacement of the platform's Tree class, written for this project.
package capsis.defaulttype;

import java.io.Serializable;

import capsis.kernel.GScene;

/**
 * A tree of a scene: an id that stays the same from step to step (kept in an Immutable part
 * shared by the copies), its age (years), height (m) and dbh (diameter at breast height, cm).
 */
public abstract class Tree implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	/** The part of a tree that does not change from a step to the next. */
	public static class Immutable implements Cloneable, Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
	}

	protected Immutable immutable;
	protected GScene scene;
	protected int age;
	protected double height;
	protected double dbh;
	protected boolean marked;

	public Tree(int id, GScene scene, int age, double height, double dbh, boolean marked) {
		createImmutable();
		immutable.id = id;
		this.scene = scene;
		this.age = age;
		this.height = height;
		this.dbh = dbh;
		this.marked = marked;
	}

	/** A tree of a new step, sharing the Immutable part of modelTree. */
	public Tree(Tree modelTree, GScene scene, int age, double height, double dbh, boolean marked) {
		this.immutable = modelTree.immutable;
		this.scene = scene;
		this.age = age;
		this.height = height;
		this.dbh = dbh;
		this.marked = marked;
	}

	/** Creates the immutable part; subclasses with a larger one override it. */
	protected void createImmutable() {
		immutable = new Immutable();
	}

	public int getId() {
		return immutable.id;
	}

	public GScene getScene() {
		return scene;
	}

	public double getHeight() {
		return height;
	}

	public double getDbh() {
		return dbh;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

}
