/*
 * Supplies the geometry a NurbsSketcher draws as a SwungNurbs surface. getNurbsGeometry keeps an
 * existing NurbsGeometry whose curve is already a SwungNurbs. Any other geometry is wrapped in a
 * new SwungNurbs built from fixed trajectory and profile control points. The name and description
 * come from the translation bundle registered when the class loads.
 */
package jeeb.xplo.extension.sketcher;

import javax.vecmath.Point3f;

import jeeb.lib.structure.NurbsGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.nurbs.Nurbs;
import jeeb.lib.structure.geometry.nurbs.SwungNurbs;
import jeeb.lib.util.Translator;

public class RevolutionSketcher extends NurbsSketcher
{
	/** version */
	public final static String VERSION = "1.0";

	/**
	 * Registers this class's bundle so the RevolutionSketcher.name and
	 * RevolutionSketcher.description keys can be resolved.
	 */
	static
	{
		Translator.addBundle("jeeb.xplo.extension.sketcher.RevolutionSketcher");

	}

	public RevolutionSketcher()
	{
	}

	public RevolutionSketcher(Object referent) throws Exception
	{
		super(referent);
	}

	// infos

	public String getName()
	{
		return (Translator.swap("RevolutionSketcher.name"));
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
		return (Translator.swap("RevolutionSketcher.description"));
	}

	/**
	 * Returning the same instance keeps any points already set on it; a NurbsGeometry holding
	 * another kind of Nurbs gets a new default shape.
	 */
	protected NurbsGeometry getNurbsGeometry(final SimpleGeometry currentSimpleGeometry)
	{
		NurbsGeometry nurbsGeometry = null;
		// si la geometrie est deja une NurbsGeometry
		if (currentSimpleGeometry instanceof NurbsGeometry)
		{
			nurbsGeometry = (NurbsGeometry) currentSimpleGeometry;

			// si le Nurbs de la geometrie est une SwungNurbs
			Nurbs nurbs = nurbsGeometry.getNurbs();
			if (nurbs instanceof SwungNurbs)
			{
				// on renvoie la meme nurbs geometrie
				return nurbsGeometry;
			}
		}

		// Default shape: the trajectory runs in x from 0.01 to 1.0 while z climbs from 0.2 to 1.0
		// and then falls to 0.01; the profile is four points at x=1, y=1, spaced along z from -0.5
		// to +0.5.
		SwungNurbs nurbs = new SwungNurbs();
		nurbs.addGlobalTrajectoryControlPoint(new Point3f(0.01f, 0.01f, +0.2f));
		nurbs.addGlobalTrajectoryControlPoint(new Point3f(0.33f, -0.2f, +1.0f));
		nurbs.addGlobalTrajectoryControlPoint(new Point3f(0.66f, -0.3f, +0.6f));
		nurbs.addGlobalTrajectoryControlPoint(new Point3f(1.0f, -0.4f, +0.01f));

		nurbs.addGlobalProfileControlPoint(new Point3f(1.0f, 1.0f, -0.5f));
		nurbs.addGlobalProfileControlPoint(new Point3f(1.0f, 1.0f, -0.25f));
		nurbs.addGlobalProfileControlPoint(new Point3f(1.0f, 1.0f, +0.25f));
		nurbs.addGlobalProfileControlPoint(new Point3f(1.0f, 1.0f, +0.5f));

		// on cree une nurbs geometry
		// sinon
		nurbsGeometry = new NurbsGeometry(currentSimpleGeometry, nurbs);

		return nurbsGeometry;
	}

}
