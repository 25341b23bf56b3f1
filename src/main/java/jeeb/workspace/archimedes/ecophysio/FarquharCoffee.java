/*
 * Computes a leaf's net CO2 assimilation by coupling a Farquhar-type photosynthesis rate
 * (farquhar_Ci) to a stomatal conductance of the form g0 + au·An/((1+VPD/d0)(cs−gamma)) (gsBWBL),
 * iterating between them until the internal or surface CO2 settles. getParameters must run first,
 * because it fills the static reference values that a Leaf scales by its LMA and then by
 * temperature. Leaf writes its results into the fields of the enclosing FarquharCoffee, so every
 * Leaf built on the same object overwrites the values of the ones before it. main builds two
 * leaves and runs a light-response sweep.
 */
package jeeb.workspace.archimedes.ecophysio;

import java.io.IOException;

import jeeb.workspace.archimede.meteo.Air;
import jeeb.workspace.archimede.meteo.Physics;

public class FarquharCoffee
{

	/**
	 * Static reference values, shared by every instance and set through getParameters.
	 */
	public static float alphacRef;
	public static float pmlRef;
	public static float rdRef;
	public static float vcMaxRef;
	public static float auRef;

	/**
	 * Per-leaf values that Leaf derives from the reference values.
	 */
	public float alphac;
	public float pml;
	public float rd;
	public float vcMax;
	public float au; 

	public float  kc ;
	public float  o;
	public float  ko;
	public float  teta ;
	public float  gamma ;
	public float  g0;
	public float d0 ;
	public float f;
	public float k;

	public class Leaf
	{
		public FarquharCoffee p;
		public float lma;

		public Leaf(FarquharCoffee frq, float lma) 
		{
			this.p = frq ;
			this.lma = lma;
			// The order matters: applyLMA overwrites rd, vcMax and pml from the reference values,
			// so running it after applyTemperature would discard the temperature scaling.
			applyLMA();
			// With the reference temperature of 25 °C, the Vc_Pm_vs_Tk factor is exactly 1 at
			// construction.
			float TLeaf =25f;
			applyTemperature(frq, TLeaf);
		}

		void applyLMA()
		{
			float LMA_ref=15.3262f;
			// au and alphac vary inversely with LMA and the other three vary in proportion to it;
			// doubling lma from 15.3262 to 30.6524 halves au and doubles rd.
			au = auRef * (LMA_ref/lma);
			alphac = alphacRef * (LMA_ref/lma);
			rd = rdRef * lma;
			vcMax = vcMaxRef * lma;
			pml = pmlRef * lma;
		}

		public float Kx_vs_Tk(float  temperatureC, float c, float dha)
		{
			// R here is in kJ per mol and K, to match dha in kJ per mol; the result is exp(c −
			// dha/(R·Tk)).
			float R = 0.00831f;
			float Tk = Physics.toKelvin(temperatureC);
			return (float) Math.exp(c-dha/(R*Tk));
		}

		float Vc_Pm_vs_Tk(float temperatureC, float temperatureCref, float DS, float Ha, float Hd)
		{
			// R here is in J per mol and K, to match Ha and Hd in J per mol.
			float R = 8.31f;
			float tK = Physics.toKelvin(temperatureC); 
			float tKref = Physics.toKelvin(temperatureCref);

			// Peaked Arrhenius factor: the ratio of the deactivation terms at Tref and at T,
			// multiplied by the activation exponential; when temperatureC equals temperatureCref,
			// the ratio and the exponential are both 1.
			float result = (float) (1f + Math.exp((DS*tKref-Hd)/(R*tKref)));
			result = (float) (result/(1f + Math.exp((DS*tK-Hd)/(R*tK))));
			result = (float) (result * Math.exp((Ha/(R*tKref))*(1.0- tKref/tK)));
			return result;
		}

