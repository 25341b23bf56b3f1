package jeeb.workspace.archimede.ecophysio;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import jeeb.workspace.archimede.meteo.Air;

/**
 * Farquhar photosynthesis model coupled with stomatal conductance.
 */
public class Farquhar
{
   //Farquhar's model parameters

   float alphac;    //alphac,  Initial quantum efficiency of photosynthesis (mol CO2 mol-1 quanta), initial slope
   float Pml;       //gross photosynthesis at "infinite" PPFD, used in the Pm non-rectangular hyperbola
   float Kc;        //Michaelis-Menten constant

   float O;         //Oxygen content (mmol mol-1)
   float Ko;        //Oxygen effect(c-h line intercept, mmol mol-1)
   float Rd;        //Respiration rate in darkness
   float teta;      //Curvature of the co-limitation

   float Gamma;     //CO2 compensation point in the absence of dark respiration (Gamma*)
   float Vcmax;     //Maximum carboxylation rate

   float f;         //stomatal ratio
   float au;        //slope
   float d0;        //D0, VPD below which r is constant (g/m3)
   float g0;        //Go, the intercept of conductance

   float gb;        //mol m-2 s-1
   float gs;        //stomatal conductance to water, mol m-2 s-1
   float An;        //mg CO2 m-2 h-1
   float tK_air;

   /**
    * stomata conductance gs with BWB relationship
    * @param cs CO2 partial pressure at the leaf surface
    * @return stomatal conductance, not lower than g0
    */
   public float gsBWBL(Farquhar frq, float An, float VPD, float cs)
   {
      // Mixes frq.g0 with this object's au, d0 and Gamma, and stores into this.gs; callers pass
      // frq == this. If cs equals Gamma with An > 0 the term is infinite. A negative term is
      // raised to g0 by the max.
      gs = frq.g0 + ((au * An) / ((1f + (VPD / d0)) * (cs - Gamma)));
      return Math.max(frq.g0, gs);
   }

   /**
    * Farquhar's model coupled with the BWB stomatal conductance
    * cs_aver = (cs + 2 * cs_old) / 3
    * @param PPFD Photosynthetic Photon Flux Density, light intensity, (mu mol m-2 s-1) Photons per leaf surface area
    */
   public void solve_Farquhar_BWB_L(Farquhar frq, Leaf leaf, float PPFD, float VPD,
         float gb, float ca, float O)
   {
      float cs_old = 0;
      // In darkness only respiration is returned, and leaf.gs keeps its previous value.
      if (PPFD <= 0)
      {
         leaf.An = -frq.Rd;
         return;
      }

      // Water-vapour conductances are divided by fixed ratios to get CO2 conductances.
      float gbCO2 = gb / 1.6f; //Conductance to CO2
      float gs = 0.15f;
      float An = 7.0f;

      System.out.println("iter\tAn\tgs");
      for (int i = 0; i < 50; ++i)
      {
         float gsCO2 = gs / 1.37f; //Conductance to CO2
         // (gs + gb) / (gs * gb) is 1/gs + 1/gb, the two resistances in series that An must cross
         // from ca.
         float cci = ca - An * (gsCO2 + gbCO2) / (gsCO2 * gbCO2); //CO2 cc at carboxilation sites
         // Keeps cci positive, so Gamma / cci and the Wj and Wc denominators stay finite.
         cci = Math.max(cci, 1.e-8f);
         float cs = cci + (An / gsCO2); //CO2 partial press at leaf surface
         float cs_aver;
         if (i == 0) cs_old = cs_aver = cs;
         // Damps cs by giving the previous value weight 2/3. On the first pass cs_old equals cs,
         // so the average is cs.
         cs_aver = (cs + 2.0f * cs_old) / 3.0f;

         // Rises linearly as alphac * PPFD at low light and levels off at Pml. When alphac * PPFD
         // equals Pml, Pm is Pml / sqrt(2). This uses this object's Pml, not frq.Pml.
         float Pm = (float) (frq.alphac * PPFD / Math.sqrt(1.0 + ((frq.alphac * PPFD / Pml) * (frq.alphac * PPFD / Pml))));
         //light (electron transport) limited gross photosynthesis
         float Wj = Pm / (1.0f + (2.0f * frq.Gamma / cci));
         //Rubisco (carboxylation) limited gross photosynthesis
         float Wc = (frq.Vcmax * cci) / (cci + (frq.Kc * (1.0f + (O / frq.Ko))));
         //Standard Farquhar's model
         float V0 = 1.0f - frq.Gamma / cci;
         An = V0 * Math.min(Wc, Wj) - Rd;
         //Curvature quadratic to include the co-limitation state Wteta
         float b = -(Wj + Wc);
         float c = Wj * Wc;
         // For teta in (0, 1], delta is at least (Wj - Wc)^2, so it is never negative. The smaller
         // root never exceeds min(Wj, Wc), and equals it when teta is 1.
         float delta = (b * b - 4f * frq.teta * c);
         float Wteta = (float) ((-b - Math.sqrt(delta)) / (2.0 * frq.teta));
         An = V0 * Wteta - Rd;
         gs = gsBWBL(frq, An, VPD, cs_aver);
         // Stops once cs settles after the fourth pass, or at i == 11 at the latest, so the bound
         // of 50 is never reached. The break comes before cs_old is updated and before printing,
         // so the final pass is not printed.
         if ((i > 3 && Math.abs(cs - cs_old) < 0.001f) || i > 10) break;
         cs_old = cs;
         System.out.println(String.valueOf(i) + "\t" + String.valueOf(An)
               + "\t" + String.valueOf(gs) + "\t" + String.valueOf(cci));
      } // for i

      leaf.An = An;
      leaf.gs = gs;
   } //solveFarquhar_BWB_L()

