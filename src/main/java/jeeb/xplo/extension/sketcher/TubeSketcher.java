/*
 * Drives a NurbsSketcher over TubeGeometry. An existing tube is drawn as it is, any other geometry
 * is wrapped with a fresh TubeNurbs, and the settings are shown through a TubeSketcherPanel.
 */
package jeeb.xplo.extension.sketcher;

import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.TubeGeometry;
import jeeb.lib.structure.geometry.nurbs.TubeNurbs;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.Translator;

public class TubeSketcher extends NurbsSketcher
{
	/** version */
	public final static String VERSION = "1.0";

	static
	{
		Translator.addBundle("jeeb.xplo.extension.sketcher.TubeSketcher");

	}

	public TubeSketcher()
	{
	}

	/**
	 * Stored settings are restored first, and reset then runs on the restored state.
	 */
	public TubeSketcher(Object referent) throws Exception
	{
		super(referent);
		restore();
		reset();
	}

	// infos

	public String getName()
	{
		return (Translator.swap("TubeSketcher.name"));
	}

	public String getVersion()
	{
		return VERSION;
	}

	public String getAuthor()
	{
		return ("A. Martin");
	}

	public String getDescription()
	{
		return (Translator.swap("TubeSketcher.description"));
	}

	/**
	 * Created on the first call and cached, so every caller shares one panel and its widget state.
	 */
	public InstantPanel getInstantPanel()
	{
		if (instantPanel == null)
		{
			instantPanel = new TubeSketcherPanel(this);
		}
		return instantPanel;
	}

	/**
	 * The return type is narrowed to TubeGeometry, so callers get a tube without casting.
	 */
	protected TubeGeometry getNurbsGeometry(SimpleGeometry currentSimpleGeometry)
	{

		TubeGeometry nurbsGeometry = null;
		if (currentSimpleGeometry instanceof TubeGeometry)
		{
			nurbsGeometry = (TubeGeometry) currentSimpleGeometry;
			return nurbsGeometry;
		} else
		{
			// todo faire pour tout simple Geometry
			TubeNurbs tubeNurbs = new TubeNurbs();
			nurbsGeometry = new TubeGeometry(currentSimpleGeometry, tubeNurbs);
			return nurbsGeometry;
		}
	}

}
