/*
 * Editable settings for the palm generator. @Editor annotations sort them into tree, trunk, frond
 * and leaflet panels, and most random quantities are given as a mean and a standard deviation.
 * CoconutFunctions and the DatePalm builder read the public and package fields directly, which
 * means edits take effect on the next build. As InitialParameters the class also holds the
 * starting scene: buildInitScene asks the model, cast to PalmModel, to compute the scene, and
 * getInitScene returns it. getInitScene gives null until buildInitScene has run.
 */
package jeeb.workspace.palms;

import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.Serializable;

import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.xplo.kernel.XploSettings;
import jeeb.xplo.module.palms.model.PalmModel;

/**
* Coconut Parameters.
*/
@AutoUI (
	title = "CoconutParameters.initialize",
	translation = "CoconutLabels")
public class
		CoconutParameters
		extends XploSettings
		implements Serializable, InitialParameters
{

	// -------------------------------------------------------------
	//
	// general
	// =======
	// -------------------------------------------------------------
	// 1-tree/1-phyllotaxy

	@Editor (
		group = "1-tree.1-phyllotaxy", label = "Mean",
		paramGroup = "palms_general")
	public double frondPhyllo_M = 140.19d ;

	// Scales the draw added to the mean in phyllotacticAngle, and a fresh draw is taken for each
	// trunk segment.
	@Editor (
		group = "1-tree.1-phyllotaxy", label = "Std Dev",
		paramGroup = "palms_general")
	public double frondPhyllo_SD = 1.12d ;

	// -------------------------------------------------------------
	// 1-tree/2-internode length

	@Editor (
		group = "1-tree.2-internode length", label = "Mean",
		paramGroup = "palms_general")
	public double internodeLength_M = 3d ;

	// DatePalm uses the mean internode length for two things: the length of each trunk segment,
	// and the segment count, which is the trunk height divided by it. For example 750 / 3 gives
	// 250.
	@Editor (
		group = "1-tree.2-internode length", label = "Std Dev",
		paramGroup = "palms_general")
	public double internodeLength_SD = 0.3d ;

	// -------------------------------------------------------------
	// 1-tree/3-number fronds

	@Editor (
		group = "1-tree.3-nb fronds", label = "Mean",
		paramGroup = "palms_general")
	public int nbFronds_M = 20 ;

	// The frond count is the mean plus this value times a draw, truncated to int. With the default
	// 0 it stays at 20.
	@Editor (
		group = "1-tree.3-nb fronds", label = "Std Dev",
		paramGroup = "palms_general")
	public int nbFronds_SD = 0 ;

	// -------------------------------------------------------------
	//
	// trunk
	// =====
	// -------------------------------------------------------------
	// 2-trunk/3-height

	@Editor (
		group = "2-trunk.3-trunk height", label = "Mean",
		paramGroup = "palms_trunk")
	public double trunkHeight_M = 750.0d ;

	// The drawn height is divided by internodeLength_M to get the number of trunk segments.
	@Editor (
		group = "2-trunk.3-trunk height", label = "Std Dev",
		paramGroup = "palms_trunk")
	public double trunkHeight_SD = 0d ;

	// -------------------------------------------------------------
	// 2-trunk/3-diameter

	@Editor (
		group = "2-trunk.3-trunk diameter", label = "Mean",
		paramGroup = "palms_trunk")
	public double trunkDiameter_M = 30.0d ;

	// Segment width comes from the mean alone: trunkDiameter_M + 0.25 / (0.05 n + 1), which is
	// 30.25 at the base segment.
	@Editor (
		group = "2-trunk.3-trunk diameter", label = "Std Dev",
		paramGroup = "palms_trunk")
	public double trunkDiameter_SD = 0d ;

	// -------------------------------------------------------------
	// 2-trunk/3-bending

	@Editor (
		group = "2-trunk.3-trunk bending", label = "Mean",
		paramGroup = "palms_trunk")
	public double trunkBending_M = 20.0d ;

	// The drawn bending is set as the local Y rotation of the trunk axis.
	@Editor (
		group = "2-trunk.3-trunk bending", label = "Std Dev",
		paramGroup = "palms_trunk")
	public double trunkBending_SD = 0d ;

	// -------------------------------------------------------------
	// 2-trunk/3-azimuth

	@Editor (
		group = "2-trunk.3-azimuth", label = "Mean",
		paramGroup = "palms_trunk")
	public double trunkAzimuth_M = 0d ;

	// DatePalm applies only the mean, as the local X rotation of the plant node.
	@Editor (
		group = "2-trunk.3-azimuth", label = "Std Dev",
		paramGroup = "palms_trunk")
	public double trunkAzimuth_SD = 0d ;

	// -------------------------------------------------------------
	//
	// leaf
	// ===
	// -------------------------------------------------------------
	// 3-frond/1-length

	@Editor (
		group = "3-Frond.1-nerve length", label = "Mean",
		paramGroup = "palms_frond")
	public double frondLength_M = 517.17d ;

	// A frond drawn at the mean of 517.17 gives a petiole of about 141.7 (ratio 0.274) and a
	// rachis of about 375.5.
	@Editor (
		group = "3-Frond.1-nerve length", label = "Std Dev",
		paramGroup = "palms_frond")
	public double frondlength_SD = 18.8d ;

	// -------------------------------------------------------------
	// 3-frond/2-petiole

	@Editor (
		group = "3-Frond.2-petiole",
		label = "Ratio Petiole length / frond length",
		paramGroup = "palms_frond")
	double petioleFrondLengthRatio = 0.274d ;

	// -------------------------------------------------------------
	// 3-frond/3-rachis
	// larg_rachis

	// E—module d'Young
	@Editor (
		group = "3-Frond.3-rachis", label = "Young's modulus",
		paramGroup = "palms_frond")
	public double frondYoung_modulus = 20000 ;

	// K—conicité du rachis
	@Editor (
		group = "3-Frond.3-rachis", label = "Conicity",
		paramGroup = "palms_frond")
	public double frondConicity = 0.5 ;

	// -------------------------------------------------------------
	// 3-frond/4-rachis twist
	// ang_torsion

	@Editor (
		group = "3-Frond.4-rachis twist", label = "Mean",
		paramGroup = "palms_frond")
	public double ang_torsion = 70.0d ;

	// The twist is the mean plus this value times a draw, capped at 80 and set to 0 for frond
	// ranks below 6. It is drawn once per frond.
	@Editor (
		group = "3-Frond.4-rachis twist", label = "Std Dev",
		paramGroup = "palms_frond")
	public double ang_torsion_ec = 10.0d ;

	// -------------------------------------------------------------
	// 4-leaflets/nombre
	// nb_fol_gauche
	// nb_fol_droite

	@Editor (
		group = "4-leaflets.0-number of leaflets", label = "left",
		paramGroup = "palms_leaflet")
	public double nbLeafletsLeft = 108.83d ;

	// DatePalm truncates both counts to int, so the left default of 108.83 gives 108 leaflets.
	@Editor (
		group = "4-leaflets.0-number of leaflets", label = "right",
		paramGroup = "palms_leaflet")
	public double nbLeafletsRight = 109.0d ;

	@Editor (
		group = "4-leaflets.0-number of leaflets", label = "Std Dev",
		paramGroup = "palms_leaflet")
	public double nbLeafletsSD = 6.713d ;

	// -------------------------------------------------------------
	// 4-leaflets/spacing
	// Pos = a.r+b.r^2+c.r^3.
	//
	// avec r = rang du foliole / nombre de folioles.

	@Editor (
		group = "4-leaflets.1-spacing function", label = "a",
		paramGroup = "palms_leaflet")
	public double leafletPosition_a = 0.580d ;

	// The spacing coefficients a, b and c sum to 1.0, so r 1 would map to the rachis tip and r 0
	// maps to its base.
	@Editor (
		group = "4-leaflets.1-spacing function", label = "b",
		paramGroup = "palms_leaflet")
	public double leafletPosition_b = 0.938d ;

	@Editor (
		group = "4-leaflets.1-spacing function", label = "c",
		paramGroup = "palms_leaflet")
	public double leafletPosition_c = -0.518d ;

	// -------------------------------------------------------------
	// 5-leaflet size/size left
	// Long_fol =
	// long_max * sin(a+b*pos^c).
	//
	// avec pos=position normée du
	// foliole (0 à sa base, 1 au
	// bout)

	@Editor (
		group = "5-leaflet size.1-size.left",
		paramGroup = "palms_leaflet")
	public double leafletLength_M1 = 135.17d ;

	// With the default set, leaflets are about 85 long at pos 0 and shrink to nearly zero as pos
	// reaches 1, where a + b is close to 3.14.
	@Editor (
		group = "5-leaflet size.1-size.left",
		paramGroup = "palms_leaflet")
	public double leafletLength_a1 = 0.68d ;

	@Editor (
		group = "5-leaflet size.1-size.left",
		paramGroup = "palms_leaflet")
	public double leafletLength_b1 = 2.46d ;

	// Must stay positive, because pos 0 raised to a negative exponent gives infinity and makes the
	// sine NaN.
	@Editor (
		group = "5-leaflet size.1-size.left",
		paramGroup = "palms_leaflet")
	public double leafletLength_c1 = 0.5679d ;

	// -------------------------------------------------------------
	// 5-leaflet size/size right
	// Long_fol =
	// long_max * sin(a+b*pos^c).
	//
	// avec pos = position normée
	// du foliole (0 à sa base, 1
	// au bout).

	@Editor (
		group = "5-leaflet size.2-size.right",
		paramGroup = "palms_leaflet")
	public double leafletLength_M2 = 135.17d ;

	// Set 2 is chosen when side times sens is not positive, which means right leaflets in
	// DatePalm. Its defaults equal set 1, so both sides match.
	@Editor (
		group = "5-leaflet size.2-size.right",
		paramGroup = "palms_leaflet")
	public double leafletLength_a2 = 0.68d ;

	@Editor (
		group = "5-leaflet size.2-size.right",
		paramGroup = "palms_leaflet")
	public double leafletLength_b2 = 2.46d ;

	@Editor (
		group = "5-leaflet size.2-size.right",
		paramGroup = "palms_leaflet")
	public double leafletLength_c2 = 0.5679d ;

	// Leaflet area fit, area = a * length^b. It has no editor, and leafletWidth divides the area
	// by the length and scales the result by 1.6.
	public double leafletArea_a = 0.3763d ;

	public double leafletArea_b = 1.4516d ;

	// -------------------------------------------------------------
	// 6-leaflet angles/horiz
	// ang_h_fol = a+b*pos+c*pos^2+d*pos^3.
	//
	// avec pos = position normée du foliole (0 à sa base et 1 au bout).
	// Cette fonction retourne l'angle horizontal du foliole, par rapport
	// au plan vertical du rachis.

	@Editor (
		group = "6-leaflet angles.horizontal angle", label = "A",
		paramGroup = "palms_leaflet")
	public double leafletHorizAngle_a = 147.620d ;

	// At pos 1 the horizontal cubic sums to -0.08, so the angle is about 90.04. At pos 0 it is
	// about 16.2.
	@Editor (
		group = "6-leaflet angles.horizontal angle", label = "B",
		paramGroup = "palms_leaflet")
	public double leafletHorizAngle_b = -282.700d ;

	@Editor (
		group = "6-leaflet angles.horizontal angle", label = "C",
		paramGroup = "palms_leaflet")
	public double leafletHorizAngle_c = 588.810d ;

	@Editor (
		group = "6-leaflet angles.horizontal angle", label = "D",
		paramGroup = "palms_leaflet")
	public double leafletHorizAngle_d = -453.810d ;

	// -------------------------------------------------------------
	// 6-leaflet angles/vertical
	// angle=a+b*pos+c*pos^2+d*pos^3) .
	//
	// avec pos = position normée du foliole (0 à sa base et 1 au bout).
	// Cette fonction retourne l'angle vertical du foliole
	// par rapport à l'axe du rachis.

	@Editor (
		group = "6-leaflet angles.vertical angle", label = "A",
		paramGroup = "palms_leaflet")
	public double leafletVertAngle_a = 133.76d ;

	// The vertical cubic is 133.76 at pos 0 and 133.29 at pos 1. It is halved before the 2% noise
	// is applied.
	@Editor (
		group = "6-leaflet angles.vertical angle", label = "B",
		paramGroup = "palms_leaflet")
	public double leafletVertAngle_b = -75.30d ;

	@Editor (
		group = "6-leaflet angles.vertical angle", label = "C",
		paramGroup = "palms_leaflet")
	public double leafletVertAngle_c = 349.19d ;

	@Editor (
		group = "6-leaflet angles.vertical angle", label = "D",
		paramGroup = "palms_leaflet")
	public double leafletVertAngle_d = -274.36d ;

	// -------------------------------------------------------------
	// 6-leaflet angles/lamina

	@Editor (
		group = "6-leaflet angles.lamina angle", label = "angle (degrees)",
		paramGroup = "palms_leaflet")
	public double laminaAngle = 114.0d ;

	// -------------------------------------------------------------

	private transient GScene initScene ;

	// Stays null until buildInitScene has stored a scene. The field is transient, so serialization
	// leaves it out.
	@Override
	public GScene getInitScene ()
	{
		return initScene ;
	}

	@Override
	public void buildInitScene (GModel model) throws Exception
	{
		// Any GModel that is not a PalmModel fails this cast. Each call replaces the stored scene.
		initScene = ( (PalmModel) model).computeInitialScene () ;
	}
}
