/*
 * Builds one oil palm architecture from a parameter file and writes three tab-separated reports
 * into a folder named after that file. The constructor checks and parses the command-line
 * arguments, derives the working and output folders, then runs the simulation. The simulation
 * generates the tree and writes the frond, leaflet and global reports in that fixed order, each
 * through the shared report writer. The frond pass stores each leaflet's mesh area under "Area"
 * and accumulates the total area and the frond length range in fields, so the leaflet and global
 * reports depend on it having run first.
 */
package jeeb.simeo.module.edito.scripts;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.conditions.ArchiCondition;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.workspace.palms.elaeis.ElaeisArchiTree;

public class ScriptRaphael2014 {

	private String outputDir;
	private String dataDir;
	private String workingDir;
	private String parameterFileName;
	private String reportGlobalFileName;
	private String reportFrondsFileName;
	private String reportLeafletFileName;
	/**
	 * One writer is reused for each report in turn; each write method closes it, and
	 * runOneSimulation closes it again in finally, which has no effect on an already closed
	 * BufferedWriter.
	 */
	private BufferedWriter report;
	
	private int rankReferencePalm;
	private int sideLeaflet;

	/**
	 * Filled by writeFrondReport and read by writeGlobalReport; the length bounds start at
	 * opposite extremes so the first frond with a non-zero rank sets both, and they stay at those
	 * extremes if no such frond exists.
	 */
	private double totalFrondArea=0;
	private double maxLengthFrond=-Double.MAX_VALUE;
	private double minLengthFrond=Double.MAX_VALUE;

	public static void main(String[] args) throws Exception {
		new ScriptRaphael2014(args);
	}

	private void usage() {
		System.out.println("ScriptRaphael2014: an Simeo-Elaeis script");
		System.out.println("  Windows: simeo.bat -p script jeeb.simeo.module.edito.scripts.ScriptRaphael2014 parameterFileName rankReferencePalm sideLeaflet");
		System.out.println("  Linux:   sh simeo.sh -p script jeeb.simeo.module.edito.scripts.ScriptRaphael2014 parameterFileName rankReferencePalm sideLeaflet");
		System.out.println("  -> needs 3 parameters: parameterFileName rankReferencePalm sideLeaflet");
	}

	public ScriptRaphael2014(String[] args) throws Exception {
		// Exactly four entries are required, but only indices 1 to 3 are read, so the first entry
		// is accepted and never used.
		if (args==null || args.length!=4) {
			usage();
			return;
		}
		System.out.println("> Simeo-Elaeis ScriptRaphael2014...");

		parameterFileName=args[1];
		System.out.println("parameterFileName: "+parameterFileName);
		try {
			rankReferencePalm=Integer.parseInt(args[2]);
			System.out.println("rankReferencePalm: "+rankReferencePalm);
		} catch (NumberFormatException e) {
			System.out.println("rankReferencePalm parameter must be integer");
			return;
		}
		try {
			sideLeaflet=Integer.parseInt(args[3]);
			// Only leaflets whose Side attribute equals this value are written to the leaflet
			// report.
			if (sideLeaflet!=1 && sideLeaflet!=-1) {
				System.out.println("sideLeaflet must be 1 or -1");
				return;
			}
			System.out.println("sideLeaflet: "+sideLeaflet);
		} catch (NumberFormatException e) {
			System.out.println("sideLeaflet parameter must be integer");
			return;
		}
		
		// Taking the parent of the absolute path lets a bare relative file name still resolve to a
		// real folder.
		workingDir = (new File(parameterFileName)).getAbsoluteFile().getParentFile().getAbsolutePath();
		System.out.println("workingDir: "+workingDir);

		File f = new File(parameterFileName);
		outputDir = workingDir+"/"+AmapTools.removeFileExtension(f.getName());
		(new File(outputDir)).mkdirs();
		System.out.println("outputDir: "+outputDir);

		dataDir =  PathManager.getDir("data");
		System.out.println("dataDir: "+dataDir);

		runOneSimulation();
		System.out.println();
	}

