package jeeb.simeo.extension.export.archimed2;

import java.util.Arrays;

import jeeb.workspace.archimedes.raytracing.RadiativeModel;
import jeeb.lib.structure.ArchiType;

/**
 * A RadiativeModelLine is a line in a panel where there are architypes and
 * radiative models. An archiType is chosen and a radiative model, if needed.
 */
public class RadiativeModelLine implements Comparable<RadiativeModelLine> {
  public ArchiType type;
  /**
   * This array must hold at least two entries, since isVolumicLine reads indexes 0 and 1.
   */
  public int[] numberOfNodes;
  public RadiativeModel radiativeModel;
  
  public RadiativeModelLine (ArchiType type, int[] numberOfNodes) {
    this.type = type;
    this.numberOfNodes = numberOfNodes;
  }
  
  public void setRadiativeModel (RadiativeModel m) {
    radiativeModel = m;
  }
  
  /**
   * True if there is no node of the first kind and some of the second kind.
   */
  public boolean isVolumicLine () {
    // For example, {0, 12} is volumic, while {3, 12} and {0, 0} are not.
    if (numberOfNodes[0] == 0 && numberOfNodes[1] != 0) {
      return true;
    }
    
    return false;
  }
  
  public int compareTo (RadiativeModelLine o) {
    // Ordering uses the type only, so two lines with the same type compare as 0 even when equals
    // returns false.
    return type.compareTo (o.type);
  }
  
  /**
   * hashCode () is not redefined.
   */
  public boolean equals (Object o) {
    // The cast is unchecked, so an argument of another type throws ClassCastException and null
    // throws NullPointerException.
    RadiativeModelLine ol = (RadiativeModelLine) o;
    if (type.equals (ol.type) && Arrays.equals (numberOfNodes, ol.numberOfNodes) && (radiativeModel == null ? ol.radiativeModel == null : radiativeModel.equals (ol.radiativeModel)))
      return true;
    return false;
  }
}
