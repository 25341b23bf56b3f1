/*
 * Reads a plant architecture text file into an ArchiTree of plant, axes, metamers and leaves,
 * builds 3D geometry and meshes for it, and prints statistics or exports it. readAndCheck is the
 * entry point. It names the root node from the file name, then reads the trunk line with readTrunk
 * and the primary, secondary and tertiary axis lines with readPlagio. Each of those calls
 * readMetamer once per metamer token, and addToTree hangs each branch on its bearer. The tree, the
 * id dispenser and the leafType field carry state between these steps, so readAndCheck must run
 * before extractData, exportOpf or the statistics methods.
 */
package jeeb.workspace.archimede.coffee;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.formats.AmapPatternsMeshLoader;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.conditions.EqualTypeCondition;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.GeometryAttributeType;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.util.TicketDispenser;
import jeeb.lib.archimed2.geometry.Transformations;

import org.apache.commons.math.stat.descriptive.SummaryStatistics;

public class CoffeeArchiTree {

	/**
	 * When true, random jitter is applied to the leaf insertion and roll angles in
	 * computeLeavesAngles and to the metamer rotation in builtGeometry.
	 */
	boolean alea = true;
	
	/**
	 * Stored on every axis built by readPlagio under the default stiffness attribute; the trunk
	 * does not get it.
	 */
	Integer stiffnessPlagio = -50000;

	/**
	 * Used in builtGeometry as the X Euler rotation, in degrees, of metamers whose order is 1,
	 * jittered by up to ±10 when alea is set.
	 */
	double  phylloAngle 	= 105;			// angle rotation metamers
	float   laminaAngle 	= (float) (0.1f*2*Math.PI); // angle de relaxation des limbes du plagiotrope en rad
	/**
	 * Upper bound in degrees of the leaf roll; computeLeavesAngles scales it by a factor that
	 * grows with metamer position.
	 */
	double  leafRoll	 	= 90;			// ouverture en degres entre limbe et rachis

	// insertion angles
	
	double  yInsAngle = 90;		// degres de variation d'angle d'insertion dans le plan médian 	
	double  xInsAngle = 45;		// degres de variation d'angle d'insertion dans le plan sagittal
	
	int outputSwitch = 0; // 0: print axis data, 1: print metamer data
	
	float  root1DM;
	float  root2DM;
	float  root3DM;
	

	//
	// Attributes
	//
		
	private TicketDispenser  uniqueIdDispenser;

	/**
	 * Built in the constructor and filled by readAndCheck; the plant node is its root, and every
	 * later method reads it from here.
	 */
	private ArchiTree tree;
	
	/**
	 * File name without its extension; exportOpf uses it as the output file name.
	 */
	String plantName;
	
	/**
	 * When true, extractData prints a column header line before the data rows.
	 */
	boolean header = true;

	/**
	 * Reassigned on every readMetamer call; computeLeavesAngles filters ramifications with it, so
	 * metamers must be read before angles are computed.
	 */
	private ArchiType leafType;
	
	/**
	 * Geometry builder whose insertion-angle defaults are set in builtGeometry just before
	 * computeGeometry runs.
	 */
	private DefaultGeometryBuilder  builder;
	
	
	/**
	 * Only creates empty state; nothing is read until readAndCheck.
	 */
	public CoffeeArchiTree() {
				
		uniqueIdDispenser = new TicketDispenser();
		
		tree  = new ArchiTree();
		
		builder =new DefaultGeometryBuilder();
		
	}
	
	/**
	 * Returns null when no "Trunk" keyword or trunk data line is found, when the line after it
	 * does not contain "Primary", or when a primary line fails to parse; the reader is still
	 * closed by the finally block in these cases. Primaries are read before secondaries and
	 * tertiaries because addToTree finds each bearer axis by name among the axes already in the
	 * tree.
	 */
	public ArchiTree readAndCheck(String fileName) throws Exception { // archi file
		
		// reference to root node
		System.out.println("\nFile:\t"+ fileName+"\n");
				
		// Every node created in this class takes its id from the shared dispenser, so ids are
		// unique within one instance.
		ArchiNode  plant = new ArchiNode(this.uniqueIdDispenser.getNext(), ArchiType.PLANT);
	
		File  file = new File(fileName);
		// Example: "A_B_C_D.txt" becomes "A_B_C_D", which gives plot A, variety B, treatment C and
		// plant name D.
		plantName = file.getName();
		// Suppressing the file extension
		if(plantName.indexOf('.') != -1)
			plantName = plantName.substring(0, plantName.lastIndexOf("."));
		
		// The name must have at least four '_'-separated parts, otherwise nextToken throws and the
		// method fails before the file is opened.
		StringTokenizer st=new StringTokenizer(plantName, "_");
		String plot=st.nextToken();
		String var=st.nextToken();
		String treatment=st.nextToken();
		String pname=st.nextToken();
		
		plant.set("Plot", plot);
		plant.set("Variety", var);
		plant.set("Treatment", treatment);
		plant.setName(pname);
		
		plant.set("File", plantName);
		
		// The root must be set before readTrunk, which attaches the trunk to tree.getRoot().
		tree.setRoot(plant);
		
		BufferedReader reader =  new BufferedReader(new FileReader(fileName));
		try {
		
	
		System.out.println("plantName: "+plantName);
		System.out.println("Plot: "+plant.get("Plot")+"\nVariety: "+plant.get("Variety")+"\nTreatment: "+plant.get("Treatment"));
		
		// Scans forward to the first line containing "Trunk", then skips lines shorter than 4
		// characters, so the first longer line is taken as the trunk data.
		boolean keyWordTrunk=false;
		String line="";
		while((line = reader.readLine()) != null){
			if(line.contains("Trunk")){
				keyWordTrunk=true;
				while(true){
					line = reader.readLine(); 
					if(line == null || line.length()>=4)
						break;
				}
				break;
			}
		}
		
		// Reaching the end of the file before the keyword or the data line ends the read with no
		// tree.
		if(!keyWordTrunk || line == null){
			return null;
		}
		
		System.out.println("\n======================== Trunk ========================");
		readTrunk(line);
		
		System.out.println("\n======================== Primary branches ========================");
		
		boolean keyWordPrimary=false;
		
		// One line after the trunk line is skipped unread; the next line must contain "Primary" or
		// the read is abandoned.
		reader.readLine(); // discard next line
		// read next line
		if(( line = reader.readLine())=="Primary")
			keyWordPrimary=true;
		
		if(line == null || !line.contains("Primary")){
			System.out.println("\nKey-word 'Primary' not found");
			return null;
		}
		 
		// The primary block ends at a line shorter than 3 characters, at a line containing
		// "Secondary", or at end of file.
		while(((line = reader.readLine()) != null)){ //primary axes
			
			if(line.length()<3)
				break;
			
			if(line.contains(("Secondary")))
				break;
				
			// Only primary lines are guarded here; a parse error in a secondary or tertiary line
			// propagates out of the method as an exception.
			try {
				ArchiNode axis = readPlagio(line, 2);
				
				addToTree(axis);
				
			} catch (Exception e) {
				System.out.println("\nerror at line\n"+line+"\n");
				return null;
			}
			
		}
		// If the primary loop stopped on the "Secondary" line itself, the skip loop below reads
		// nothing; if it stopped on a short line, lines are discarded until the keyword.
		System.out.println("\n\n======================== Secondary branches ========================");
		// read secondary axes
		while(line != null && !line.contains(("Secondary"))){ // discard lines up to the key-word
			line = reader.readLine();
		}
							
		while(((line = reader.readLine()) != null)){ //secondary axes
			if(line.length()<3)
				break;					
			ArchiNode axis=readPlagio(line, 3);
			addToTree(axis);	
		}
		
		// The tertiary block is found and read in the same way as the secondary one, ending at a
		// short line or end of file.
		System.out.println("\n\n======================== Tertiary branches ========================");
		// read tertiary axes
		while(line != null && !line.contains(("Tertiary"))){ // discard lines up to the key-word
			line = reader.readLine();
		}
		while(((line = reader.readLine()) != null)){ //tertiary axes
			if(line.length()<3)
				break;					
			ArchiNode axis=readPlagio(line, 4);
			addToTree(axis);			
		}
		
		} finally {
			reader.close();
		}
		System.out.println("\n========================================================================");
		System.out.println("Plant name: "+plant.getName());
		System.out.println("plot: "+plant.get("Plot"));
		System.out.println("treatment: "+plant.get("Treatment"));
		System.out.println("variety: "+plant.get("Variety"));
	
		// Geometry and meshes are computed only once the whole topology has been read, since
		// builtGeometry walks every node of the tree.
		tree = builtGeometry();		
		
		return tree;
	}
	
