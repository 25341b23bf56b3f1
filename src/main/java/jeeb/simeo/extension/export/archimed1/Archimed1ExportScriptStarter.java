package jeeb.simeo.extension.export.archimed1;

import javax.vecmath.Point2f;

import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.TranslucentModel;
import jeeb.lib.archimed1.util.Time;
import jeeb.lib.util.Check;
import jeeb.lib.util.Record;
import jeeb.lib.util.RecordSet;
import jeeb.lib.util.Vertex3d;
import jeeb.simeo.module.edito.model.EditoScene;

/**
 * Runs an Archimed1 export on a scene without its dialog, with the parameters of a config file:
 * "key = value" lines ('#' starts a comment). Keys: latitude_deg, clearness, time1 and time2
 * (YYYY/jjj/hh.mm), numberOfPixels (default 10000), toricity (default true), withImages
 * (default false), yToNorthAngle_deg (default 0), interceptionModel (TranslucentModel:transparency,
 * default TranslucentModel:0), withColorGradient (default true), upperHit (default false),
 * edgeMin and edgeMax ((x, y, z), cm).
 */
public class Archimed1ExportScriptStarter extends Archimed1Export {

	private String configFileName;
	private InterceptionModel interceptionModel = new TranslucentModel(0f);
	private Point2f forcedEdgeMin;
	private Point2f forcedEdgeMax;
	private boolean forcedUpperHit;

	public Archimed1ExportScriptStarter(EditoScene scene, String configFileName) {
		super();
		init(scene);
		this.configFileName = configFileName;
	}

	/** Edges of the plot (cm), instead of the config's or the scene's. */
	public void forceEdges(Point2f edgeMin, Point2f edgeMax) {
		this.forcedEdgeMin = edgeMin;
		this.forcedEdgeMax = edgeMax;
	}

	/** Upper hit option, whatever the config says. */
	public void setUpperHitOption() {
		this.forcedUpperHit = true;
	}

	/** Reads the config, makes the nodes of the mockups and runs the export. */
	@Override
	public int execute() throws Exception {
		System.out.println("Archimed1ExportScriptStarter, configFileName: " + configFileName);
		readConfig();
		if (forcedEdgeMin != null) {
			setEdges(forcedEdgeMin, forcedEdgeMax);
		}
		setNodes(createNodeList(interceptionModel, mockups));
		return super.execute();
	}

	private void readConfig() throws Exception {
		RecordSet config = new RecordSet();
		config.createRecordSet(configFileName);
		double latitude_deg = Double.NaN;
		double clearness = Double.NaN;
		Time time1 = null;
		Time time2 = null;
		int pixels = 10000;
		boolean toricity = true;
		boolean images = false;
		double yToNorth_deg = 0;
		boolean upperHit = false;
		Vertex3d eMin = null;
		Vertex3d eMax = null;
		for (Record record : config) {
			if (!(record instanceof RecordSet.KeyRecord)) {
				continue;
			}
			RecordSet.KeyRecord r = (RecordSet.KeyRecord) record;
			if (r.hasKey("latitude_deg")) {
				latitude_deg = r.getDoubleValue();
			} else if (r.hasKey("clearness")) {
				clearness = r.getDoubleValue();
			} else if (r.hasKey("time1")) {
				time1 = new Time(r.value);
			} else if (r.hasKey("time2")) {
				time2 = new Time(r.value);
			} else if (r.hasKey("numberOfPixels")) {
				pixels = r.getIntValue();
			} else if (r.hasKey("toricity")) {
				toricity = r.getBooleanValue();
			} else if (r.hasKey("withImages")) {
				images = r.getBooleanValue();
			} else if (r.hasKey("yToNorthAngle_deg")) {
				yToNorth_deg = r.getDoubleValue();
			} else if (r.hasKey("withColorGradient")) {
				setWithColorGradient(r.getBooleanValue());
			} else if (r.hasKey("upperHit")) {
				upperHit = r.getBooleanValue();
			} else if (r.hasKey("edgeMin")) {
				eMin = r.getVertex3d();
			} else if (r.hasKey("edgeMax")) {
				eMax = r.getVertex3d();
			} else if (r.hasKey("interceptionModel")) {
				if (!r.value.startsWith("TranslucentModel:")) {
					throw new Exception("Archimed1ExportScriptStarter: expected interceptionModel = TranslucentModel:transparency, found: " + r.value);
				}
				interceptionModel = new TranslucentModel((float) Check.doubleValue(r.value.substring(r.value.indexOf(':') + 1)));
			} else {
				throw new Exception("Archimed1ExportScriptStarter: unknown key " + r.key + " in " + configFileName);
			}
		}
		if (Double.isNaN(latitude_deg) || Double.isNaN(clearness) || time1 == null || time2 == null) {
			throw new Exception("Archimed1ExportScriptStarter: latitude_deg, clearness, time1 and time2 are needed in " + configFileName);
		}
		setMainParams(pixels, toricity, images, Math.toRadians(yToNorth_deg));
		setIncidentRadiationOption(upperHit || forcedUpperHit, (float) Math.toRadians(latitude_deg), (float) clearness, time1, time2);
		if (eMin != null && eMax != null) {
			setEdges(new Point2f((float) eMin.x, (float) eMin.y), new Point2f((float) eMax.x, (float) eMax.y));
		}
	}

}