		public void applyTemperature(FarquharCoffee frq, float Tleaf)
		{
			float pml_ha = 61750f;
			float pml_Tref = 25f;
			float pml_ds = 621f;
			float pml_hd = 185600f;

			float vcm_ha = 52750f;
			float vcm_Tref = 25f;
			float vcm_ds = 669f;
			float vcm_hd = 202600f;

			float Rd_dha =  46.39f;
			float Rd_c = 18.72f ;

			float Gamma_dha =  37.83f;
			float Gamma_c = 19.02f ;

			float Kc_dha =  79.43f;
			float Kc_c = 38.05f;

			float Ko_dha =  36.38f;
			float Ko_c = 20.30f;

			kc = Kx_vs_Tk(Tleaf,Kc_c,Kc_dha);
			ko = Kx_vs_Tk(Tleaf,Ko_c,Ko_dha);
			// kc, ko and gamma are overwritten, which replaces the values set by getParameters.
			gamma = Kx_vs_Tk(Tleaf,Gamma_c,Gamma_dha) * 1.026f;
			// rd, vcMax and pml are multiplied in place, so a second call applies the temperature
			// factor a second time.
			rd *= Kx_vs_Tk(Tleaf,Rd_c,Rd_dha);

			// Farquhar temperature response
			vcMax *= Vc_Pm_vs_Tk(Tleaf,vcm_Tref,vcm_ds,vcm_ha,vcm_hd);
			pml *= Vc_Pm_vs_Tk(Tleaf,pml_Tref,pml_ds,pml_ha,pml_hd);
			System.out.println(">>>>>>>>>>>>>>>>" + Vc_Pm_vs_Tk(Tleaf,vcm_Tref,vcm_ds,vcm_ha,vcm_hd));
			System.out.println(">>>>>>>>>>>>>>>>" + Vc_Pm_vs_Tk(Tleaf,pml_Tref,pml_ds,pml_ha,pml_hd));
		}

		public float gsBWBL(float An, float VPD, float cs)
		{
			// The result is floored at g0. For example, au 31, An 10, VPD 0 and cs − gamma 310
			// give g0 + 1.
			float gs = g0 + au*An/((1f+VPD/d0)*(cs - gamma));
			return Math.max(g0, gs);
		}

		public float solve_Farquhar_BWB_L(float ppfd, float vpd, float gb, float ca, float O, boolean outputs)
		{
			//initialisation
			float cci = 0.7f*ca;
			float csOld = cci;
			// Divides by 1.6 to convert the boundary-layer conductance; the stomatal conductance
			// uses 1.37 below.
			float gbCO2 = gb/1.6f;
			float gs = 0.15f;
			float An = 7f;
			float relax;
			int i = 0;
			int it_max = 100;
			gs=0.01f;
			An  = 15f;
			relax = 5f;

			gs=1;
			An=5;
			An=1.6f;
			gs=0.07f;
			// Of the start values above, only relax = 5 and An = 1.6 reach the loop; gs is reset
			// here from An. With ca 365, the first term of the divisor is 0.3·365 = 109.5.
			gs=An/(0.3f*ca - An/gb);
			if(outputs)System.out.println("iter\tAn\tgs\tci");
			for (i=0;i<it_max;i++) 
			{
				// convert H2O to CO2
				float gsCO2 = gs/1.37f;
				// solve Ci
				cci = ca - An*( gsCO2 + gbCO2 )/(gsCO2 * gbCO2);
				cci=Math.max(cci,(float)1e-8);
				cci=Math.min(cci,ca);        
				// solve Cs
				float cs = cci + An/gsCO2;

				if(i ==0)
				{
					float cs_aver=cs;
					csOld = cs;
				}
				// Relaxed average of cs: with relax 5 it is 1/5 new plus 4/5 old; from i = 12
				// onward, relax 3 gives 1/3 new plus 2/3 old. At i = 0, csOld equals cs, so the
				// average is just cs.
				float cs_aver=(cs +(relax-1f)*csOld)/relax;

				// > solve Farquhar
				An = farquhar_Ci(cci, ppfd, vpd, gb, ca, O);
				// and iterate
				if (i>10) relax = 3f;
				// Net assimilation is not allowed to fall below −rd.
				An = Math.max(An, -rd);

				gs = gsBWBL(An, vpd, cs_aver);
				if(i >3)
				{
					// Converged when cs moves less than 0.001, tested only from i = 4 on;
					// otherwise the loop stops after 100 iterations and returns the last An.
					if(Math.abs(cs-csOld)<0.001f)break;
				}
				csOld=cs;

				if (outputs)System.out.println(ppfd+"\t"+ca+"\t"+An+"\t"+gs+"\t"+cci+"\t"+i);
			}
			// This summary line prints whatever the value of outputs.
			System.out.println(ppfd+"\t"+gb+"\t"+An+"\t"+gs+"\t"+cci+"\t"+i);
			return An;
		}

