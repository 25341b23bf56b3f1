/*
 * Holds the starting settings of a palm simulation as public fields with default values, and
 * builds the initial scene through the model. Each editable field carries an Editor annotation
 * giving a dotted group path, whose parts start with a number, and usually a label. Most
 * quantities come as a mean and standard deviation pair, while leaflet size and leaflet angles
 * come as sets of coefficients. buildInitScene asks the model, which must be a PalmModel, to
 * compute the scene and stores it, so getInitScene returns nothing useful until that call has run.
 */
package jeeb.workspace.palms;

import capsis.kernel.AbstractSettings;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.Serializable;

import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.xplo.module.palms.model.PalmModel;

@AutoUI(title = "DateParameters.initialize", translation = "DateLabels")
public class DateParameters extends AbstractSettings implements Serializable, InitialParameters {
	
	// tree parameters
	
	@Editor(group="1-tree.1-phyllotaxy", label="Mean")
	public double frondPhyllo_M=140.19;	
	@Editor(group="1-tree.1-phyllotaxy", label="Std Dev")
	public double frondPhyllo_SD=1.12;	
	
	@Editor(group="1-tree.2-internode length", label="Mean")
	public double internodeLength_M=0.03;	
	@Editor(group="1-tree.2-internode length", label="Std Dev")
	public double internodeLength_SD=0.003;

	@Editor(group="1-tree.3-nb fronds", label="Mean")
	public int nbFronds_M=20;	
	/**
	 * Typed as int like its mean, so the spread can only take whole numbers; the default of 0
	 * gives every tree the same frond count.
	 */
	@Editor(group="1-tree.3-nb fronds", label="Std Dev")
	public int nbFronds_SD=0;	
	
	//====================================================
	@Editor(group="2-trunk.3-trunk height", label="Mean")
	public double trunkHeight_M=7.5;
	@Editor(group="2-trunk.3-trunk height", label="Std Dev")
	public double trunkHeight_SD=0.0;
	
	@Editor(group="2-trunk.3-trunk diameter", label="Mean")
	public double trunkDiameter_M=0.3;
	@Editor(group="2-trunk.3-trunk diameter", label="Std Dev")
	public double trunkDiameter_SD=0.0;
	
	@Editor(group="2-trunk.3-trunk bending", label="Mean")
	public double trunkBending_M=20.;	
	@Editor(group="2-trunk.3-trunk bending", label="Std Dev")
	public double trunkBending_SD=0.0;	

	@Editor(group="2-trunk.3-azimuth", label="Mean")
	public double trunkAzimuth_M=0.0;	
	@Editor(group="2-trunk.3-azimuth", label="Std Dev")
	public double trunkAzimuth_SD=0.0;	
	//====================================================
	
	// Frond parameters	
	@Editor(group="3-Frond.1-nerve length", label="Mean")
	public double frondLength_M=517.17;	
	@Editor(group="3-Frond.1-nerve length", label="Std Dev")
	public double frondlength_SD=18.8;	
	
	/**
	 * By its label a fraction of frond length, so with the default 0.274 and the default mean
	 * length of 517.17 the petiole would be about 141.7 in the same units.
	 */
	@Editor(group="3-Frond.4-rachis", label="Ratio Petiole length / frond length")
	double petioleFrondLengthRatio=0.274;	
	
	@Editor(group="3-Frond.4-rachis twist", label="Mean")
	public double ang_torsion=70.0;	
	@Editor(group="3-Frond.4-rachis twist", label="Std Dev")
	public double ang_torsion_ec=10.0;	
	
	// leaflet parameters
	
	@Editor(group="5-leaflet.0-number of leaflets", label="left")
	public double nbLeafletsLeft=108.83;	
	
	/**
	 * Kept as a double, so a mean count may be fractional, as the left default 108.83 is.
	 */
	@Editor(group="5-leaflet.0-number of leaflets", label="right")
	public double nbLeafletsRight=109.0;	
	
	/**
	 * One standard deviation is shared by the left and right counts.
	 */
	@Editor(group="5-leaflet.0-number of leaflets", label="Std Dev")
	public double nbLeafletsSD=6.713;	
	
	@Editor(group="5-leaflet.1-spacing function", label="a")
	public double leafletPosition_a=0.58;
	
	@Editor(group="5-leaflet.1-spacing function", label="b")
	public double leafletPosition_b=0.938;
	
	@Editor(group="5-leaflet.1-spacing function", label="c")
	public double leafletPosition_c=-0.518;
	
	/**
	 * The left-side size set has four coefficients, M, a, b and c, and its Editor annotations give
	 * a group but no label.
	 */
	@Editor(group="6-leaflet.1-size.left")
	public double leafletLength_M1=135.17;
	
	@Editor(group="6-leaflet.1-size.left")
	public double leafletLength_a1=0.68;
	
	@Editor(group="6-leaflet.1-size.left")
	public double leafletLength_b1=2.46;
	
	@Editor(group="6-leaflet.1-size.left")
	public double leafletLength_c1=0.5679;
	
	
	/**
	 * The right-side set mirrors the left, and its defaults are identical, so both sides start
	 * alike until edited.
	 */
	@Editor(group="6-leaflet.1-size.right")
	public double leafletLength_M2=135.17;
	
	@Editor(group="6-leaflet.1-size.right")
	public double leafletLength_a2=0.68;
	
	@Editor(group="6-leaflet.1-size.right")
	public double leafletLength_b2=2.46;
	
	@Editor(group="6-leaflet.1-size.right")
	public double leafletLength_c2=0.5679;
	
	/**
	 * This coefficient and leafletArea_b carry no Editor annotation, unlike the fields around
	 * them, so they get no group or label.
	 */
	public double leafletArea_a=0.3763;
	
	public double leafletArea_b=1.4516;
	
	// horizontal position angle function selon rangs des feuilles (abscisse x selon le rachis)
	
	@Editor(group="7-leaflet angles.horizontal angle", label="A")
	public double leafletHorizAngle_a=147.62;
	
	/**
	 * The horizontal angle uses four coefficients, A to D, with signs that alternate across the
	 * defaults.
	 */
	@Editor(group="7-leaflet angles.horizontal angle", label="B")
	public double leafletHorizAngle_b=-282.7;
	
	@Editor(group="7-leaflet angles.horizontal angle", label="C")
	public double leafletHorizAngle_c=588.81;
	
	@Editor(group="7-leaflet angles.horizontal angle", label="D")
	public double leafletHorizAngle_d=-453.81;
	
	/**
	 * The vertical angle has its own A to D set, separate from the horizontal one.
	 */
	@Editor(group="7-leaflet angles.vertical angle", label="A")
	public double leafletVertAngle_a=133.76;
	
	@Editor(group="7-leaflet angles.vertical angle", label="B")
	public double leafletVertAngle_b=-75.3;
	
	@Editor(group="7-leaflet angles.vertical angle", label="C")
	public double leafletVertAngle_c=349.19;
	
	@Editor(group="7-leaflet angles.vertical angle", label="D")
	public double leafletVertAngle_d=-274.36;

	
	/**
	 * Transient, so it is left out of serialization and comes back null after deserialization
	 * until buildInitScene runs again.
	 */
	private transient GScene initScene;

	@Override
	public GScene getInitScene() {
		// Null before buildInitScene has been called.
		return initScene;
	}

	@Override
	public void buildInitScene(GModel model) throws Exception {
		// The cast fails with a ClassCastException for any model that is not a PalmModel, and the
		// exception propagates to the caller.
		this.initScene= ((PalmModel) model).computeInitialScene();
		
	}
	
}
