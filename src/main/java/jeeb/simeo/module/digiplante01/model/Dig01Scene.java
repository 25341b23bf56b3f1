/*
 * Holds the plants of a Dig01 run together with a terrain polygon, an altitude and a Voronoi map
 * built from each plant's x, y and id. The map is transient, so getMapDV2 rebuilds it lazily when
 * it is absent. Callers that change the plant list through getPlants or setTrees must call
 * updateVoronoiDiagram to refresh the map. Cloning copies the vertices and plants deeply and
 * rebuilds the copy's map.
 */
package jeeb.simeo.module.digiplante01.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.defaulttype.JeebScene;
import jeeb.lib.maps.dvmap2.MapDV2;
import jeeb.lib.maps.geom.Point2;
import jeeb.lib.sketch.scene.item.ElementList;
import jeeb.lib.sketch.scene.item.SketchSceneElements;
import jeeb.lib.util.Log;
import jeeb.lib.util.Vertex3d;

/**
 * The scene of the Dig01 model: plants on a terrain.
 */
public class Dig01Scene extends JeebScene implements ElementList, Serializable {

	private List<Dig01Plant> plants;

	private List<Vertex3d> terrainVertices = new ArrayList<Vertex3d> ();
	private double altitude;
	/**
	 * Not serialized, so it is null after deserialization or after a failed build.
	 */
	private transient MapDV2 mapdv2;

	/**
	 * Constructor.
	 **/
	public Dig01Scene () {
		plants = new ArrayList<Dig01Plant> ();
	}


	// **** Basic methods *****************************************************

	@Override
	public List<Dig01Plant> getElements () {
		return plants;
	}
	
	/**
	 * Build errors are swallowed here, so the result can be null.
	 */
	public MapDV2 getMapDV2 () {
		if (mapdv2 == null) {
			try {
				updateVoronoiDiagram ();
			} catch (Exception e) {}
		}
		return mapdv2;
	}

	/**
	 * Create a mapDV2 with all this Dig01Scene's trees.
	 */
	public MapDV2 updateVoronoiDiagram () throws Exception {
		plants.size ();
		

		// we must specify the id at creation (uid may vary)
		
		try {
			List<Point2> list = new ArrayList<Point2>();
			for (Dig01Plant e : plants) {
				// Coordinates of the element
				double x = SketchSceneElements.getX (e);
				double y = SketchSceneElements.getY (e);
				// Coordinates, element
				Point2 p2 = new Point2 (x, y, e.getId ());
				list.add (p2);
			}
			mapdv2 = new MapDV2 (list);

		} catch (Exception e) {
			// On failure the old map is dropped rather than kept, and the error is then passed on
			// to the caller.
			mapdv2 = null;
			Log.println (Log.ERROR, "Dig01Scene.updateMapDV2 ()", "Exception", e);
			throw e;
		}
		
		return mapdv2;
	}

	public void setTerrainVertices (List<Vertex3d> vs) {
		// Stores a copy of the list, so later edits to the caller's list do not reach the scene.
		// The vertices also set the inherited origin, size and area.
		this.terrainVertices = new ArrayList<Vertex3d> (vs);
		initOriginSizeAndArea (vs);
	}

	public void setTrees (List<Dig01Plant> tl) {
		this.plants = new ArrayList<Dig01Plant> (tl);
	}

	public void setAltitude (double altitude) {
		this.altitude = altitude;
	}

	public List<Vertex3d> getTerrainVertices () {
		return terrainVertices;
	}
	
	public double getAltitude () {
		return altitude;
	}
	
	public List<Dig01Plant> getPlants () {
		return plants;
	}

	public String getState () {
		int n = plants == null ? 0 : plants.size ();
		// With three plants the result is "Dig01Scene_" followed by the date and " #plants=3".
		return "Dig01Scene_" + this.getDate () + " #plants=" + n;
	}


	/**
	 * Clones the attributes of a Dig01Scene (deep cloning).
	 */
	@Override
	public Object clone () {
		try {
			Dig01Scene copy = (Dig01Scene) super.clone ();

			List<Vertex3d> tv = new ArrayList<Vertex3d> ();
			for (Vertex3d v : terrainVertices) {
				tv.add (v.copy ());
			}
			// Goes through the setter so the copy's origin, size and area are set from its own
			// vertices.
			copy.setTerrainVertices (tv);

			List<Dig01Plant> ts = new ArrayList<Dig01Plant> ();
			for (Dig01Plant t : plants) {
				ts.add (t.copy ());
			}
			copy.setTrees (ts);
			// Rebuilt so the copy gets its own map instead of the one the shallow clone shared
			// with the source.
			copy.updateVoronoiDiagram ();

			return copy;

		} catch (Exception e) 	{
			Log.println (Log.ERROR, "Dig01Scene.clone ()", "Error while cloning Dig01Scene", e);
			return null;
		}
	}


	/**
	 * Returns a clone of this.
	 * To be invoked on an existing scene U.
	 */
	@Override
	public Dig01Scene copy () {
		return (Dig01Scene) this.clone ();
	}


}