	private void runOneSimulation() throws Exception {

		System.out.println();
		System.out.println("> Running simulation for "+parameterFileName+"...");

		ProgressDispatcher.setMute(true);

		// Generate plant with Simeo-Elaeis

		System.out.println("Generating the plant...");
		// The tree is read from parameterFileName, which also names the output folder and
		// report files.
		ElaeisArchiTree tree = new ElaeisArchiTree(parameterFileName);
		// Both static steps run before any report, since the reports read node attributes and
		// geometries such as leaflet meshes and trunk positions.
		ElaeisArchiTree.computeTree(tree);
		ElaeisArchiTree.buildTree(tree);
		
		
		File f = new File(parameterFileName);

		reportFrondsFileName = outputDir + "/"+ AmapTools.removeFileExtension(f.getName())+"_Fronds.txt";

		// The frond report must come first: it sets each leaflet's Area and fills the totals that
		// the later reports print.
		try {
			report = new BufferedWriter(new FileWriter(reportFrondsFileName));
			writeFrondReport(tree);
		} catch (Exception e) {
			// A failure here is only logged, so the later reports still run, with totals covering
			// only the fronds processed before the failure.
			Log.println(Log.ERROR, "ScriptRaphael2014.c ()", "Could not open report file: "+reportFrondsFileName, e);
		} finally {
			if (report != null) report.close();
		}
		
		reportLeafletFileName = outputDir + "/"+ AmapTools.removeFileExtension(f.getName())+"_Leaflets.txt";

		try {
			report = new BufferedWriter(new FileWriter(reportLeafletFileName));
			writeLeafletReport(tree);
		} catch (Exception e) {
			Log.println(Log.ERROR, "ScriptRaphael2014.c ()", "Could not open report file: "+reportLeafletFileName, e);
		} finally {
			if (report != null) report.close();
		}
		
		reportGlobalFileName = outputDir + "/"+ AmapTools.removeFileExtension(f.getName())+"_Global.txt";

		try {
			report = new BufferedWriter(new FileWriter(reportGlobalFileName));
			writeGlobalReport(tree);
		} catch (Exception e) {
			Log.println(Log.ERROR, "ScriptRaphael2014.c ()", "Could not open report file: "+reportGlobalFileName, e);
		} finally {
			if (report != null) report.close();
		}
	


		ProgressDispatcher.setMute(false);
		System.out.println();
		System.out.println("Simeo script is over");
	}

	
	private void writeGlobalReport(ElaeisArchiTree tree) throws IOException, ArchiNode.ScaleException {
		report.write ("TrunkHeight\tTotalLeafArea\tMaxDiameterTrunk\tMaxFrondLength\tMinFrondLength");

		// Max tree trunk diameter
		Collection<ArchiNode> internodes = tree.getRoot().getFirstComponent().getAllComponents();
		// Takes the largest Width over every component of the root's first component; starting at
		// the lowest double means any real width replaces it.
		double maxTrunkDiam=-Double.MAX_VALUE;
	    for (ArchiNode n : internodes) {
	    	double diam = (Double) n.get("Width");
	    	maxTrunkDiam = Math.max(maxTrunkDiam, diam);
	    }
	    
	    // Trunk height is the z of the top of that component's last sub-component.
	    float trunkTopPosition = tree.getRoot().getFirstComponent().getLastComponent().getGeometry().getTopPosition().z;

	   report.newLine();
	   report.write(""+trunkTopPosition);
	   report.write("\t"+totalFrondArea);

	   report.write("\t"+maxTrunkDiam);
	   report.write("\t"+maxLengthFrond);
	   report.write("\t"+minLengthFrond);
	   
		report.close();
	}

	
	private void writeFrondReport(ElaeisArchiTree tree) throws IOException, ArchiNode.ScaleException {
		report.write ("PalmRank\tXc\tYc\tZc\tBearerDiameter\tPetioleLength\tRachisLength\tLeafletNumber\tAngleC\tLeafArea");
		report.newLine();

	
	 // get all fronds
	    Collection<ArchiNode> leaves = tree.getNodes(new ArchiType("Frond", 2));
	   
        // The cast works only if getNodes returns a List; reversing changes the row order of the
        // report, not its contents.
        Collections.reverse((List) leaves);
        
	    for (ArchiNode leaf : leaves) {
	    	// Rank is floored, so a Rank of 3.7 is reported as 3; fronds of rank 0 are written but
	    	// left out of the length range below.
	    	int rank = (int) Math.floor((Double) leaf.get("Rank"));
	    	report.write(""+rank);
	    	ArchiNode rac0 = leaf.getLinkedComponent(15);
	    	report.write("\t"+rac0.getX()+"\t"+rac0.getY()+"\t"+rac0.getZ());
		    report.write("\t"+leaf.getBearer().get("Width"));
		    report.write("\t"+leaf.get("petioleLength"));
		    report.write("\t"+leaf.get("rachisLength"));
		    
		    // Nb leaflets
		    ArrayList<ArchiNode> leaflets = leaf.getRamifications();
		    report.write("\t"+leaflets.size());
		   // Rachis angle
		    report.write("\t"+leaf.get("Cangle"));
		    // Area is summed over every leaflet mesh and stored on the leaflet, which
		    // writeLeafletReport later reads.
		    float areaSum=0;
		    for (ArchiNode leaflet : leaflets) {
		    	float area=((MeshGeometry)leaflet.getGeometry()).getMesh().getArea();
		    	leaflet.set("Area", area);
		    	areaSum+=area;
		    }
		    report.write("\t"+areaSum);
	   		report.newLine();
		    totalFrondArea+=areaSum;
		    double pl = (Double) leaf.get("petioleLength");
			float rl = (Float) leaf.get("rachisLength");
			// Frond length is petiole plus rachis, for example 1.2 + 5.8 gives 7.0; the two
			// attributes are cast to different boxed types, so each must hold exactly that type.
			double length=pl+rl;
			if (rank!=0) {
	    		maxLengthFrond=Math.max(maxLengthFrond,length);
	    		minLengthFrond=Math.min(minLengthFrond,length);
	    	}
	    }
	    
		report.close();
	}
	

