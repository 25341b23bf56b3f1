package jeeb.simeo.module.lollymangrove.model;

import capsis.defaulttype.SpatializedTree;
import capsis.kernel.GScene;

import java.awt.Color;

import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.mesh.SimpleMeshFactory;
import jeeb.lib.util.Log;

/**
 * LManStem is a stem of the LollyMangrove module, with its crown and trunk
 * meshes.
 * 
 */
public class LManStem extends SpatializedTree implements Comparable {

	// Scalar identity fields of our trees
	private int treeId; // shared accross the stems of a tree
	private int stemId; // stem index within the tree

	private String speciesCode; // the species of this tree
	private boolean alive;

	private double crownBaseHeight;// m
	private double crownA; // horizontal diameter, m
	private double crownB; // horizontal diameter, m
	private double crownAzimuth; // for non-rotund horizontal section projection,
									// deg
	public double btot;
	public double btrunk;
	public double bbranches;
	public double bleaves;
	public double broots;
	private String calculatedFields;
	private String notes;
	private int dartSpeciesId;

	// Auxiliary fields to speed up the simulator
	private LManSpecies species; // convenience instead of speciesCode
	private SimpleMesh crownMesh; // ellipsoid placed at the stem location
	private double crownVolume; // m3
	private SimpleMesh trunkMesh; // cylinder from the base up to the crown base

	/**
	 * Plot creator
	 */
	public LManStem(int treeId, int stemId, GScene scene, boolean alive, double dbh, double x, double y, double z, double crownBaseHeight,
			double height, double crownAzimuth, double crownA, double crownB, double btot, double btrunk, double bbranches, double bleaves,
			double broots) {

		super(createUniqueId(treeId, stemId), scene, 0, height, dbh, false, x, y, z);

		this.treeId = treeId;
		this.stemId = stemId;
		dartSpeciesId = -1;

		this.alive = alive; // dead trees can be in the inventory

		this.crownBaseHeight = crownBaseHeight;
		this.crownA = crownA;
		this.crownB = crownB;
		this.crownAzimuth = crownAzimuth;

		this.btot = btot;
		this.btrunk = btrunk;
		this.bbranches = bbranches;
		this.bleaves = bleaves;
		this.broots = broots;

		this.calculatedFields = "";
		this.notes = "";

		createMeshes();
	}

	/**
	 * Create a stem from DART parameters
	 */
	public LManStem(int treeId, int stemId, GScene scene, int dartSpeciesId, double dartTrunkHeightBelowCrown, double dartTrunkHeightWithinCrown,
			double dartTrunkDiameterBelowCrown, double dartCrownHeight, double dartCrownAzimuthRotation, double dartCrownAxis1, double dartCrownAxis2, double x, double y, double z)
			throws Exception {

		// The total height is the trunk height below the crown plus the crown height. The DART
		// trunk diameter is multiplied by 100 to give dbh, so 0.25 becomes 25, which
		// createMeshes() halves and divides by 100 to get a radius.
		super(createUniqueId(treeId, stemId), scene, 0, dartTrunkHeightBelowCrown + dartCrownHeight, dartTrunkDiameterBelowCrown * 100d, false, x, y, z);

		this.treeId = treeId;
		this.stemId = stemId;
		this.dartSpeciesId = dartSpeciesId;

		this.crownBaseHeight = dartTrunkHeightBelowCrown;
		this.crownA = dartCrownAxis1;
		this.crownB = dartCrownAxis2;
		this.crownAzimuth = dartCrownAzimuthRotation;

		// DART stems are always alive. The biomass fields are not assigned here, so they stay 0.
		this.alive = true;

		this.calculatedFields = "";
		this.notes = "";

		createMeshes();

	}

	/**
	 * Ids stay distinct only while stemId is between 0 and 99, since the id is treeId * 100 +
	 * stemId: tree 12, stem 3 gives 1203. Stem 100 of tree 11 would also give 1200, the same as
	 * stem 0 of tree 12.
	 */
	public static int createUniqueId(int treeId, int stemId) {
		return treeId * 100 + stemId;
	}

	/**
	 * Build crownMesh (ellipsoid or not)
	 */
	private void createMeshes() {

		try {

			// This is the vertical crown extent. It is negative if crownBaseHeight exceeds height.
			double crownHeight = height - crownBaseHeight; // m

			// Base crown mesh: ellipsoid centered on the origin
			int nSectors = 3;
			int nSlices = 3;
			double semiAxisA = crownA / 2d;
			double semiAxisB = crownB / 2d;
			double semiAxisC = crownHeight / 2d;
			crownMesh = SimpleMeshFactory.createEllipsoid(0, 0, 0, semiAxisA, semiAxisB, semiAxisC, nSectors, nSlices);

			// Rotate mesh around Z axis by crownAzimuth (horizontal plane)
			float azimuth_rad = (float) Math.toRadians(crownAzimuth);
			Matrix3f rot = new Matrix3f();
			rot.rotZ(azimuth_rad); // rotate by crownAzimuth
			Matrix4f transform = new Matrix4f();
			transform.setIdentity();
			transform.setRotation(rot);
			// Translate mesh to the stem position, crown center halfway up the crown
			float zCenterCrown = (float) (getZ() + crownBaseHeight + crownHeight / 2d);
			transform.setTranslation(new Vector3f((float) getX(), (float) getY(), zCenterCrown));
			crownMesh.transform(transform);

			// Trunk mesh
			double radius = dbh / 200d; // m
			double length = crownBaseHeight; // m
			nSectors = 6;
			nSlices = 2;
			// The trunk starts at the stem base and stops at the crown base.
			trunkMesh = SimpleMeshFactory.createCylinder(getX(), getY(), getZ(), radius, length, nSectors, nSlices);

			// Crown volume
			crownVolume = crownMesh.getVolume();

		} catch (Exception e) {
			// A failure is only logged, so the constructor still returns and the meshes may be
			// null.
			Log.println(Log.WARNING, "LManStem.c ()", "Could not build the crownMesh for stem " + getId(), e);
		}

	}

