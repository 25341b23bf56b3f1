/*
 * Holds every setting of a prism simulation as public fields, each tagged with @Editor so an
 * AutoUI dialog can show and edit it by group, label and min/max. Prism reads the geometry.
 * X-named and I-named shifts and angles give the x of the main and interlaced curves, and Z-named
 * ones give the y of both, at z = -300 (lower), -150 (sublower), 0 (middle), 150 (subupper) and
 * 300 (upper). The general fields drive the noise wobble, the sine ripple and the x drift. The
 * copy constructor duplicates settings, and main opens the edit dialog on a default instance.
 */
package jeeb.workspace.simulenam;

import capsis.kernel.AbstractSettings;

import java.io.Serializable;

import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;

@AutoUI(title="SimulEmail Parameters",translation="PaleoDent.Labels")
public class SimulEnamParam extends AbstractSettings implements Serializable {
   
    @Editor (group="Enamel.General")
	public String Name="Default";
    /**
     * Subtracted from xSpacing and zSpacing and halved to give the x and y wobble amplitudes Prism
     * uses when noise is on.
     */
    @Editor (group="Enamel.General",min=1,max=30,label="prism diameter (Micron)")
	public double diameter=8;
    @Editor (group="Enamel.General",min=1,max=150,label="prism x spacing (Micron)")
	public double xSpacing=10;
    @Editor (group="Enamel.General",min=1,max=150,label="prism z spacing (Micron)")
	public double zSpacing=10;
    @Editor (group="Enamel.General",label="single simulation")
	public boolean single=true;
    /**
     * Adds a random sine wobble to every sampled Bezier segment, so repeated runs give different
     * paths.
     */
    @Editor (group="Enamel.General",label="noisy")
	public boolean noise=false;
    @Editor (group="Enamel.General",label="quincunx")
	public boolean quincunx=false;
    @Editor (group="Enamel.General",label="clipping")
	public boolean clip=false;
    @Editor (group="Enamel.General",label="quarter clipping")
	public boolean qclip=false;
    /**
     * Length along x of one ripple cycle: points 150 apart in x get the same y offset.
     */
    @Editor (group="Enamel.General",label="alignment period")
	public double period=150;
    /**
     * Prism adds this to x, growing linearly from 0 on the first path point to the full value on
     * the last.
     */
    @Editor (group="Enamel.General",label="vertical shift")
	public double shift=0;
    /**
     * bottomampl weighs fully on the first (bottom) path sample and topampl on the last, with a
     * linear blend between them.
     */
    @Editor (group="Enamel.General",label="bottom alignment amplitude")
	public double bottomampl=0;
    @Editor (group="Enamel.General",label="top alignment amplitude")
	public double topampl=0;

    /**
     * In degrees; the -80..80 range keeps Prism's tangents finite. A positive lower angle leans
     * the curve toward +x as z rises, while the same sign at every other level leans it toward -x.
     */
    @Editor (group="Enamel.PrismMainPlane",min=-80,max=80,label="prism x lower direction (Degree)")
	public double lowerXAngle=0;
    /**
     * Shifts set the anchor's x at its height; the sublower level has only angles, and its anchor
     * stays at x = 0.
     */
    @Editor (group="Enamel.PrismMainPlane",min=-1500,max=1500,label="prism x lower shift (Micron)")
	public double lowerShiftX=60;
    @Editor (group="Enamel.PrismMainPlane",min=-80,max=80,label="prism x sublower direction (Degree)")
	public double initialXAngle=0;
    @Editor (group="Enamel.PrismMainPlane",min=-80,max=80,label="prism x middle direction (Degree)")
	public double middleXAngle=0;
    @Editor (group="Enamel.PrismMainPlane",min=-1500,max=1500,label="prism x middle shift (Micron)")
	public double middleShiftX=30;
    @Editor (group="Enamel.PrismMainPlane",min=-80,max=80,label="prism x subupper direction (Degree)")
	public double finalXAngle=0;
    @Editor (group="Enamel.PrismMainPlane",min=-1500,max=1500,label="prism x subupper shift (Micron)")
	public double finalShiftX=60;
    @Editor (group="Enamel.PrismMainPlane",min=-80,max=80,label="prism x upper direction (Degree)")
	public double upperXAngle=0;
    @Editor (group="Enamel.PrismMainPlane",min=-1500,max=1500,label="prism x upper shift (Micron)")
	public double upperShiftX=60;

    /**
     * All Z-named angles and shifts set y for both the main and the interlaced curve.
     */
    @Editor (group="Enamel.PrismSecondaryPlane",min=-80,max=80,label="prism z lower direction (Degree)")
	public double lowerZAngle=0;
    @Editor (group="Enamel.PrismSecondaryPlane",min=-1500,max=1500,label="prism z lower shift (Micron)")
	public double lowerShiftZ=60;
    @Editor (group="Enamel.PrismSecondaryPlane",min=-80,max=80,label="prism z sublower direction (Degree)")
	public double initialZAngle=0;
    @Editor (group="Enamel.PrismSecondaryPlane",min=-80,max=80,label="prism z middle direction (Degree)")
	public double middleZAngle=0;
    @Editor (group="Enamel.PrismSecondaryPlane",min=-1500,max=1500,label="prism z middle shift (Micron)")
	public double middleShiftZ=0;
    @Editor (group="Enamel.PrismSecondaryPlane",min=-80,max=80,label="prism z subupper direction (Degree)")
	public double finalZAngle=0;
    @Editor (group="Enamel.PrismSecondaryPlane",min=-1500,max=1500,label="prism z subupper shift (Micron)")
	public double finalShiftZ=0;
    @Editor (group="Enamel.PrismSecondaryPlane",min=-80,max=80,label="prism z upper direction (Degree)")
	public double upperZAngle=0;
    @Editor (group="Enamel.PrismSecondaryPlane",min=-1500,max=1500,label="prism z upper shift (Micron)")
	public double upperShiftZ=60;

