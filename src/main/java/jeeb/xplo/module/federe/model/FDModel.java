package jeeb.xplo.module.federe.model;

import capsis.kernel.GModel;
import capsis.kernel.MethodProvider;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.util.Check;

/**
 * The federe model: a plant read from an MTG file, whose growth units (U, or T) are density
 * nodes, and the wood density samples of laths cut along its axes, read from a density file.
 * Each lath is given to the growth unit at its height; the units between two measured laths get
 * a lath interpolated between them.
 * <p>
 * The density file holds one sample a line, its fields separated by tabs, spaces or ';':
 * idIndividu idLath h id r12 idTissue d1 year (h: distance of the lath from the root, r12: end of
 * the sample from the left end of the lath, idTissue "M" for the pith, d1: density). A line whose
 * h is not a number (a header) and a line starting with '#' are skipped.
 */
public class FDModel extends GModel {

	/** Growth unit, and stem segment: both become density nodes. */
	public static final ArchiType UTYPE = new ArchiType("U", 3);
	public static final ArchiType TTYPE = new ArchiType("T", 3);

	private transient DefaultGeometryBuilder geomBuilder;
	private transient MeshBuilder meshBuilder;

	public FDModel() throws Exception {
		setSettings(new FDInitialParameters());
	}

	@Override
	protected MethodProvider createMethodProvider() {
		return null;
	}

	@Override
	public FDInitialParameters getSettings() {
		return (FDInitialParameters) settings;
	}

	public DefaultGeometryBuilder getGeomBuilder() {
		if (geomBuilder == null) geomBuilder = new DefaultGeometryBuilder();
		return geomBuilder;
	}

	public MeshBuilder getMeshBuilder() {
		if (meshBuilder == null) meshBuilder = new MeshBuilder();
		return meshBuilder;
	}

	/**
	 * Loads the MTG file and the density file of the settings, gives the laths to the density
	 * nodes of each axis and returns the scene.
	 */
	public FDScene computeInitialScene() throws Exception {
		ArchiTree tree = new FDMTGLoader(getSettings().mtgFileName).load();
		List<FDDensityData> laths = loadDensities(getSettings().densityFileName);

		for (ArchiNode axis : tree.getRoot().getAllComponents()) {
			if (axis.getType().equals(ArchiType.AXIS) || axis.getType().equals(new ArchiType("A", 2))) {
				setLaths(axis, laths);
			}
		}
		return new FDScene(tree);
	}

