/*
 * Builds per-voxel statistics from terrestrial lidar shots read from a text file and writes them
 * as a tab-separated table. main reads the voxel-space bounds and per-axis splitting, builds the
 * grid through createVoxelSpace, then reads the file one line at a time. A "matrix" line loads a
 * 4×4 transform for the scanner pose. Every other line is one shot, which parseScanLine turns into
 * the shared direction and ranges fields. propagate walks each echo through the grid and adds path
 * length, sampling counts and interceptions to the TLSVoxel cells, and writeOutput dumps every
 * cell at the end. All state lives in static fields, so createVoxelSpace must run before any
 * propagate call.
 */
package jeeb.workspace.archimedes.raytracing.terrestriallidar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.LineElement;
import jeeb.lib.archimed2.geometry.LineSegment;
import jeeb.lib.archimed2.geometry.Transformations;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManager;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.raytracing.voxel.VoxelSpace;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

public class VoxelAnalysis {
	/**
	 * Opened in main and also read by parseMatrix, which consumes the four lines after each matrix
	 * header.
	 */
	static BufferedReader reader = null;
	static ScannerSpecifications specs;
	static Point3f origin = new Point3f();
	/**
	 * Normalised by parseScanLine, then transformed in place by the current matrix in main.
	 */
	static Vector3f direction = new Vector3f();
	/**
	 * Echo distances along direction for the current shot, one per echo, reallocated for every
	 * shot line.
	 */
	static float ranges[];
	static float amplitude;
	static float reflectance;
	static float deviation;
	static VoxelSpace voxSpace; // the voxel space;
	/**
	 * Indexed [x][y][z] with the indices VoxelManager reports during propagate.
	 */
	static TLSVoxel voxels[][][] = null;
	static VoxelManager voxelManager;
	static BoundingBox3f bbox = new BoundingBox3f();

	static float beamDiameter;
	static float beamDivergence;
	/**
	 * Passed with beamDiameter and beamDivergence to ScannerSpecifications, whose getDiameter
	 * propagate calls.
	 */
	static float stepAngle = 0.04f;

	static Point3f vsMin;
	static Point3f vsMax;
	/**
	 * Voxel count along each axis, which is also the dimensions of voxels.
	 */
	static Point3i splitting; // x*y*z
	static int nbHitsInVoxel = 0;
	static int nbHitsInVoxel9102 = 0;

	/**
	 * nbSampling counts segments that entered the voxel, pathLength sums the length travelled
	 * inside it up to the echo, and interceptions counts echoes that ended in it.
	 */
	public class TLSVoxel {
		int nbSampling = 0;
		float sampledVolume = 0.0f;
		float interceptions = 0.0f; // number of hits in the voxel
		float hiddenVolume = 0.0f;
		float pathLength = 0.0f;
	}

	/**
	 * TLSVoxel is a non-static inner class, so static code needs this instance to create cells
	 * with va.new TLSVoxel().
	 */
	static VoxelAnalysis va = new VoxelAnalysis();