	/**
	 * Copy Constructor.
	 */
	public LManStem(LManStem modelStem) {
		// All fields come from modelStem, the meshes are rebuilt from the copied values.
		super(modelStem, modelStem.scene, modelStem.age, modelStem.height, modelStem.dbh, false);

		this.treeId = modelStem.treeId;
		this.stemId = modelStem.stemId;
		this.speciesCode = modelStem.speciesCode;
		this.alive = modelStem.alive;
		this.crownBaseHeight = modelStem.crownBaseHeight;
		this.crownA = modelStem.crownA;
		this.crownB = modelStem.crownB;
		this.crownAzimuth = modelStem.crownAzimuth;
		this.btot = modelStem.btot;
		this.btrunk = modelStem.btrunk;
		this.bbranches = modelStem.bbranches;
		this.bleaves = modelStem.bleaves;
		this.broots = modelStem.broots;
		this.calculatedFields = modelStem.calculatedFields;
		this.notes = modelStem.notes;
		this.dartSpeciesId = modelStem.dartSpeciesId;
		this.species = modelStem.species;

		createMeshes();
	}

	@Override
	protected void createImmutable() {
		immutable = new SpatializedTree.Immutable();
	}

	protected SpatializedTree.Immutable getImmutable() {
		return (SpatializedTree.Immutable) immutable;
	}

	@Override
	public Object clone() {
		try {
			return (LManStem) super.clone();

		} catch (Exception e) {
			// Callers get null when cloning fails.
			Log.println(Log.ERROR, "LManStem.clone ()", "Error while cloning stem: " + this, e);
			return null;
		}
	}

	/** Get a readable variable-length description of the tree */
	public String toString() {
		return getName();
	}

	public String getName() {
		return "LManStem id: " + getId();
	}

	public Color getCrownColor() {
		// Only the copy constructor sets species, so setSpecies() must be called before this
		// method on a new stem.
		return species.color;
	}

	public Color getTrunkColor() {
		return Color.BLACK;
	}

	public SimpleMesh getTrunkMesh() {
		return trunkMesh;
	}

	public SimpleMesh getCrownMesh() {
		return crownMesh;
	}

	public double getCrownVolume() {
		return crownVolume;
	}

	public int getTreeId() {
		return treeId;
	}

	public int getStemId() {
		return stemId;
	}

	public LManSpecies getSpecies() {
		return species;
	}

	public String getSpeciesCode() {
		return speciesCode;
	}

	public int getDartSpeciesId() {
		return dartSpeciesId;
	}

	public void setSpecies(LManSpecies species) {
		// speciesCode is only assigned here, which keeps it matching species.code.
		this.species = species;
		speciesCode = species.code;

		// Debug
		System.out.println("LManStem id: " + getId());
		System.out.println("species:           " + species);
		System.out.println("heightFunction(m): " + species.getHeightFunction());
		System.out.println("cbhFunction(m):    " + species.getCbhFunction());
		System.out.println("crownAFunction(m): " + species.getCrownAFunction());
		System.out.println("crownBFunction(m): " + species.getCrownBFunction());

	}

	public double getCrownBaseHeight() {
		return crownBaseHeight;
	}

	public double getCrownAzimuth() {
		return crownAzimuth;
	}

	public double getCrownA() {
		return crownA;
	}

	public double getCrownB() {
		return crownB;
	}

	/**
	 * The stem becomes stem 1 of the new tree and the id is recomputed to match. Tree 7 gives id
	 * 701.
	 */
	public void reassignTreeId(int treeId) {
		this.treeId = treeId;
		this.stemId = 1; // there is one stem per tree
		immutable.id = createUniqueId(treeId, stemId);
	}

	@Override
	public LManScene getScene() {
		return (LManScene) scene;
	}

	public boolean isAlive() {
		return alive;
	}

	public double getBtot() {
		return btot;
	}

	public void setBtot(double btot) {
		this.btot = btot;
	}

	public double getBtrunk() {
		return btrunk;
	}

	public void setBtrunk(double btrunk) {
		this.btrunk = btrunk;
	}

	public double getBbranches() {
		return bbranches;
	}

	public void setBbranches(double bbranches) {
		this.bbranches = bbranches;
	}

	public double getBleaves() {
		return bleaves;
	}

	public void setBleaves(double bleaves) {
		this.bleaves = bleaves;
	}

	public double getBroots() {
		return broots;
	}

	public void setBroots(double broots) {
		this.broots = broots;
	}

	/**
	 * Crown diameter (m): average of crownA and crownB
	 */
	public double getCrownDiameter() {
		// A crown of 4 by 6 gives 5.
		return (crownA + crownB) / 2;
	}

	public String getCalculatedFields() {
		return calculatedFields;
	}

	public void setCalculatedFields(String calculatedFields) {
		this.calculatedFields = calculatedFields;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Stems are ordered by treeId, then stemId. While stemId < 100 this matches the id order. A
	 * non-LManStem argument throws ClassCastException.
	 */
	public int compareTo(Object other) {
		LManStem o = (LManStem) other;

		if (treeId > o.treeId)
			return 1;
		if (treeId < o.treeId)
			return -1;

		if (stemId > o.stemId)
			return 1;
		if (stemId < o.stemId)
			return -1;

		return 0;
	}
}