	/**
	 * Parses one metamer token and appends a new metamer to the axis, with up to two leaves.
	 * Example "<3;4.5;10.2;9.8;>" gives number 3, length 4.5 and leaf lengths 10.2 and 9.8. A
	 * mismatch between numMet and the number in the token is only printed.
	 */
	public void readMetamer(int numMet, String content, ArchiNode axis){
	
		ArchiNode plant = null;
		try {
			plant = tree.getRoot();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The variety string chooses which leaf area formula applies.
		String variety=plant.getString("Variety");
		
		// Metamers get their own "Metamer" type at internode scale, which builtGeometry and the
		// mesh builder later match on.
		Metamer met = new Metamer(this.uniqueIdDispenser.getNext(), new ArchiType("Metamer", ArchiType.INTERNODE.getScale()), (short) 2);
		
		tree.addComponent(axis, met);
		
		// Drops the enclosing '<' and '>', leaving "3;4.5;10.2;9.8;" in the example.
		content=content.substring(1, content.length()-1);
			
		//  numberMetamer
		String text =content.substring(0, content.indexOf(";"));
		// A non-numeric metamer number throws NumberFormatException out of this method.
		int numNode=Integer.valueOf(text);
		if(numMet!=numNode)
			System.out.println("\tcheck num metamer "+numNode+"   !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		
		// content keeps its leading ';' here, ";4.5;10.2;9.8;", which the next line skips with
		// substring(1).
		content=content.substring(content.indexOf(";"));		

		//  metamerLength
		text=content.substring(1);			
		// An unparsable length is reported but not stored, and in that case the axis length is not
		// increased either.
		text=text.substring(0, text.indexOf(";"));		
		try{
			double metLength=Double.valueOf(text);
			met.set("Length", metLength);
			// adding axis length
			if(axis.get("Length")!=null){
				// Axis length is accumulated only when the axis already has a Length attribute;
				// readPlagio sets it to 0.0, but readTrunk does not, so the trunk gets no total.
				double currentAxisLength=(Double)axis.get("Length");
				axis.set("Length", currentAxisLength+metLength);
			}
			
			
		}catch(Exception e){
			System.out.print(" metamer length?");
		}
		
		// Two steps move past the length field: "4.5;10.2;9.8;" becomes "10.2;9.8;".
		content=content.substring(1);
		// The first leaf field must be followed by ';', because indexOf returning -1 makes the
		// next substring throw.
		content=content.substring(content.indexOf(";")+1);
		
		// metamerLeafLength
		double leafArea=0;
		// A new ArchiType instance is created on every call and becomes the type of both leaves of
		// this metamer.
		leafType = new ArchiType("Leaf", ArchiType.LEAF.getScale());
		
		text=content;
		text=text.substring(0, text.indexOf(";"));
		// An empty field, as in "<3;4.5;;9.8;>", means no first leaf.
		if(text.length()>0){
			double leafLength=Double.valueOf(text);			
			
			ArchiNode leaf = new ArchiNode(uniqueIdDispenser.getNext(), leafType);
			met.addLeaf(leaf, 0);
			
			// Area is computed from the measured length, before that length is rescaled below.
			leafArea=leafArea(variety, leafLength);
			
			leaf.set("Length",leafLength);
			leaf.set("Area",leafArea);						
			
			// Example with a variety containing "Ru" and length 10: area = 4.616 + 30.67 = 35.286,
			// width = 35.286 / 10 * 2.5 ≈ 8.82.
			leaf.set("Width",leafArea/leafLength*2.5);
			
			double length = leafLength;
			// The stored length is replaced by 1.65 times the measured value, 16.5 in the example
			// above; the area keeps the unscaled basis.
			leaf.set("Length", length*1.65);			
		}
			
		content=content.substring(content.indexOf(";")+1);
		
		//  second leaf length
		text=content;
		// With no ';' after the second value, end becomes 0, the text is empty and no second leaf
		// is created, so the field must end with ';'.
		int end=Math.max(0, text.indexOf(";"));
		text=text.substring(0, end);
		if(text.length()>0){
			double leafLength=Double.valueOf(text);			
			ArchiNode leaf = new ArchiNode(uniqueIdDispenser.getNext(), leafType);
			// The second leaf is attached through the tree as a ramification, after the metamer's
			// leaf position is set to 1.
			met.setLeafPosition(1);
			tree.addRamification(met, leaf);
			
			leafArea=leafArea(variety, leafLength);
			
			leaf.set("Length",leafLength);
			leaf.set("Area",leafArea);
			
			leaf.set("Width",leafArea/leafLength*2.5);
			
			double length = leafLength;
					
			// The second leaf is rescaled by 1.4, against 1.65 for the first.
			leaf.set("Length", length*1.4);
						
		}	
	}
	

	
	// Compute angle for pairs of ramifications
	private void computeLeavesAngles(ArchiNode axis){
		
		// For each metamer of the axis, sets insertion and roll angles on its first two leaves of
		// type leafType, placing them on opposite sides.
		try {
			Collection<ArchiNode> metamers = axis.getAllComponents();
			
			for(ArchiNode met: metamers)
			{

				ArrayList<ArchiNode> leaves;
				
					leaves = new ArrayList<ArchiNode>(met.getRamifications(new EqualTypeCondition(leafType)));
					
					// posMet is the metamer position plus one, so the first metamer already gets a
					// non-zero fraction of each angle.
					int posMet=met.getPositionInAxis(false);
					posMet++;
					
					// Keeps the angle fields at least 0.01 degrees; the fields themselves are
					// overwritten.
					xInsAngle = Math.max(xInsAngle, 0.01);
					yInsAngle = Math.max(yInsAngle, 0.01);
					
					// insertion angles variations according to metamer position
					double xInsAngleLeft 	= -(1-Math.exp(-posMet/2.0))* xInsAngle;  
					double xInsAngleRight 	= -xInsAngleLeft;
					double yInsAngleLeft 	=  (1-Math.exp(-posMet/4.0))* yInsAngle;
					double yInsAngleRight 	= -yInsAngleLeft;
					
					// For posMet = 1 rollLeft ≈ -25.5, and rollRight = 180 - rollLeft ≈ 205.5, so
					// the two leaves mirror about 180.
					double rollAngleLeft = -(1-Math.exp(-posMet/3.0))*leafRoll;
					double rollAngleRight = 180-rollAngleLeft;
					
					// The Y and roll angles are scaled by a factor in [0.5, 1.5), and the X angles
					// by a factor in [0.75, 1.25).
					if(alea){
					yInsAngleLeft *= 1+(Math.random()-0.5)/1;
					yInsAngleRight *= 1+(Math.random()-0.5)/1;
	
					
					rollAngleLeft *= 1+(Math.random()-0.5)/1;
					
					// The right roll is jittered as an offset from 180, so its mirror relation to
					// the left roll holds before the noise is applied.
					rollAngleRight -= 180;
					rollAngleRight *= 1+(Math.random()-0.5)/1;
					rollAngleRight += 180;

					xInsAngleLeft *= 1+(Math.random()-0.5)/2;
					xInsAngleRight *= 1+(Math.random()-0.5)/2;
					}
					
					try {
						
						// Alea between 2 insertion point
						
						double rand=Math.random();	
						
						// A coin flip decides which of the two leaves gets the left set of angles,
						// so the side order changes randomly along the axis.
						double side=-1;
						if(rand>0.5){
							side=1;
						}
							
						if(side<0)
						{
						leaves.get(0).set(GeometryAttributeType.X_INSERTION_ANGLE.getName(), 0.00001);	// x vers -		
						leaves.get(0).set(GeometryAttributeType.Y_INSERTION_ANGLE.getName(), yInsAngleLeft);	// y vers transverse	
						leaves.get(0).set(GeometryAttributeType.X_EULER.getName(), rollAngleLeft);
						leaves.get(0).set(GeometryAttributeType.X_INSERTION_ANGLE.getName(), xInsAngleLeft);	// x vers -		
						
						leaves.get(1).set(GeometryAttributeType.X_INSERTION_ANGLE.getName(), 0.00001);
						leaves.get(1).set(GeometryAttributeType.Y_INSERTION_ANGLE.getName(), yInsAngleRight);
						leaves.get(1).set(GeometryAttributeType.X_EULER.getName(), rollAngleRight);
						leaves.get(1).set(GeometryAttributeType.X_INSERTION_ANGLE.getName(), xInsAngleRight);
						
						}
						else
						{
							leaves.get(0).set(GeometryAttributeType.X_INSERTION_ANGLE.getName(), 0.00001);
							leaves.get(0).set(GeometryAttributeType.Y_INSERTION_ANGLE.getName(), yInsAngleRight);
							leaves.get(0).set(GeometryAttributeType.X_EULER.getName(), rollAngleRight);
							leaves.get(0).set(GeometryAttributeType.X_INSERTION_ANGLE.getName(), xInsAngleRight);
							
							leaves.get(1).set(GeometryAttributeType.X_INSERTION_ANGLE.getName(), 0.00001);
							leaves.get(1).set(GeometryAttributeType.Y_INSERTION_ANGLE.getName(), yInsAngleLeft);
							leaves.get(1).set(GeometryAttributeType.X_EULER.getName(), rollAngleLeft);		
							leaves.get(1).set(GeometryAttributeType.X_INSERTION_ANGLE.getName(), xInsAngleLeft);
						}
					} catch (Exception exception) {
						// metamers without a pair of leaves are skipped
					}
			
			}
			
		} catch (ArchiNode.ScaleException e1) {
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * Turns ';', '<' and '>' into spaces so that a whitespace StringTokenizer can split a field
	 * such as "<30;12>" into "30" and "12".
	 */
	public String delimitate(String field){
		field=field.replace(";", " ");
		field=field.replace("<", " ");
		field=field.replace(">", " ");

		return field;
	}
	
	
	/**
	 * Parses the trunk line, which holds the axis name, a "<diameter;nbNodes>" field and then one
	 * token per metamer. All three must be separated by whitespace and contain none inside. Each
	 * metamer's Width is then set as a linear taper from the basal diameter to 0.5 cm.
	 */
	public ArchiNode readTrunk(String line) {
		
		StringTokenizer st = new StringTokenizer(line);

		// axis name, e.g. <PO20A>
		String plantName = st.nextToken().toString();
		// Removes the first and last characters, which are the angle brackets of the name.
		plantName = plantName.substring(1, plantName.length() - 1);
		String field = st.nextToken().toString();
		field = delimitate(field);
		StringTokenizer st1 = new StringTokenizer(field);
		double basalDiameter = Double.valueOf(st1.nextToken());
		basalDiameter/=10; // in cm
		// nbNodes is only used for the taper step and the final check; the number of metamers
		// actually created comes from the tokens.
		int nbNodes = Integer.valueOf(st1.nextToken());
		
		ArchiNode axis = new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.AXIS);
		axis.setName("trunk");
		// The trunk is added as a component of the plant root, not as a ramification.
		tree.addComponent(tree.getRoot(), axis);
		
		int numMetam=0;
		while (st.hasMoreTokens()) {
			numMetam++;
			field = st.nextToken();
			readMetamer(numMetam, field, axis);
		}

		ArchiNode firstMetamer=null;
		double endDiameter = 0.5;		// diameter at the tip in cm, fixed value

		// Example: diameter 30 gives 3 cm; with nbNodes = 6 the step is (0.5 - 3) / 5 = -0.5, so
		// the widths are 3, 2.5, 2, 1.5, 1 and 0.5. With nbNodes = 1 the integer divisor is 0 and
		// the double division gives an infinite step.
		double incrementDiameter = (endDiameter - basalDiameter)/(nbNodes-1);
		
		try {
			// Throws if no metamer was read; the trace is printed, and later steps depend on
			// firstMetamer not being null.
			firstMetamer = axis.getLinkedComponents().iterator().next();
			firstMetamer.set("Width", basalDiameter);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		ArchiNode nextMeta = firstMetamer;
		
		int number=0;
		try {
			// Walks the metamer chain through getLinkedSuccessor, setting Width from the count of
			// steps taken from the base.
			while ((nextMeta=nextMeta.getLinkedSuccessor())!=null) {
				number++;
				double diameter = basalDiameter + incrementDiameter * number;
				nextMeta.set("Width", diameter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		// number + 1 is how many metamers the chain walk reached, compared here with the declared
		// node count.
		System.out.print("read: "+(number+1)+" / "+nbNodes+" nodes");
		if(number+1<nbNodes)
			System.out.println("\tproblem at "+number);
		else
			System.out.println("\tOk");
		
		return axis;
	}

	/**
	 * Parses one branch line, "<name> <diameter;nbNodes[;angle]> <metamer>...". It builds a
	 * plagiotropic axis whose metamer widths taper linearly to 0.03 cm, then sets leaf angles
	 * through computeLeavesAngles. The axis is returned unattached; the caller passes it to
	 * addToTree.
	 */
	public ArchiNode readPlagio(String line, int order) {
		StringTokenizer st = new StringTokenizer(line);
		// axis name, e.g. <PO20A>
		String name = st.nextToken().toString();
		// Names are uppercased so the bearer lookup in addToTree, which is case-insensitive,
		// matches them.
		name = name.toUpperCase();
		name = name.substring(1, name.length() - 1);

		ArchiNode axis = new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.AXIS);
		axis.setName(name);
		// Plagiotropy and 180-degree phyllotaxy are set on every branch axis for the geometry
		// builder.
		axis.set( ArchiNode.defaultStiffnessAttribute, stiffnessPlagio );
		axis.set( GeometryAttributeType.PLAGIOTROPY.getName() , true);
		axis.set( GeometryAttributeType.PHYLLOTAXY.getName() , 180.0);

		// Starting at 0.0 lets readMetamer add each metamer length to the axis total.
		axis.set("Length", 0.0);
			
		
		axis.set( GeometryAttributeType.PLAGIOTROPY.getName() , true);
		axis.set( GeometryAttributeType.PHYLLOTAXY.getName() , 180.0);
		
		System.out.print("\n"+axis.getName());
		
		String field = st.nextToken().toString();
		
		// "<12;8;45>" becomes " 12; 8; 45 ", which splits on ';' into parts whose spaces are then
		// removed.
		field = field.replace("<", " ");
		field = field.replace(">", " ");
		field = field.replace(";", "; ");

		// get diameter and nb nodes
		//
		StringTokenizer st1 = new StringTokenizer(field, ";");
		String text=st1.nextToken();
		text=text.replace(" ", "");
		
		// An unparsable diameter falls back to 0.9 cm; otherwise the value is divided by 10, so 12
		// gives 1.2 cm.
		double basalDiameter;
		try{
			basalDiameter=Double.valueOf(text);
			basalDiameter/=10;
		}catch(Exception e){
			basalDiameter = 0.9;  // in cm
		}
		
		text=st1.nextToken();		
		text=text.replace(" ", "");
		
		int nbNodes = Integer.valueOf(text);
		
		System.out.print("; "+nbNodes+" nodes: ");
		
		// The third part is optional; when present and non-empty it is stored, in degrees, as the
		// axis Y insertion angle.
		if(st1.hasMoreElements()){
			
			// Insertion angle
			
			text=st1.nextToken();		
			
			text=text.replace(" ", "");
			
			if(text.length()>0){
				float insertAngle=Float.valueOf(text);
				axis.set(GeometryAttributeType.Y_INSERTION_ANGLE.getName(), (double)insertAngle);
			}
		}

		double endDiameter = 0.03;	// diameter at the tip in cm, fixed value
		// Example: 1.2 cm basal with nbNodes = 8 gives a step of (0.03 - 1.2) / 7 ≈ -0.167 cm per
		// metamer.
		double incrementDiameter = (endDiameter - basalDiameter)
				/ (nbNodes - 1);

		//
		// Reading metamers
		//
		int numMetam=0;
		// Every remaining whitespace-separated token is taken as a metamer, numbered from 1.
		while(st.hasMoreTokens()){
			numMetam++;
			field=st.nextToken();			
			readMetamer(numMetam, field, axis); // only data
		}
		
		// A count differing from nbNodes is only reported; the axis is still returned.
		System.out.print("read: "+numMetam+" / "+nbNodes);
		if(numMetam==nbNodes)
			System.out.print("\tok");
		else
			System.out.println("\tcheck number of metamers   !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		
		// Diameters
		
		ArchiNode firstMetamer=null;
		// As in readTrunk, the base metamer gets the basal diameter and its successors get the
		// stepped widths.
		try {
			firstMetamer = axis.getLinkedComponents().iterator().next();
			firstMetamer.set("Width", basalDiameter);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		ArchiNode nextMeta = firstMetamer;
		
		int number=0;
		try {
			while ((nextMeta=nextMeta.getLinkedSuccessor())!=null) {
				number++;
				double diameter = basalDiameter + incrementDiameter * number;
				nextMeta.set("Width", diameter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		// Angles insertion
		//
		computeLeavesAngles(axis);
		return axis;
	}
	
	
	
	/**
	 * Reads a line of "<axisName;value;...>" groups and stores each value as LeafDM on the axis
	 * found by getAxis. Groups of 3 characters or fewer are skipped, and so are names that match
	 * no axis.
	 */
	private void readAxisDryMatter(String line){
		System.out.println("dry matter");
		// Splitting on '<' and '>' yields both the groups and the text between them; the length
		// test drops the short separators.
		StringTokenizer st = new StringTokenizer(line, "><");
		while(st.hasMoreTokens()){
			String field = st.nextToken();
			StringTokenizer st1 = new StringTokenizer(field, ";");			
			if(field.length()>3 && st1.hasMoreTokens()){
				//	axisName;	leafDM;	branchDM;
				String axisName=st1.nextToken();
				Double dryMatter = Double.valueOf(st1.nextToken());
				// The match is by substring, so a short name can select a longer-named axis.
				ArchiNode axis = getAxis(axisName);
				if(axis!=null){
					axis.set("LeafDM", dryMatter);
					System.out.println("DM ("+axis.getName()+"): "+dryMatter);			
				}
			}
		}
	}
	
	
	
	/**
	 * Attaches an axis as a ramification of one metamer of its bearer, which is decoded from the
	 * name. "12-3" hangs on metamer 3 of axis "12", and "12A", with no '-', hangs on metamer 12 of
	 * the trunk. When the position is out of range or no bearer matches, a warning is printed and
	 * the axis stays detached.
	 */
	public void addToTree(ArchiNode axis) throws Exception {
				
		String axisName = axis.getName();
		String bearerName = axis.getName();
		String position = axis.getName();			
		
		// lastIndexOf splits at the final '-', so "12A-3B-5" has bearer "12A-3B" and position "5".
		int p=bearerName.lastIndexOf("-");
		if(p!=-1){
			bearerName = bearerName.substring(0,p);
			position = position.substring(p+1);
			
		}else 
			bearerName= "trunk";			
		
		ArchiNode root = tree.getRoot();	
		
		// Only axes already in the tree can be bearers; this is why readAndCheck adds primaries
		// before secondaries.
		Collection<ArchiNode> nodes = tree.getNodes(new EqualTypeCondition(ArchiType.AXIS));
		
		// Test if there are two axes with the same name!!!
		for (ArchiNode node : nodes) {
			// Duplicate names only produce a warning; the new axis is still attached.
			if(node.getName().equalsIgnoreCase(axisName)){
				System.out.println("\t"+axisName+" already exists   !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			}
		}
		// The first axis whose name matches the bearer, ignoring case, is used; "trunk" matches
		// the trunk set up by readTrunk.
		boolean found=false;
		for(ArchiNode node: nodes){
			if(node.getName().equalsIgnoreCase(bearerName)){
				
				Object[] components = null;
				try {
					components = node.getLinkedComponents().toArray();
				} catch (Exception e) {					
					e.printStackTrace();
				}
				
				// getPos gives a 1-based metamer number, and -1 when the text has no leading
				// digits, which sends the axis to the out-of-range branch.
				int numMetam=getPos(position)-1;
				// After this warning, the axis is not added to the tree.
				if(numMetam<0 || numMetam>=components.length){
					System.out.println("\nMetamer position "+(numMetam+1)+" > "+components.length+" !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					return;
				}
				
				// The cast assumes that every component of an axis is a Metamer, as readMetamer
				// creates them.
				Metamer met = (Metamer)components[numMetam];
								
				if(met!=null){
					tree.addRamification(met, axis);
					found=true;
				}
				break;
			}					
		}
		if(!found)
			System.out.println("\tbearer axis doesn't exist   !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	}
	
	/**
	 * Returns the first ramification of the plant root whose name contains axisName, or null when
	 * none does.
	 */
	private ArchiNode getAxis(String axisName){
		ArchiNode plant=null;
		try {
			plant = tree.getRoot();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Collection<ArchiNode> axes=null;
		// Only direct ramifications of the root are searched, not components or deeper axes.
		axes = plant.getRamifications();
		
		Iterator<ArchiNode> i =axes.iterator();
		while(i.hasNext()){
			ArchiNode axis=i.next();
			if(axis.getName().contains(axisName))
				return axis;
		}
		return null;
	}	
	
	/**
	 * Reads the leading run of characters with code up to '9' and parses it, so "12A" gives 12 and
	 * "A3" gives -1. A leading '-' or other character below '0' is included in the run, which
	 * makes the parse throw.
	 */
	public static int getPos(String name){
		int p=0;
		while(p<name.length() && name.charAt(p)<='9')
			p++;
		if(p==0)
			return -1;
		return Integer.valueOf(name.substring(0, p));		
	}
	

	/**
	 * Leaf area as a quadratic in leaf length, chosen by a substring of the variety; it returns
	 * null when the variety contains neither key.
	 */
	private Double leafArea(String variety, double length){
		if(variety.contains("I5"))
			return -0.1661+0.3909*length+0.3345*length*length;
		else if(variety.contains("Ru"))
			return 0.4616*length+0.3067*length*length;
		
		
		return null;
	}
	
	
	/**
	 * Sums leafArea over the leaves, using each leaf's getLength value.
	 */
	private Double leavesArea(String variety, Collection<ArchiNode> leaves){
		double area = 0;
		for(ArchiNode leaf:leaves){
			area += leafArea(variety, leaf.getLength());
		}
		return area;
	}
		
	/**
	 * Sums the Length attribute of each metamer as a float; a metamer without Length makes the
	 * unboxing throw.
	 */
	public float getAxisLength(ArchiNode axis) throws Exception{
		float totLength=0;
		Collection<ArchiNode> metams = axis.getLinkedComponents();
		for(Iterator<ArchiNode> i=metams.iterator(); i.hasNext();){
			ArchiNode met =i.next();
			Double length = (Double)met.get("Length");
			totLength+=length;
		}
		return totLength;		
	}

	/**
	 * Prints one tab-separated block for an axis: the base metamer width, the sum, count, mean and
	 * standard deviation of the metamer lengths, the same four statistics for leaf areas, and the
	 * count of axis ramifications. The columns follow the header order in extractData.
	 */
	public void statAxis(ArchiNode axis, String variety) throws Exception{

		// A local leaf type equal in name and scale to the one used in readMetamer, rather than
		// the shared field.
		ArchiType leafType = new ArchiType("Leaf", ArchiType.LEAF.getScale());

		// stats inodes
		ArchiNode firstMet = axis.getLinkedComponents().iterator().next();
		// The first linked component is the base metamer, whose Width is the basal diameter set by
		// readTrunk or readPlagio.
		double diam = (Double)firstMet.get("Width");

		float diameter=(float)diam;

		Collection<ArchiNode> metams = axis.getLinkedComponents();

		SummaryStatistics statInode = new SummaryStatistics();
		for(Iterator<ArchiNode> i=metams.iterator(); i.hasNext();){
			ArchiNode met =i.next();
			statInode.addValue(met.getLength());
		}		
		System.out.print("\t"+diameter+"\t"+(float)statInode.getSum());
		System.out.print("\t"+statInode.getN()+"\t"+(float)statInode.getMean()+"\t"+(float)statInode.getStandardDeviation());

		// stats leaves
		SummaryStatistics statLeaves = new SummaryStatistics();
		// Leaf areas are recomputed from leaf lengths by variety, rather than read from the stored
		// Area attribute.
		Collection<ArchiNode> leaves = axis.getRamifications(new EqualTypeCondition(leafType));
		for(ArchiNode leaf:leaves){
			Double area = leafArea(variety, leaf.getLength());
			statLeaves.addValue(area);
		}
		System.out.print("\t"+(float)statLeaves.getSum()+"\t"+statLeaves.getN()+"\t"+(float)statLeaves.getMean()+"\t"+(float)statLeaves.getStandardDeviation());

		// branches
		Collection<ArchiNode> branches = axis.getRamifications(new EqualTypeCondition(ArchiType.AXIS));

		System.out.print("\t"+branches.size());										// nb of axillaries axis

	}

	
	/**
	 * Prints four rows for an axis: metamer length, leaf count, leaf area and the count of axis
	 * ramifications. Each row goes from the last metamer to the first, then is padded with "NA" up
	 * to 50 values.
	 */
	public void axisProfile(ArchiNode axis, String axisId) throws Exception{

		ArrayList<ArchiNode> mets = axis.getLinkedComponents();

		// metamer length
		System.out.print("\nmetLength\t"+axisId);
		// Walking backwards puts the metamer nearest the tip in the first column after axisId.
		for(int m=mets.size()-1; m>=0;m--){
			ArchiNode met = mets.get(m);
			System.out.print("\t"+met.get("Length"));
		}
		// Axes with 50 or more metamers get no padding, so their rows are longer.
		for(int m=mets.size();m<50;m++)
			System.out.print("\tNA");

		ArchiType leafType = new ArchiType("Leaf", ArchiType.LEAF.getScale());
		// number of leaves
		System.out.print("\nnbLeaves\t"+axisId);
		for(int m=mets.size()-1; m>=0;m--){
			ArchiNode met = mets.get(m);
			Collection<ArchiNode> leaves = met.getRamifications(new EqualTypeCondition(leafType));
			System.out.print("\t"+leaves.size());
		}
		for(int m=mets.size();m<50;m++)
			System.out.print("\tNA");

		// area leaves
		System.out.print("\nareaLeaves\t"+axisId);
		for(int m=mets.size()-1; m>=0;m--){
			ArchiNode met = mets.get(m);
			Collection<ArchiNode> leaves = met.getRamifications(new EqualTypeCondition(leafType));
			float area=0;
			for(ArchiNode leaf:leaves){
				double areaValue = (Double)leaf.get("Area");
				area+=areaValue;
			}
			System.out.print("\t"+area);
		}
		for(int m=mets.size();m<50;m++)
			System.out.print("\tNA");

		// nb axillaries
		System.out.print("\nnbRamifs\t"+axisId);
		for(int m=mets.size()-1; m>=0;m--){
			ArchiNode met = mets.get(m);
			Collection<ArchiNode> ramifs = met.getRamifications(new EqualTypeCondition(ArchiType.AXIS));
			System.out.print("\t"+ramifs.size());
		}
		for(int m=mets.size();m<50;m++)
			System.out.print("\tNA");

	}
	
	/**
	 * Prints a table for the whole plant and returns "\n" whatever the mode. Mode 0 prints one
	 * statistics row per axis, for the trunk and then nested primaries, secondaries and
	 * tertiaries. Mode 1 prints per-metamer profiles for every branch. Any other outputSwitch
	 * prints nothing.
	 */
	public String extractData() throws Exception{
		
		ArchiNode plant = tree.getRoot();
		ArchiNode trunk = plant.getLinkedComponents().iterator().next();
		
		String plot=(String)plant.get("Plot");
		String variety=(String)plant.get("Variety");
		String treatment=(String)plant.get("Treatment");
		String plantId = plant.getName();
		// order is 0 for the trunk and 1 to 3 for branches; rank is the bearing metamer number,
		// and rankFromTip is the bearer's metamer count minus rank.
		int order = 0;
		int rank = 0;
		int rankFromTip = 0;
		String note="ok";
						
		// print axis data
		if(outputSwitch==0){

			// Column order matches the trunk prefix written next, followed by the statAxis block
			// and the note.
			if(header)
				System.out.println("plot\tvariety\ttreatment\tplant\taxis\ta1\ta2\ta3\torder\trank\trankFromTip\tdiameter\tlength\tnbNodes\tentnLength\tentnSTD\tleavesArea\tnbLeaves\tleafArea\tleafSTD\tnbAxillaries\tnote");

			System.out.print(plot+"\t"+variety+"\t"+treatment+"\t"+plantId+"\t"+trunk.getName()+"\t\t\t"+"\t"+order+"\t"+rank+"\t"+rankFromTip);

			statAxis(trunk, variety);
			System.out.println("\t"+note);

			// Primaries are found as axis ramifications of the trunk, including those attached to
			// its metamers by addToTree.
			Collection<ArchiNode> primaries = trunk.getRamifications(new EqualTypeCondition(ArchiType.AXIS));
			for(ArchiNode prim:primaries){

				order = 1;
				rank = getPos(prim.getName());
				// Example: a trunk with 20 metamers and primary "12A" gives rank 12 and
				// rankFromTip 8.
				rankFromTip = trunk.getLinkedComponents().size() - rank;

				String a1 = prim.getName();
				System.out.print(plot+"\t"+variety+"\t"+treatment+"\t"+plantId+"\t"+prim.getName()+"\t"+a1+"\t\t"+"\t"+order+"\t"+rank+"\t"+rankFromTip);
				statAxis(prim, variety);

				// The note is "+" when the name ends in a character up to '9', such as a digit.
				if(a1.charAt(a1.length()-1)<='9')note="+"; else note="ok";

				System.out.println("\t"+note);

				Collection<ArchiNode> secundaries = prim.getRamifications(new EqualTypeCondition(ArchiType.AXIS));
				for(ArchiNode sec:secundaries){
					order = 2;
					a1 = sec.getName();
					// For "12A-3B", a2 takes the text after the last '-' ("3B") and a1 the text
					// before the first '-' ("12A").
					String a2 = a1.substring(a1.lastIndexOf("-")+1);
					a1 = a1.substring(0,a1.indexOf("-"));

					rank = getPos(a2);
					rankFromTip = prim.getLinkedComponents().size() - rank;					

					System.out.print(plot+"\t"+variety+"\t"+treatment+"\t"+plantId+"\t"+sec.getName()+"\t"+a1+"\t"+a2+"\t"+"\t"+order+"\t"+rank+"\t"+rankFromTip);
					statAxis(sec, variety);

					// The note marks the deepest name part ending in a digit-range character: "++"
					// for a2, otherwise "+" for a1.
					if(a2.charAt(a2.length()-1)<='9')note="++";
					else if(a1.charAt(a1.length()-1)<='9')note="+";
					else note="ok";

					System.out.println("\t"+note);					

					Collection<ArchiNode> tertaries = sec.getRamifications(new EqualTypeCondition(ArchiType.AXIS));
					for(ArchiNode ter:tertaries){
						order = 3;
						a1 = ter.getName();
						// For "12A-3B-5" the splits give a1 "12A", a2 "3B" and a3 "5", so the note
						// is "+++".
						a2 = a1.substring(a1.indexOf("-")+1);
						a1 = a1.substring(0,a1.indexOf("-"));
						String a3 = a2.substring(a2.indexOf("-")+1);
						a2 = a2.substring(0,a2.indexOf("-"));

						rank = getPos(a3);
						rankFromTip = sec.getLinkedComponents().size() - rank;

						System.out.print(plot+"\t"+variety+"\t"+treatment+"\t"+plantId+"\t"+ter.getName()+"\t"+a1+"\t"+a2+"\t"+a3+"\t"+order+"\t"+rank+"\t"+rankFromTip);
						statAxis(ter, variety);

						if(a3.charAt(a3.length()-1)<='9')note="+++";
						else if(a2.charAt(a2.length()-1)<='9')note="++";
						else if(a1.charAt(a1.length()-1)<='9')note="+";
						else note="ok";

						System.out.println("\t"+note);										
					}
				}
			}
			return "\n";

		}
		else if(outputSwitch==1){

			// The header has 51 "RfT" columns.
			if(header){
				System.out.println("Data for each metamer in axes");
				System.out.print("var\tplot\tvariety\ttreatment\tplant\taxis\ta1\ta2\ta3\torder\trank\trankFromTip");
				// The loop runs for i from 1 to 51, so 51 "RfT" columns are printed.
				for(int  i=1;i<52;i++)
					System.out.print("\tRfT"+i);
			}

			System.out.println();
			Collection<ArchiNode> primaries = trunk.getRamifications(new EqualTypeCondition(ArchiType.AXIS));
			for(ArchiNode prim:primaries){

				order = 1;
				rank = getPos(prim.getName());
				rankFromTip = trunk.getLinkedComponents().size() - rank;

				String a1 = prim.getName();
				String axisId = plot+"\t"+variety+"\t"+treatment+"\t"+plantId+"\t"+prim.getName()+"\t"+a1+"\t\t"+"\t"+order+"\t"+rank+"\t"+rankFromTip;
				axisProfile(prim,axisId);

				Collection<ArchiNode> secundaries = prim.getRamifications(new EqualTypeCondition(ArchiType.AXIS));
				for(ArchiNode sec:secundaries){
					order = 2;
					a1 = sec.getName();
					String a2 = a1.substring(a1.lastIndexOf("-")+1);
					a1 = a1.substring(0,a1.indexOf("-"));

					rank = getPos(a2);
					rankFromTip = prim.getLinkedComponents().size() - rank;					

					axisId = plot+"\t"+variety+"\t"+treatment+"\t"+plantId+"\t"+sec.getName()+"\t"+a1+"\t"+a2+"\t"+"\t"+order+"\t"+rank+"\t"+rankFromTip;
					axisProfile(sec,axisId);

					Collection<ArchiNode> tertaries = sec.getRamifications(new EqualTypeCondition(ArchiType.AXIS));
					for(ArchiNode ter:tertaries){
						order = 3;
						a1 = ter.getName();
						a2 = a1.substring(a1.indexOf("-")+1);
						a1 = a1.substring(0,a1.indexOf("-"));
						String a3 = a2.substring(a2.indexOf("-")+1);
						a2 = a2.substring(0,a2.indexOf("-"));

						rank = getPos(a3);
						rankFromTip = sec.getLinkedComponents().size() - rank;					

						axisId = plot+"\t"+variety+"\t"+treatment+"\t"+plantId+"\t"+ter.getName()+"\t"+a1+"\t"+a2+"\t"+a3+"\t"+order+"\t"+rank+"\t"+rankFromTip;
						axisProfile(ter,axisId);
					}
				}
			}
			return "\n";
		}	

		return "\n";
	}

	/**
	 * Collects the ramifications of the node itself, when it has linked ones, plus those of each
	 * of its components.
	 */
	public List<ArchiNode> getAxillaries(ArchiNode node){
		List<ArchiNode> ramifs = new ArrayList<ArchiNode>();
		if(node.hasLinkedRamifications())
			ramifs.addAll(node.getRamifications());
		try {
			Collection<ArchiNode> childrenNode = node.getLinkedComponents();
			if(childrenNode!=null){
				for(ArchiNode child:childrenNode)
					if(child.hasRamifications())
						ramifs.addAll(child.getRamifications());
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
			return ramifs;
	}
	
	/**
	 * Like the one-argument version but filtered by type. The node's own ramifications are
	 * compared with ==, and those of its components with equals; each component comparison is also
	 * printed.
	 */
	public List<ArchiNode> getAxillaries(ArchiNode node, ArchiType type){
		List<ArchiNode> ramifs = new ArrayList<ArchiNode>();
		if(node.hasLinkedRamifications()){
			List<ArchiNode> rams = node.getLinkedRamifications();
			for(ArchiNode ram: rams)
				if(ram.getType()==type)
					ramifs.add(ram);			
		}
		try {
			Collection<ArchiNode> childrenNode = node.getLinkedComponents();
			if(childrenNode!=null){
				for(ArchiNode child:childrenNode)
					if(child.hasRamifications()){
						List<ArchiNode> rams = child.getLinkedRamifications();
						for(ArchiNode ram: rams){
							System.out.println("("+ram.getType()+") ("+type+")");
							if(ram.getType().equals(type))
								ramifs.add(ram);
						}
					}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ramifs;
	}
	
	/**
	 * Sets up the geometry builder defaults, leaf and metamer materials and meshes, and each
	 * metamer's X Euler rotation. It then computes geometry and meshes on the shared tree and
	 * returns that same tree.
	 */
	public ArchiTree builtGeometry() {
		// Retrieve all nodes in the tree
		Collection < ArchiNode > nodes = tree.getNodes();

		// Initialize the geometry builder
		builder.getInsertionAnglesDelegate().defaultRotBearerYAngle = 60;
		// Verticils rotate over 360 degrees, and bearers get a default Y rotation of 60.
		builder.getInsertionAnglesDelegate().defaultVerticilMode = InsertionAnglesDelegate.VerticilMode.ROTATION360;
		builder.getInsertionAnglesDelegate().defaultVerticilMode = InsertionAnglesDelegate.VerticilMode.ROTATION360;

		// *** Material for the leaf
		//             ('R','G','B', opacity)
		MeshMaterial materialLeaf = new MeshMaterial();
		// Each material array is red, green, blue and opacity.
		float[] ambiant = {0.1f, 0.8f,0.1f,0.5f};
		float[] diffuse = {0.1f,0.7f,0.1f,0.5f};
		float[] specular = {0.1f,0.9f,0.2f,0.5f};
		materialLeaf.setAmbiant(ambiant);
		materialLeaf.setDiffuse(diffuse);
		materialLeaf.setSpecular(specular);

		// The Coffee leaf branch Material
		float[] rachisAmbiant = {0.3f, 0.45f, 0.0f, 0.0f};
		float[] rachisDiffuse = {0.35f, 0.3f, 0.0f, 0.0f};
		float[] rachisSpecular = {0.2f, 0.25f, 0.0f, 0.0f};
		MeshMaterial materialMetamer = new MeshMaterial();
		materialMetamer.setAmbiant(rachisAmbiant);
		materialMetamer.setDiffuse(rachisDiffuse);
		materialMetamer.setSpecular(rachisSpecular);

		//For the leaf
		ArchiType typeLeaf = new ArchiType("Leaf", ArchiType.LEAF.getScale());
		SimpleMesh lMesh =  leafMesh();

		Mesh leafMesh = new Mesh(lMesh);
		//For the rest
		// Loading the Internode
		File file = new File("./data/xplo/coffee/nentn125.smb");
		// The internode mesh is loaded from a file path relative to the working directory; load
		// failures surface as exceptions from the loader.
		AmapPatternsMeshLoader loader = new AmapPatternsMeshLoader(file);
		Mesh inodeGeom = loader.load();

		ArchiType typeMetamer = new ArchiType("Metamer", ArchiType.INTERNODE.getScale() );

		// Building the mesh
		MeshBuilder meshBuilder = new MeshBuilder();

		// Setting the archiType material to the mesh builder
		meshBuilder.setDefaultMaterial(typeLeaf, materialLeaf);
		meshBuilder.setDefaultMaterial(typeMetamer, materialMetamer);

		// Setting the archiType geometry to the mesh builder
		meshBuilder.setDefaultMesh(typeLeaf, leafMesh);
		meshBuilder.setDefaultMesh(typeMetamer, inodeGeom);

		// Set the rotation of the metamers
			for(ArchiNode node : nodes){
				// Matching uses equals on an ArchiType built here with the same name and scale as
				// the one given to metamers in readMetamer.
				if(node.getType().equals(typeMetamer)){
					// Order-1 metamers get phylloAngle, 105 plus jitter in [-10, 10) when alea is
					// set; all other metamers get 0.
					if(node.getOrder() == 1){
						double angle = phylloAngle;
						if(alea)
							angle+=(Math.random()-0.5)*20;
						node.set(GeometryAttributeType.X_EULER.getName(), angle);
				}else {
							double phylloAngle = 0;
							node.set(GeometryAttributeType.X_EULER.getName(), 0);
						}
			}
}
			// Geometry is computed on the whole tree first, then meshes are built on the same
			// tree.
			builder.computeGeometry(tree);

			meshBuilder.computeMesh(tree);

		return tree;
	}
	
	/**
	 * Builds a flat leaf blade of 11 points and 12 triangles along x from 0 to 1, then scales,
	 * shifts, folds and bends the points. Only pt is changed after the SimpleMesh is created from
	 * it.
	 */
	public SimpleMesh leafMesh() {
		Point3f [] pt = new Point3f [11];
		
		// Points 0, 1, 4, 7 and 10 lie on the midrib at x = 0 to 1; points 2, 5 and 8 lie on the
		// negative-y edge, and points 3, 6 and 9 on the positive-y edge, with the blade widest at
		// x = 0.5.
		pt[0] = new Point3f(0.00f,0.0f,0);
		
		pt[1] = new Point3f(0.25f,  0.00f,0);
		pt[2] = new Point3f(0.25f,-0.34f,0);
		pt[3] = new Point3f(0.25f, 0.34f,0);
		
		pt[4] = new Point3f(0.50f,  0.0f,0);
		pt[5] = new Point3f(0.50f, -0.4f,0);
		pt[6] = new Point3f(0.50f,  0.4f,0);
		
		pt[7] = new Point3f(0.75f,  0.f,0);
		pt[8] = new Point3f(0.75f,-0.36f,0);
		pt[9] = new Point3f(0.75f, 0.36f,0);
		
		pt[10] = new Point3f(1.00f,  0.f,0);	
		
		// Every normal is +z, the normal of the flat blade before it is folded.
		Vector3f[] normals = new Vector3f[11];
		for(int n=0;n<11;n++)
			normals[n] = new Vector3f(0,0,1);
		
		// Each row is one triangle of point indices, and each quarter of the blade is covered by
		// triangles on both sides of the midrib.
		int[][] paths = new int[12][];
		for(int t = 0; t<12; t++) paths[t] = new int[3];

		paths[0][0] = 0;  paths[0][1] = 1;  paths[0][2] = 2;
		
		paths[1][0] = 0; paths[1][1] = 3; paths[1][2] = 1;
		
		paths[2][0] = 1; paths[2][1] = 5; paths[2][2] = 2;
		
		paths[3][0] = 1; paths[3][1] = 4; paths[3][2] = 5;
		
		paths[4][0] = 1; paths[4][1] = 3; paths[4][2] = 6;
		
		paths[5][0] = 1; paths[5][1] = 6; paths[5][2] = 4;
		
		paths[6][0] = 4; paths[6][1] = 8; paths[6][2] = 5;
		
		paths[7][0] = 4; paths[7][1] = 7; paths[7][2] = 8;			
		
		paths[8][0] = 4; paths[8][1] = 6; paths[8][2] = 9;
		
		paths[9][0] = 4; paths[9][1] = 9; paths[9][2] = 7;
		
		paths[10][0] = 7; paths[10][1] = 10; paths[10][2] = 8;
		
		paths[11][0] = 7; paths[11][1] = 9; paths[11][2] = 10;
		
		SimpleMesh sMesh = new SimpleMesh(pt, paths, normals);
		
		// Resize leaf
		Transformations transform = new Transformations();
		// Scaling by 0.6 then shifting x by 0.1 moves the tip from (1, 0, 0) to (0.7, 0, 0) and
		// the base to (0.1, 0, 0).
		transform.setScale(0.6f);				// 1=untouched	+: bigger		-: smaller	
		
		for (int p=0; p<11;p++) {
			transform.apply(pt[p]);
		}
		
		transform = new Transformations();
		transform.setTranslation(new Vector3f(0.1f,0,0));		
		for (int p=0; p<11;p++) {
			transform.apply(pt[p]);
		}
		
		Transformations rotation = new Transformations();
		// The positive-y edge is rotated about X by laminaAngle, 0.2π rad, and the negative-y edge
		// by its negative, folding both halves the same way about the midrib.
		rotation.setRotationAroundX(  laminaAngle);
		
		rotation.apply(pt[3]);			// rachis oblique resting
		rotation.apply(pt[6]);
		rotation.apply(pt[9]);
				
		rotation = new Transformations();
		rotation.setRotationAroundX(  -laminaAngle);
		
		rotation.apply(pt[2]);
		rotation.apply(pt[5]);
		rotation.apply(pt[8]);
		
		// Leaf curvature
		
		float cAngle=0.03141593f;
		
		Transformations rotationY = new Transformations();
		
		// Applied in three passes over shrinking sets (points 4–10, then 7–10, then 10 alone), so
		// points nearer the tip go through more rotations and the bend grows toward the tip.
		rotationY.setRotationAroundY(cAngle);
		for(int p=4;p<11;p++)
			rotationY.apply(pt[p]);
		
		rotationY.setRotationAroundY(cAngle);
		for(int p=7;p<11;p++)
			rotationY.apply(pt[p]);
		
		rotationY.setRotationAroundY(cAngle);
		rotationY.apply(pt[10]);
		
		return sMesh;
		
	}
	
	
	
	/**
	 * path is joined directly to plantName, so it must end with a separator; plantName is set by
	 * readAndCheck.
	 */
	public void exportOpf(String path){
		String fileName = path+plantName+".opf";
		
		OPFWriterV2 writer = new OPFWriterV2(fileName);
		writer.save(tree);
		
	}

}