	/**
	 * Main entry point for command line The command line arguments specify the
	 * bounding box and dimension of the voxel space
	 * 
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		ranges = new float[5];
		Matrix4f matrix = null;
		Transformations transform = null;

		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		String fileName;

		// Without a first argument, the path is read from standard input.
		if (args.length > 0) {
			fileName = args[0];
			System.out.println("file path:\t<" + args[0] + ">");
		} else {
			System.out.println("Enter the path of input file: ");
			fileName = br.readLine();
		}

		try {
			FileInputStream file = new FileInputStream(fileName);
			InputStreamReader data = new InputStreamReader(file);
			reader = new BufferedReader(data);
		} catch (Exception e) {
			System.out.println("Can't open file: " + fileName);
			System.exit(0);
		}
		String temp;
		vsMin = new Point3f();
		vsMax = new Point3f();
		splitting = new Point3i();
		// Arguments are used only when all ten are present. Otherwise the three triples are
		// prompted for, each on one line separated by single spaces.
		if (args.length > 9) {
			vsMin.x = Float.valueOf(args[1]);
			vsMin.y = Float.valueOf(args[2]);
			vsMin.z = Float.valueOf(args[3]);
			vsMax.x = Float.valueOf(args[4]);
			vsMax.y = Float.valueOf(args[5]);
			vsMax.z = Float.valueOf(args[6]);
			splitting.x = Integer.valueOf(args[7]);
			splitting.y = Integer.valueOf(args[8]);
			splitting.z = Integer.valueOf(args[9]);
		} else {
			System.out.println("args= " + args.length);
			System.out.println("enter vsMin coordinates (x y z)");
			temp = br.readLine();
			String temps[] = temp.split(" ");
			vsMin.x = Float.valueOf(temps[0]);
			vsMin.y = Float.valueOf(temps[1]);
			vsMin.z = Float.valueOf(temps[2]);
			System.out.println("enter vsMax coordinates (x y z)");
			temp = br.readLine();
			temps = temp.split(" ");
			vsMax.x = Float.valueOf(temps[0]);
			vsMax.y = Float.valueOf(temps[1]);
			vsMax.z = Float.valueOf(temps[2]);
			System.out.println("enter splitting (x y z)");
			temp = br.readLine();
			temps = temp.split(" ");
			splitting.x = Integer.valueOf(temps[0]);
			splitting.y = Integer.valueOf(temps[1]);
			splitting.z = Integer.valueOf(temps[2]);
		}

		System.out.println("vsMin: " + vsMin);
		System.out.println("vsMax: " + vsMax);
		System.out.println("splitting: " + splitting);

		beamDiameter = (float) (7.0);
		beamDivergence = (float) (0.35);
		boolean outputReg = false;
		System.out.println("VOXEL ANALYSIS");

		BufferedWriter out = null;
		// Drops the last four characters, such as a ".txt" extension: "scan.txt" gives
		// "scan_vox.txt". Names shorter than four characters throw
		// StringIndexOutOfBoundsException.
		String tmp = fileName.substring(0, fileName.length() - 4);
		// outputReg is fixed to false here, so out stays null.
		if (outputReg) {
			String transformedFileName = tmp + "_" + "reg" + ".txt";

			FileWriter fstream = null;
			try {
				fstream = new FileWriter(transformedFileName);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			out = new BufferedWriter(fstream);
		}
		String voxelFileName = tmp + "_" + "vox" + ".txt";

		// Must precede any propagate call, which uses voxelManager and voxels.
		va.createVoxelSpace();
		specs = new ScannerSpecifications(beamDiameter, beamDivergence, stepAngle);
		int nbScans = 1;
		int numDataSet = 0;
		int numShots;
		numShots = 0;
		int nbShotsInside = 0;
		int nbFirstShotsInside = 0;
		int nbEchos = 0;
		try {
			System.out.println();
			// The first line is treated as a header and only printed.
			temp = reader.readLine();
			System.out.println(temp);
			while ((temp = reader.readLine()) != null) {
				System.out.println(temp + "\n");
				// nbScans starts at 1 and grows only on shot lines, so the reported "Number of
				// lines" is one more than the shot lines read.
				if (nbScans % 100000 == 0) {
					if (nbScans % 1000000 == 0) {
						System.out.print(" " + nbScans + " scans" + "\n");
					} else
						System.out.print(".");
				}
				// parseMatrix consumes the four rows that follow, so the loop resumes at the next
				// shot. The matrix applies to all later shots until the next header.
				if (temp.startsWith("matrix")) {
					numDataSet++;
					matrix = new Matrix4f();
					parseMatrix(matrix);
					System.out.println("matrix");
					System.out.println(matrix);
					transform = new Transformations();
					transform.setMatrix(matrix);
					continue;
				}
				nbScans++;
				nbEchos = parseScanLine(temp);
				// Matrix4f.transform applies the translation to a Point3f but only the 3×3 part to
				// a Vector3f. The shot therefore starts at the pose position, and its direction is
				// only rotated or scaled. Without a matrix, shots start at (0,0,0).
				Point3f scanner = new Point3f();
				if (matrix != null) {
					matrix.transform(scanner);
					matrix.transform(direction);
				}
				origin = new Point3f(scanner);
				// Sums echoes, not lines.
				numShots += nbEchos;
				// A shot without echo is traced over a segment of length Float.MAX_VALUE, so the
				// voxels it crosses take the in-air branch of propagate and gain no interception.
				if (nbEchos == 0) {
					origin = new Point3f(scanner);
					LineSegment seg = new LineSegment(new Point3f(scanner), direction, Float.MAX_VALUE);
					Point3f echo = seg.getEnd();
					va.propagate(origin, echo);
					continue;
				}
				// Each echo is propagated from the previous echo (the first one from the scanner
				// position), so no voxel stretch is counted twice for one shot.
				for (int i = 0; i < nbEchos; i++) {

					// Echo i lies ranges[i] along direction from the scanner. For example, scanner
					// (0,0,0), direction (0,0,1) and range 5 give echo (0,0,5).
					LineSegment seg = new LineSegment(new Point3f(scanner), direction, ranges[i]);
					Point3f echo = seg.getEnd();
					// Strict comparisons: an echo on a face of the voxel space is not counted as
					// inside.
					if (echo.x > vsMin.x && echo.x < vsMax.x && echo.y > vsMin.y && echo.y < vsMax.y
							&& echo.z > vsMin.z && echo.z < vsMax.z) {
						nbShotsInside++;
						if (i == 0)
							nbFirstShotsInside++;
					}
					bbox.update(echo);

					va.propagate(origin, echo);
					origin = new Point3f(echo);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (outputReg) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println("\nNumber of data sets: " + numDataSet);
		System.out.println("Number of lines: " + nbScans);
		System.out.println("Number of shots: " + numShots);
		System.out.println("Number of shots Inside: " + nbShotsInside);
		System.out.println("Number of first shots Inside: " + nbFirstShotsInside);
		System.out.println("bounding box of echos\n\tMin corner: " + bbox.min + "\n\tMax corner: " + bbox.max);
		System.out.println("nbHitsInVoxel9102\t" + nbHitsInVoxel9102);
		System.out.println("nbHitsInVoxel: " + nbHitsInVoxel);
		va.writeOutput(voxelFileName, splitting);
	}

	/**
	 * Parses a scan line and sets the shot direction and the echo ranges
	 * 
	 * @param line
	 *            the line of text to parse, assumes each line is formated as
	 *            follows:
	 * 
	 *            timestamp
	 *            echonumber(#)
	 *            direction(x y z)
	 *            ranges(1..#)
	 * 
	 * @return number of echos found in the line
	 */
	private static int parseScanLine(String line) {
		// main replaces origin with the scanner position right after this call.
		origin = new Point3f();
		String delimiter = " ";
		StringTokenizer tokenizer = new StringTokenizer(line, delimiter);
		// The timestamp is discarded, but it must still be an integer or parseInt throws
		// NumberFormatException.
		Integer.parseInt(tokenizer.nextToken()); // timestamp
		int nbEchos = Integer.parseInt(tokenizer.nextToken()); // number of echoes
		direction.x = Float.parseFloat(tokenizer.nextToken());
		direction.y = Float.parseFloat(tokenizer.nextToken());
		direction.z = Float.parseFloat(tokenizer.nextToken());
		// A zero direction gives NaN components here.
		direction.normalize();

		// Range tokens beyond nbEchos are ignored. Fewer tokens throw NoSuchElementException.
		ranges = new float[nbEchos];
		for (int i = 0; i < nbEchos; i++) {
			ranges[i] = Float.parseFloat(tokenizer.nextToken());
		}
		return nbEchos;
	}