   /**
    * Farquhar's model with a given stomatal conductance
    */
   public void solve_Farquhar(Farquhar frq, Leaf leaf, float PPFD, float VPD,
         float gs, float gb, float ca, float O)
   {
      float cs_old = 0;
      if (PPFD <= 0)
      {
         leaf.An = -frq.Rd;
         return;
      }

      float gbCO2 = gb / 1.6f; //Conductance to CO2
      float An = 7.0f; //mg CO2 m-2 h-1

      System.out.println("iter\tAn\tgs");
      for (int i = 0; i < 50; ++i)
      {
         // gs is a fixed input here; only An and the CO2 levels change between passes.
         float gsCO2 = gs / 1.37f; //Conductance to CO2
         float cci = ca - An * (gsCO2 + gbCO2) / (gsCO2 * gbCO2); //CO2 cc at carboxilation sites
         cci = Math.max(cci, 1.0e-8f);
         float cs = cci + An / gsCO2; //CO2 partial press at the leaf surface
         if (i == 0) cs_old = cs;
         float Pm = (float) (frq.alphac * PPFD / Math.sqrt(1.0 + (frq.alphac * PPFD / Pml * (frq.alphac * PPFD / Pml))));
         //light (electron transport) limited gross photosynthesis
         float Wj = Pm / (1.0f + 2.0f * frq.Gamma / cci);
         //Rubisco (carboxylation) limited gross photosynthesis
         float Wc = frq.Vcmax * cci / (cci + frq.Kc * (1.0f + O / frq.Ko));
         //Standard Farquhar's model
         float V0 = 1.0f - frq.Gamma / cci;
         An = V0 * Math.min(Wc, Wj) - Rd;
         float b = -(Wj + Wc);
         float c = Wj * Wc;
         float delta = b * b - 4f * frq.teta * c;
         float Wteta = (float) ((-b - Math.sqrt(delta)) / (2.0 * frq.teta));
         // Rd here is this object's field, while darkness returns frq.Rd.
         An = V0 * Wteta - Rd;

         float cs_aver = (cs + 2.0f * cs_old) / 3.0f;

         // Same stopping rule as the coupled solver: at most 12 passes.
         if ((i > 3 && Math.abs(cs - cs_old) < 0.001f) || i > 10) break;

         cs_old = cs;
         System.out.println(String.valueOf(i) + "\t" + String.valueOf(An)
               + "\t" + String.valueOf(au));
      }
      leaf.An = An;
      leaf.gs = gs;
   } //solveFarquhar()

   private static void readSensitivityAnalysisData(Leaf leaf) throws IOException
   {
      StringTokenizer st = null;
      String path = "D:\\Mes Donnees\\Archimed\\tests\\cafeier_maquettes\\PS\\simuls\\";
      String fileName = path + "RH.san";

      BufferedReader reader = new BufferedReader(new FileReader(fileName));
      try
      {
      String line = reader.readLine(); // header
      System.out.println("Header:\n" + line + "\n\n\n");
      // Each pass prints the line it read and parses that same line, so one line is consumed
      // per record.
      while ((line = reader.readLine()) != null)
      {
         System.out.println(line);
         st = new StringTokenizer(line);
         // Eight numeric columns are expected. Columns 3, 4, 7 and 8 are parsed and dropped, but
         // they must still be numbers.
         leaf.LMA = Float.parseFloat(st.nextToken());
         leaf.area = Float.parseFloat(st.nextToken());
         Float.parseFloat(st.nextToken());
         Float.parseFloat(st.nextToken());
         leaf.PPFD = Float.parseFloat(st.nextToken());
         leaf.LFlux = Float.parseFloat(st.nextToken());
         Float.parseFloat(st.nextToken());
         Float.parseFloat(st.nextToken());
         System.out.println(String.valueOf(leaf.LMA) + "\t" + leaf.area);
      }
      }
      finally
      {
         reader.close();
      }
   }

