/*
 * Holds the editable settings of a root-architecture simulation and computes derived growth
 * quantities from them. Scalar settings are edited as capitalized plain fields, and the init
 * methods copy them into MySimpleDouble and MySimpleInteger wrappers. Curve settings are lists of
 * index/value couples. Every lookup goes through DigRParamTool.value and, when a transient
 * DigRFunctionalEvent hook is attached, is passed to FunctionalEventManager so that a listener may
 * replace the value. The integration methods turn piecewise-linear growth speed into growth time
 * (logIntegrate) and grown length (expIntegrate), optionally refreshed per soil voxel.
 * DigRParam.init must run after construction or deserialization, before lookups or integration.
 */
package jeeb.workspace.digr;

import capsis.kernel.AbstractSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import javax.vecmath.Vector4f;

import jeeb.lib.formats.AmapPatternsMeshLoader;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.autoui.editors.ListElementComparable;
import jeeb.lib.util.functionalEventSourceListener.FunctionalEventManager;
import jeeb.lib.util.functionalEventSourceListener.FunctionalEventSource;
import jeeb.xplo.gui.selectiveEditor.ParamWithIndexedLists;

/**
 * DigR parameters.
 */
@AutoUI(title = "DigR.parameters", translation = "digR.Labels")
public class DigRParam extends AbstractSettings implements java.io.Serializable,
    ParamWithIndexedLists, FunctionalEventSource {

  /**
   * List point keyed by a double position with an integer value. setElement and setIndex cast
   * their argument to Integer and Double respectively, so any other boxed type throws
   * ClassCastException.
   */
  @AutoUI(title = "double-integer")
  static public class MyCoupleDoubleInteger extends ListElementComparable
      implements Serializable {
    @Editor
    public double                position;

    @Editor
    public int                   val;

    /**
     * Hook read by the DigRParam value methods, but only when this couple is element 0 of its
     * list. It is transient, so after deserialization it is null until an init method attaches it
     * again.
     */
    private transient DigRFunctionalEvent e;

    public MyCoupleDoubleInteger(double i, int v) {
      this.position = i;
      this.val = v;
    }

    public MyCoupleDoubleInteger(double i, int v, DigRFunctionalEvent e) {
      this.position = i;
      this.val = v;
      this.e = e;
    }

    public MyCoupleDoubleInteger() {
      this.position = 0;
      this.val = 0;
      this.e = null;
    }

    public String toString() {
      return position + " : " + val;
    }

    @Override
    public Integer getValue() {
      return this.val;
    }

    @Override
    public Double getIndex() {
      return this.position;
    }

    @Override
    public void setElement(Object o) {
      this.val = (Integer) o;
    }

    @Override
    public void setIndex(Object o) {
      this.position = (Double) o;
    }

    public DigRFunctionalEvent Event() {
      return e;
    }

    public void Event(DigRFunctionalEvent e) {
      this.e = e;
    }
  }

  /**
   * One branching rule of a root type: which types its lateral roots take, how often, and how far
   * apart along the parent they are placed. The standard deviations edited in the dialog reach the
   * lookup wrappers only through init.
   */
  @AutoUI(title = "RamificationSet")
  static public class RamificationSet implements java.io.Serializable,
      ParamWithIndexedLists {

    @Editor
    public String                      name                           = "Default_set";

    /**
     * Each entry pairs an integer index, which the label reads as a type index, with a frequency
     * in percent. The constructor seeds one entry (0, 100), and DigRParam's constructor redirects
     * the first type's entry to index 1.
     */
    @Editor(elementClass = MyCoupleIntegerDouble.class, minListSize = 1, maxListSize = 8, ordered = true, label = "Type (index) Frequency (%)")
    public ArrayList<MyCoupleIntegerDouble> typeFrequency                  = new ArrayList<MyCoupleIntegerDouble>();

    @Editor(label = "Standard Deviation (%)")
    public double                      TypeFrequencyStdDev            = 0;

    /**
     * Wrapper read by DigRParam.value(MySimpleDouble, Object). It carries typeFrequencyStdDevEvent
     * once init has attached it.
     */
    public MySimpleDouble              typeFrequencyStdDev            = new MySimpleDouble(0);

    @Editor(elementClass = MyCoupleDoubleDouble.class, minListSize = 1, maxListSize = 8, ordered = true, label = "Inter Branching Distance (cm)")
    public ArrayList<MyCoupleDoubleDouble> interRamifDistance             = new ArrayList<MyCoupleDoubleDouble>();

    /**
     * Same split as the frequency deviation: the dialog edits this double, and init pushes it into
     * interRamifDistanceStdDev.
     */
    @Editor(label = "Standard Deviation (cm)")
    public double                      InterRamifDistanceStdDev       = 0;

    public MySimpleDouble              interRamifDistanceStdDev       = new MySimpleDouble(0);

    static public enum RamificationDynamic {
      ACROPETE, REPIERCING
    }

    /**
     * Seeds both lists with one entry before calling init. init attaches hooks to element 0 of
     * each list and would throw IndexOutOfBoundsException on an empty list.
     */
    public RamificationSet() {
      typeFrequency.add(new MyCoupleIntegerDouble(0, 100));
      interRamifDistance.add(new MyCoupleDoubleDouble(0, (double) 1));
      interRamifDistanceStdDev.Val(0);
      typeFrequencyStdDev.Val(0);
      init();
    }

    /**
     * For a default set this yields "Default_set : interRamifDistance (0.0 : 1.0;)  typeFrequency
     * (0 : 100.0;)", each point printed by its own toString and followed by a semicolon.
     */
    public String toString() {
      String str = name + " : interRamifDistance (";
      for (Iterator<MyCoupleDoubleDouble> iter = interRamifDistance.iterator(); iter
          .hasNext();) {
        MyCoupleDoubleDouble mdd = iter.next();
        str += mdd.toString() + ";";
      }

      str += ")  typeFrequency (";
      for (Iterator<MyCoupleIntegerDouble> iter = typeFrequency.iterator(); iter
          .hasNext();) {
        MyCoupleIntegerDouble mid = iter.next();
        str += mid.toString() + ";";
      }

      str += ")";
      return str;
    }

    /**
     * Evaluates a couple list at indice for the ParamWithIndexedLists contract. Element classes
     * are compared exactly, so subclasses fall through to null. indice must be a Double or the
     * cast throws. The result is a new couple holding indice and the looked-up value. Empty lists
     * and any other element class, MyCoupleIntegerDouble included, give null.
     */
    public ListElementComparable value(Object indice,
        ArrayList<ListElementComparable> liste) {
      if (liste.isEmpty())
        return null;

      if (liste.get(0).getClass() == MyCoupleDoubleDouble.class) {
        ArrayList<Object> nouvelleliste = new ArrayList<Object>();
        for (ListElementComparable elem : liste)
          nouvelleliste.add((MyCoupleDoubleDouble) elem);

        Double valeur = DigRParamTool.value(((Double) indice).doubleValue(),
            nouvelleliste, true);
        MyCoupleDoubleDouble couple = new MyCoupleDoubleDouble();
        couple.setElement(valeur);
        couple.setIndex(indice);
        return couple;
      } else if (liste.get(0).getClass() == MyCoupleDoubleInteger.class) {
        ArrayList<Object> nouvelleliste = new ArrayList<Object>();
        for (ListElementComparable elem : liste)
          nouvelleliste.add((MyCoupleDoubleInteger) elem);

        // The double lookup is truncated toward zero for integer lists, so 2.7 becomes 2 and -1.5
        // becomes -1.
        Integer valeur = (int) DigRParamTool.value(
            ((Double) indice).doubleValue(), nouvelleliste, true);
        MyCoupleDoubleInteger couple = new MyCoupleDoubleInteger();
        couple.setElement(valeur);
        couple.setIndex(indice);
        return couple;
      } else
        return null;
    }

    public void init() {
      // Only element 0 gets a hook because the DigRParam value methods read the event from
      // p.get(0) alone. If an edit puts a new point first, the hook is found again only after init
      // reruns.
      interRamifDistance.get(0).Event(interRamifDistanceEvent);
      interRamifDistanceStdDev.Event(interRamifDistanceStdDevEvent);
      interRamifDistanceStdDev.Val(InterRamifDistanceStdDev);
      typeFrequency.get(0).Event(typeFrequencyEvent);
      typeFrequencyStdDev.Event(typeFrequencyStdDevEvent);
      typeFrequencyStdDev.Val(TypeFrequencyStdDev);
    }
  }

  /**
   * Full parameter set of one root type: topology, angles, diameter, reiteration and branching,
   * plus the display type and mesh that DigRParam.init fills in. Most scalars exist twice: as an
   * editor field with a capitalized name and as a lowercase wrapper that lookups read.
   */
  @AutoUI(title = "type")
  static public class RootType implements java.io.Serializable,
      ParamWithIndexedLists {

    @Editor(group = "1_general.general", label = "Type Name")
    public String                 name                                 = "Default_type";

    @Editor(group = "2_topology.topology", label = "Potential Number Of Roots")
    public int                    VerticilleNumber                     = 1;

    /**
     * Lookup-side copy of VerticilleNumber. The constructor's 1 is overwritten by init with
     * whatever the editor field holds.
     */
    public MySimpleInteger        verticilleNumber                     = new MySimpleInteger(
                                                                           1);

    /**
     * Like every curve list here, it is seeded with one point by the constructor and limited by
     * the editor to 1 to 8 ordered entries. Lookups read its hook from element 0.
     */
    @Editor(group = "2_topology.topology", elementClass = MyCoupleDoubleDouble.class, minListSize = 1, maxListSize = 8, ordered = true, label = "Probability For Each Root")
    public ArrayList<MyCoupleDoubleDouble> verticilleProba                      = new ArrayList<MyCoupleDoubleDouble>();

    @Editor(group = "2_topology.topology", elementClass = MyCoupleDoubleDouble.class, minListSize = 1, maxListSize = 8, ordered = true, label = "Delay Before Growth (Time Unit)")
    public ArrayList<MyCoupleDoubleDouble> growthDelay                          = new ArrayList<MyCoupleDoubleDouble>();

    @Editor(group = "2_topology.topology", elementClass = MyCoupleDoubleDouble.class, minListSize = 1, maxListSize = 8, ordered = true, label = "Growth Speed (cm/Time Unit)")
    public ArrayList<MyCoupleDoubleDouble> growthSpeed                          = new ArrayList<MyCoupleDoubleDouble>();

    @Editor(group = "2_topology.topology", label = "Percent Variation On Growth Speed (%)")
    public double                          GlobalPercentOnGrowthSpeed           = 0;

    public MySimpleDouble                  globalPercentOnGrowthSpeed           = new MySimpleDouble(
                                                                                    0);

    /**
     * Not editable. DigRParam.init rebuilds it from growthSpeed as (time to reach position, speed)
     * points, exactly one per growthSpeed entry. individualExpIntegrate relies on that pairing
     * when it walks both lists together.
     */
    public ArrayList<MyCoupleDoubleDouble> timeGrowthSpeed                      = new ArrayList<MyCoupleDoubleDouble>();

    @Editor(group = "2_topology.topology", elementClass = MyCoupleDoubleDouble.class, minListSize = 1, maxListSize = 8, ordered = true, label = "Death Probability")
    public ArrayList<MyCoupleDoubleDouble> deathProba                           = new ArrayList<MyCoupleDoubleDouble>();

    @Editor(group = "2_topology.topology", label = "Lag Before Pruning (Time Unit)")
    public double                          PruningLag                           = 999;

    public MySimpleDouble                  pruningLag                           = new MySimpleDouble(
                                                                                    999);

    @Editor(group = "2_topology.topology", label = "Standard Deviation On Pruning Lag (Time Unit)")
    public double                          PruningLagStdDev                     = 0;
    public MySimpleDouble                  pruningLagStdDev                     = new MySimpleDouble(
                                                                                    0);

    /**
     * The editor restricts this to 0 to 100 percent. As with the other scalars, init copies it
     * into pruningExceptionPercent.
     */
    @Editor(group = "2_topology.topology", min = 0, max = 100, label = "Percent Not Pruned (%)")
    public double                          PruningExceptionPercent              = 0;

    public MySimpleDouble                  pruningExceptionPercent              = new MySimpleDouble(
                                                                                    0);

    public ArrayList<MyCoupleDoubleInteger> symbolNumber                         = new ArrayList<MyCoupleDoubleInteger>();

    /**
     * Plain enum field with no wrapper and no event, so listeners cannot override its value
     * through the value methods.
     */
    @Editor(group = "4_angles.angles")
    public InsertionType                   insertionType                        = InsertionType.RHIZOTAXY;

    @Editor(group = "4_angles.angles", label = "Insertion Angle (degree)")
    public double                          InsertionAngle                       = 60;
    public MySimpleDouble                  insertionAngle                       = new MySimpleDouble(
                                                                                    60);

    @Editor(group = "4_angles.angles", label = "Standard Deviation On Inserion Angle (degree)")
    public double                          InsertionAngleStdDev                 = 0;
    public MySimpleDouble                  insertionAngleStdDev                 = new MySimpleDouble(
                                                                                    0);

    @Editor(group = "4_angles.angles", elementClass = MyCoupleDoubleDouble.class, minListSize = 1, maxListSize = 8, ordered = true, label = "Rhizotaxy Spiral Angle (degree)")
    public ArrayList<MyCoupleDoubleDouble> phyllotaxyAngle                      = new ArrayList<MyCoupleDoubleDouble>();
    @Editor(group = "4_angles.angles", label = "Standard Deviation On Rhizotaxy (degree)")
    public double                          PhyllotaxyAngleStdDev                = 0;
    public MySimpleDouble                  phyllotaxyAngleStdDev                = new MySimpleDouble(
                                                                                    0);

    /**
     * The editor limits tortuosity to 0 to 30 degrees and its standard deviation to 0 to 20
     * degrees.
     */
    @Editor(group = "4_angles.angles", min = 0, max = 30, label = "Tortuosity Angle (degree)")
    public double                          DeviationAngle                       = 0;
    public MySimpleDouble                  deviationAngle                       = new MySimpleDouble(
                                                                                    0);

    @Editor(group = "4_angles.angles", min = 0, max = 20, label = "Standard Deviation On Tortuosity Angle (degree)")
    public double                          DeviationAngleStdDev                 = 0;
    public MySimpleDouble                  deviationAngleStdDev                 = new MySimpleDouble(
                                                                                    0);

    /**
     * Both constraining cone angles are limited by the editor to 1 to 89 degrees.
     */
    @Editor(group = "4_angles.angles", min = 1, max = 89, label = "Vertical Constraining Cone Opening Angle (degree)")
    public double                          BoundingVerticalConeAngle            = 45;
    public MySimpleDouble                  boundingVerticalConeAngle            = new MySimpleDouble(
                                                                                    45);

    @Editor(group = "4_angles.angles", min = 1, max = 89, label = "Horizontal Constraining Cone Opening Angle (degree)")
    public double                          BoundingHorizontalConeAngle          = 45;
    public MySimpleDouble                  boundingHorizontalConeAngle          = new MySimpleDouble(
                                                                                    45);

    @Editor(group = "4_angles.angles", label = "Constraining Cone Length (cm)")
    public double                          BoundingConeLength                   = 99999;
    public MySimpleDouble                  boundingConeLength                   = new MySimpleDouble(
                                                                                    99999);

    /**
     * Direction and bending length are curves keyed by position like the topology lists, each
     * seeded with a single (0, 0) point.
     */
    @Editor(group = "4_angles.angles", elementClass = MyCoupleDoubleDouble.class, minListSize = 1, maxListSize = 8, ordered = true, label = "Direction To Vertical (degree)")
    public ArrayList<MyCoupleDoubleDouble> finalAbsoluteDirectionToVerticalList = new ArrayList<MyCoupleDoubleDouble>();

    @Editor(group = "4_angles.angles", elementClass = MyCoupleDoubleDouble.class, minListSize = 1, maxListSize = 8, ordered = true, label = "Length To Reach Direction (cm)")
    public ArrayList<MyCoupleDoubleDouble> bendingLengthList                    = new ArrayList<MyCoupleDoubleDouble>();

    @Editor(group = "5_diameter.diameter", label = "Initial Diameter (cm)")
    public double                          InitialDiameter                      = 1;
    public MySimpleDouble                  initialDiameter                      = new MySimpleDouble(
                                                                                    1);

    @Editor(group = "5_diameter.diameter", label = "Standard Deviation On Initial Diameter (cm)")
    public double                          InitialDiameterStdDev                = 0;
    public MySimpleDouble                  initialDiameterStdDev                = new MySimpleDouble(
                                                                                    0);

    @Editor(group = "5_diameter.diameter", elementClass = MyCoupleDoubleDouble.class, minListSize = 1, maxListSize = 8, ordered = true, label = "Diameter Increase Ratio")
    public ArrayList<MyCoupleDoubleDouble> diameterIncreaseRatio                = new ArrayList<MyCoupleDoubleDouble>();

    @Editor(group = "5_diameter.diameter", elementClass = MyCoupleDoubleDouble.class, minListSize = 1, maxListSize = 8, ordered = true, label = "Diameter Increase Time (time Unit)")
    public ArrayList<MyCoupleDoubleDouble> diameterIncreaseTime                 = new ArrayList<MyCoupleDoubleDouble>();

    @Editor(group = "5_diameter.diameter", elementClass = MyCoupleDoubleDouble.class, minListSize = 1, maxListSize = 8, ordered = true, label = "Delay Before Diameter Increase (time Unit)")
    public ArrayList<MyCoupleDoubleDouble> diameterIncreaseDelay                = new ArrayList<MyCoupleDoubleDouble>();

    @Editor(group = "5_diameter.diameter", label = "Standard Deviation On Diameter Increase Ratio")
    public double                          DiameterIncreaseRatioStdDev          = 0;
    public MySimpleDouble                  diameterIncreaseRatioStdDev          = new MySimpleDouble(
                                                                                    0);

    @Editor(group = "5_diameter.diameter", label = "Standard Deviation On Diameter Increase Time (time Unit)")
    public double                          DiameterIncreaseTimeStdDev           = 0;
    public MySimpleDouble                  diameterIncreaseTimeStdDev           = new MySimpleDouble(
                                                                                    0);

    @Editor(group = "5_diameter.diameter", label = "Standard Deviation On Delay Before Diameter Increase (time Unit)")
    public double                          DiameterIncreaseDelayStdDev          = 0;
    public MySimpleDouble                  diameterIncreaseDelayStdDev          = new MySimpleDouble(
                                                                                    0);

    /**
     * Integer reiteration limit. init pushes it into maxReit, after the null check there may have
     * rebuilt the reiteration wrappers.
     */
    @Editor(group = "6_reiteration.reiteration")
    public int                             MaxReit                              = 0;
    public MySimpleInteger                 maxReit                              = new MySimpleInteger(0);

    @Editor(group = "6_reiteration.reiteration")
    public double                          ReitAngle                            = 30;
    public MySimpleDouble                  reitAngle                            = new MySimpleDouble(
                                                                                    30);

    public double                          ReitDeviation                        = 30;
    public MySimpleDouble                  reitDeviation                        = new MySimpleDouble(
                                                                                    30);

    @Editor(group = "6_reiteration.reiteration")
    public double                          Reitrhizotaxy                        = 180;
    public MySimpleDouble                  reitrhizotaxy                        = new MySimpleDouble(
                                                                                    180);

    @Editor(group = "6_reiteration.reiteration", elementClass = MyCoupleDoubleDouble.class, minListSize = 1, maxListSize = 8, ordered = true)
    public ArrayList<MyCoupleDoubleDouble> reitDistance                         = new ArrayList<MyCoupleDoubleDouble>();

    @Editor(group = "6_reiteration.reiteration", elementClass = MyCoupleDoubleDouble.class, minListSize = 1, maxListSize = 8, ordered = true)
    public ArrayList<MyCoupleDoubleDouble> reitFrequency                        = new ArrayList<MyCoupleDoubleDouble>();

    /**
     * Empty after construction. DigRParam's constructor adds a set only to the first type, and
     * both init methods tolerate types with no sets.
     */
    @Editor(group = "3_branching.Branching", elementClass = RamificationSet.class, ordered = true)
    public ArrayList<RamificationSet>      ramificationSets                     = new ArrayList<RamificationSet>();

    static public enum InsertionType {
      RHIZOTAXY, TO_VERTICAL
    }

    /**
     * type, stype and mesh are assigned by DigRParam.init, not by any constructor, so they stay
     * null until it runs.
     */
    public ArchiType type;

    public ArchiType stype;

    public Mesh      mesh;

    /**
     * Sets defaults and seeds every list that init touches with one entry, since init attaches a
     * hook to element 0 of each. Removing any of these seeds makes init throw
     * IndexOutOfBoundsException.
     */
    public RootType() {
      name = "Default_type";
      verticilleNumber.Val(1);
      verticilleProba.add(new MyCoupleDoubleDouble(0, (double) 1));
      growthDelay.add(new MyCoupleDoubleDouble(0, 0));
      growthSpeed.add(new MyCoupleDoubleDouble(0, (double) 1));
      deathProba.add(new MyCoupleDoubleDouble(0, 0));
      pruningLag.Val(999);
      symbolNumber.add(new MyCoupleDoubleInteger(0, 1));
      insertionType = InsertionType.RHIZOTAXY;
      insertionAngle.Val(60);
      insertionAngleStdDev.Val(0);
      phyllotaxyAngle.add(new MyCoupleDoubleDouble(0, (double) 180));
      phyllotaxyAngleStdDev.Val(0);
      deviationAngle.Val(0);
      deviationAngleStdDev.Val(0);
      bendingLengthList.add(new MyCoupleDoubleDouble(0, (double) 0));
      finalAbsoluteDirectionToVerticalList.add(new MyCoupleDoubleDouble(0,
          (double) 0));
      initialDiameter.Val(1);
      initialDiameterStdDev.Val(0);
      diameterIncreaseRatio.add(new MyCoupleDoubleDouble(0, (double) 1));
      diameterIncreaseTime.add(new MyCoupleDoubleDouble(0, (double) 0));
      diameterIncreaseDelay.add(new MyCoupleDoubleDouble(0, (double) 0));
      diameterIncreaseRatioStdDev.Val(0);
      diameterIncreaseTimeStdDev.Val(0);
      diameterIncreaseDelayStdDev.Val(0);
      maxReit.Val(0);
      reitAngle.Val(30);
      reitDeviation.Val(30);
      reitrhizotaxy.Val(180);
      reitDistance.add(new MyCoupleDoubleDouble(0, (double) 1));
      reitFrequency.add(new MyCoupleDoubleDouble(0, (double) 100));
      init();
    }

    public String toString() {
      return name;
    }

    /**
     * Same lookup as RamificationSet.value, except that the double branch also prints the
     * looked-up value to standard output on each call.
     */
    public ListElementComparable value(Object indice,
        ArrayList<ListElementComparable> liste) {
      if (liste.isEmpty())
        return null;

      if (liste.get(0).getClass() == MyCoupleDoubleDouble.class) {
        ArrayList<Object> nouvelleliste = new ArrayList<Object>();
        for (ListElementComparable elem : liste)
          nouvelleliste.add((MyCoupleDoubleDouble) elem);

        Double valeur = DigRParamTool.value(((Double) indice).doubleValue(),
            nouvelleliste, true);
        System.out.println(valeur);
        MyCoupleDoubleDouble couple = new MyCoupleDoubleDouble();
        couple.setElement(valeur);
        couple.setIndex(indice);
        return couple;
      } else if (liste.get(0).getClass() == MyCoupleDoubleInteger.class) {
        ArrayList<Object> nouvelleliste = new ArrayList<Object>();
        for (ListElementComparable elem : liste)
          nouvelleliste.add((MyCoupleDoubleInteger) elem);

        Integer valeur = (int) DigRParamTool.value(
            ((Double) indice).doubleValue(), nouvelleliste, true);
        MyCoupleDoubleInteger couple = new MyCoupleDoubleInteger();
        couple.setElement(valeur);
        couple.setIndex(indice);
        return couple;
      } else
        return null;
    }

    /**
     * Attaches each parameter's shared static event and copies the capitalized editor values into
     * the wrappers, Event first and then Val. Afterwards, DigRParam.value calls on this type's
     * parameters notify listeners with that parameter's event, carrying the caller's object.
     */
    public void init() {
      bendingLengthList.get(0).Event(bendingLengthListEvent);
      boundingConeLength.Event(boundingConeLengthEvent);
      boundingConeLength.Val(BoundingConeLength);
      boundingHorizontalConeAngle
          .Event(boundingHorizontalConeAngleEvent);
      boundingHorizontalConeAngle.Val(BoundingHorizontalConeAngle);
      boundingVerticalConeAngle.Event(boundingVerticalConeAngleEvent);
      boundingVerticalConeAngle.Val(BoundingVerticalConeAngle);
      deathProba.get(0).Event(deathProbaEvent);
      deviationAngle.Event(deviationAngleEvent);
      deviationAngle.Val(DeviationAngle);
      deviationAngleStdDev.Event(deviationAngleStdDevEvent);
      deviationAngleStdDev.Val(DeviationAngleStdDev);
      diameterIncreaseDelay.get(0).Event(diameterIncreaseDelayEvent);
      diameterIncreaseDelayStdDev
          .Event(diameterIncreaseDelayStdDevEvent);
      diameterIncreaseDelayStdDev.Val(DiameterIncreaseDelayStdDev);
      diameterIncreaseRatio.get(0).Event(diameterIncreaseRatioEvent);
      diameterIncreaseRatioStdDev
          .Event(diameterIncreaseRatioStdDevEvent);
      diameterIncreaseRatioStdDev.Val(DiameterIncreaseRatioStdDev);
      diameterIncreaseTime.get(0).Event(diameterIncreaseTimeEvent);
      diameterIncreaseTimeStdDev.Event(diameterIncreaseTimeStdDevEvent);
      diameterIncreaseTimeStdDev.Val(DiameterIncreaseTimeStdDev);
      finalAbsoluteDirectionToVerticalList.get(0).Event(
          finalAbsoluteDirectionToVerticalListEvent);
      globalPercentOnGrowthSpeed.Event(globalPercentOnGrowthSpeedEvent);
      globalPercentOnGrowthSpeed.Val(GlobalPercentOnGrowthSpeed);
      growthDelay.get(0).Event(growthDelayEvent);
      growthSpeed.get(0).Event(growthSpeedEvent);
      initialDiameter.Event(initialDiameterEvent);
      initialDiameter.Val(InitialDiameter);
      initialDiameterStdDev.Event(initialDiameterStdDevEvent);
      initialDiameterStdDev.Val(InitialDiameterStdDev);
      insertionAngle.Event(insertionAngleEvent);
      insertionAngle.Val(InsertionAngle);
      insertionAngleStdDev.Event(insertionAngleStdDevEvent);
      insertionAngleStdDev.Val(InsertionAngleStdDev);
      phyllotaxyAngle.get(0).Event(phyllotaxyAngleEvent);
      phyllotaxyAngleStdDev.Event(phyllotaxyAngleStdDevEvent);
      phyllotaxyAngleStdDev.Val(PhyllotaxyAngleStdDev);
      pruningExceptionPercent.Event(pruningExceptionPercentEvent);
      pruningExceptionPercent.Val(PruningExceptionPercent);
      pruningLag.Event(pruningLagEvent);
      pruningLag.Val(PruningLag);
      pruningLagStdDev.Event(pruningLagStdDevEvent);
      pruningLagStdDev.Val(PruningLagStdDev);
      symbolNumber.get(0).Event(symbolNumberEvent);
      verticilleNumber.Event(verticilleNumberEvent);
      verticilleNumber.Val(VerticilleNumber);
      verticilleProba.get(0).Event(verticilleProbaEvent);
      // The constructor and field initializers always set reitAngle, so null here means the
      // instance was built without them, for example by deserializing data that lacked these
      // fields. The reiteration block is then reset to defaults, with MaxReit forced to 0, before
      // hooks are attached.
      if (reitAngle == null) {
        MaxReit = 0;
        maxReit = new MySimpleInteger();
        reitAngle = new MySimpleDouble();
        reitDeviation = new MySimpleDouble();
        reitrhizotaxy = new MySimpleDouble();
        reitDistance = new ArrayList<MyCoupleDoubleDouble>();
        reitFrequency = new ArrayList<MyCoupleDoubleDouble>();
        reitDistance.add(new MyCoupleDoubleDouble(0, (double) 1));
        reitFrequency.add(new MyCoupleDoubleDouble(0, (double) 100));
      }
      // From here on, the reiteration wrappers and lists are non-null and non-empty in either
      // branch, so the hook calls below cannot fail on them.
      maxReit.Event(maxReitEvent);
      maxReit.Val(MaxReit);
      reitAngle.Event(reitAngleEvent);
      reitAngle.Val(ReitAngle);
      reitDeviation.Event(reitDeviationEvent);
      reitDeviation.Val(ReitDeviation);
      reitrhizotaxy.Event(reitRhizotaxyEvent);
      reitrhizotaxy.Val(Reitrhizotaxy);
      reitDistance.get(0).Event(reitDistanceEvent);
      reitFrequency.get(0).Event(reitFrequencyEvent);
    }
  }

  /**
   * One subclass per parameter, so FunctionalEventManager can tell events apart by class, as
   * listed in getEventTypeList. Each class adds nothing beyond a constructor that takes the
   * event's name.
   */
  static public class typeFrequencyEvent extends DigRFunctionalEvent implements
      Serializable {
    public typeFrequencyEvent(String n) {
      super(n);
    }
  }

  /**
   * A single static instance per parameter is shared by every RootType or RamificationSet.
   * Listeners learn which bud or owner asked from the object stored with setObject in the value
   * methods, not from the event instance.
   */
  private static typeFrequencyEvent      typeFrequencyEvent                  = new typeFrequencyEvent(
                                                                                 "typeFrequencyEvent");
  static public class typeFrequencyStdDevEvent extends DigRFunctionalEvent
      implements Serializable {
    public typeFrequencyStdDevEvent(String n) {
      super(n);
    }
  }

  private static typeFrequencyStdDevEvent typeFrequencyStdDevEvent            = new typeFrequencyStdDevEvent(
                                                                                 "typeFrequencyStdDevEvent");
  static public class interRamifDistanceEvent extends DigRFunctionalEvent
      implements Serializable {
    public interRamifDistanceEvent(String n) {
      super(n);
    }
  }

  private static interRamifDistanceEvent interRamifDistanceEvent       = new interRamifDistanceEvent(
                                                                           "interRamifDistanceEvent");
  static public class interRamifDistanceStdDevEvent extends
      DigRFunctionalEvent implements Serializable {
    public interRamifDistanceStdDevEvent(String n) {
      super(n);
    }
  }

  private static interRamifDistanceStdDevEvent interRamifDistanceStdDevEvent  = new interRamifDistanceStdDevEvent(
                                                                                  "interRamifDistanceStdDevEvent");
  static public class verticilleNumberEvent extends DigRFunctionalEvent
      implements Serializable {
    public verticilleNumberEvent(String n) {
      super(n);
    }
  }

  private static verticilleNumberEvent   verticilleNumberEvent               = new verticilleNumberEvent(
                                                                                 "verticilleNumberEvent");
  static public class verticilleProbaEvent extends DigRFunctionalEvent
      implements Serializable {
    public verticilleProbaEvent(String n) {
      super(n);
    }
  }

  private static verticilleProbaEvent    verticilleProbaEvent                = new verticilleProbaEvent(
                                                                                 "verticilleProbaEvent");
  static public class growthDelayEvent extends DigRFunctionalEvent implements
      Serializable {
    public growthDelayEvent(String n) {
      super(n);
    }
  }

  private static growthDelayEvent        growthDelayEvent                    = new growthDelayEvent(
                                                                                 "growthDelayEvent");
  static public class growthSpeedEvent extends DigRFunctionalEvent implements
      Serializable {
    public growthSpeedEvent(String n) {
      super(n);
    }
  }

  private static growthSpeedEvent        growthSpeedEvent                    = new growthSpeedEvent(
                                                                                 "growthSpeedEvent");
  static public class globalPercentOnGrowthSpeedEvent extends
      DigRFunctionalEvent implements Serializable {
    public globalPercentOnGrowthSpeedEvent(String n) {
      super(n);
    }
  }

  private static globalPercentOnGrowthSpeedEvent globalPercentOnGrowthSpeedEvent = new globalPercentOnGrowthSpeedEvent(
                                                                                     "globalPercentOnGrowthSpeedEvent");
  static public class timeGrowthSpeedEvent extends DigRFunctionalEvent
      implements Serializable {
    public timeGrowthSpeedEvent(String n) {
      super(n);
    }
  }

  private static timeGrowthSpeedEvent    timeGrowthSpeedEvent                = new timeGrowthSpeedEvent(
                                                                                 "timeGrowthSpeedEvent");
  static public class deathProbaEvent extends DigRFunctionalEvent implements
      Serializable {
    public deathProbaEvent(String n) {
      super(n);
    }
  }

  private static deathProbaEvent         deathProbaEvent                     = new deathProbaEvent(
                                                                                 "deathProbaEvent");
  static public class pruningLagEvent extends DigRFunctionalEvent implements
      Serializable {
    public pruningLagEvent(String n) {
      super(n);
    }
  }

  private static pruningLagEvent         pruningLagEvent                     = new pruningLagEvent(
                                                                                 "pruningLagEvent");
  static public class pruningLagStdDevEvent extends DigRFunctionalEvent
      implements Serializable {
    public pruningLagStdDevEvent(String n) {
      super(n);
    }
  }

  private static pruningLagStdDevEvent      pruningLagStdDevEvent               = new pruningLagStdDevEvent(
                                                                                    "pruningLagStdDevEvent");
  static public class pruningExceptionPercentEvent extends
      DigRFunctionalEvent implements Serializable {
    public pruningExceptionPercentEvent(String n) {
      super(n);
    }
  }

  private static pruningExceptionPercentEvent pruningExceptionPercentEvent       = new pruningExceptionPercentEvent(
                                                                                     "pruningExceptionPercentEvent");
  static public class symbolNumberEvent extends DigRFunctionalEvent implements
      Serializable {
    public symbolNumberEvent(String n) {
      super(n);
    }
  }

  private static symbolNumberEvent       symbolNumberEvent                   = new symbolNumberEvent(
                                                                                 "symbolNumberEvent");
  static public class insertionAngleEvent extends DigRFunctionalEvent
      implements Serializable {
    public insertionAngleEvent(String n) {
      super(n);
    }
  }

  private static insertionAngleEvent     insertionAngleEvent                 = new insertionAngleEvent(
                                                                                 "insertionAngleEvent");
  static public class insertionAngleStdDevEvent extends DigRFunctionalEvent
      implements Serializable {
    public insertionAngleStdDevEvent(String n) {
      super(n);
    }
  }

  private static insertionAngleStdDevEvent insertionAngleStdDevEvent          = new insertionAngleStdDevEvent(
                                                                                 "insertionAngleStdDevEvent");
  static public class phyllotaxyAngleEvent extends DigRFunctionalEvent
      implements Serializable {
    public phyllotaxyAngleEvent(String n) {
      super(n);
    }
  }

  private static phyllotaxyAngleEvent    phyllotaxyAngleEvent                = new phyllotaxyAngleEvent(
                                                                                 "phyllotaxyAngleEvent");
  static public class phyllotaxyAngleStdDevEvent extends DigRFunctionalEvent
      implements Serializable {
    public phyllotaxyAngleStdDevEvent(String n) {
      super(n);
    }
  }

  private static phyllotaxyAngleStdDevEvent phyllotaxyAngleStdDevEvent        = new phyllotaxyAngleStdDevEvent(
                                                                                 "phyllotaxyAngleStdDevEvent");
  static public class deviationAngleEvent extends DigRFunctionalEvent
      implements Serializable {
    public deviationAngleEvent(String n) {
      super(n);
    }
  }

  private static deviationAngleEvent     deviationAngleEvent                 = new deviationAngleEvent(
                                                                                 "deviationAngleEvent");
  static public class deviationAngleStdDevEvent extends DigRFunctionalEvent
      implements Serializable {
    public deviationAngleStdDevEvent(String n) {
      super(n);
    }
  }

  private static deviationAngleStdDevEvent deviationAngleStdDevEvent          = new deviationAngleStdDevEvent(
                                                                                 "deviationAngleStdDevEvent");
  static public class boundingVerticalConeAngleEvent extends
      DigRFunctionalEvent implements Serializable {
    public boundingVerticalConeAngleEvent(String n) {
      super(n);
    }
  }

  private static boundingVerticalConeAngleEvent boundingVerticalConeAngleEvent     = new boundingVerticalConeAngleEvent(
                                                                                       "boundingVerticalConeAngleEvent");
  static public class boundingHorizontalConeAngleEvent extends
      DigRFunctionalEvent implements Serializable {
    public boundingHorizontalConeAngleEvent(String n) {
      super(n);
    }
  }

  private static boundingHorizontalConeAngleEvent boundingHorizontalConeAngleEvent   = new boundingHorizontalConeAngleEvent(
                                                                                         "boundingHorizontalConeAngleEvent");
  static public class boundingConeLengthEvent extends DigRFunctionalEvent
      implements Serializable {
    public boundingConeLengthEvent(String n) {
      super(n);
    }
  }

  private static boundingConeLengthEvent boundingConeLengthEvent              = new boundingConeLengthEvent(
                                                                                 "boundingConeLengthEvent");
  static public class finalAbsoluteDirectionToVerticalListEvent extends
      DigRFunctionalEvent implements Serializable {
    public finalAbsoluteDirectionToVerticalListEvent(String n) {
      super(n);
    }
  }

  private static finalAbsoluteDirectionToVerticalListEvent finalAbsoluteDirectionToVerticalListEvent = new finalAbsoluteDirectionToVerticalListEvent(
                                                                                                         "finalAbsoluteDirectionToVerticalListEvent");
  static public class bendingLengthListEvent extends DigRFunctionalEvent
      implements Serializable {
    public bendingLengthListEvent(String n) {
      super(n);
    }
  }

  private static bendingLengthListEvent    bendingLengthListEvent                = new bendingLengthListEvent(
                                                                                     "bendingLengthListEvent");
  static public class initialDiameterEvent extends DigRFunctionalEvent
      implements Serializable {
    public initialDiameterEvent(String n) {
      super(n);
    }
  }

  private static initialDiameterEvent      initialDiameterEvent                  = new initialDiameterEvent(
                                                                                     "initialDiameterEvent");
  static public class initialDiameterStdDevEvent extends DigRFunctionalEvent
      implements Serializable {
    public initialDiameterStdDevEvent(String n) {
      super(n);
    }
  }

  private static initialDiameterStdDevEvent  initialDiameterStdDevEvent            = new initialDiameterStdDevEvent(
                                                                                       "initialDiameterStdDevEvent");
  static public class diameterIncreaseRatioEvent extends DigRFunctionalEvent
      implements Serializable {
    public diameterIncreaseRatioEvent(String n) {
      super(n);
    }
  }

  private static diameterIncreaseRatioEvent  diameterIncreaseRatioEvent            = new diameterIncreaseRatioEvent(
                                                                                       "diameterIncreaseRatioEvent");
  static public class diameterIncreaseTimeEvent extends DigRFunctionalEvent
      implements Serializable {
    public diameterIncreaseTimeEvent(String n) {
      super(n);
    }
  }

  private static diameterIncreaseTimeEvent     diameterIncreaseTimeEvent            = new diameterIncreaseTimeEvent(
                                                                                        "diameterIncreaseTimeEvent");
  static public class diameterIncreaseDelayEvent extends DigRFunctionalEvent
      implements Serializable {
    public diameterIncreaseDelayEvent(String n) {
      super(n);
    }
  }

  private static diameterIncreaseDelayEvent  diameterIncreaseDelayEvent            = new diameterIncreaseDelayEvent(
                                                                                       "diameterIncreaseDelayEvent");
  static public class diameterIncreaseRatioStdDevEvent extends
      DigRFunctionalEvent implements Serializable {
    public diameterIncreaseRatioStdDevEvent(String n) {
      super(n);
    }
  }

  private static diameterIncreaseRatioStdDevEvent diameterIncreaseRatioStdDevEvent    = new diameterIncreaseRatioStdDevEvent(
                                                                                         "diameterIncreaseRatioStdDevEvent");
  static public class diameterIncreaseTimeStdDevEvent extends
      DigRFunctionalEvent implements Serializable {
    public diameterIncreaseTimeStdDevEvent(String n) {
      super(n);
    }
  }

  private static diameterIncreaseTimeStdDevEvent diameterIncreaseTimeStdDevEvent    = new diameterIncreaseTimeStdDevEvent(
                                                                                         "diameterIncreaseTimeStdDevEvent");
  static public class diameterIncreaseDelayStdDevEvent extends
      DigRFunctionalEvent implements Serializable {
    public diameterIncreaseDelayStdDevEvent(String n) {
      super(n);
    }
  }

  private static diameterIncreaseDelayStdDevEvent diameterIncreaseDelayStdDevEvent = new diameterIncreaseDelayStdDevEvent(
                                                                                       "diameterIncreaseDelayStdDevEvent");

  /**
   * Reiteration events. RootType.init attaches them only after the reitAngle null check guarantees
   * that their wrappers exist.
   */
  static public class maxReitEvent extends DigRFunctionalEvent implements
      Serializable {
    public maxReitEvent(String n) {
      super(n);
    }
  }

  private static maxReitEvent            maxReitEvent                        = new maxReitEvent(
                                                                                 "maxReitEvent");
  static public class reitAngleEvent extends DigRFunctionalEvent implements
      Serializable {
    public reitAngleEvent(String n) {
      super(n);
    }
  }

  private static reitAngleEvent          reitAngleEvent                      = new reitAngleEvent(
                                                                                 "reitAngleEvent");
  static public class reitDeviationEvent extends DigRFunctionalEvent
      implements Serializable {
    public reitDeviationEvent(String n) {
      super(n);
    }
  }

  private static reitDeviationEvent       reitDeviationEvent                  = new reitDeviationEvent(
                                                                                  "reitDeviationEvent");
  static public class reitRhizotaxyEvent extends DigRFunctionalEvent
      implements Serializable {
    public reitRhizotaxyEvent(String n) {
      super(n);
    }
  }

  private static reitRhizotaxyEvent      reitRhizotaxyEvent                  = new reitRhizotaxyEvent(
                                                                                 "reitRhizotaxyEvent");
  static public class reitDistanceEvent extends DigRFunctionalEvent
      implements Serializable {
    public reitDistanceEvent(String n) {
      super(n);
    }
  }

  private static reitDistanceEvent       reitDistanceEvent                   = new reitDistanceEvent(
                                                                                 "reitDistanceEvent");
  static public class reitFrequencyEvent extends DigRFunctionalEvent
      implements Serializable {
    public reitFrequencyEvent(String n) {
      super(n);
    }
  }

  private static reitFrequencyEvent      reitFrequencyEvent                  = new reitFrequencyEvent(
                                                                                 "reitFrequencyEvent");

  /**
   * Mutable holder for one double setting plus an optional transient hook. Val() reads and Val(v)
   * writes, the same overloaded accessor pattern as Event. name is set only by the four-argument
   * constructor.
   */
  static public class MySimpleDouble implements Serializable {
    private double               val;
    private transient DigRFunctionalEvent e;
    private String               name;

    public MySimpleDouble() {
      val = 0;
      e = null;
      name = null;
    }

    public MySimpleDouble(double v) {
      val = v;
      e = null;
      name = null;
    }

    public MySimpleDouble(double v, DigRFunctionalEvent e) {
      val = v;
      this.e = e;
      name = null;
    }

    public MySimpleDouble(double v, DigRFunctionalEvent e, String n) {
      val = v;
      this.e = e;
      name = n;
    }

    public double Val() {
      return val;
    }

    public void Val(double val) {
      this.val = val;
    }

    public DigRFunctionalEvent Event() {
      return e;
    }

    public void Event(DigRFunctionalEvent e) {
      this.e = e;
    }

    public String toString() {
      return val + "";
    }
  }

  /**
   * Integer counterpart of MySimpleDouble, without a name field. DigRParam.value(MySimpleInteger,
   * Object) reads it.
   */
  static public class MySimpleInteger implements Serializable {
    private int val;

    private transient DigRFunctionalEvent e;

    public MySimpleInteger() {
      val = 0;
      e = null;
    }

    public MySimpleInteger(int v) {
      val = v;
      e = null;
    }

    public MySimpleInteger(int v, DigRFunctionalEvent e) {
      val = v;
      this.e = e;
    }

    public int Val() {
      return val;
    }

    public void Val(int val) {
      this.val = val;
    }

    public DigRFunctionalEvent Event() {
      return e;
    }

    public void Event(DigRFunctionalEvent e) {
      this.e = e;
    }

    public String toString() {
      return val + "";
    }
  }

  /**
   * The most widely used list point: position is the abscissa (a length or a time in the growth
   * lists) and val the ordinate. The editor lists declare ordered = true, and the integration
   * methods read both fields directly and walk entries in list order, treating position as
   * increasing.
   */
  @AutoUI(title = "double-double")
  static public class MyCoupleDoubleDouble extends ListElementComparable
      implements Serializable {
    @Editor
    public double                position;

    @Editor
    public double                val;

    private transient DigRFunctionalEvent e;

    public MyCoupleDoubleDouble(double i, double v) {
      this.position = i;
      this.val = v;
    }

    public MyCoupleDoubleDouble(double i, int v, DigRFunctionalEvent e) {
      this.position = i;
      this.val = v;
      this.e = e;
    }

    public MyCoupleDoubleDouble() {
      this.position = 0;
      this.val = 0;
      this.e = null;
    }

    public String toString() {
      return position + " : " + val;
    }

    @Override
    public Object getIndex() {
      return this.position;
    }

    @Override
    public Object getValue() {
      return this.val;
    }

    /**
     * setElement and setIndex unbox a Double. Passing an Integer throws ClassCastException, which
     * is why the value methods box their double lookups before calling them.
     */
    @Override
    public void setElement(Object o) {
      this.val = (Double) o;
    }

    @Override
    public void setIndex(Object o) {
      this.position = (Double) o;
    }

    public DigRFunctionalEvent Event() {
      return e;
    }

    public void Event(DigRFunctionalEvent e) {
      this.e = e;
    }
  }

  /**
   * List point with an integer index, used by RamificationSet.typeFrequency. DigRParam.value
   * truncates the requested position to int before looking up lists of it.
   */
  @AutoUI(title = "integer-double")
  static public class MyCoupleIntegerDouble extends ListElementComparable
      implements Serializable {
    @Editor
    public int                   index;

    @Editor
    public double                val;

    private transient DigRFunctionalEvent e;

    public MyCoupleIntegerDouble(int i, double v) {
      this.index = i;
      this.val = v;
    }

    public MyCoupleIntegerDouble(int i, int v, DigRFunctionalEvent e) {
      this.index = i;
      this.val = v;
      this.e = e;
    }

    public MyCoupleIntegerDouble() {
      this.index = 0;
      this.val = 0;
      this.e = null;
    }

    public String toString() {
      return index + " : " + val;
    }

    @Override
    public Object getIndex() {
      return this.index;
    }

    @Override
    public Object getValue() {
      return this.val;
    }

    @Override
    public void setElement(Object o) {
      this.val = (Double) o;
    }

    @Override
    public void setIndex(Object o) {
      this.index = (Integer) o;
    }

    public DigRFunctionalEvent Event() {
      return e;
    }

    public void Event(DigRFunctionalEvent e) {
      this.e = e;
    }

  }

  /**
   * Integer-to-integer list point. DigRParam.value dispatches lists of it to valueII, which
   * truncates both the position and the result.
   */
  @AutoUI(title = "integer-integer")
  static public class MyCoupleIntegerInteger extends ListElementComparable
      implements Serializable {
    @Editor
    public int                   index;

    @Editor
    public int                   val;

    private transient DigRFunctionalEvent e;

    public MyCoupleIntegerInteger(int i, int v) {
      this.index = i;
      this.val = v;
    }

    public MyCoupleIntegerInteger(int i, int v, DigRFunctionalEvent e) {
      this.index = i;
      this.val = v;
      this.e = e;
    }

    public MyCoupleIntegerInteger() {
      this.index = 0;
      this.val = 0;
      this.e = null;
    }

    public String toString() {
      return index + " : " + val;
    }

    @Override
    public Object getIndex() {
      return this.index;
    }

    @Override
    public Object getValue() {
      return this.val;
    }

    @Override
    public void setElement(Object o) {
      this.val = (Integer) o;
    }

    @Override
    public void setIndex(Object o) {
      this.index = (Integer) o;
    }

    public DigRFunctionalEvent Event() {
      return e;
    }

    public void Event(DigRFunctionalEvent e) {
      this.e = e;
    }
  }

  @Editor(group = "General.General")
  public String   plantName         = "Default_Root";

  @Editor(group = "General.General", label = "Max Computing Age (Time Unit)")
  public int      maxAge            = 9999;

  @Editor(group = "General.General", label = "Max Branching Order")
  public int      maxRamif          = 2;

  /**
   * main passes this value to DigR.init twice and then as the runTo target.
   */
  @Editor(group = "General.General", label = "Computing Age (Time Unit)")
  public double       age               = 10;

  @Editor(group = "General.General", label = "Random Seed")
  public int      seed              = 0;

  @Editor(group = "General.General", label = "Output Step (Time Unit)")
  public double   outputStep        = 1;

  @Editor(group = "General.General", label = "Evolution Time (Time Unit)")
  public double   evolutionTime     = 10;

  /**
   * Indexed by the Integer stored under "type" on a bud's root. Lookups use rootTypes.get with
   * that cast, so a non-Integer type throws ClassCastException and an out-of-range one throws
   * IndexOutOfBoundsException.
   */
  @Editor(group = "types.Plant", elementClass = RootType.class, ordered = true, label = "Root Types")
  public ArrayList<RootType> rootTypes       = new ArrayList<RootType>(1);

  public boolean  WithSoil() {
    return withSoil;
  }

  /**
   * Switches logIntegrate, expIntegrate and updateParam between the root type's global growthSpeed
   * curves and the bud's local curves, which are refreshed per voxel.
   */
  @Editor(group = "General.Plugins", label = "With Soil Plugin")
  public boolean withSoil          = false;

  /**
   * Longest time a bud may accumulate in one soil voxel before expIntegrate refreshes its local
   * curves. With the 9999 default, a refresh by time happens only after 9999 time units.
   */
  @Editor(group = "General.Plugins", label = "Minimum Growth Time Step (days)")
  public double   minimumTimeStep   = 9999;

  /**
   * Voxel length along the growth path. expIntegrate refreshes the local curves whenever a bud's
   * length in the voxel would pass it, and constructGrowthSpeed samples speed over one such
   * length.
   */
  @Editor(group = "General.Plugins", label = "Minimum Space Size (cm)")
  public double   minimumSpaceSize  = 9999;

  /**
   * Builds two default root types. The first gets one branching set whose typeFrequency entry is
   * redirected to index 1, which is the second type. init is not called here, so timeGrowthSpeed,
   * type, mesh and the event hooks stay unset until DigRParam.init runs.
   */
  public DigRParam() {
    plantName = "Default_Root";
    maxAge = 9999;
    maxRamif = 2;

    RootType r = new RootType();
    r.name = new String("First Type");
    r.ramificationSets.add(new RamificationSet());
    r.ramificationSets.get(0).typeFrequency.get(0).index = 1;
    rootTypes.add(r);
    r = new RootType();
    r.name = new String("second Type");
    rootTypes.add(r);
    minimumTimeStep = 9999;
    minimumSpaceSize = 9999;
  }

  /**
   * Standalone entry point: edits a default parameter set in a dialog and runs a DigR simulation
   * up to age only if the dialog is validated. Cancelling disposes the dialog and returns.
   */
  public static void main(String[] args) {
    DigRParam edit = new DigRParam();
    try {
      SimpleAutoDialog<DigRParam> dlg = new SimpleAutoDialog<DigRParam>(edit,
          true);
      dlg.setSize(500, 500);
      dlg.setVisible(true);
      if (dlg.isValidDialog()) {

      } else {
        dlg.dispose();
        return;
      }
      DigR d = new DigR();
      d.init(edit, edit.age, edit.age);
      d.runTo(edit.age);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /*
   * Renvoie une valeur interpolée d'une liste "p" à la position "pos", ou à la
   * rencontre handler si cela a été spécifié. Ce peut être n'importe quelle
   * liste, à condition qu'il s'agisse d'une listr des classes
   * MyCoupleDoubleDouble, MyCoupleIntegerDouble, MyCoupleIntegerInteger,
   * MyCoupleDoubleInteger
   */
  public <T> double value(double pos, ArrayList<T> p, boolean interpolation,
      Object oo) {
    // Only element 0 decides the branch, so p must be non-empty (get(0) throws otherwise) and hold
    // one class throughout. Integer-indexed lists get pos truncated toward zero, so 3.9 reads
    // index 3. An unrecognized element class yields 0.
    T o = p.get(0);
    if (o instanceof MyCoupleDoubleDouble)
      return valueDD(pos, p, interpolation, oo);
    else if (o instanceof MyCoupleIntegerDouble)
      return valueID((int) pos, p, interpolation, oo);
    else if (o instanceof MyCoupleIntegerInteger)
      return valueII((int) pos, p, interpolation, oo);
    else if (o instanceof MyCoupleDoubleInteger)
      return valueDI(pos, p, interpolation, oo);
    else {
      return 0;
    }
  }

  /**
   * Computes the base value with DigRParamTool.value. If element 0 carries a hook, it stores the
   * caller's object o and the base value on the event, tells FunctionalEventManager with this
   * object as source, and returns whatever the event holds afterward. A listener can therefore
   * override the lookup. A failing tell is printed, and the event's current value is still
   * returned.
   */
  public <T> double valueDD(double pos, ArrayList<T> p, boolean interpolation,
      Object o) {
    double val = (double) 0;
    val = DigRParamTool.value(pos, p, interpolation);
    DigRFunctionalEvent e = ((MyCoupleDoubleDouble) p.get(0)).Event();
    if (e == null)
      return val;

    e.setObject(o);
    e.setVal(val);
    try {
      FunctionalEventManager.getFunctionalEventManager().tell(this, e);
    } catch (Exception x) {
      x.printStackTrace();
    }
    val = e.Val();
    return val;
  }

  /**
   * Same sequence as valueDD for integer-indexed double lists. pos arrives already truncated when
   * called through value.
   */
  public <T> double valueID(int pos, ArrayList<T> p, boolean interpolation,
      Object o) {
    double val = (double) 0;
    val = DigRParamTool.value(pos, p, interpolation);
    DigRFunctionalEvent e = ((MyCoupleIntegerDouble) p.get(0)).Event();
    if (e == null)
      return val;

    e.setObject(o);
    e.setVal(val);
    try {
      FunctionalEventManager.getFunctionalEventManager().tell(this, e);
    } catch (Exception x) {
      x.printStackTrace();
    }
    val = e.Val();
    return val;
  }

  /**
   * Both the base value and the event's value after tell are cast to int, truncating toward zero.
   * A lookup of 2.7 yields 2, and a listener result of -1.5 yields -1.
   */
  public <T> int valueDI(double pos, ArrayList<T> p, boolean interpolation,
      Object o) {
    int val = 0;
    val = (int) DigRParamTool.value(pos, p, interpolation);
    DigRFunctionalEvent e = ((MyCoupleDoubleInteger) p.get(0)).Event();
    if (e == null)
      return val;

    e.setObject(o);
    e.setVal(val);
    try {
      FunctionalEventManager.getFunctionalEventManager().tell(this, e);
    } catch (Exception x) {
      x.printStackTrace();
    }
    val = (int) e.Val();
    return val;
  }

  /**
   * Integer-indexed, integer-valued variant: the same event round trip as valueDI, with the same
   * truncation of the result.
   */
  public <T> int valueII(int pos, ArrayList<T> p, boolean interpolation,
      Object o) {
    int val = 0;
    val = (int) DigRParamTool.value(pos, p, interpolation);
    DigRFunctionalEvent e = ((MyCoupleIntegerInteger) p.get(0)).Event();
    if (e == null)
      return val;

    e.setObject(o);
    e.setVal(val);
    try {
      FunctionalEventManager.getFunctionalEventManager().tell(this, e);
    } catch (Exception x) {
      x.printStackTrace();
    }
    val = (int) e.Val();
    return val;
  }

  /*
   * Renvoie la valeur de p. Comme ce n'est pas une liste, on applique la
   * méthode dans DigRParamTool. Eventuellement, il peut y avoir un handler Event
   * défini à la rencontre de cette valeur particulière.
   */
  public int value(MySimpleInteger p, Object o) {
    // Scalar counterpart of valueII: takes the base value from DigRParamTool.value(p), then runs
    // the same event round trip, truncating the listener's result to int.
    int val = 0;
    val = DigRParamTool.value(p);
    DigRFunctionalEvent e = p.Event();

    if (e == null)
      return val;
    e.setObject(o);
    e.setVal(val);
    try {
      FunctionalEventManager.getFunctionalEventManager().tell(this, e);
    } catch (Exception x) {
      x.printStackTrace();
    }

    val = (int) e.Val();
    return val;
  }

  /**
   * Unlike the integer version, setObject and setVal run inside the try, and val is replaced only
   * after tell succeeds. Any exception therefore leaves the base value as the result.
   */
  public double value(MySimpleDouble p, Object o) {
    double val = 0;
    val = DigRParamTool.value(p);
    DigRFunctionalEvent e = p.Event();

    if (e == null)
      return val;
    try {
      e.setObject(o);
      e.setVal(val);
      FunctionalEventManager.getFunctionalEventManager().tell(this, e);
      val = e.Val();
    } catch (Exception x) {
      x.printStackTrace();
    }
    return val;
  }

  /**
   * Normal draw scaled and shifted: with mean 10, stddev 2 and a standard draw of 0.5, the result
   * is 11. A stddev of 0 always returns mean.
   */
  public double gaussianSimulation(double mean, double stddev, Random generator) {
    double val = 0;
    val = generator.nextGaussian() * stddev + mean;
    return val;
  }

  /**
   * Trapezoid-rule area under curve p between begin and end, with each endpoint's y taken from
   * DigRParamTool.value. p must hold MyCoupleDoubleDouble entries or the cast throws. Example: if
   * the lookup gives 1 at 0 and 3 at 2, integrating from 0 to 2 adds 2 × (3 + 1) / 2 = 4.
   */
  public double linearIntegrate(ArrayList<Object> p, double begin, double end) {
    Iterator<Object> iter = p.iterator();
    double s = 0;
    double xBegin = begin;
    double xEnd = -9999;
    double yBegin = DigRParamTool.value(xBegin, p, true);
    while (iter.hasNext() && xEnd <= end) {
      xEnd = ((MyCoupleDoubleDouble) iter.next()).position;

      // Breakpoints at or before begin only advance the iterator. The last one is kept, so the
      // interval still gets a closing segment.
      if ((xEnd <= begin) && iter.hasNext())
        continue;
      // The segment that reaches or passes end is cut at end. The final breakpoint is also moved
      // to end, so the tail beyond the last point is covered, and the loop condition then stops.
      if ((xEnd >= end) || !iter.hasNext())
        xEnd = end;

      double yEnd = DigRParamTool.value(xEnd, p, true);
      // Only the first kept segment can start before begin. Its left edge is moved onto begin and
      // its y is re-evaluated there.
      if ((xBegin < begin)) {
        xBegin = begin;
        yBegin = DigRParamTool.value(xBegin, p, true);
      }
      s += (xEnd - xBegin) * (yEnd + yBegin) / 2;
      xBegin = xEnd;
      yBegin = yEnd;
    }
    if (xEnd <= end) {
      double yEnd = DigRParamTool.value(xEnd, p, true);
      s += (xEnd - xBegin) * (yEnd + yBegin) / 2;
    }
    return s;
  }

  /**
   * Time the bud needs to grow from position beginPos to endPos. With soil it uses the bud's local
   * speed curve; otherwise it uses its root type's growthSpeed, chosen by the Integer stored under
   * "type" on b.Root().
   */
  public double logIntegrate(RootBud b, double beginPos, double endPos) {
    if (withSoil)
      return logIntegrate(b.getLocalGrowthSpeed(), beginPos, endPos);

    return logIntegrate(rootTypes.get((Integer) b.Root().get("type")).growthSpeed,
        beginPos, endPos);
  }

  /**
   * Integral of dx / v(x) from begin to end, which is growth time. Speed v is linear between
   * breakpoints of p (MyCoupleDoubleDouble, positions ascending) and constant before the first and
   * after the last. On a linear piece v = a·x + b, the exact form (1/a)·ln(v(end)/v(start)) is
   * used. When the two speeds differ by at most 1e-6, it falls back to length / speed. An empty p
   * yields 0.
   */
  public <T> double logIntegrate(ArrayList<T> p, double begin, double end) {
    Iterator<T> iter = p.iterator();
    double s = 0;
    double xBegin = begin;
    double xEnd = -9999;
    if (!iter.hasNext())
      return 0;

    double yBegin;
    double yEnd;
    xBegin = ((MyCoupleDoubleDouble) iter.next()).position;
    // begin lies before the first breakpoint, where speed is the first point's constant value. If
    // end is also there, the whole answer is (end − begin) / speed.
    if (begin < xBegin) {
      yBegin = DigRParamTool.value(xBegin, p, true);
      if (end <= xBegin) {
        return (end - begin) / yBegin;
      }
      s = (xBegin - begin) / yBegin;
      xEnd = xBegin;
      yEnd = yBegin;
    } else {
      xEnd = xBegin;
      // Advances until xEnd is the first breakpoint past begin, leaving xBegin on the one before
      // it, so [xBegin, xEnd] is the piece containing begin.
      while (iter.hasNext() && xEnd <= begin) {
        xBegin = xEnd;
        xEnd = ((MyCoupleDoubleDouble) iter.next()).position;
      }
      yBegin = DigRParamTool.value(xBegin, p, true);
      yEnd = DigRParamTool.value(xEnd, p, true);
      // No breakpoint lies past begin, so the speed is the last point's constant value over the
      // whole interval.
      if (xEnd <= begin) {
        return (end - begin) / yEnd;
      }
      // end falls inside the same piece, so begin..end is integrated directly. Example: speeds 1
      // at 0 and 3 at 2 give a = 1 and b = 1, and begin 0, end 1 yields ln(2/1) ≈ 0.693.
      if (end < xEnd) {
        if (Math.abs(yEnd - yBegin) > 1e-6) {
          double a = (yEnd - yBegin) / (xEnd - xBegin);
          double b = yBegin - a * xBegin;
          s = 1 / a * Math.log((a * end + b) / (a * begin + b));
        } else
          s = (end - begin) / yEnd;
      } else {
        // Otherwise the integral runs from begin to the piece's end, where a·xEnd + b equals yEnd.
        // With the same speeds and begin 0, this gives ln 3 ≈ 1.099.
        if (Math.abs(yEnd - yBegin) > 1e-6) {
          double a = (yEnd - yBegin) / (xEnd - xBegin);
          double b = yBegin - a * xBegin;
          s = 1 / a * Math.log(yEnd / (a * begin + b));
        } else
          s = (xEnd - begin) / yEnd;
      }
    }
    xBegin = xEnd;
    yBegin = yEnd;
    // Whole pieces that end before end use (Δx/Δv)·ln(v2/v1), the same expression with a = Δv/Δx.
    // The piece that reaches or crosses end is integrated only up to end.
    while (iter.hasNext() && xEnd < end) {
      xEnd = ((MyCoupleDoubleDouble) iter.next()).position;
      yEnd = DigRParamTool.value(xEnd, p, true);
      if (xEnd < end) {
        if (Math.abs(yEnd - yBegin) > 1e-6)
          s += (xEnd - xBegin) / (yEnd - yBegin) * Math.log(yEnd / yBegin);
        else
          s += (xEnd - xBegin) / yEnd;
      } else {
        if (Math.abs(yEnd - yBegin) > 1e-6) {
          double a = (yEnd - yBegin) / (xEnd - xBegin);
          double b = yBegin - a * xBegin;
          s += 1 / a * Math.log((a * end + b) / yBegin);
        } else
          s += (end - xBegin) / yEnd;
      }
      xBegin = xEnd;
      yBegin = yEnd;
    }
    // Past the last breakpoint, speed stays at its final value, so the remaining length is divided
    // by it.
    if (xEnd < end) {
      s += (end - xEnd) / yEnd;
    }
    return s;
  }

  /**
   * Length grown between two times, as the difference of the cumulative lengths
   * individualExpIntegrate returns at each. t and p must be the paired time and position lists
   * derived from the same speed curve.
   */
  public double expIntegrate(ArrayList<MyCoupleDoubleDouble> t,
      ArrayList<MyCoupleDoubleDouble> p, double begin, double end) {
    double p1 = individualExpIntegrate(t, p, begin);
    double p2 = individualExpIntegrate(t, p, end);
    return p2 - p1;
  }

  /**
   * Length a bud grows from beginTime to endTime. Without soil it integrates the root type's
   * timeGrowthSpeed/growthSpeed pair, which exists only after DigRParam.init. With soil it walks
   * the interval in chunks bounded by the time left in the current voxel. Whenever accumulated
   * length would pass minimumSpaceSize, it converts the voxel's remaining length into time with
   * logIntegrate and refreshes the bud's local curves through updateParam. The bud's
   * lengthInCurrentVoxel and timeInCurrentVoxel counters carry over between calls.
   */
  public double expIntegrate(RootBud b, double beginTime, double endTime) {
    double length = 0;
    if (withSoil) {
      double localLength = 0;
      double localTime = endTime - beginTime;
      double growthTime = endTime - beginTime;
      double localBeginTime = beginTime;
      double localEndTime = endTime;
      boolean toBeUpdated = false;
      // Grow step by step, refreshing the local parameters whenever the bud
      // leaves its current voxel (in space or in time).
      while (growthTime > 0) {
        localEndTime = endTime;
        // Time-step check. With minimumTimeStep 5, 2 units already spent in the voxel and 10 to
        // grow, this chunk ends 3 units after localBeginTime, and the voxel time counter restarts
        // at 0.
        if ((growthTime + b.timeInCurrentVoxel) > minimumTimeStep) {
          localEndTime = localBeginTime + minimumTimeStep - b.timeInCurrentVoxel;
          b.timeInCurrentVoxel = 0;
          toBeUpdated = true;
        }
        localLength = expIntegrate(b.getLocalTimeGrowthSpeed(),
            b.getLocalGrowthSpeed(), localBeginTime, localEndTime);
        // length takes the chunk's result only when it fits in what is left of the voxel.
        // Otherwise the loop below builds it up voxel by voxel.
        if (localLength <= (minimumSpaceSize - b.lengthInCurrentVoxel)) {
          length = localLength;
        }
        // Each pass finishes the current voxel. The time to cover its remaining length is added to
        // localBeginTime, that length is added to length, the growth up to endTime is recomputed,
        // and the local curves are refreshed at the new position and time.
        while ((b.lengthInCurrentVoxel + localLength) > minimumSpaceSize) {
          if (b == null)
            localBeginTime += logIntegrate(b, length, length + minimumSpaceSize
                - b.lengthInCurrentVoxel);
          else
            localBeginTime += logIntegrate(b, b.Root().getLength() + length,
                b.Root().getLength() + length + minimumSpaceSize
                    - b.lengthInCurrentVoxel);
          length += minimumSpaceSize - b.lengthInCurrentVoxel;
          b.lengthInCurrentVoxel = 0;
          localLength = expIntegrate(b.getLocalTimeGrowthSpeed(),
              b.getLocalGrowthSpeed(), localBeginTime, endTime);

          updateParam(b, b.Root().getLength() + length, localBeginTime);
          toBeUpdated = false;
        }
        localBeginTime = localEndTime;
        growthTime = endTime - localBeginTime;
        // A time-step boundary crossed in this chunk without a space crossing still forces a
        // refresh, at the position reached so far.
        if (toBeUpdated) {
          updateParam(b, b.Root().getLength() + length, localBeginTime);
          toBeUpdated = false;
        }
      }
      // Leftover growth and time are credited to the voxel counters for the next call. Hitting a
      // limit exactly resets that counter and triggers one more refresh.
      b.lengthInCurrentVoxel += localLength;
      b.timeInCurrentVoxel += endTime - localBeginTime;
      if (b.lengthInCurrentVoxel == minimumSpaceSize) {
        b.lengthInCurrentVoxel = 0;
        updateParam(b, b.Root().getLength() + length, localBeginTime);
      }
      if (b.timeInCurrentVoxel == minimumTimeStep) {
        b.timeInCurrentVoxel = 0;
        updateParam(b, b.Root().getLength() + length, localBeginTime);
      }
      return length;
    }
    // Without soil, both curves come from the bud's root type, selected by the Integer under
    // "type".
    length = expIntegrate(
        rootTypes.get((Integer) b.Root().get("type")).timeGrowthSpeed,
        rootTypes.get((Integer) b.Root().get("type")).growthSpeed, beginTime,
        endTime);
    return length;
  }

  /**
   * Rebuilds the bud's local speed curves for the voxel that starts at position beginPos and time
   * beginTime, and does nothing without soil. The position curve must be built first because the
   * time curve is derived from it.
   */
  public void updateParam(RootBud b, double beginPos, double beginTime) {
    if (!withSoil)
      return;

    ArrayList<MyCoupleDoubleDouble> localTimeGrowthSpeed = new ArrayList<MyCoupleDoubleDouble>();
    ArrayList<MyCoupleDoubleDouble> localGrowthSpeed = new ArrayList<MyCoupleDoubleDouble>();
    /*
     * localGrowthSpeed gets the growth speed data between beginPos and
     * beginPos+minimumSpaceSize, plus a data at beginPos+minimumSpaceSize.
     */
    constructGrowthSpeed(b, localGrowthSpeed, beginPos);

    /*
     * localTimeGrowthSpeed is built from localGrowthSpeed
     */
    constructLocalTimeGrowthSpeed(b, localTimeGrowthSpeed, localGrowthSpeed,
        beginTime);
    b.LocalGrowthSpeed(localGrowthSpeed);
    b.LocalTimeGrowthSpeed(localTimeGrowthSpeed);
  }

  /**
   * Samples the root type's growthSpeed over one voxel. Each breakpoint inside it, plus one point
   * at the far edge, is evaluated through value(...) with the bud as the event object and scaled
   * by the bud's local global percent. Example: with minimumSpaceSize 2, beginPos 10 and
   * breakpoints at 0 and 11, the point at 11 is kept and a point at 12 is added.
   */
  private void constructGrowthSpeed(RootBud b,
      ArrayList<MyCoupleDoubleDouble> localGrowthSpeed, double beginPos) {
    // Temporarily move the bud to the middle of the step
    Vector4f savposition = new Vector4f(b.Position());
    Vector4f growth = new Vector4f(b.GrowthDirection());
    growth.scale((float) minimumSpaceSize / 2);
    b.Position().add(growth);

    // we erase datas beyond beginPos
    Iterator<MyCoupleDoubleDouble> i = localGrowthSpeed.iterator();
    while (i.hasNext()) {
      MyCoupleDoubleDouble m = i.next();
      if (m.position > beginPos) {
        localGrowthSpeed.remove(i);
        i = localGrowthSpeed.iterator();
      }
    }
    double v;
    ArrayList<MyCoupleDoubleDouble> gs = rootTypes.get((Integer) b.Root().get(
        "type")).growthSpeed;
    for (i = gs.iterator(); i.hasNext();) {
      MyCoupleDoubleDouble m = i.next();
      // The half-open range beginPos ≤ position < beginPos + minimumSpaceSize keeps a breakpoint
      // at the far edge from being added twice alongside the closing point below.
      if (m.position >= beginPos && m.position < beginPos + minimumSpaceSize) {
        v = value(m.position,
            rootTypes.get((Integer) b.Root().get("type")).growthSpeed, true, b);
        localGrowthSpeed.add(new MyCoupleDoubleDouble(m.position, v
            * b.getLocalGlobalPercentOnGrowthSpeed()));
      }
    }
    // The closing point at the voxel's far edge makes the local curve span the whole voxel.
    v = value(beginPos + minimumSpaceSize,
        rootTypes.get((Integer) b.Root().get("type")).growthSpeed, true, b);
    localGrowthSpeed.add(new MyCoupleDoubleDouble(beginPos + minimumSpaceSize,
        v * b.getLocalGlobalPercentOnGrowthSpeed()));
    b.Position(savposition);
  }

  /**
   * Converts the position–speed curve into time–speed points. The first point's time is position /
   * speed, matching constant speed before it. Each later point adds the time across its linear
   * piece, (Δx/Δv)·ln(v2/v1), or Δx/v when the speeds are equal. Example: (0, 1) and (2, 3) give
   * times 0 and ln 3 ≈ 1.099. A zero speed makes the time infinite or NaN.
   */
  private void constructLocalTimeGrowthSpeed(RootBud b,
      ArrayList<MyCoupleDoubleDouble> localTimeGrowthSpeed,
      ArrayList<MyCoupleDoubleDouble> localGrowthSpeed, double beginTime) {
    localTimeGrowthSpeed.clear();
    double p1, v1;
    double time;
    Iterator<MyCoupleDoubleDouble> i = localGrowthSpeed.iterator();
    if (i.hasNext()) {
      MyCoupleDoubleDouble m = i.next();
      p1 = m.position;
      v1 = m.val;
      time = p1 / v1;
      localTimeGrowthSpeed.add(new MyCoupleDoubleDouble(time, m.val));

      while (i.hasNext()) {
        m = i.next();
        if (m.val - v1 != 0) {
          time += (m.position - p1) / (m.val - v1) * Math.log(m.val / v1);
        } else
          time += (m.position - p1) / m.val;
        localTimeGrowthSpeed.add(new MyCoupleDoubleDouble(time, m.val));
        p1 = m.position;
        v1 = m.val;
      }
    }
  }

  /*
   * We assume that the growthSpeed is increase (m1.val<m2.val and
   * m1.position<m2.position) with a constant increase. The time here is the
   * time accessible relatively to the step, and not to the root.
   */
  public double individualExpIntegrate(ArrayList<MyCoupleDoubleDouble> t,
      ArrayList<MyCoupleDoubleDouble> p, double time) {
    // Cumulative length reached at the given time along paired lists t (time, speed) and p
    // (position, speed). Before the first time point, speed is constant, so length is speed ×
    // time. On each later piece speed is linear in position, v = a·x + b, so x grows
    // exponentially: x(t2) = (p1 + b/a)·e^{a(t2 − t1)} − b/a, with b/a = (v1·p2 − v2·p1)/(v2 −
    // v1). Beyond the last point, speed stays constant.
    Iterator<MyCoupleDoubleDouble> piter = p.iterator();
    Iterator<MyCoupleDoubleDouble> titer = t.iterator();
    if (!piter.hasNext())
      return 0;

    double sum;
    double p1, p2, t1, v1, v2, t2;
    // Both lists advance together, so t must be non-empty here and no longer than p, or next()
    // throws NoSuchElementException.
    MyCoupleDoubleDouble mt = titer.next();
    MyCoupleDoubleDouble mp = piter.next();
    if (time <= mt.position)
      return mt.val * time;
    else
      sum = mt.val * mt.position;
    p1 = mp.position;
    t1 = mt.position;
    v1 = mt.val;

    while (titer.hasNext()) {
      mt = titer.next();
      mp = piter.next();
      p2 = mp.position;
      v2 = mt.val;
      if (mt.position <= time)
        t2 = mt.position;
      else
        t2 = time;
      // Example with p (0, 1), (2, 3) and t (0, 1), (ln 3, 3): for time 0.5, a = 1 and b/a = 1, so
      // sum = e^{0.5}·1 − 1 ≈ 0.649.
      if (Math.abs(v2 - v1) > 1e-6)
        sum += Math.exp((v2 - v1) / (p2 - p1) * (t2 - t1))
            * (p1 + (v1 * p2 - v2 * p1) / (v2 - v1)) - (v1 * p2 - v2 * p1)
            / (v2 - v1) - p1;
      else
        sum += (t2 - t1) * v2;
      // Stops at the piece containing time, since t2 was already clamped to it.
      if (mt.position >= time)
        break;
      p1 = mp.position;
      t1 = mt.position;
      v1 = mt.val;
    }
    // Reached with time past the last time point: adds the final constant speed × remaining time.
    if (time > mt.position)
      sum += mt.val * (time - mt.position);
    return sum;
  }

  /**
   * Prepares every root type for simulation and then enables the event hooks. For each type it
   * creates two ArchiTypes, loads a mesh colored with the next row of primaire, and derives
   * timeGrowthSpeed from growthSpeed the same way constructLocalTimeGrowthSpeed does. It then
   * registers this object with FunctionalEventManager and runs each RootType's and
   * RamificationSet's init. It must be rerun after the parameters are edited or deserialized.
   */
  public void init() {
    // Six three-component material colors. Row c colors the c-th type, and c wraps to 0 after the
    // sixth, so a seventh type reuses row 0.
    float[][] primaire = new float[6][3];
    primaire[0][0] = (float) 0.5;
    primaire[0][1] = (float) 0;
    primaire[0][2] = (float) 0;

    primaire[1][0] = (float) 0.5;
    primaire[1][1] = (float) 0.5;
    primaire[1][2] = (float) 0;

    primaire[2][0] = (float) 0;
    primaire[2][1] = (float) 0.5;
    primaire[2][2] = (float) 0;

    primaire[3][0] = (float) 0;
    primaire[3][1] = (float) 0.5;
    primaire[3][2] = (float) 0.5;

    primaire[4][0] = (float) 0.5;
    primaire[4][1] = (float) 0;
    primaire[4][2] = (float) 0.5;

    primaire[5][0] = (float) 0;
    primaire[5][1] = (float) 0;
    primaire[5][2] = (float) 0.5;

    Iterator<RootType> iter = rootTypes.iterator();
    int c = 0;
    float[] b = new float[3];
    b[2] = 0;
    b[1] = 0;
    b[0] = 0;
    while (iter.hasNext()) {
      double time = (double) 0, p1 = (double) 0, v1 = (double) 0;
      RootType r = iter.next();
      r.type = new ArchiType(r.name, (short) 2);
      r.stype = new ArchiType("s" + r.name, (short) 6);

      // The mesh path is relative, so it resolves against the process's working directory.
      AmapPatternsMeshLoader aml = new AmapPatternsMeshLoader(
          "./data/smb/nentn105.smb");
      r.mesh = aml.load();
      MeshMaterial mat = new MeshMaterial();

      float[] a = new float[3];

      a[0] = primaire[c][0];
      a[1] = primaire[c][1];
      a[2] = primaire[c][2];

      mat.setAmbiant(a);
      mat.setEmission(a);
      mat.setDiffuse(a);
      mat.setSpecular(a);
      r.mesh.setMaterial(mat);

      if (++c >= 6)
        c = 0;

      // timeGrowthSpeed is replaced rather than appended to, so calling init again rebuilds it
      // without duplicates.
      r.timeGrowthSpeed = new ArrayList<DigRParam.MyCoupleDoubleDouble>();

      Iterator<MyCoupleDoubleDouble> i = r.growthSpeed.iterator();
      MyCoupleDoubleDouble m;
      if (i.hasNext()) {
        m = i.next();
        p1 = m.position;
        v1 = m.val;
        // The default growthSpeed (0, 1) gives the single point (0, 1). A first point of (4, 2)
        // would start at time 2, matching constant speed 2 before position 4.
        time = p1 / v1;
        r.timeGrowthSpeed.add(new MyCoupleDoubleDouble(time, m.val));

        while (i.hasNext()) {
          m = i.next();
          if (m.val - v1 != 0) {
            time += (m.position - p1) / (m.val - v1) * Math.log(m.val / v1);
          } else
            time += (m.position - p1) / m.val;
          r.timeGrowthSpeed.add(new MyCoupleDoubleDouble(time, m.val));
          p1 = m.position;
          v1 = m.val;
        }
        // With an empty growthSpeed, no time points and no hook are created, and timeGrowthSpeed
        // stays empty.
        r.timeGrowthSpeed.get(0).Event(new timeGrowthSpeedEvent("timeGrowthSpeed"));
      }
    }
    // Registers this object as a functional event source. The event classes it may emit are those
    // returned by getEventTypeList.
    FunctionalEventManager.getFunctionalEventManager().register(this);

    iter = rootTypes.iterator();
    while (iter.hasNext()) {
      RootType r = iter.next();
      r.init();
      Iterator<RamificationSet> ii = r.ramificationSets.iterator();
      while (ii.hasNext()) {
        ii.next().init();
      }
    }
  }

  /**
   * Same indexed-list lookup as the nested classes' value methods, but it prints a fixed trace
   * message to standard output on every call.
   */
  public ListElementComparable value(Object indice,
      ArrayList<ListElementComparable> liste) {
    System.out.println("appel de value de parametresDigR");

    if (liste.isEmpty()) {
      return null;
    } else if (liste.get(0).getClass() == MyCoupleDoubleDouble.class) {
      ArrayList<Object> nouvelleliste = new ArrayList<Object>();
      for (ListElementComparable elem : liste) {
        nouvelleliste.add((MyCoupleDoubleDouble) elem);
      }
      Double valeur = DigRParamTool.value(((Double) indice).doubleValue(),
          nouvelleliste, true);
      MyCoupleDoubleDouble couple = new MyCoupleDoubleDouble();
      couple.setElement(valeur);
      couple.setIndex(indice);
      return couple;
    } else if (liste.get(0).getClass() == MyCoupleDoubleInteger.class) {
      ArrayList<Object> nouvelleliste = new ArrayList<Object>();
      for (ListElementComparable elem : liste) {
        nouvelleliste.add((MyCoupleDoubleInteger) elem);
      }
      Integer valeur = (int) DigRParamTool.value(
          ((Double) indice).doubleValue(), nouvelleliste, true);
      MyCoupleDoubleInteger couple = new MyCoupleDoubleInteger();
      couple.setElement(valeur);
      couple.setIndex(indice);
      return couple;

    } else {
      return null;
    }
  }

  /**
   * Declares each event class this source emits: every per-parameter class hooked by the init
   * methods, plus timeGrowthSpeedEvent. A new parameter event needs an entry here as well as a
   * hook in the matching init, since listing it here attaches nothing.
   */
  @Override
  public HashSet<Class<?>> getEventTypeList() {

    /*
     * For each event, put the event class name here so your listener is not
     * notified by unhandled events.
     */

    HashSet<Class<?>> l = new HashSet<Class<?>>();
    l.add(typeFrequencyEvent.class);
    l.add(typeFrequencyStdDevEvent.class);
    l.add(interRamifDistanceEvent.class);
    l.add(interRamifDistanceStdDevEvent.class);
    l.add(maxReitEvent.class);
    l.add(reitAngleEvent.class);
    l.add(reitDeviationEvent.class);
    l.add(reitRhizotaxyEvent.class);
    l.add(reitDistanceEvent.class);
    l.add(reitFrequencyEvent.class);
    l.add(verticilleNumberEvent.class);
    l.add(verticilleProbaEvent.class);
    l.add(growthDelayEvent.class);
    l.add(growthSpeedEvent.class);
    l.add(globalPercentOnGrowthSpeedEvent.class);
    l.add(timeGrowthSpeedEvent.class);
    l.add(deathProbaEvent.class);
    l.add(pruningLagEvent.class);
    l.add(pruningLagStdDevEvent.class);
    l.add(pruningExceptionPercentEvent.class);
    l.add(symbolNumberEvent.class);
    l.add(insertionAngleEvent.class);
    l.add(insertionAngleStdDevEvent.class);
    l.add(phyllotaxyAngleEvent.class);
    l.add(phyllotaxyAngleStdDevEvent.class);
    l.add(deviationAngleEvent.class);
    l.add(deviationAngleStdDevEvent.class);
    l.add(boundingVerticalConeAngleEvent.class);
    l.add(boundingHorizontalConeAngleEvent.class);
    l.add(boundingConeLengthEvent.class);
    l.add(finalAbsoluteDirectionToVerticalListEvent.class);
    l.add(bendingLengthListEvent.class);
    l.add(initialDiameterEvent.class);
    l.add(initialDiameterStdDevEvent.class);
    l.add(diameterIncreaseRatioEvent.class);
    l.add(diameterIncreaseTimeEvent.class);
    l.add(diameterIncreaseDelayEvent.class);
    l.add(diameterIncreaseRatioStdDevEvent.class);
    l.add(diameterIncreaseTimeStdDevEvent.class);
    l.add(diameterIncreaseDelayStdDevEvent.class);

    return l;

  }
}
