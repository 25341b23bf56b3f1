/*
 * Holds the mockups, lines and terrain of an Edito scene, and keeps the mockup list and the
 * scene's cache in step: each mockup add or remove goes to both. The constructor takes the cache
 * from the initial parameters, or a new EditoCopyCache when there is none, and keeps what getCopy
 * returns for this scene. clone does the same for the clone, while the mockup, line and vertex
 * objects themselves are shared between the two lists. The terrain vertices give the origin and
 * the x and y extents; the height map is only stored.
 */
package jeeb.simeo.module.edito.model;

import capsis.kernel.GScene;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.sketch.scene.item.ElementList;
import jeeb.lib.sketch.scene.item.Polyline;
import jeeb.lib.sketch.scene.item.SketchSceneElement;
import jeeb.lib.util.Notifiable;
import jeeb.lib.util.TicketDispenser;
import jeeb.lib.util.Vertex3d;
import jeeb.lib.util.heightmap.HeightMap;

/**
 * The scene of the Edito module: mockups (plant files placed in the scene), lines and polygons
 * on a terrain (its vertices and a height map), in m.
 */
public class EditoScene extends GScene implements ElementList {

	private TicketDispenser mockupIds;
	private int maxMeshPoints;
	private EditoCache cache;
	private List<EditoMockup> mockups = new ArrayList<EditoMockup>();
	private List<Polyline> lines = new ArrayList<Polyline>();
	private List<Vertex3d> terrainVertices = new ArrayList<Vertex3d>();
	private HeightMap heightMap;

	public EditoScene(int date, EditoInitialParameters ip, TicketDispenser mockupIds, int maxMeshPoints) {
		setDate(date);
		this.mockupIds = mockupIds;
		this.maxMeshPoints = maxMeshPoints;
		// The field is static, so the last scene constructed sets the dispenser for all
		// EditoMockup instances, not only for this scene's.
		EditoMockup.idDispenser = mockupIds;
		EditoCache c = ip.defaultCache != null ? ip.defaultCache : new EditoCopyCache();
		// The scene keeps what getCopy returns for it, not the default cache object itself.
		this.cache = c.getCopy(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends SketchSceneElement> List<T> getElements() {
		// Only the mockups are returned as elements, not the lines or the terrain. The caller's T
		// must be a type EditoMockup fits.
		return (List<T>) mockups;
	}

	/** Adds the mockup and loads it in the cache; the caller is told with the request. */
	public void addMockup(EditoMockup mockup, Notifiable caller, Object callerRequest) throws Exception {
		// The mockup joins the list before the cache loads it, so if the load throws, the mockup
		// stays in the list.
		mockups.add(mockup);
		cache.addMockup(mockup, caller, callerRequest);
	}

	public void removeMockup(EditoMockup mockup) {
		// remove drops only the first equal entry, and the cache is told even when the mockup was
		// not in the list.
		mockups.remove(mockup);
		cache.removeMockup(mockup);
	}

	public EditoCache getCache() {
		return cache;
	}

	public List<Polyline> getLines() {
		return lines;
	}

	public void addLine(Polyline line) {
		lines.add(line);
	}

	public void removeLine(Polyline line) {
		lines.remove(line);
	}

	public List<Vertex3d> getTerrainVertices() {
		return terrainVertices;
	}

	public void setTerrainVertices(List<Vertex3d> terrainVertices) {
		this.terrainVertices = terrainVertices;
	}

	public HeightMap getHeightMap() {
		return heightMap;
	}

	public void setHeightMap(HeightMap heightMap) {
		this.heightMap = heightMap;
	}

	/** The lower corner of the terrain. */
	public Vertex3d getOrigin() {
		// Each coordinate is the minimum over all vertices, taken separately, so the corner need
		// not be a vertex: (2,5,1) and (4,3,0) give (2,3,0). The first vertex is copied so the
		// list's own vertex is not changed, and an empty terrain gives (0,0,0).
		Vertex3d o = null;
		for (Vertex3d v : terrainVertices) {
			if (o == null) {
				o = new Vertex3d(v.x, v.y, v.z);
			}
			o.x = Math.min(o.x, v.x);
			o.y = Math.min(o.y, v.y);
			o.z = Math.min(o.z, v.z);
		}
		return o == null ? new Vertex3d(0, 0, 0) : o;
	}

	public double getXSize() {
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (Vertex3d v : terrainVertices) {
			min = Math.min(min, v.x);
			max = Math.max(max, v.x);
		}
		// With x values 2, 7 and 4 this gives 5. An empty terrain gives 0 instead of the
		// difference of the two sentinels.
		return terrainVertices.isEmpty() ? 0 : max - min;
	}

	public double getYSize() {
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (Vertex3d v : terrainVertices) {
			min = Math.min(min, v.y);
			max = Math.max(max, v.y);
		}
		return terrainVertices.isEmpty() ? 0 : max - min;
	}

	public TicketDispenser getMockupIds() {
		return mockupIds;
	}

	public int getMaxMeshPoints() {
		return maxMeshPoints;
	}

	@Override
	public Object clone() {
		// super.clone leaves the clone sharing this scene's lists. Each list is replaced by a new
		// one holding the same elements, so adding a line or mockup to one scene does not add it
		// to the other.
		EditoScene c = (EditoScene) super.clone();
		c.mockups = new ArrayList<EditoMockup>(mockups);
		c.lines = new ArrayList<Polyline>(lines);
		c.terrainVertices = new ArrayList<Vertex3d>(terrainVertices);
		// The clone gets the cache that getCopy returns for the clone itself, not this scene's
		// cache.
		c.cache = cache.getCopy(c);
		return c;
	}

}