	/**
	 * parses the matrix
	 */
	private static void parseMatrix(Matrix4f matrix) {
		String line = null;
		float value;
		String delimiter = " ";
		try {
			// Reads the next four lines as matrix rows of four space-separated values. A missing
			// line or value throws at runtime, while an IOException is only printed and leaves the
			// matrix partly filled.
			for (int i = 0; i < 4; i++) {
				line = reader.readLine();
				StringTokenizer tokenizer = new StringTokenizer(line, delimiter);
				for (int j = 0; j < 4; j++) {
					value = Float.parseFloat(tokenizer.nextToken());
					matrix.setElement(i, j, value);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the segment from origin to shot through the grid. distanceToHit is the echo's distance
	 * from origin. Each step reads the entry distance d1, advances with CrossVoxel to get the exit
	 * distance d2, and classifies the voxel. With the echo at 2.5, a voxel spanning 1 to 2 gains 1
	 * of path and a sampling. A voxel spanning 2 to 3 gains 0.5, a sampling and an interception. A
	 * voxel starting at 3 is untouched.
	 */
	public static void propagate(Point3f origin, Point3f shot) {
		LineElement lineElement = new LineSegment(origin, shot);

		VoxelManager.VoxelCrossingContext context = voxelManager.getFirstVoxel(lineElement);
		float distanceToHit = shot.distance(origin);
		// Stops once VoxelManager returns no context or no indices.
		while (context != null && context.indices != null) {
			float d1 = context.length;

			// Saved before CrossVoxel replaces context, because the updates belong to the voxel
			// just crossed.
			Point3i indices = context.indices;
			context = voxelManager.CrossVoxel(lineElement, context.indices);
			float d2 = context.length;
			float dmax = Math.min(d2, distanceToHit);
			float pathLength = d2 - d1;

			TLSVoxel vox = voxels[indices.x][indices.y][indices.z];

			float diameter = specs.getDiameter((d1 + dmax) / 2);

			// A voxel whose exit equals distanceToHit falls through to the interception branch.
			if (d2 < distanceToHit) {// entirely in air
				vox.pathLength += d2 - d1;
				vox.nbSampling++;
				continue;
			}
			if (d1 > distanceToHit) { // entirely behind the echo
				continue;
			} // partially intercepted

			vox.nbSampling++;
			// Only the stretch before the echo counts: d1 = 2 and echo at 2.5 add 0.5.
			vox.pathLength += (distanceToHit - d1);
			vox.interceptions = vox.interceptions + 1;
			// Rebuilds the echo point as origin plus direction scaled by distanceToHit, to count
			// hits inside the voxel-space bounds.
			Point3f echo = new Point3f(lineElement.getDirection());
			echo.scale(distanceToHit);
			echo.add(origin);

			if (echo.x > vsMin.x && echo.x < vsMax.x && echo.y > vsMin.y && echo.y < vsMax.y && echo.z > vsMin.z
					&& echo.z < vsMax.z) {
				nbHitsInVoxel++;
			}
		}
	}

	/***
	 * Create the voxel space - the 3D array of voxels
	 **/
	public static void createVoxelSpace() {
		// voxSpace supplies only the voxel size and bounds for writeOutput. voxelManager below
		// does the traversal.
		voxSpace = new VoxelSpace(new BoundingBox3f(vsMin, vsMax), splitting, 0);
		System.out.println("allocate!!!!!!!!");
		// Needs vsMin, vsMax and splitting set first. Each cell gets its own zeroed TLSVoxel, and
		// a zero splitting on any axis gives an empty grid.
		voxels = new TLSVoxel[splitting.x][][];
		for (int x = 0; x < splitting.x; x++) {
			voxels[x] = new TLSVoxel[splitting.y][];
			for (int y = 0; y < splitting.y; y++) {
				voxels[x][y] = new TLSVoxel[splitting.z];
				for (int z = 0; z < splitting.z; z++) {
					voxels[x][y][z] = va.new TLSVoxel();
				}
			}
		}
		// The scene box and settings use the same bounds and splitting as voxels, so the indices
		// VoxelManager reports address this array.
		Scene scene = new Scene();
		scene.setBoundingBox(new BoundingBox3f(vsMin, vsMax));
		voxelManager = new VoxelManager(scene, new VoxelManagerSettings(splitting, 0));
		voxelManager.showInformations();
	}

	/***
	 * Writes the voxel values to a tab-separated text file
	 */
	public static void writeOutput(String fileName, Point3i splitting) {
		Point3f dimVox = voxSpace.getVoxelSize();
		// For example, a 10 m box split 20 per axis gives 0.5 m cells and a volume of 0.125.
		float voxelVolume = dimVox.x * dimVox.y * dimVox.z;
		try {
			FileWriter fstream = new FileWriter(fileName);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write("VOXEL SPACE\n" + "Min corner: " + voxSpace.getBoundingBox().min + "\n" + "Max corner: "
					+ voxSpace.getBoundingBox().max + "\n");
			out.write("Splitting: " + voxSpace.getSplitting() + "\n");
			String columnNames = "x index\ty index\tz index\tVoxelCounter\t#Hits\tSampled PathLength\tSampled Volume\tHidden Volume\n";
			out.write(columnNames);
			// Rows run in x, then y, then z order. The two volume columns are divided by
			// voxelVolume, so 0.0625 on a 0.125 voxel writes 0.5.
			for (int x = 0; x < splitting.x; x++) {
				for (int y = 0; y < splitting.y; y++) {
					for (int z = 0; z < splitting.z; z++) {
						TLSVoxel vox = voxels[x][y][z];
						out.write(x + "\t" + y + "\t" + z + "\t" + vox.nbSampling + "\t"
								+ vox.interceptions + "\t" + vox.pathLength + "\t"
								+ vox.sampledVolume / voxelVolume + "\t" + vox.hiddenVolume / voxelVolume
								+ "\n");
					}
				}
			}
			out.close();
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
	}

}