	/** Reads the density file: one FDDensityData per lath, in file order. */
	private List<FDDensityData> loadDensities(String fileName) throws Exception {
		Map<String, FDDensityData> laths = new LinkedHashMap<String, FDDensityData>();
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) continue;
				String[] f = line.split("[\\s;]+");
				if (f.length < 8 || !Check.isDouble(f[2])) continue;
				String key = f[0] + "\t" + f[1];
				FDDensityData lath = laths.get(key);
				if (lath == null) {
					lath = new FDDensityData(f[0], f[1], Float.parseFloat(f[2]));
					laths.put(key, lath);
				}
				lath.addDensitySample(Integer.parseInt(f[3]), Float.parseFloat(f[4]), f[5],
						Double.parseDouble(f[6]), Integer.parseInt(f[7]));
			}
		} finally {
			in.close();
		}
		return new ArrayList<FDDensityData>(laths.values());
	}

	/** The density nodes of the axis, from its base. */
	private List<FDDensityArchiNode> getUs(ArchiNode axis) {
		List<FDDensityArchiNode> us = new ArrayList<FDDensityArchiNode>();
		for (ArchiNode n : axis.getLinkedComponents()) {
			if (n instanceof FDDensityArchiNode) us.add((FDDensityArchiNode) n);
		}
		return us;
	}

	/** Distance from the base of the axis to the base of the given unit (sum of the lengths below). */
	private float getBase(ArchiNode axis, FDDensityArchiNode u) {
		float base = 0;
		for (FDDensityArchiNode n : getUs(axis)) {
			if (n == u) break;
			base += n.getLength();
		}
		return base;
	}

	/**
	 * The density node of the axis at the distance h from its base (lengths of the units added
	 * from the base); the first below 0, the last above the top; null if the axis has none.
	 */
	public FDDensityArchiNode getUForH(ArchiNode axis, float h) {
		List<FDDensityArchiNode> us = getUs(axis);
		float base = 0;
		for (FDDensityArchiNode u : us) {
			base += u.getLength();
			if (h < base) return u;
		}
		return us.isEmpty() ? null : us.get(us.size() - 1);
	}

	/**
	 * The lath at the distance dist above the base lath of u: each sample moves linearly towards
	 * its matching sample in the next measured lath.
	 */
	public ArrayList<FDDensityData.DensitySample> computeInterpolatedLath(FDDensityArchiNode u, double dist) {
		ArrayList<FDDensityData.DensitySample> lath = new ArrayList<FDDensityData.DensitySample>();
		for (FDDensityData.DensitySample ds : u.densitySampleBase) {
			FDDensityData.DensitySample v = new FDDensityData.DensitySample(ds);
			v.pInAxis = (float) (ds.pInAxis + dist);
			if (!ds.matchingSamples.isEmpty() && ds.distanceToNextSample > 0) {
				FDDensityData.DensitySample m = ds.matchingSamples.get(0);
				double t = Math.max(0, Math.min(1, dist / ds.distanceToNextSample));
				v.r11 = (float) (ds.r11 + (m.r11 - ds.r11) * t);
				v.r12 = (float) (ds.r12 + (m.r12 - ds.r12) * t);
				v.d1 = ds.d1 + (m.d1 - ds.d1) * t;
				v.distanceToNextSample = (float) (ds.distanceToNextSample - dist);
				v.distanceToNextMeasuredMatchingSample = v.distanceToNextSample;
			}
			lath.add(v);
		}
		return lath;
	}

	/**
	 * Gives each lath of the axis's individual to the unit at its height, matches the samples of
	 * consecutive measured laths and fills the other units by interpolation.
	 */
	private void setLaths(ArchiNode axis, List<FDDensityData> laths) {
		List<FDDensityArchiNode> us = getUs(axis);
		if (us.isEmpty()) return;
		// the plant, e.g. P1, is "P1" or "1" in the density file
		ArchiNode plant = axis.getComplex();
		Object index = plant == null ? null : plant.get("Index");

		List<FDDensityArchiNode> measured = new ArrayList<FDDensityArchiNode>();
		for (FDDensityData lath : laths) {
			if (plant != null && !lath.idIndividu.equals(plant.getName() + index)
					&& !lath.idIndividu.equals(String.valueOf(index))) continue;
			FDDensityArchiNode u = getUForH(axis, lath.distanceFromRoot);
			u.densitySampleBase = toPith(lath);
			u.measured = true;
			if (!measured.contains(u)) measured.add(u);
		}
		if (measured.isEmpty()) return;
		measured.sort((a, b) -> Float.compare(a.densitySampleBase.get(0).pInAxis, b.densitySampleBase.get(0).pInAxis));

		for (int i = 0; i + 1 < measured.size(); i++) {
			match(measured.get(i).densitySampleBase, measured.get(i + 1).densitySampleBase);
		}
		// The units without lath get the lath interpolated at their base from the measured one below
		FDDensityArchiNode below = null;
		for (FDDensityArchiNode u : us) {
			if (u.measured) {
				below = u;
			} else if (below != null) {
				u.densitySampleBase = computeInterpolatedLath(below,
						getBase(axis, u) - below.densitySampleBase.get(0).pInAxis);
			}
		}
		for (FDDensityArchiNode u : us) {
			if (u.densitySampleBase == null) continue;
			float top = getBase(axis, u) + (float) u.getLength();
			u.densitySampleTop = computeInterpolatedLath(u, top - u.densitySampleBase.get(0).pInAxis);
		}
	}

	/**
	 * The samples of the lath with r11 (start) and r12 (end) measured from the middle of the pith
	 * sample (left of the pith below 0), and their position in the axis.
	 */
	private ArrayList<FDDensityData.DensitySample> toPith(FDDensityData lath) {
		float r11 = 0;
		float pith = 0;
		for (FDDensityData.DensitySample ds : lath.densities) {
			ds.r11 = r11;
			r11 = ds.r12;
			ds.pInAxis = lath.distanceFromRoot;
			if ("M".equals(ds.idTissue)) pith = (ds.r11 + ds.r12) / 2;
		}
		for (FDDensityData.DensitySample ds : lath.densities) {
			ds.r11 -= pith;
			ds.r12 -= pith;
		}
		return lath.densities;
	}

	/**
	 * Each sample of the lower lath matches the sample of the upper lath of the same year on the
	 * same side of the pith, at the same rank from the pith (or the last one of that year).
	 */
	private void match(List<FDDensityData.DensitySample> lower, List<FDDensityData.DensitySample> upper) {
		float distance = upper.get(0).pInAxis - lower.get(0).pInAxis;
		for (FDDensityData.DensitySample ds : lower) {
			List<FDDensityData.DensitySample> candidates = sameRing(upper, ds);
			List<FDDensityData.DensitySample> ring = sameRing(lower, ds);
			int rank = ring.indexOf(ds);
			ds.matchingSamples.clear();
			ds.matchingMeasuredSamples.clear();
			ds.distanceToNextSample = distance;
			ds.distanceToNextMeasuredMatchingSample = distance;
			if (!candidates.isEmpty()) {
				FDDensityData.DensitySample m = candidates.get(Math.min(rank, candidates.size() - 1));
				ds.matchingSamples.add(m);
				ds.matchingMeasuredSamples.add(m);
			}
		}
	}

	/** The samples of the lath of the year and side of ds, from the pith outwards. */
	private List<FDDensityData.DensitySample> sameRing(List<FDDensityData.DensitySample> lath,
			FDDensityData.DensitySample ds) {
		int side = side(ds);
		List<FDDensityData.DensitySample> ring = new ArrayList<FDDensityData.DensitySample>();
		for (FDDensityData.DensitySample s : lath) {
			if (s.year == ds.year && side(s) == side) ring.add(s);
		}
		ring.sort((a, b) -> Float.compare(Math.abs(a.r11 + a.r12), Math.abs(b.r11 + b.r12)));
		return ring;
	}

	/** -1 left of the pith, 1 right of it, 0 for the pith. */
	private int side(FDDensityData.DensitySample ds) {
		if ("M".equals(ds.idTissue)) return 0;
		return ds.r11 + ds.r12 < 0 ? -1 : 1;
	}

}
