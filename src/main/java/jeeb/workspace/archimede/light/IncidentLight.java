package jeeb.workspace.archimede.light;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import javax.vecmath.Vector3f;

import jeeb.lib.archimed1.light.IncidentRadiation;
import jeeb.lib.archimed1.light.SolarRadiation;
import jeeb.lib.archimed1.util.Time;
import jeeb.workspace.archimede.util.RainbowColor;

/**
 * The light incident on a scene over a period, for a latitude (degrees) and a sky clearness
 * index: global radiation (MJ m-2 on the horizontal) cumulated over the period and shared among
 * the sectors of the turtle (see Turtle).
 */
public class IncidentLight {

	/**
	 * The radiation of the period: per turtle sector and on the whole horizontal.
	 */
	public static class CumulatedRadiation {

		public Float[] globalTurtle;
		public float globalH;
		public float directH;
		public float diffuseH;

		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("global (MJ m-2): " + globalH + "\tdirect: " + directH + "\tdiffuse: " + diffuseH);
			b.append("\nsector\tglobal");
			for (int s = 0; s < globalTurtle.length; s++) {
				b.append("\n" + s + "\t" + globalTurtle[s]);
			}
			return b.toString();
		}
	}

	public float latitude;
	public float clearness;
	public Time time1 = new Time();
	public Time time2 = new Time();
	public CumulatedRadiation cumulatedRadiation;

	public IncidentLight() {
	}

	public IncidentLight(float latitude, float clearness, Time time1, Time time2) {
		this.latitude = latitude;
		this.clearness = clearness;
		this.time1 = time1;
		this.time2 = time2;
	}

	/**
	 * Computes the radiation of the period over the turtle.
	 */
	public void run() throws IOException {
		jeeb.lib.archimed1.light.Turtle turtle = new jeeb.lib.archimed1.light.Turtle();
		turtle.directions = new Turtle().directions.toArray(new Vector3f[0]);
		IncidentRadiation rad = SolarRadiation.globalTurtleIntegrate(turtle, (float) Math.toRadians(latitude),
				clearness, time1, time2);
		CumulatedRadiation c = new CumulatedRadiation();
		float[] values = rad.getDirectionalGlobals();
		c.globalTurtle = new Float[values.length];
		for (int s = 0; s < values.length; s++) {
			c.globalTurtle[s] = values[s];
		}
		c.globalH = rad.getGlobal();
		c.directH = rad.getDirect();
		c.diffuseH = rad.getDiffuse();
		cumulatedRadiation = c;
	}

	/**
	 * The radiation of the period, computed on the first call.
	 */
	public CumulatedRadiation getCumulatedRad() {
		if (cumulatedRadiation == null) {
			try {
				run();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cumulatedRadiation;
	}

	/**
	 * The sky seen from below, zenith at the centre and horizon on the circle (north up): each
	 * point takes the colour of its nearest turtle sector, from blue (least radiation) to red
	 * (most). Computes the radiation first if needed.
	 */
	public BufferedImage getSkyMap() throws IOException {
		int size = 256;
		float r0 = size / 2f;
		if (cumulatedRadiation == null) run();
		Float[] values = cumulatedRadiation.globalTurtle;
		List<Vector3f> dirs = new Turtle().directions;
		float max = 0;
		for (Float v : values) max = Math.max(max, v);
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				float x = (i + 0.5f - r0) / r0;
				float y = (r0 - j - 0.5f) / r0;
				float rho = (float) Math.sqrt(x * x + y * y);
				if (rho > 1) continue;
				// equidistant projection of the zenith angle
				double zenith = rho * Math.PI / 2;
				double azimuth = Math.atan2(x, y);
				Vector3f d = new Vector3f((float) (Math.sin(zenith) * Math.sin(azimuth)),
						(float) (Math.sin(zenith) * Math.cos(azimuth)), (float) Math.cos(zenith));
				int best = 0;
				for (int s = 1; s < dirs.size(); s++) {
					if (dirs.get(s).dot(d) > dirs.get(best).dot(d)) best = s;
				}
				img.setRGB(i, j, RainbowColor.getRgbColor(values[best], 0, max > 0 ? max : 1).getRGB());
			}
		}
		return img;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getClearness() {
		return clearness;
	}

	public Time getTime1() {
		return time1;
	}

	public Time getTime2() {
		return time2;
	}

	public String toString() {
		return "IncidentLight latitude: " + latitude + " clearness: " + clearness + " from " + time1 + " to " + time2;
	}

}
