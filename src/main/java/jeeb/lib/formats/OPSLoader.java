package jeeb.lib.formats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads an OPS (open plant scene) file. Lines starting with '#' are comments. A plant line is
 * "sceneId plantId plantFileName x y z scale inclinationAzimuth inclinationAngle stemTwist",
 * separated by tabs or blanks; the scene id is the date of the scene. A terrain line is
 * "T xOrigin yOrigin zOrigin xSize ySize", followed by any other words.
 */
public class OPSLoader {

	private String fileName;
	private Map<Integer, OPSScene> sceneMap = new TreeMap<Integer, OPSScene>();
	private List<OPSPlantRecord> plantRecords = new ArrayList<OPSPlantRecord>();
	private OPSTerrainRecord terrainRecord;

	/** Reads the file at once. */
	public OPSLoader(String fileName) throws Exception {
		this.fileName = fileName;
		load();
	}

	private void load() throws Exception {
		File directory = new File(fileName).getAbsoluteFile().getParentFile();
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		try {
			String line;
			int lineNumber = 0;
			while ((line = in.readLine()) != null) {
				lineNumber++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] t = line.split("\\s+");
				try {
					if (t[0].equals("T")) {
						OPSTerrainRecord r = new OPSTerrainRecord();
						r.xOrigin = Double.parseDouble(t[1]);
						r.yOrigin = Double.parseDouble(t[2]);
						r.zOrigin = Double.parseDouble(t[3]);
						r.xSize = Double.parseDouble(t[4]);
						r.ySize = Double.parseDouble(t[5]);
						terrainRecord = r;
						continue;
					}
					int sceneId = Integer.parseInt(t[0]);
					OPSPlantRecord r = new OPSPlantRecord();
					r.plantId = Integer.parseInt(t[1]);
					r.plantFileName = t[2];
					r.x = Double.parseDouble(t[3]);
					r.y = Double.parseDouble(t[4]);
					r.z = Double.parseDouble(t[5]);
					r.scale = Double.parseDouble(t[6]);
					r.inclinationAzimut = Double.parseDouble(t[7]);
					r.inclinationAngle = Double.parseDouble(t[8]);
					r.stemTwist = Double.parseDouble(t[9]);

					OPSScene scene = sceneMap.get(sceneId);
					if (scene == null) {
						scene = new OPSScene(sceneId, directory);
						sceneMap.put(sceneId, scene);
					}
					scene.plantRecords.add(r);
					plantRecords.add(r);
				} catch (RuntimeException e) {
					throw new Exception("OPSLoader: wrong line " + lineNumber + " in " + fileName + ": " + line, e);
				}
			}
		} finally {
			in.close();
		}
	}

	/** The scenes by scene id (date), in increasing order. */
	public Map<Integer, OPSScene> getSceneMap() {
		return sceneMap;
	}

	public int getSceneNumber() {
		return sceneMap.size();
	}

	/** The plant records of all the scenes, in the order of the file. */
	public List<OPSPlantRecord> getPlantRecords() {
		return plantRecords;
	}

	/** The terrain line, or null if the file has none. */
	public OPSTerrainRecord getTerrainRecord() {
		return terrainRecord;
	}

}