		public float solve_Farquhar_BWB_L_Ci(float ppfd, float vpd, float gb, float ca, float O, boolean outputs)
		{
			//initialisation

			float cci = 0.7f*ca;
			float gsCO2=0f;
			float gbCO2 = gb/1.6f;
			float gs = 0.15f;
			float An = 7f;
			float assimOld =0f;
			float cs = 0.7f*ca;
			int i =0;

			for (i=0;i<200;i++) 
			{
				//solve farquhar
				An = farquhar_Ci(cci, ppfd, vpd, gb, ca, O);

				// compute Cs
				cs = cci + An/gsCO2;

				// compute gs
				gs = gsBWBL(An,  vpd,  cs);

				// convert H2O to CO2
				gsCO2 = gs/1.37f;

				// solve Ci
				cci = ca - An*( gsCO2 + gbCO2 )/(gsCO2 * gbCO2);
				cci=Math.max(cci,(float)1e-08);
				cci=Math.min(cci,ca);        
				if (outputs)System.out.println(An+"\t"+gs+"\t"+cci+"\t"+i);

				if(cci <= 0)
				{
					cci = (float) 1e-10;
					An = -rd;
					break;
				}

				else
				{
					An = farquhar_Ci(cci, ppfd, vpd, gb, ca, O);
					if(i > 1)
					{
						// Stops once An changes by less than 1 % of its new value, tested from i =
						// 2 on; for example, 10.05 followed by 10.00 gives −0.5 %.
						double percent = 100f*(An-assimOld)/An;
						if(Math.abs(percent)<1)
						{
							break;
						}
					}
					assimOld=An;
				}
			}

			System.out.println(ppfd+"\t"+ca+"\t"+An+"\t"+gs+"\t"+cci+"\t"+i);
			return An;
		}

		public float farquhar_Ci(float ci, float ppfd, float vpd, float gb, float ca, float O)
		{

			// A light-limited rate that saturates toward pml as light rises: it is 0 at zero ppfd
			// and pml/√2 when alphac·ppfd equals pml.
			float Pm = (float) ((alphac*ppfd)/(Math.sqrt(1.0 + ((alphac*ppfd)/pml) * ((alphac*ppfd)/pml))));

			// light limitation
			float Wj = Pm /(1f + 2f*gamma/ci);

			// rubisco limitation
			float Wc = (vcMax * ci)/(ci + kc * (1 + O/ko));
			// Gross assimilation falls to zero when ci equals gamma, and ci of 0 divides by zero.
			float V0 = 1f - gamma/ci;

			float b = -(Wj+Wc);
			float c = Wj*Wc;
			//smoothing of the transition Rubisco - light limitation
			float delta = b*b -4f*teta*c;
			// The smaller root of teta·W² − (Wj+Wc)·W + Wj·Wc = 0; with teta 1 this is exactly
			// min(Wj, Wc), and a smaller teta gives a smoother transition below both.
			float Wteta = (float) ((-b - Math.sqrt(delta))/(2f*teta));
			return V0*Wteta - rd;
		}

