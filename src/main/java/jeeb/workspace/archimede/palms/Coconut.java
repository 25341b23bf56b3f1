/*
 * Builds one coconut palm as an ArchiTree and saves it as an OPF file. main creates the plant
 * root, and trunk hangs a chain of trunk segments under it. frond is then called for twenty ranks,
 * each adding a petiole, a bent rachis and paired leaflets to one trunk segment. Every node id
 * comes from one TicketDispenser, so the tree and the dispenser must be set on the instance before
 * trunk or frond runs. Several angles and lengths are random draws, so each run gives a slightly
 * different palm.
 */
package jeeb.workspace.archimede.palms;

import java.io.File;

import jeeb.lib.formats.AmapPatternsMeshLoader;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.util.TicketDispenser;
import jeeb.workspace.archimede.geom.YoungModulus;

public class Coconut {
	/**
	 * Shared by every instance and read through coconutFunctions by trunk, frond and leaflet, so
	 * main must assign it before building.
	 */
	static CoconutParameters prms;
	
	/**
	 * leaflet passes this to leafletLength; with value 1, side 1 takes the first coefficient set
	 * and side -1 the second. frond declares its own local sens, which hides this one.
	 */
	static int sens = 1;
	
	private TicketDispenser uniqueIdDispenser;
	
	private ArchiTree tree;
	
