package jeeb.simeo.module.lollymangrove.gui;

import jeeb.lib.util.Record;

/**
 * A stem of a detailed inventory, one line of its file: id, status ("alive" or "dead"), tree id,
 * stem id, species code, dbh (cm), x, y (m), crown base height h1b and total height htot (m),
 * crown azimuth (deg), crown diameters A and B (m), biomass: total, trunk, branches, leaves and
 * roots (kg).
 */
public class LManDetailedTree extends Record {

	public int id;
	public String status = "alive";
	public int treeId;
	public int stemId;
	public String speciesCode;
	public double dbh;
	public double x;
	public double y;
	public double h1b;
	public double htot;
	public double crownAzimuth;
	public double crownA;
	public double crownB;
	public double btot;
	public double btrunk;
	public double bbranches;
	public double bleaves;
	public double broots;

	public LManDetailedTree() {
	}

	public LManDetailedTree(String line) throws Exception {
		super(line);
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return id + "\t" + status + "\t" + treeId + "\t" + stemId + "\t" + speciesCode + "\t" + dbh + "\t" + x + "\t" + y + "\t"
				+ h1b + "\t" + htot + "\t" + crownAzimuth + "\t" + crownA + "\t" + crownB + "\t" + btot + "\t" + btrunk + "\t"
				+ bbranches + "\t" + bleaves + "\t" + broots;
	}

}
