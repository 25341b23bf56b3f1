package jeeb.xplo.module.digr.gui;

import java.util.ArrayList;

import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.workspace.digr.DigRParam;
import jeeb.workspace.digr.DigRParam.MyCoupleDoubleDouble;
import jeeb.xplo.gui.selectiveEditor.SelectiveParamClass;

/**
 * The values of a DigR root type at one position along a root (cm), for the selective editor:
 * each indexed list of the type is read at the position, and updateParentClass stores a value
 * changed in the editor as a new point of the list at that position.
 */
@AutoUI(title = "RootTypeParam")
public class RootTypeParam extends SelectiveParamClass {

	/**
	 * The index of the lists. Static, because the nested ramification set values read it from
	 * this class.
	 */
	public static double position;

	@Editor(group = "2_topology.topology", label = "Probability For Each Root", elemList = true, indexName = "position", classe_element = MyCoupleDoubleDouble.class)
	public double verticilleProba;
	@Editor(group = "2_topology.topology", label = "Delay Before Growth (Time Unit)", elemList = true, indexName = "position", classe_element = MyCoupleDoubleDouble.class)
	public double growthDelay;
	@Editor(group = "2_topology.topology", label = "Growth Speed (cm/Time Unit)", elemList = true, indexName = "position", classe_element = MyCoupleDoubleDouble.class)
	public double growthSpeed;
	@Editor(group = "2_topology.topology", label = "Death Probability", elemList = true, indexName = "position", classe_element = MyCoupleDoubleDouble.class)
	public double deathProba;
	@Editor(group = "4_angles.angles", label = "Rhizotaxy Spiral Angle (degree)", elemList = true, indexName = "position", classe_element = MyCoupleDoubleDouble.class)
	public double phyllotaxyAngle;
	@Editor(group = "4_angles.angles", label = "Direction To Vertical (degree)", elemList = true, indexName = "position", classe_element = MyCoupleDoubleDouble.class)
	public double finalAbsoluteDirectionToVerticalList;
	@Editor(group = "4_angles.angles", label = "Length To Reach Direction (cm)", elemList = true, indexName = "position", classe_element = MyCoupleDoubleDouble.class)
	public double bendingLengthList;
	@Editor(group = "5_diameter.diameter", label = "Diameter Increase Ratio", elemList = true, indexName = "position", classe_element = MyCoupleDoubleDouble.class)
	public double diameterIncreaseRatio;
	@Editor(group = "5_diameter.diameter", label = "Diameter Increase Time (time Unit)", elemList = true, indexName = "position", classe_element = MyCoupleDoubleDouble.class)
	public double diameterIncreaseTime;
	@Editor(group = "5_diameter.diameter", label = "Delay Before Diameter Increase (time Unit)", elemList = true, indexName = "position", classe_element = MyCoupleDoubleDouble.class)
	public double diameterIncreaseDelay;
	@Editor(group = "6_reiteration.reiteration", elemList = true, indexName = "position", classe_element = MyCoupleDoubleDouble.class)
	public double reitDistance;
	@Editor(group = "6_reiteration.reiteration", elemList = true, indexName = "position", classe_element = MyCoupleDoubleDouble.class)
	public double reitFrequency;
	@Editor(group = "3_branching.Branching", elementClass = RamificationSetParam.class, elemList = true, nonReducibleList = true, classe_element = RamificationSetParam.class)
	public ArrayList<RamificationSetParam> ramificationSets;

	/**
	 * The values of one ramification set of the type at the position.
	 */
	@AutoUI(title = "RamificationSet")
	public static class RamificationSetParam extends SelectiveParamClass {
		@Editor(label = "Inter Branching Distance (cm)", elemList = true, indexName = "position", classe_element = MyCoupleDoubleDouble.class)
		public double interRamifDistance;
	}

	public RootTypeParam(DigRParam.RootType root, double position) throws SecurityException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException, InstantiationException {
		this.parent = root;
		RootTypeParam.position = position;
		init();
	}
}