	/**
	 * Adds an axis under the root with nb_troncons + 1 segments, each 0.03 long, so 250 gives 251
	 * segments and a 7.53 stem. Width tapers from 0.45 at n = 0 to 0.3006 at n = 250. Each
	 * segment's XEuler is a fresh phyllotactic draw near 140.19 degrees.
	 */
	ArchiNode trunk(float haut_stipe, float aplb_stipe, float azim, int nb_troncons) throws Exception {
	     
		
	 	// création du nœud support :
	 	ArchiNode trunk = new ArchiNode(this.uniqueIdDispenser.getNext(), ArchiType.AXIS);
	 	trunk.setName("trunk");
	 	trunk.set("YEuler",20);
	 	
	 	// Attaches to the root, so setRoot must already have been called.
	 	this.tree.addComponent(this.tree.getRoot(), trunk);
	 	
	 	 File file = new File("D:/Mes Donnees/Simuls/Symboles/nentn105.smb");
	 	AmapPatternsMeshLoader loader = new AmapPatternsMeshLoader(file);
	 	loader.load();
	 	
	 	// création des nœuds fils, i.e. tronçons :
	 	for(int n = 0; n <= nb_troncons; n++) {
	 					
	            ArchiNode log = new ArchiNode(this.uniqueIdDispenser.getNext(), new ArchiType("trunkNode", ArchiType.METAMER.getScale()));
	         
			  	log.setName("t" + Integer.toString(n));
                log.set(ArchiNode.defaultOrthotropyAttribute, 0.05);
			  	float width =  0.3f + 0.15f / (float)(n + 1);
                float length = 0.03f;
	        		
	        		log.set("Width", width);
	            log.set("Length", length);
                log.set("XEuler", coconutFunctions.phyllotacticAngle(prms));
	        		
                trunk.addComponent(log);

			}
	            
	 	
	 	
	 	return trunk;
	 	
	}
	 
	 
	 /**
	  * Bends the frond in two stages. The petiole moves its vertical angle linearly from the
	  * insertion angle to rachisAngle(rank). The rachis then takes per-segment flexion from
	  * YoungModulus, starting where the petiole ended. For rank 10, insertion is 20 degrees and
	  * the target is about 35, so each of the 15 petiole segments adds 1 degree.
	  */
	 private ArchiNode frond(int rank, ArchiNode interNode) throws Exception {
		 
		 ArchiNode frond = new ArchiNode(this.uniqueIdDispenser.getNext(), ArchiType.AXIS);
		 frond.setName("frond" + rank);
		 	
		 // These locals hide the static sens and are passed only to rachisDeviation and
		 // rachisTwist.
		 int sens = 0; 
		 int sec = 0; 
		 // With the default mean of 517.17 this is about 5.17. The petiole takes 0.27385 of it,
		 // about 1.42, split into 15 pieces of about 0.094.
		 float fLength = coconutFunctions.frondLength(prms);						//frLength complet (m)
		 double yAngle = coconutFunctions.frondInsertionAngle(rank);
		  
		 frond.set("YInsert", yAngle);
	 
		 tree.addRamification(interNode, frond); // we add the frond as a ramification of the trunk node
		 
		 double vAngle = yAngle;
		 int nb_troncons = 15;

		 double finalAngle = coconutFunctions.rachisAngle(rank);
		 System.out.println("insert: " +yAngle+ "\tPtC: " +finalAngle);
		 
		 float dVertAngle = (float)(finalAngle - vAngle) / nb_troncons;
		 float petioleLength = fLength * prms.petioleFrondLengthRatio;
		 float length = petioleLength / nb_troncons ;

		 for(int n = 0; n < nb_troncons; n++) {
			 
			 ArchiNode petiole = new ArchiNode(this.uniqueIdDispenser.getNext(), new ArchiType("Petiole",ArchiType.METAMER.getScale()));
			 float width = 0.1f + 0.05f / (float)(n + 1);
			 petiole.set("Width", width);
           	 petiole.set("Length", length);
           	 // The angle is summed so that the rachis starts from the angle the petiole reached.
           	 vAngle += dVertAngle;
           	 petiole.set("YEuler", dVertAngle);
            petiole.setName("pet" + n);
                
            frond.addComponent(petiole);
           		
		 }
           
    	 // tronçons de rachis
		 
		    //param de young
    	 double portee = 100.0;
		 double young = 20000.0; 
    	 double conicite = 0.5;

    	 // Angles go in as radians, and the result is printed through toDegrees. It therefore
    	 // stays in radians when passed on to localFlexion.
    	 finalAngle = YoungModulus.finalAngle(young, Math.toRadians(vAngle), portee, conicite);
		 System.out.println("PtC: " + Math.toDegrees(vAngle) + "\tfinal: " + Math.toDegrees(finalAngle));
    	 
		 // paramètres rachis :
		 nb_troncons = 100; 
		 
		 float rachisLength = fLength - petioleLength;
		 
		 System.out.println("petiole= " + petioleLength+"\trachis= "+rachisLength);
		 
		 // Divided by nb_troncons + 1, matching the 101 segments the loop makes, so the summed
		 // rachis length is rachisLength.
		 length = rachisLength/ (float) (nb_troncons + 1) ;
		 for(int n = 0; n <= nb_troncons; n++) {
    		 
    		 ArchiNode rachis = new ArchiNode(this.uniqueIdDispenser.getNext(), new ArchiType("Rachis",ArchiType.METAMER.getScale()));
	       	 rachis.setName("rac" + Integer.toString(n));  
	    	 float width = 0.1f + 0.05f / (float)(n + 1);
	    	 // This rachisWidth value replaces the one above and tapers from 0.075 at n = 0 to
	    	 // 0.00075 at n = 100.
	    	 width = coconutFunctions.rachisWidth(n);
	    	 rachis.set("Width", width);
           	 rachis.set("Length", length);
           
           	 // position runs from 0 at n = 0 to 1 at n = 100. vAngle is updated each step, so
           	 // localFlexion always sees the current angle.
           	 float position = (float)n / (float)nb_troncons;
           	 dVertAngle = YoungModulus.localFlexion(Math.toRadians(vAngle), finalAngle, young, conicite, position);
    		 vAngle += Math.toDegrees(dVertAngle); 
   		  	 // With sens and sec both 0, deviation grows linearly from about -0.00004 rad at n = 0
   		  	 // to about 0.078 rad at n = 100.
   		  	 float deviAngle = coconutFunctions.rachisDeviation(rank, n, prms, sens, sec);
   			 // The call with n = 0 must come first on each frond, because it redraws the twist
   			 // shared in coconutFunctions.
   			 float twist = coconutFunctions.rachisTwist(rank, n, prms, sens, sec);
   			 twist = 0;
   		  	 rachis.set("YEuler", Math.toDegrees(dVertAngle));
   		  	 rachis.set("ZEuler", Math.toDegrees(deviAngle ));
    		 
               //folioles
           	 if (n%1 == 0){
           		      			 
           		ArchiNode leaflet = leaflet(n, nb_troncons, 1, twist);
           		rachis.addRamification(leaflet);
           		System.out.println(twist);
           		leaflet = leaflet(n, nb_troncons, -1,twist);
           		rachis.addRamification(leaflet);
               		      			
  	           	}
  	       	 frond.addComponent(rachis);
         }  
		 
		 return frond;  
	 }
	 
	 
	 /**
	  * Builds a leaf node holding one blade for rachis segment troncon; side (1 or -1) mirrors the
	  * insertion angles and the blade roll. The horizontal angle uses position (100 - troncon) /
	  * 100, giving about 90 degrees at troncon 0 and about 16 at troncon 100.
	  */
	 private ArchiNode leaflet(int troncon, int nb_troncons, int side, float twist) throws Exception {
		 ArchiType leafletType = new ArchiType("Leaf", ArchiType.LEAF.getScale());
		 ArchiNode leaflet = new ArchiNode(this.uniqueIdDispenser.getNext(), leafletType);
		 leaflet.setName("leaflet");
		 
		 float hAngle  = coconutFunctions.ang_h_fol((float)(100 - troncon) / 100.0f,prms); 
		 hAngle *= (float)side;
		 hAngle = (float)Math.toDegrees(hAngle);
		 float vAngle = -20 * side;
		 
		 leaflet.set("XInsert", vAngle);
		 leaflet.set("ZInsert", hAngle);
		 
		 twist = 40;
		 
		 // Because a and b sum to about pi, length falls from about 0.85 at troncon 0 to near 0 at
		 // troncon 100.
		 float length = coconutFunctions.leafletLength(troncon, side, prms, sens);
		 float width = coconutFunctions.leafletWidth(length, troncon, prms);
		 
		 // The blade gets a width of one fifth of its length, for example 0.17 for a 0.85 leaflet.
		 width = length/5 ;
		 
		 ArchiNode ll1 = new ArchiNode(this.uniqueIdDispenser.getNext(),new ArchiType("ll",  (short) 3));

	    	ll1.set("Width", width );
	        ll1.set("Length", length);
	        float leafletTwist = 10 * side;
	    	ll1.set("XEuler", leafletTwist );
	        leaflet.addComponent(ll1);
 
	 
                
		 return leaflet;	 
	 }
	 
	 
	 public static void main(String[] args) throws Exception {
	    
	    Coconut coco = new Coconut();
	    prms = new CoconutParameters();
	    // création de l'arbre et de l'objet qui fournit les identifiants uniques
	    
	    coco.tree = new ArchiTree();
	    coco.uniqueIdDispenser = new TicketDispenser();
	    
	    ArchiNode plant = new ArchiNode(coco.uniqueIdDispenser.getNext(), ArchiType.PLANT);
	    	
	    String treeName = "monCoco";
	    coco.tree.setRoot(plant);

	 // création du tronc | internodes
	 float haut_stipe = 20f;
	 float aplb_stipe = 5f;
	 float azim = 0f;
	 int nb_troncons = 250;
	
	 ArchiNode trunk = coco.trunk(haut_stipe, aplb_stipe, azim, nb_troncons );
	 // Fronds start on the last trunk segment, and each pass moves the bearer to what
	 // getPredecessorInAxis returns. Rank 0 therefore sits on the top segment and rank 19 on the
	 // twentieth segment from the top.
	 ArchiNode bearer = trunk.getLastComponent();
	// création branches | frond
	 for (int f = 0; f < 20; f++) {
			 coco.frond(f, bearer);
			 bearer = bearer.getPredecessorInAxis();
	 }
	
	// 	construction de la géométrie avec le builder par défaut
	 DefaultGeometryBuilder builder = new DefaultGeometryBuilder();
	 // Runs only once the whole topology is built.
	 builder.computeGeometry(coco.tree);
	
	// 	sauvegarde de l'arbre au format OPF
	 OPFWriterV2 writer = new OPFWriterV2("D:\\Mes Donnees\\Simuls\\Outputs\\" + treeName + ".opf"); 
	 writer.save(coco.tree);
	 System.out.println("inode scale: " + ArchiType.INTERNODE.getScale());
	 System.out.println("metamer scale: " + ArchiType.METAMER.getScale());
	 System.out.println("leaf scale: " + ArchiType.LEAF.getScale());
	 System.out.println("blade scale: " + ArchiType.BLADE.getScale());
		
	}
	 
}
