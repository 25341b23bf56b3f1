/*
 * Contract for computing a leaf area index for a given plant.
 */
package jeeb.workspace.xpalm;

public interface LAIGetter {
	double getLAI(XPPlant plant);
}
