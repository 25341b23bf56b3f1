package jeeb.workspace.archimede.old;

import java.util.Random;
import java.util.StringTokenizer;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.workspace.sunrapp.util.Vecteur3D;

/**
 * Builds the radiative model of a material from the parameters of a radModels file line: an
 * optional model name, then the reflectance and transmittance of the material, either once for
 * both faces ("r t") or face 0 then face 1 ("r0 t0 r1 t1"). Without values the material absorbs
 * all the light.
 */
public class ModelFactory {

	public static Model construct(String params) {
		StringTokenizer st = new StringTokenizer(params);
		String name = "Lambertian";
		float[] v = new float[4];
		int n = 0;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			try {
				if (n < 4) v[n] = Float.parseFloat(token);
				n++;
			} catch (NumberFormatException e) {
				if (n == 0) name = token;
			}
		}
		if (n < 4) {
			v[2] = v[0];
			v[3] = v[1];
		}
		Lambertian model = new Lambertian(new float[] {v[0], v[2]}, new float[] {v[1], v[3]});
		model.name = name;
		return model;
	}

	/**
	 * Lambertian faces: the scattered light leaves with a cosine distribution, on the side of the
	 * hit face (reflection) or on the other side (transmission).
	 */
	public static class Lambertian extends Model {

		private float[] reflectance;
		private float[] transmittance;
		private Random random = new Random();

		public Lambertian(float[] reflectance, float[] transmittance) {
			this.reflectance = reflectance;
			this.transmittance = transmittance;
		}

		@Override
		public float getPorosity() {
			return 0;
		}

		@Override
		public float getReflectance(int face) {
			return reflectance[face];
		}

		@Override
		public float getTransmittance(int face) {
			return transmittance[face];
		}

		@Override
		public float getScattering(int face) {
			return reflectance[face] + transmittance[face];
		}

		/**
		 * Face 0 is the side the normal points to, face 1 the other one.
		 */
		@Override
		public Vecteur3D scatteringDirection(Point3f surfaceNormal, int face) {
			Vector3f n = new Vector3f(surfaceNormal);
			n.normalize();
			if (face == 1) n.negate();
			float scattering = getScattering(face);
			if (scattering > 0 && random.nextFloat() * scattering >= reflectance[face]) n.negate();
			Vector3f u = new Vector3f();
			u.cross(n, Math.abs(n.x) < 0.9f ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0));
			u.normalize();
			Vector3f w = new Vector3f();
			w.cross(n, u);
			double r = random.nextDouble();
			double phi = 2 * Math.PI * random.nextDouble();
			float sinTheta = (float) Math.sqrt(r);
			float cosTheta = (float) Math.sqrt(1 - r);
			Vector3f d = new Vector3f();
			d.scaleAdd((float) (sinTheta * Math.cos(phi)), u, d);
			d.scaleAdd((float) (sinTheta * Math.sin(phi)), w, d);
			d.scaleAdd(cosTheta, n, d);
			return new Vecteur3D(d);
		}

		public String toString() {
			return name + " r: " + reflectance[0] + "/" + reflectance[1] + " t: " + transmittance[0] + "/" + transmittance[1];
		}
	}

}
