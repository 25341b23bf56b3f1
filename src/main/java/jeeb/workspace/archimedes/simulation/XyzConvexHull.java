/*
 * Reads x,y,z points from a comma-separated file, builds their convex hull mesh and prints its
 * volume and area. The hull is stored as the only component under a default root node of an
 * ArchiTree, with its volume as an attribute. The tree is then saved as an OPF file named after
 * the input with "_hull.opf".
 */
package jeeb.workspace.archimedes.simulation;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.vecmath.Point3f;

import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.util.TicketDispenser;
import jeeb.lib.archimed1.util.HullMesh;

public class XyzConvexHull {

	
	public static void main(String[]args) throws IOException  {

		// Console input is read only when no file path is given as an argument.
		BufferedReader br=new BufferedReader(new InputStreamReader(System.in));

		String inputFileName = null;

		if (args.length >0) {
			inputFileName = args[0];
			System.out.println("file path:\t"+args[0]);
		}
		else {
			System.out.println("Enter file name with complete path");
			inputFileName = br.readLine();
		}

		FileInputStream file = new FileInputStream(inputFileName);
		InputStreamReader data = new InputStreamReader(file);
		BufferedReader reader = new BufferedReader(data);

		// The first line is treated as a header: it is echoed and not parsed as a point.
		String line = reader.readLine();
		System.out.println(line);

		int nbLines = 0;
		String delimiter = ",";
		List<Point3f> points = new ArrayList<Point3f>();

		while((line = reader.readLine()) != null) {
			StringTokenizer tokenizer = new StringTokenizer(line, delimiter);

			// Only the first three fields are read, so any extra columns are ignored.
			float x = Float.parseFloat(tokenizer.nextToken());
			float y = Float.parseFloat(tokenizer.nextToken());
			float z = Float.parseFloat(tokenizer.nextToken());
			points.add(new Point3f (x,y,z));

			nbLines += 1;
			// Progress marks: a dot every 10000 points, a "+" every 100000, and the count itself
			// every million.
			if (nbLines%10000==0)
				if (nbLines%1000000==0)
					System.out.println(nbLines);
				else if (nbLines%100000==0)
					System.out.print("+");
				else
					System.out.print(".");
		}
		System.out.println("\n\nNb points = "+nbLines);
		reader.close();

		// Compute convex hull
		Mesh hullMesh = HullMesh.getMesh(points);
		// Marked volumic before the volume is asked for.
		hullMesh.setVolumic(true);
		float hullVolume = hullMesh.getVolume();

		
		System.out.println("\nHull Volume= "+hullVolume);
		System.out.println("\nHull Area= "+hullMesh.getArea());


		// Build an ArchiTree containing the hull as unique component 
		ArchiTree hullTree = new ArchiTree();
		hullTree.setName("hullTree");
		// The dispenser gives the root and the hull node distinct ids.
		TicketDispenser uniqueIdDispenser = new TicketDispenser();
		ArchiNode plant = new ArchiNode(uniqueIdDispenser.getNext(),
				ArchiType.DEFAULT);
		hullTree.setRoot(plant);

		// Hull type
		ArchiType HULL = new ArchiType("hull",2);
		
		ArchiNode hull = new ArchiNode(uniqueIdDispenser.getNext(), HULL);
		MeshGeometry geometry= new MeshGeometry();
		geometry.setMesh(hullMesh);
		hull.setGeometry(geometry);
		hull.setName("incroyableHull");
		// The volume is stored on the node so that it travels into the OPF file.
		hull.set("volume", hullVolume);
		
		hullTree.addComponent(hullTree.getRoot(), hull);

		// output OPF file
		int pointIndex = inputFileName.lastIndexOf('.');
		// With no dot, the whole name is used as the base.
		if (pointIndex < 0)
			pointIndex = inputFileName.length();
		// "a.xyz" becomes "a_hull.opf". A name without a dot keeps its whole name.
		String outputFileName = inputFileName.substring(0, pointIndex);
		outputFileName = outputFileName.concat("_hull.opf");

		System.out.println("\nExport\t"+outputFileName);
		OPFWriterV2 writer = new OPFWriterV2(outputFileName);
		writer.save(hullTree);

	}

}
