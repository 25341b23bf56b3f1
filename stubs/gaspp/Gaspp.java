// A plain stand-in of gaspp, the AMAPsim plant simulator, and of its Profs plug-in: neither can be
// had. Written for this project from what the Xplo modules amapsim and profs pass and read back; it
// is run by the scripts ext/linux/gaspp and ext/linux64/gaspp (java's source launcher).
package gaspp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

/**
 * gaspp paramFile age seed [-s&lt;n&gt;] [-S&lt;n&gt;] [-delta&lt;x&gt;] [-gl[step]] [-o&lt;prefix&gt;]
 * [-c&lt;plugin&gt; [-e&lt;pluginParameters&gt;]]...
 * <p>
 * Grows a plant year by year and writes it as OPF files (version 1.0, src="AmapSim"): with
 * -gl&lt;step&gt;, one file &lt;prefix&gt;_&lt;year&gt;_&lt;seed&gt;.opf every step years up to the
 * age (year truncated), with -gl alone &lt;prefix&gt;.opf at the age. The plant: a main axis that
 * adds one growth unit a year; each new unit bears two leaves (shed after two years) and lateral
 * axes (half as many at each order) that grow from the next year, up to the maximum order; lengths shrink with the order,
 * diameters grow with the age of the unit; the seed varies the lengths and the angles.
 * <p>
 * The parameter file must exist; the stand-in reads from it the lines key=value it knows
 * (unitLength, leafLength, leafWidth, branches, maxOrder, lengthRatio, angle), other lines are
 * passed. The -s, -S and -delta simplifications are accepted and do nothing.
 * <p>
 * The Profs plug-in: a plug-in file holding the line plugin=profs, with the parameter file that
 * ProfsModel writes (POLYCYCLISME, POUSSE, RAMIF, ORGAN sensitivities in 1..100 and one
 * TEMPERATURE-PLUIE line a year: BASSE|MOYENNE|BONNE PEU|MOYEN|BEAUCOUP). Each year, the
 * temperature and the rain make the units longer or shorter (POUSSE, ORGAN), give more or fewer
 * lateral axes in a cold year (RAMIF) and, in a good year, a second, short unit (POLYCYCLISME).
 */
public class Gaspp {

	// parameters of the plant
	private double unitLength = 20;
	private double leafLength = 8;
	private double leafWidth = 3;
	private int branches = 2;
	private int maxOrder = 2;
	private double lengthRatio = 0.7;
	private double angle = 50;

	// Profs plug-in
	private boolean profs;
	private int polycyclism, growth, ramification, organ;
	private List<String[]> climate = new ArrayList<String[]>();

	private Random random;

	/** A growth unit of an axis. */
	private static class Unit {
		int year;
		int order;
		double length;
		Unit next;
		List<Unit> laterals = new ArrayList<Unit>(); // first units of the lateral axes
		double[] lateralAngles; // azimuth and insertion angle of each lateral
		double[] leafAngles;
		double leafLength, leafWidth;
	}

	private Unit first;

	public static void main(String[] args) {
		try {
			System.exit(new Gaspp().run(args));
		} catch (Exception e) {
			System.err.println("gaspp: " + e.getMessage());
			System.exit(1);
		}
	}

	int run(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: gaspp paramFile age [seed] [-gl[step]] [-o<prefix>] [-c<plugin> [-e<param>]]");
			return 2;
		}
		String paramFile = args[0];
		double age = Double.parseDouble(args[1]);
		int seed = 0;
		int i = 2;
		if (args.length > 2 && !args[2].startsWith("-")) {
			seed = Integer.parseInt(args[2]);
			i = 3;
		}
		String prefix = new File(paramFile).getName().replaceFirst("\\.[^.]*$", "");
		Double step = null;
		boolean opf = false;
		String plugin = null;
		for (; i < args.length; i++) {
			String a = args[i];
			if (a.startsWith("-gl")) {
				opf = true;
				if (a.length() > 3) step = Double.parseDouble(a.substring(3));
			} else if (a.startsWith("-o")) {
				prefix = a.substring(2);
			} else if (a.startsWith("-c")) {
				plugin = a.substring(2);
			} else if (a.startsWith("-e")) {
				plugin(plugin, a.substring(2));
				plugin = null;
			} else if (a.startsWith("-s") || a.startsWith("-S") || a.startsWith("-delta")) {
				// simplifications: nothing to simplify in the stand-in's plants
			} else {
				System.out.println("gaspp: option not handled by the stand-in, passed: " + a);
			}
		}
		if (plugin != null) plugin(plugin, null);
		readParameters(paramFile);
		if (!opf) {
			System.out.println("gaspp: no -gl option, no OPF file written");
			return 0;
		}