	private void writeLeafletReport(ElaeisArchiTree tree) throws IOException { 
		report.write ("LeafletRank\tRelativePosition\tSide\tArea\tLength\tPlane\tDiamPart1\tDiamPart2\tDiamPart3\tDiamPart4\tDiamPart5");
		report.newLine();

		Collection<ArchiNode> leaf = tree.getNodes(new ArchiCondition() {
			public boolean isCorrect(ArchiNode node) {

				// Matches fronds whose floored Rank equals the requested rank; only the first
				// match is reported.
				if (node.getType().getTranslatedName().equals("Frond") && Math.floor((Double) node.get("Rank"))==rankReferencePalm) return true;
				return false;
			}
		});
		
		// When no frond has that rank, the report keeps only its header line.
		if (leaf.isEmpty()) {
			System.out.println("rankReferencePalm parameter is wrong");
			report.close();
			return;
		}
		
		ArchiNode refFrond = leaf.iterator().next();
		ArrayList<ArchiNode> leaflets = refFrond.getRamifications();

		for (ArchiNode leaflet : leaflets) {
			if ((Integer)leaflet.get("Side")==sideLeaflet) {


				report.write (""+leaflet.get("LeafletRank"));
				report.write ("\t"+leaflet.get("RelativePosition"));
				report.write ("\t"+leaflet.get("Side"));
				report.write ("\t"+leaflet.get("Area"));
				report.write ("\t"+leaflet.get("Length"));
				report.write ("\t"+leaflet.get("Plane"));

				// One diameter column is written per linked component, so a row may have more or
				// fewer than the five diameter columns in the header.
				List<ArchiNode> components = leaflet.getLinkedComponents();
				for (ArchiNode c : components) {
					report.write ("\t"+c.get("Width"));
				}

				report.newLine();

			}
		}		

		report.close();				
	}

}
