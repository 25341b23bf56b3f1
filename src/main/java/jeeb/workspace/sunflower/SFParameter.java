package jeeb.workspace.sunflower;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * The parameters of a sunflower plant (SFPlant), with defaults. readParameterFile reads a text
 * file of "name = value" lines ('#' lines are comments) over them. Thermal times are in degree
 * days, lengths in cm and angles in degrees.
 */
public class SFParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Thermal time between two leaves */
	public double phyllochron = 20;
	public int nbLeaves = 25;
	/** Thermal time an organ takes to reach its final size */
	public double leafExpansionDuration = 300;
	public double internodeExpansionDuration = 300;
	public double internodeLength = 8;
	public double internodeDiameter = 2;
	public double bladeLength = 25;
	public double bladeWidth = 20;
	public double petioleLength = 12;
	public double petioleDiameter = 0.8;
	public int nbPetiolePortions = 4;
	public double leafInsertionAngle = 50;
	public double phyllotaxy = 137.5;
	/** The inflorescence: peduncle and head, started after the last leaf */
	public double infloExpansionDuration = 400;
	public int nbInfloPortions = 5;
	public double peduncleLength = 10;
	public double capitulumDiameter = 20;
	public int nbBracts = 30;
	public int nbLigulatedFlowers = 30;
	public int nbTubulatedFlowers = 100;
	public double ligulatedFlowerLength = 8;

	public void readParameterFile(String fileName) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int equalPos = line.indexOf('=');
				if (line.startsWith("#") || equalPos <= 0) continue;
				String name = line.substring(0, equalPos).trim();
				String value = line.substring(equalPos + 1).trim();
				try {
					Field f = getClass().getField(name);
					if (f.getType() == int.class) f.setInt(this, Integer.parseInt(value));
					else f.setDouble(this, Double.parseDouble(value));
				} catch (NoSuchFieldException e) {
					throw new IOException("Unknown parameter " + name + " in " + fileName);
				} catch (IllegalAccessException e) {
					throw new IOException(e);
				} catch (NumberFormatException e) {
					throw new IOException("Wrong value for " + name + ": " + value);
				}
			}
		} finally {
			reader.close();
		}
	}
}