		public float solveFarquhar(float ppfd, float vpd, float gb, float ca, float O)
		{

			//initialisation
			int i =0;
			float gs=0, An = 0, ci = 0.7f*ca;
			for(i= 0; i < 50; i ++)
			{
				//solve farquhar
				An = farquhar_Ci(ci,  ppfd,  vpd,  gb,  ca,  O);

				// compute Cs
				float cs = ca - An/gb;

				// compute gs
				gs = gsBWBL(An,  vpd,  cs);
				// Converts gs to CO2 before it is used to derive the new ci.
				gs= gs/1.37f;
				float ci_new = cs - An/gs;

				if(ci_new < 0)System.out.println("Ci negative!!!!!!!!!!!!!!!");
				// Stops when ci moves less than 0.001; a negative ci_new is only reported and then
				// used as the next ci, for at most 50 iterations.
				if((ci >= 0f )&&(Math.abs(ci - ci_new) < 0.001f))  break;
				else ci = ci_new;
			}

			System.out.println(ppfd+"\t"+ca+"\t"+An+"\t"+gs+"\t"+ci+"\t"+i);
			return An;
		}
	}

	/**
	 * Writes the static reference values (shared by every instance) and the instance constants,
	 * and must run before any Leaf is built.
	 */
	public void getParameters()
	{
		this.alphacRef = 0.0619475f;
		this.vcMaxRef = 3.732635f;
		this.pmlRef = 2.0612557f;
		this.rdRef = 0.05452056f;
		this.auRef = 31.088997f;

		this.kc = 329.49350f;
		this.o = 319.79100f;
		this.ko = 120.87670f;
		this.teta = 0.96275880f;
		this.gamma = 40.31900f;
		this.g0 = 0.01437204f;

		this.d0 = 315.43365f;
		this.k  = 0.7990366f;
		this.f  = -0.00018072f;
	}

	public static void main(String[] args) throws IOException
	{	
		FarquharCoffee frq = new FarquharCoffee();
		frq.getParameters();

		float leaf_area = 0.001949f;
		float leaf_LMA = 15;

		// Printed before and after the Leaf is built: pml is still 0 before, because getParameters
		// sets only pmlRef, which shows that Leaf writes into frq.
		System.out.println(frq.pml);
		System.out.println(frq.kc);
		Leaf leaf = frq.new Leaf(frq, leaf_LMA);
		System.out.println(frq.pml);
		System.out.println(frq.kc);

		float temperatureC = 25f;
		float ca = 365f;
		float RH = 50f;
		float PPFD = 1300f;
		float O = 210f;
		float wind = 0.01f;

		// A forced-convection term, 0.264·sqrt(wind/sqrt(area)); the free-convection term from Air
		// is added below, with sqrt(leaf_area) as the characteristic length.
		float gb = (float) (0.264 *Math.sqrt((wind/Math.sqrt(leaf_area))));
		float Tleaf = temperatureC+1f;
		float vpd = Air.vpd_vs_rh(temperatureC, RH);
		gb = gb+Air.gb_leaf_free(Tleaf,temperatureC, (float) Math.sqrt(leaf_area));


		System.out.println("\nau:\t" + frq.au+"\nalphac:\t" +frq.alphac+"\nRd:\t"+frq.rd+"\nVcmax:\t"+frq.vcMax+"\nPml:\t"+frq.pml);
		System.out.println("gb=\t"+ gb);

		PPFD= 2000f;
		int pfd=0;
		System.out.println("\n\n");
		leaf_LMA =20;
		// The new Leaf overwrites the enclosing object's parameters, recomputing them for LMA 20.
		leaf = frq.new Leaf(frq, leaf_LMA);
		System.out.println("VPD\t" +vpd);
		// Sweeps ppfd from 0 to 1950 in steps of 50, 40 solves in all, each of which prints its
		// summary line.
		for(pfd=0; pfd<2000;pfd+=50)
		{
			leaf.solve_Farquhar_BWB_L(pfd, vpd, gb, ca,  O, false);
		}	
	}

}
