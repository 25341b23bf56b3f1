package jeeb.simeo.module.lollymangrove.model;

import java.awt.Color;
import java.io.Serializable;

/**
 * A mangrove species of the species file: code, name, colour, median wood density (kg/m3) and
 * the allometries of the height, the crown base height and the crown diameters from the dbh
 * (cm), each one "a * dbh^b" (m).
 */
public class LManSpecies implements Comparable<LManSpecies>, Serializable {

	public String code;
	public String name;
	public Color color;
	public double woodDensityMedian;
	public double heightA, heightB;
	public double cbhA, cbhB;
	public double crownAA, crownAB;
	public double crownBA, crownBB;

	public LManSpecies(String code, String name, Color color, double woodDensityMedian) {
		this.code = code;
		this.name = name;
		this.color = color;
		this.woodDensityMedian = woodDensityMedian;
	}

	/** The wood density, g/cm3. */
	public double getRho() {
		return woodDensityMedian / 1000d;
	}

	public double getHeight(double dbh) {
		return heightA * Math.pow(dbh, heightB);
	}

	public double getCbh(double dbh) {
		return cbhA * Math.pow(dbh, cbhB);
	}

	public double getCrownA(double dbh) {
		return crownAA * Math.pow(dbh, crownAB);
	}

	public double getCrownB(double dbh) {
		return crownBA * Math.pow(dbh, crownBB);
	}

	public String getHeightFunction() {
		return heightA + " * dbh^" + heightB;
	}

	public String getCbhFunction() {
		return cbhA + " * dbh^" + cbhB;
	}

	public String getCrownAFunction() {
		return crownAA + " * dbh^" + crownAB;
	}

	public String getCrownBFunction() {
		return crownBA + " * dbh^" + crownBB;
	}

	@Override
	public int compareTo(LManSpecies o) {
		return code.compareTo(o.code);
	}

	@Override
	public String toString() {
		return code + " " + name;
	}

}
