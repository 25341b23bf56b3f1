package jeeb.simeo.module.glpbm.model;

import capsis.kernel.GScene;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jeeb.lib.maps.dvmap2.MapDV2;
import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.tdvmap2.MapTDV2;
import jeeb.lib.util.Log;
import jeeb.lib.util.Vertex3d;

/**
 * The scene of the GLpbm model: GreenLab plants on a terrain, their Voronoi maps (plain and
 * bordered by the terrain) and the population results: total biomass (g), grain (g), living
 * leaf surface (cm2), biomass in t/ha and leaf area index.
 */
public class GlpScene extends GScene {

	private Set<GlpPlant> plants = new LinkedHashSet<GlpPlant>();
	private List<Vertex3d> terrainVertices = new ArrayList<Vertex3d>();
	private double altitude;
	private transient MapDV2 mapDV2;
	private transient MapTDV2 mapTDV2;
	private double totalBiomass;
	private double totalGrain;
	private double livingLeafSurface;
	private double usedArea;
	private double tonByHa;
	private double lai;

	public GlpScene() {
	}

	/** A scene on the same terrain (same date and used area), without plants nor results. */
	public GlpScene(GlpScene s) {
		this.terrainVertices = new ArrayList<Vertex3d>(s.terrainVertices);
		this.altitude = s.altitude;
		this.usedArea = s.usedArea;
		setDate(s.getDate());
	}

	public Set<GlpPlant> getPlants() {
		return plants;
	}

	public void addPlant(GlpPlant plant) {
		plants.add(plant);
	}

	public List<Vertex3d> getTerrainVertices() {
		return terrainVertices;
	}

	public void setTerrainVertices(List<Vertex3d> terrainVertices) {
		this.terrainVertices = new ArrayList<Vertex3d>(terrainVertices);
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	private List<Point2> points() {
		List<Point2> list = new ArrayList<Point2>();
		for (GlpPlant p : plants) {
			list.add(new Point2(p.getX(), p.getY(), p.getId()));
		}
		return list;
	}

	/** The Voronoi map of the plants, null if it could not be made (e.g. less than 3 plants). */
	public void updateMapDV2() {
		try {
			mapDV2 = new MapDV2(points());
		} catch (Exception e) {
			mapDV2 = null;
			Log.println(Log.ERROR, "GlpScene.updateMapDV2 ()", "Could not make the Voronoi map", e);
		}
	}

	public MapDV2 getMapDV2() {
		return mapDV2;
	}

	/**
	 * The Voronoi map of the plants on a torus, null if it could not be made: the terrain (the box
	 * around the plants) widened by half a spacing d on each side, d giving each plant a d x d
	 * share of the torus (the spacing of a regular grid).
	 */
	public void updateMapTDV2() {
		try {
			double[] b = bounds();
			double w = b[2] - b[0], h = b[3] - b[1];
			int n = plants.size();
			if (n == 1) throw new IllegalArgumentException("A single plant gives no spacing for the torus");
			double d = (w + h + Math.sqrt((w + h) * (w + h) + 4 * (n - 1) * w * h)) / (2 * (n - 1));
			mapTDV2 = new MapTDV2(points(), b[0] - d / 2, b[1] - d / 2, w + d, h + d);
		} catch (Exception e) {
			mapTDV2 = null;
			Log.println(Log.ERROR, "GlpScene.updateMapTDV2 ()", "Could not make the bordered Voronoi map", e);
		}
	}

	public MapTDV2 getMapTDV2() {
		return mapTDV2;
	}

	/** xMin, yMin, xMax, yMax of the terrain. */
	private double[] bounds() {
		double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		for (Vertex3d v : terrainVertices) {
			b[0] = Math.min(b[0], v.x);
			b[1] = Math.min(b[1], v.y);
			b[2] = Math.max(b[2], v.x);
			b[3] = Math.max(b[3], v.y);
		}
		return terrainVertices.isEmpty() ? new double[4] : b;
	}

	/** The area of the terrain (m2). */
	public double getArea() {
		double[] b = bounds();
		return (b[2] - b[0]) * (b[3] - b[1]);
	}

	/** The terrain area covered by plants of positive Voronoi area (m2). */
	public void setUsedArea(double usedArea) {
		this.usedArea = usedArea;
	}

	public double getUsedArea() {
		return usedArea;
	}

	public void addTotalBiomass(double v) {
		totalBiomass += v;
	}

	public double getTotalBiomass() {
		return totalBiomass;
	}

	public void addTotalGrain(double v) {
		totalGrain += v;
	}

	public double getTotalGrain() {
		return totalGrain;
	}

	public void addLivingLeafSurface(double v) {
		livingLeafSurface += v;
	}

	public double getLivingLeafSurface() {
		return livingLeafSurface;
	}

	/**
	 * Population results on the used area (the terrain area if none): biomass g/m2 * 0.01 gives
	 * t/ha, leaf surface cm2 / (area m2 * 10000) gives the LAI.
	 */
	public void computePBM() {
		double area = usedArea > 0 ? usedArea : getArea();
		tonByHa = area > 0 ? totalBiomass / area * 0.01 : 0;
		lai = area > 0 ? livingLeafSurface / (area * 10000) : 0;
	}

	public double getTonByHa() {
		return tonByHa;
	}

	public double getLai() {
		return lai;
	}

	@Override
	public String toString() {
		return "GlpScene_" + getDate() + " #plants=" + plants.size();
	}

}