		random = new Random(seed);
		first = newUnit(1, 0);
		int grown = 1;
		List<Double> times = new ArrayList<Double>();
		if (step == null || step <= 0) {
			times.add(age);
		} else {
			for (int k = 1; k * step <= age + 1e-9; k++) times.add(k * step);
			if (times.isEmpty() || times.get(times.size() - 1) < age - 1e-9) times.add(age);
		}
		for (double t : times) {
			int year = (int) t;
			for (; grown < year; grown++) grow(grown + 1);
			String name = step == null || step <= 0 ? prefix + ".opf" : prefix + "_" + year + "_" + seed + ".opf";
			write(name, year);
			System.out.println("gaspp: " + name + " written (age " + year + ")");
		}
		return 0;
	}

	/** Reads the plug-in file and its parameters. */
	private void plugin(String pluginFile, String paramFile) throws IOException {
		Properties p = new Properties();
		try (FileReader in = new FileReader(pluginFile)) {
			p.load(in);
		}
		if (!"profs".equals(p.getProperty("plugin"))) {
			System.out.println("gaspp: plug-in not known by the stand-in, passed: " + pluginFile);
			return;
		}
		if (paramFile == null) throw new IOException("the Profs plug-in needs a parameter file (-e)");
		profs = true;
		try (BufferedReader in = new BufferedReader(new FileReader(paramFile))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.trim().split("\\s+");
				if (f[0].equals("POLYCYCLISME")) polycyclism = Integer.parseInt(f[1]);
				else if (f[0].equals("POUSSE")) growth = Integer.parseInt(f[1]);
				else if (f[0].equals("RAMIF")) ramification = Integer.parseInt(f[1]);
				else if (f[0].equals("ORGAN")) organ = Integer.parseInt(f[1]);
				else if (f[0].equals("TEMPERATURE-PLUIE")) climate.add(new String[] { f[1], f[2] });
			}
		}
	}

	private void readParameters(String paramFile) throws IOException {
		Properties p = new Properties();
		try (FileReader in = new FileReader(paramFile)) {
			p.load(in);
		}
		unitLength = Double.parseDouble(p.getProperty("unitLength", "" + unitLength));
		leafLength = Double.parseDouble(p.getProperty("leafLength", "" + leafLength));
		leafWidth = Double.parseDouble(p.getProperty("leafWidth", "" + leafWidth));
		branches = Integer.parseInt(p.getProperty("branches", "" + branches));
		maxOrder = Integer.parseInt(p.getProperty("maxOrder", "" + maxOrder));
		lengthRatio = Double.parseDouble(p.getProperty("lengthRatio", "" + lengthRatio));
		angle = Double.parseDouble(p.getProperty("angle", "" + angle));
	}

	private static double factor(String level) {
		switch (level) {
		case "BASSE":
		case "PEU":
			return 0.6;
		case "BONNE":
		case "BEAUCOUP":
			return 1.3;
		default:
			return 1;
		}
	}

	/** Temperature and rain factors of the year (1, 1 without the Profs plug-in). */
	private double[] climate(int year) {
		if (!profs || climate.isEmpty()) return new double[] { 1, 1 };
		String[] c = climate.get(Math.min(year, climate.size()) - 1);
		return new double[] { factor(c[0]), factor(c[1]) };
	}

	/** Length factor of the units of the year. */
	private double vigor(int year) {
		double[] c = climate(year);
		return Math.max(0.1, 1 + (c[0] - 1) * growth / 50.0 + (c[1] - 1) * organ / 50.0);
	}

	private Unit newUnit(int year, int order) {
		Unit u = new Unit();
		u.year = year;
		u.order = order;
		u.length = unitLength * Math.pow(lengthRatio, order) * vigor(year) * (0.9 + 0.2 * random.nextDouble());
		double[] c = climate(year);
		int n = order < maxOrder ? branches >> order : 0;
		if (profs) n = (int) Math.round(n * Math.max(0, Math.min(1, 1 + (c[0] - 1) * ramification / 50.0)));
		u.lateralAngles = new double[2 * n];
		for (int k = 0; k < n; k++) {
			u.lateralAngles[2 * k] = 360.0 * k / n + 137.5 * year + 20 * random.nextDouble();
			u.lateralAngles[2 * k + 1] = angle + 10 * (random.nextDouble() - 0.5);
		}
		u.leafAngles = new double[] { 90 * year + 30 * random.nextDouble(), 270 + 90 * year };
		u.leafLength = leafLength * vigor(year);
		u.leafWidth = leafWidth * vigor(year);
		return u;
	}

	/** The last unit of the axis starting with u. */
	private static Unit last(Unit u) {
		while (u.next != null) u = u.next;
		return u;
	}

	/** Every axis adds a unit (two in a good year with Profs); the units of last year start their laterals. */
	private void grow(int year) {
		List<Unit> axes = new ArrayList<Unit>();
		collectAxes(first, axes);
		for (Unit axis : axes) {
			Unit tip = last(axis);
			if (tip.year == year - 1) {
				for (int k = 0; k < tip.lateralAngles.length / 2; k++) {
					tip.laterals.add(newUnit(year, tip.order + 1));
				}
			}
			int units = 1;
			double[] c = climate(year);
			if (profs && c[0] * c[1] * polycyclism / 50.0 > 1.2) units = 2;
			for (int k = 0; k < units; k++) {
				tip.next = newUnit(year, tip.order);
				tip = tip.next;
			}
			if (units > 1) {
				// the second unit of a good year is short and bears no laterals
				tip.length /= 2;
				tip.lateralAngles = new double[0];
			}
		}
	}

	private static void collectAxes(Unit axis, List<Unit> axes) {
		axes.add(axis);
		for (Unit u = axis; u != null; u = u.next) {
			for (Unit l : u.laterals) collectAxes(l, axes);
		}
	}

	// -- OPF output

	private int nodeCount;

	private void write(String fileName, int year) throws IOException {
		try (PrintWriter out = new PrintWriter(fileName, "UTF-8")) {
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			out.println("<opf version=\"1.0\" editable=\"true\" src=\"AmapSim\">");
			// one shape: a cylinder of length 1 and diameter 1 along x
			out.println("\t<MeshBDD>");
			out.println("\t\t<Mesh name=\"cylinder\" shape=\"\" Id=\"0\">");
			StringBuilder points = new StringBuilder();
			int sides = 6;
			for (int s = 0; s < sides; s++) {
				double a = 2 * Math.PI * s / sides;
				points.append(f(0)).append('\t').append(f(0.5 * Math.cos(a))).append('\t').append(f(0.5 * Math.sin(a))).append('\t');
				points.append(f(1)).append('\t').append(f(0.5 * Math.cos(a))).append('\t').append(f(0.5 * Math.sin(a))).append('\t');
			}
			out.println("\t\t\t<Points>\n\t\t\t\t" + points + "\n\t\t\t</Points>");
			out.println("\t\t\t<Faces>");
			for (int s = 0; s < sides; s++) {
				int n = (s + 1) % sides;
				out.println("\t\t\t\t<Face Id=\"" + s + "\">\n\t\t\t\t\t" + 2 * s + "\t" + 2 * n + "\t" + (2 * n + 1) + "\t"
						+ (2 * s + 1) + "\n\t\t\t\t</Face>");
			}
			out.println("\t\t\t</Faces>");
			out.println("\t\t</Mesh>");
			out.println("\t</MeshBDD>");
			out.println("\t<MaterialBDD>");
			out.println("\t\t<Material Id=\"1\">");
			out.println("\t\t\t<EMISSION>0\t0\t0\t255</EMISSION>");
			out.println("\t\t\t<AMBIENT>60\t45\t25\t255</AMBIENT>");
			out.println("\t\t\t<DIFFUSE>120\t90\t50\t255</DIFFUSE>");
			out.println("\t\t\t<SPECULAR>0\t0\t0\t255</SPECULAR>");
			out.println("\t\t\t<SHININESS>10</SHININESS>");
			out.println("\t\t</Material>");
			out.println("\t</MaterialBDD>");
			out.println("\t<ShapeBDD>");
			out.println("\t\t<Shape Id=\"0\">\n\t\t\t<Name>cylinder</Name>\n\t\t\t<MeshIndex>0</MeshIndex>\n\t\t\t<MaterialIndex>1</MaterialIndex>\n\t\t</Shape>");
			out.println("\t</ShapeBDD>");
			out.println("\t<Plant class=\"Plant\" scale=\"1\">");
			nodeCount = 0;
			double[] frame = { 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0 }; // heading, left, up, position
			writeAxis(out, "\t\t", "topo_Axis", first, frame, year);
			out.println("\t</Plant>");
			out.println("</opf>");
		}
	}

	/** Writes the axis starting with u, its units up to the year, as a component or a ramification. */
	private void writeAxis(PrintWriter out, String indent, String tag, Unit u, double[] frame, int year) {
		out.println(indent + "<" + tag + " class=\"Axis\" scale=\"2\">");
		double[] f = frame.clone();
		boolean firstUnit = true;
		for (; u != null && u.year <= year; u = u.next) {
			out.println(indent + "\t<topo_GrowthUnit class=\"GrowthUnit\" scale=\"3\">");
			out.println(indent + "\t\t<Year>" + u.year + "</Year>");
			double diameter = (0.3 + 0.25 * (year - u.year + 1)) * Math.pow(0.8, u.order);
			geometry(out, indent + "\t\t", f, u.length, diameter, diameter * (firstUnit ? 1 : 0.95));
			double[] top = move(f, u.length);
			if (year - u.year < 2) {
				for (double a : u.leafAngles) {
					out.println(indent + "\t\t<topo_axe class=\"leaves\" scale=\"2\">");
					out.println(indent + "\t\t\t<topo_Blade class=\"Blade\" scale=\"3\">");
					geometry(out, indent + "\t\t\t\t", turn(top, a, 60), u.leafLength, u.leafWidth, u.leafWidth);
					out.println(indent + "\t\t\t</topo_Blade>");
					out.println(indent + "\t\t</topo_axe>");
				}
			}
			for (int k = 0; k < u.laterals.size(); k++) {
				if (u.laterals.get(k).year <= year) {
					writeAxis(out, indent + "\t\t", "topo_axe", u.laterals.get(k),
							turn(top, u.lateralAngles[2 * k], u.lateralAngles[2 * k + 1]), year);
				}
			}
			out.println(indent + "\t</topo_GrowthUnit>");
			f = top;
			firstUnit = false;
		}
		out.println(indent + "</" + tag + ">");
	}

	/** The geometry of an element: its frame scaled by the length along the heading, its diameters. */
	private void geometry(PrintWriter out, String indent, double[] f, double length, double bottom, double top) {
		nodeCount++;
		out.println(indent + "<geom_elm class=\"Mesh\">");
		out.println(indent + "\t<ShapeIndex>0</ShapeIndex>");
		out.println(indent + "\t<mat>");
		for (int r = 0; r < 3; r++) {
			out.println(indent + "\t\t" + f(f[r] * length) + "\t" + f(f[3 + r]) + "\t" + f(f[6 + r]) + "\t" + f(f[9 + r]));
		}
		out.println(indent + "\t</mat>");
		out.println(indent + "\t<dUp>" + f(top) + "</dUp>");
		out.println(indent + "\t<dDwn>" + f(bottom) + "</dDwn>");
		out.println(indent + "</geom_elm>");
	}

	/** The frame moved by the length along its heading. */
	private static double[] move(double[] f, double length) {
		double[] m = f.clone();
		for (int r = 0; r < 3; r++) m[9 + r] += f[r] * length;
		return m;
	}

	/** The frame turned about its heading by azimuth, then tilted away from it by insertion (degrees). */
	private static double[] turn(double[] f, double azimuth, double insertion) {
		double az = Math.toRadians(azimuth), in = Math.toRadians(insertion);
		double[] h = { f[0], f[1], f[2] }, l = { f[3], f[4], f[5] }, u = { f[6], f[7], f[8] };
		double[] side = new double[3];
		for (int r = 0; r < 3; r++) side[r] = Math.cos(az) * l[r] + Math.sin(az) * u[r];
		double[] nh = new double[3], nl = new double[3];
		for (int r = 0; r < 3; r++) {
			nh[r] = Math.cos(in) * h[r] + Math.sin(in) * side[r];
			nl[r] = -Math.sin(in) * h[r] + Math.cos(in) * side[r];
		}
		double[] nu = { nh[1] * nl[2] - nh[2] * nl[1], nh[2] * nl[0] - nh[0] * nl[2], nh[0] * nl[1] - nh[1] * nl[0] };
		return new double[] { nh[0], nh[1], nh[2], nl[0], nl[1], nl[2], nu[0], nu[1], nu[2], f[9], f[10], f[11] };
	}

	private static String f(double v) {
		return String.format(Locale.ROOT, "%.4f", v);
	}

}