   private static void readParameters(Farquhar frq) throws IOException
   {
      StringTokenizer st = null;
      String fileName = "D:\\Mes Donnees\\Archimed\\tests\\coffee_An\\An_gs.param";
      BufferedReader reader = new BufferedReader(new FileReader(fileName));
      try
      {
      String label;
      float k;

      // Each line must hold a label and a number, in this fixed order: alphac, Pml, Kc, O, Ko, Rd,
      // teta, Gamma, Vcmax, g0, d0, au, k, f.
      st = new StringTokenizer(reader.readLine());
      label = st.nextToken();
      frq.alphac = Float.parseFloat(st.nextToken());
      System.out.println(label + "\t" + frq.alphac);

      st = new StringTokenizer(reader.readLine());
      label = st.nextToken();
      frq.Pml = Float.parseFloat(st.nextToken());
      System.out.println(label + "\t" + frq.Pml);

      st = new StringTokenizer(reader.readLine());
      label = st.nextToken();
      frq.Kc = Float.parseFloat(st.nextToken());
      System.out.println(label + "\t" + frq.Kc);

      st = new StringTokenizer(reader.readLine());
      label = st.nextToken();
      frq.O = Float.parseFloat(st.nextToken());
      System.out.println(label + "\t" + frq.O);

      st = new StringTokenizer(reader.readLine());
      label = st.nextToken();
      frq.Ko = Float.parseFloat(st.nextToken());
      System.out.println(label + "\t" + frq.Ko);

      st = new StringTokenizer(reader.readLine());
      label = st.nextToken();
      frq.Rd = Float.parseFloat(st.nextToken());
      System.out.println(label + "\t" + frq.Rd);

      st = new StringTokenizer(reader.readLine());
      label = st.nextToken();
      frq.teta = Float.parseFloat(st.nextToken());
      System.out.println(label + "\t" + frq.teta);

      st = new StringTokenizer(reader.readLine());
      label = st.nextToken();
      frq.Gamma = Float.parseFloat(st.nextToken());
      System.out.println(label + "\t" + frq.Gamma);

      st = new StringTokenizer(reader.readLine());
      label = st.nextToken();
      frq.Vcmax = Float.parseFloat(st.nextToken());
      System.out.println(label + "\t" + frq.Vcmax);

      st = new StringTokenizer(reader.readLine());
      label = st.nextToken();
      frq.g0 = Float.parseFloat(st.nextToken());
      System.out.println(label + "\t" + frq.g0);

      st = new StringTokenizer(reader.readLine());
      label = st.nextToken();
      frq.d0 = Float.parseFloat(st.nextToken());
      System.out.println(label + "\t" + frq.d0);

      st = new StringTokenizer(reader.readLine());
      label = st.nextToken();
      frq.au = Float.parseFloat(st.nextToken());
      System.out.println(label + "\t" + frq.au);

      st = new StringTokenizer(reader.readLine());
      label = st.nextToken();
      // k is parsed and printed but not stored in frq.
      k = Float.parseFloat(st.nextToken());
      System.out.println(label + "\t" + k);

      st = new StringTokenizer(reader.readLine());
      label = st.nextToken();
      frq.f = Float.parseFloat(st.nextToken());
      System.out.println(label + "\t" + frq.f);
      }
      finally
      {
         reader.close();
      }
   }

   /**
    * test run of the BWB-coupled Farquhar model for a single leaf;
    * the temperature correction is applied before the LMA correction
    */
   public static void main(String[] args) throws IOException
   {
      boolean photoinhibition = false;
      Farquhar frq = new Farquhar();
      Leaf leaf = new Leaf();
      leaf.SLA = 110f; // typical datas
      leaf.area = 0.001949f; // m2
      leaf.LMA = 15f; // g DW/m2
      float temperatureC = 25f; // °C
      float ca = 365f; // ppm
      float RH = 50f; // %
      float PPFD = 300f; // mu mol m-2 s-1
      float O = 210f; // mmol mol-1
      float wind = 0.01f; // m s-1

      // Forced convection with leaf length taken as sqrt(area). Example: sqrt(0.01 / 0.04415) =
      // 0.476, times 0.264 gives about 0.126.
      float gb = (float) (0.264 * Math.sqrt(wind / Math.sqrt(leaf.area))); // flat leaf in forced convection
      // Leaf temperature, 1 °C above air, is used only for free convection; applyTemperature
      // receives the air temperature.
      float Tleaf = temperatureC + 1f;
      gb += Air.gb_leaf_free(Tleaf, temperatureC, (float) Math.sqrt(leaf.area));

      float vpd = Air.vpd_vs_rh(temperatureC, RH);
      System.out.println(Air.waterVaporSat_FAO(temperatureC));
      System.out.println("vpd: " + vpd);

      CoffeeFranck.getFarquharBWB_Parameters(frq);
      // Temperature must run before LMA, because applyLMA resets alphac, Rd, Vcmax and Pml.
      CoffeeFranck.applyTemperature(frq, leaf, temperatureC);
      CoffeeFranck.applyLMA(frq, leaf);

      System.out.println("\nau:\t" + frq.au + "\nalphac:\t" + frq.alphac
            + "\nRd:\t" + frq.Rd + "\nVcmax:\t" + frq.Vcmax + "\nPml:\t" + frq.Pml);
      frq.solve_Farquhar_BWB_L(frq, leaf, PPFD, vpd, gb, ca, O);
   }


}
