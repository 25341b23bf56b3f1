package jeeb.workspace.archimede.ecophysio;

/**
 * Data for the Farquhar model
 */
public class Leaf
{
   /**
    * Set independently of LMA; only LMA feeds the corrections.
    */
   float SLA;             //Specific Leaf Area, cm2 g-1 DW
   float LMA;             //Leaf Mass per Area (g DW m-2)
   /**
    * Holds -Rd when PPFD is not positive.
    */
   float An;              //leaf assimilation rate
   float gs;              //stomatal conductance
   float area;            //leaf area m2
   float tK;
   float LFlux;
   float PPFD;            //Photosynthetic Photon Flux Density (mu mol m-2s-1)
   float PPFD_aver6;      //averaged PPFD (over last 6 hours)


   public static void main(String[] args)
   {
      System.out.println("toto");
   }

}
