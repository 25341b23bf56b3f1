/*
 * Static formulas that turn CoconutParameters into palm geometry: phyllotaxy and frond length are
 * a mean plus a standard deviation times normalRandom.draw(), rachis size and bend follow segment
 * or frond rank, and leaflet placement, size and angles come from polynomial, power and sine fits.
 * The rachis twist is kept in a static field, which is set when segment 0 is requested and reused
 * for the later segments, so each frond's segments must be walked from 0 upward, one frond at a
 * time.
 */
package jeeb.workspace.palms;

import jeeb.workspace.archimede.util.normalRandom;

public class CoconutFunctions
{
	/**
	 * Twist drawn at segment 0 of the frond being built, shared across calls.
	 */
	static float	rachisTwist ;

	public static float phyllotacticAngle (CoconutParameters prms)
	{
		return (float) (prms.frondPhyllo_M + prms.frondPhyllo_SD * normalRandom.draw ()) ;
	}

	public static double frondInsertionAngle (
		int rankFrond)
	{
		// Frond 5, for example, is inserted at 10.
		double a = rankFrond * 2 ;
		return a ;
	}

	public static float frondLength (
		CoconutParameters prms)
	{
		return (float) (prms.frondLength_M + prms.frondlength_SD * normalRandom.draw ()) ;
	}

	public static float rachisWidth (
		int n)
	{
		float portee = 100 ;
		// Tapers linearly from 7.5 at n 0 to 0.075 at n 100, and turns negative from n 102.
		float larg_rachis = (float) (7.5 * (1 - 0.99f * n / portee)) ;
		return larg_rachis ;
	}

	float rachisHeight (
		int n)
	{
		float portee = 100 ;
		// Same linear taper, from 4 at n 0 down to 0.4 at n 100.
		float haut_rachis = (float) (4 * (1 - 0.9 * (float) n / portee)) ;
		return haut_rachis ;
	}

	public static double rachisAngle (
		int rankFrond)
	{
		double a = 1.23 ;
		double b = 59.79 ;
		double c = -24.16 ;
		// Computes rank^1.23 * (rank - 59.79) / -24.16: rank 1 gives about 2.43, rank 10 about 35,
		// rank 0 gives 0, and ranks above 59 go negative.
		float angl_ptc = (float) Math.pow (rankFrond, a) ;
		angl_ptc = (float) (angl_ptc * ((float) rankFrond - b)) ;
		angl_ptc = (float) (angl_ptc / c) ;
		return angl_ptc ;
	}

	public static float rachisTwist (
		int frondRank, int segment, CoconutParameters parameters,
		int sens, int dry)
	{
		float portee = 100 ;
		// the twist is drawn once per frond, on its first segment
		if (segment == 0)
		{
			rachisTwist = (float) parameters.ang_torsion ;
			rachisTwist =
				(float) (rachisTwist +
					normalRandom.draw () * parameters.ang_torsion_ec) ;
			rachisTwist = Math.min (rachisTwist, 80f) ;
			// The cap applies before the rank test, and fronds of rank 0 to 5 get no twist at all.
			if (frondRank < 6)
				rachisTwist = 0 ;
		}
		// Increments grow linearly with segment; over segments 0..100 the factors add up to
		// 9999/10000, so the total twist is about the drawn value.
		float factor = (2 * segment - 1) / (portee * portee) ;
		return rachisTwist * factor ;
	}

	public static float rachisDeviation (
		int frondRank, int rachisSection, CoconutParameters parameters,
		int sens, int dry)
	{
		float devAngle = 0.3926991f ;
		float portee = 100 ;
		float factor = (2 * rachisSection - 1) / (portee * portee) ;
		// Same linear spread as the twist, so the deviations summed over 0..100 come to about
		// 0.3927.
		return devAngle * factor ;
	}

	static double leafletPosition (
		int rank, int nb_fol, CoconutParameters prm)
	{
		// With the default coefficients, which sum to 1.0, r 0.5 maps to about 0.46 of the rachis.
		double r = (double) rank / nb_fol ;
		double position =
			prm.leafletPosition_a * r + prm.leafletPosition_b * (r * r) +
				prm.leafletPosition_c * (r * r * r) ;
		return position ;
	}

	public static float leafletLength (
		int troncon, int cote, CoconutParameters prm, int sens, int portee)
	{
		float long_max;
		float a;
		float b;
		float c;

		if (cote * sens > 0)
		{
			long_max = (float) prm.leafletLength_M1 ;
			a = (float) prm.leafletLength_a1 ;
			b = (float) prm.leafletLength_b1 ;
			c = (float) prm.leafletLength_c1 ;
		}
		else
		{
			long_max = (float) prm.leafletLength_M2 ;
			a = (float) prm.leafletLength_a2 ;
			b = (float) prm.leafletLength_b2 ;
			c = (float) prm.leafletLength_c2 ;
		}
		// Example with the defaults: pos 0 gives 135.17 * sin(0.68), about 85, and pos 1 gives
		// sin(3.14), close to zero.
		double pos = (float) troncon / portee ;

		return (float) (long_max * Math.sin (a + b * Math.pow (pos, c))) ;
	}

	public static float leafletWidth (
		float long_fol, int troncon, CoconutParameters prm)
	{
		float area =
			(float) (prm.leafletArea_a * Math.pow (long_fol, prm.leafletArea_b)) ;
		// For a leaflet of length 100 the area is about 301, which gives a width of about 4.8.
		return area / long_fol * 1.6f ;
	}

	public static float ang_h_fol (
		float pos, CoconutParameters d)
	{
		float angle = 90 ;
		// At pos 0 the cubic is 147.62, giving 90 - 73.81 = 16.19 degrees.
		angle =
			(float) (angle -
			(d.leafletHorizAngle_a + d.leafletHorizAngle_b * pos +
				d.leafletHorizAngle_c * pos * pos + d.leafletHorizAngle_d *
				pos * pos * pos) / 2.0) ;
		return angle ;
	}

	/*
	 * fonction retournant l'angle vertical de chaque foliole le long du
	 * rachis
	 */
	static float ang_v_fol (
		float pos, CoconutParameters prms)
	{
		float angle =
			(float) (prms.leafletVertAngle_a + prms.leafletVertAngle_b * pos +
				prms.leafletVertAngle_c * pos * pos + prms.leafletVertAngle_d *
				pos * pos * pos) ;
		angle = (float) (angle / 2.0) ;
		// Scales the result by a random factor of 1 + 0.02 * draw, so two calls with the same
		// position differ.
		angle = (float) (angle * (1 + 0.02 * normalRandom.draw ())) ;
		return angle ;
	}
}