    @Editor (group="Interlacing.InterlacedMainPlane",label="interlacing")
   	public boolean interlaced=false;
       @Editor (group="Interlacing.InterlacedMainPlane",min=1,max=80,label="interlacing density")
   	public int nbMain=2;
    @Editor (group="Interlacing.InterlacedMainPlane",min=-80,max=80,label="interlaced prism x lower direction (Degree)")
	public double lowerIAngle=0;
    /**
     * I-named values replace the X-named ones for the interlaced curve under the same rules; by
     * default its middle and subupper shifts are the negatives of the main ones.
     */
    @Editor (group="Interlacing.InterlacedMainPlane",min=-1500,max=1500,label="interlaced prism x lower shift (Micron)")
	public double lowerShiftI=60;
    @Editor (group="Interlacing.InterlacedMainPlane",min=-80,max=80,label="interlaced prism x sublower direction (Degree)")
	public double initialIAngle=0;
    @Editor (group="Interlacing.InterlacedMainPlane",min=-80,max=80,label="interlaced prism x middle direction (Degree)")
	public double middleIAngle=0;
    @Editor (group="Interlacing.InterlacedMainPlane",min=-1500,max=1500,label="interlaced prism x middle shift (Micron)")
	public double middleShiftI=-30;
    @Editor (group="Interlacing.InterlacedMainPlane",min=-80,max=80,label="interlaced prism x subupper direction (Degree)")
	public double finalIAngle=0;
    @Editor (group="Interlacing.InterlacedMainPlane",min=-1500,max=1500,label="interlaced prism x subupper shift (Micron)")
	public double finalShiftI=-60;
    @Editor (group="Interlacing.InterlacedMainPlane",min=-80,max=80,label="interlaced prism x upper direction (Degree)")
	public double upperIAngle=0;
    @Editor (group="Interlacing.InterlacedMainPlane",min=-1500,max=1500,label="interlaced prism x upper shift (Micron)")
	public double upperShiftI=60;
	
    @Editor (group="SectionPlane.PrimaryAngle",min=-90,max=90,label="clipping plane first angle (Degree)")
    public  double planeX = 00;
    @Editor (group="SectionPlane.SecondaryAngle",min=-90,max=90,label="clipping plane secondary angle (Degree)")
    public  double planeZ = 00;
    @Editor (group="SectionPlane.Height",min=-150,max=150,label="clipping plane shift (Micron)")
    public  double clipZ = 0;

    
	/**
	 * Set only by main.
	 */
	private static SimpleAutoDialog<SimulEnamParam> dlg;

	/**	Main -- just a test
	 */
	static public void main (String[] args) {
		SimulEnamParam edit = new SimulEnamParam ();
		try {
			// When isValidDialog reports true, main returns without disposing the dialog;
			// otherwise the dialog is disposed. Any exception is only printed.
			dlg=new SimpleAutoDialog<SimulEnamParam>(edit, true);
			dlg.setSize (400, 500);
			dlg.setVisible (true);
			if (dlg.isValidDialog()) {
				return;
			}
			dlg.dispose ();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing; the field initialisers already give all defaults.
	 */
	public void init () {
	}
	

	/**
	 * Copies values field by field. Name, clip, qclip, planeX, planeZ and clipZ are not copied and
	 * keep their defaults, so a new field is copied only if it is listed here.
	 */
	public SimulEnamParam(SimulEnamParam p) {
		interlaced=p.interlaced;
		noise=p.noise;
		quincunx=p.quincunx;
		single=p.single;
		bottomampl=p.bottomampl;
		topampl=p.topampl;
		diameter=p.diameter;
		finalIAngle=p.finalIAngle;
		finalXAngle=p.finalXAngle;
		finalZAngle=p.finalZAngle;
		finalShiftI=p.finalShiftI;
		finalShiftX=p.finalShiftX;
		finalShiftZ=p.finalShiftZ;
		initialIAngle=p.initialIAngle;
		initialXAngle=p.initialXAngle;
		initialZAngle=p.initialZAngle;
		lowerIAngle=p.lowerIAngle;
		lowerXAngle=p.lowerXAngle;
		lowerZAngle=p.lowerZAngle;
		lowerShiftI=p.lowerShiftI;
		lowerShiftX=p.lowerShiftX;
		lowerShiftZ=p.lowerShiftZ;
		upperIAngle=p.upperIAngle;
		upperXAngle=p.upperXAngle;
		upperZAngle=p.upperZAngle;
		upperShiftI=p.upperShiftI;
		upperShiftX=p.upperShiftX;
		upperShiftZ=p.upperShiftZ;
		middleIAngle=p.middleIAngle;
		middleXAngle=p.middleXAngle;
		middleZAngle=p.middleZAngle;
		middleShiftI=p.middleShiftI;
		middleShiftX=p.middleShiftX;
		middleShiftZ=p.middleShiftZ;
		nbMain=p.nbMain;
		period=p.period;
		shift=p.shift;
		xSpacing=p.xSpacing;
		zSpacing=p.zSpacing;
	}
	/**	Constructor.
	*/
	public  SimulEnamParam() {
	}
}
