/*
 * Estimates, from a file of terrestrial lidar points, three things for each cell of a regular 3D
 * grid: how much beam volume crossed it before a hit, how much lay behind the hit, and how many
 * hits fell in it. main reads comma-separated points and records their coordinate and angle ranges
 * through limits. It then rotates each point, can write the rotated point out, and passes it to
 * propagate, which walks the grid cells along the line from the origin to the point using a
 * VoxelManager. Results build up in the static voxels array and bounds fields, which writeOutput
 * then writes as fractions of a cell's volume. main_old reads the same format but studies angle
 * steps and the azimuth spread.
 */
package jeeb.workspace.archimedes.raytracing.terrestriallidar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.LineElement;
import jeeb.lib.archimed2.geometry.LineSegment;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManager;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.raytracing.voxel.VoxelSpace;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.lib.archimed2.geometry.Transformations;

public class TerrestrialLidarScan
{
	
	/**
	 * Running extremes of the parsed points, widened by limits. They are static and never reset,
	 * so a second call of main or main_old in the same process keeps the earlier values.
	 */
	static BoundingBox3f	bb = new BoundingBox3f();
	static float			phiMin = (float) 360.0;
	static float			phiMax = (float) 0.0;
	static float			thetaMin = (float) 360.0;
	static float			thetaMax = (float) 0.0;
	
	static VoxelSpace		voxSpace;
	/**
	 * Per-cell accumulators indexed [x][y][z], filled by propagate and read by writeOutput.
	 */
	static TLVoxel 			voxels[][][] = null;
	
	static String	inputFileName;
	static String voxelisationFileName;
	static String dataTransformFileName;
	static float beamDiameter;
	static float beamDivergence;
	/**
	 * Angular step between successive shots, in the units of theta and phi; main_old derives its
	 * run-detection thresholds from it through ScannerSpecifications.
	 */
	static float stepAngle = (float)0.04;
	static Point3f vsMin;
	static Point3f vsMax;
	static Point3i splitting;
	
	
	/**
	 * One line of the input file. It is a non-static inner class, so it must be created through an
	 * outer instance, as in scan.new RawData().
	 */
	private class RawData
	{
		int		id;
		Point3f	coord;
		float	range;
		float	theta;
		float	phi;
		float	amplitude;
		float 	reflectance;
		
		/**
		 * Unit vector from the origin toward coord, set by parseData and read by crossedVoxels.
		 */
		Vector3f direction;

		public RawData()
		{
			coord = new Point3f();
		}
	}

	
	public static void main(String[] args) throws IOException
	{
		Integer phiRange[] = new Integer[361];
		for (int r = 0; r<=360; r++)
			phiRange[r] = new Integer(0);
		boolean test = false;
		boolean applyTransformation = true;
		boolean outputCoregisteredData = true;
		
		inputFileName = "D:\\Mes Donnees\\copie_PC\\PROJETS\\Lidar\\TLS\\120725_113455_0.04Deg.txt";

		// Beam width and divergence handed to ScannerSpecifications, whose getDiameter gives the
		// width that propagate uses for volumes.
		beamDiameter = (float) 7.0;
		beamDivergence = (float) (0.35 );

		// TODO Must be adjusted according to coordinates of scanned scene
		vsMin = new Point3f(2.0f, 2.0f, -0.001f);
		// The grid spans 50 in x and y over 50 cells, giving cells 1 wide. In z it runs from
		// -0.001 to 50, giving about 1.00002 per cell.
		vsMax = new Point3f(52.0f, 52.0f, 50.0f);
		splitting = new Point3i(50, 50, 50);
		
		// Rotation
		Transformations transform = new Transformations();
		// Quarter turn about Z, applied to every point before propagation, so the grid box is
		// matched against rotated coordinates.
		float angle = (float) (Math.PI / 2);
		transform.setRotationAroundZ(angle);
		
		
		// Drops the last four characters (the extension), so name.txt yields name_vox.txt and
		// name_reg.txt.
		String tmp = inputFileName.substring(0, inputFileName.length()-4);
		voxelisationFileName = tmp + "_vox.txt";
		
		BufferedWriter outPointFile = null;
		if (outputCoregisteredData){
			dataTransformFileName = tmp + "_reg.txt";  
			try{
				FileWriter fstream = new FileWriter(dataTransformFileName);
				outPointFile = new BufferedWriter(fstream);
			} catch (Exception e){//Catch exception if any
				System.err.println("Error: " + e.getMessage());
				// If the rotated-point file cannot be opened, writing is switched off instead of
				// aborting, and the later write and close are skipped with it.
				outputCoregisteredData = false;
			}
		}	
			
		
		
		ScannerSpecifications specs = new ScannerSpecifications(beamDiameter, beamDivergence, stepAngle);
				
		// Ray tracing set up
		voxSpace = new VoxelSpace(new BoundingBox3f(vsMin, vsMax), splitting, 0);
		
		// Allocate voxels
		System.out.println("allocate!!!!!!!!");
		// Every cell gets its own TLVoxel up front, 125,000 objects for 50 per axis, because
		// propagate adds to cells without a null check.
		voxels = new TLVoxel[splitting.x][][];
		for (int x = 0; x < splitting.x; x++)
		{
			voxels[x] = new TLVoxel[splitting.y][];
			for (int y = 0; y < splitting.y; y++)
			{
				voxels[x][y] = new TLVoxel[splitting.z];
				for (int z = 0; z < splitting.z; z++)
					voxels[x][y][z] = new TLVoxel();
			}
		}

		Scene scene = new Scene();
		scene.setBoundingBox(new BoundingBox3f(vsMin, vsMax));
		// Built from the same box and splitting as voxSpace, so cell indices from the crossing
		// walk match the voxels array and voxSpace.getVoxelSize.
		VoxelManager voxelManager = new VoxelManager(scene, new VoxelManagerSettings(splitting, 0));
		voxelManager.showInformations();

		// TODO Bounding box for TLS
		Point3i voxIndicesMin = new Point3i(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
		Point3i voxIndicesMax = new Point3i(-Integer.MAX_VALUE, -Integer.MAX_VALUE, -Integer.MAX_VALUE);

		BufferedReader in = null;
		FileInputStream file = null;

		try
		{
			file = new FileInputStream(inputFileName); 
			InputStreamReader data = new InputStreamReader(file);
			in = new BufferedReader(data);
		}
		catch (Exception e)
		{
			System.out.println("Can't open file: " + inputFileName);
		}

		
		TerrestrialLidarScan scan = new TerrestrialLidarScan();
		

		
		System.out.println("Number of points dealt with");
		int n = 0,  doublons = 0;
		// Sentinel previous angles, so the first point is never counted as a duplicate.
		float theta = (float)-9999.0;
		float phi = (float)-9999.0;
		String line;
		RawData dat;
		try
		{
			String header = in.readLine();
			parseHeader(header);
			// Stops at end of file or after 10,000 points. Any parse or I/O exception leaves the
			// loop through the catch below and keeps what was gathered so far.
			while ((line = in.readLine()) != null && n<10000)
			{
				dat = scan.new RawData();
				n++;

				parseData(line, dat);
				// limits runs before the rotation, so the printed bounding box and angle ranges
				// are in the file's own frame.
				limits(dat);

				// A duplicate is a point whose theta and phi exactly equal those of the line just
				// before it; repeats that are not adjacent are not counted.
				if (dat.theta == theta && dat.phi == phi)
					doublons++;
				theta = dat.theta;
				phi = dat.phi;
					
				// apply transform
				if (applyTransformation){
					Point3f pt = new Point3f(dat.coord);
					transform.apply(pt);
					if (test) System.out.println(dat.coord+"\t"+pt);
					// Each point is preceded by a newline, so the file opens with an empty line
					// and ends without one.
					if (outputCoregisteredData) outPointFile.write("\n"+pt.x+"\t"+pt.y+"\t"+pt.z);
					// The rotated values replace coord so that propagate traces to the rotated
					// point, while direction keeps the value parseData computed before rotation.
					dat.coord.x = pt.x;
					dat.coord.y = pt.y;
					dat.coord.z = pt.z;
				}
				
				// Compute signal propagation
				propagate(dat, voxelManager, test, specs);

				if (n % 100000 == 0)
				{
					if (n % 1000000 == 0)
						System.out.print(" " + n + "\n");
					else
						System.out.print(".");
				}
			}
			
			
		}
		catch (Exception e)
		{
			System.out.println("Error when reading line " + n);
		}

		if (file != null) file.close();
		// The writer is non-null whenever the flag is still true, so the flag guards the close.
		if (outputCoregisteredData) outPointFile.close();
		System.out.println("\nNumber of hits: " + n);

		System.out.println("Nb doublons: " + doublons);

		System.out.println("Bounding box: " + bb.min + "\t" + bb.max);
		System.out.println("Azimuth range: " + phiMin + "\t" + phiMax);
		System.out.println("Zenith range: " + thetaMin + "\t" + thetaMax);


		// Write voxel output
		Point3f dimVox = voxSpace.getVoxelSize();
		// About 1 × 1 × 1.00002 for the grid above; every reported volume is divided by it.
		float voxelVolume = dimVox.x * dimVox.y * dimVox.z;

		float maxSampling = (float) 0.0;
		for (int x = 0; x < splitting.x; x++)
		{
			for (int y = 0; y < splitting.y; y++)
			{
				for (int z = 0; z < splitting.z; z++)
				{
					// This fraction can exceed 1, because each beam crossing a cell adds its own
					// cylinder volume.
					maxSampling = Math.max(maxSampling, voxels[x][y][z].sampledVolume / (voxelVolume));
				}
			}
		}
		System.out.println("maxSampling: " + maxSampling);

		System.out.println(voxIndicesMin);
		System.out.println(voxIndicesMax);

		writeOutput(voxelisationFileName, splitting, voxelVolume);

	}

	/**
	 * Traces the segment from the origin, taken as the scanner, to the hit point. For each cell
	 * crossed, d1 and d2 are context.length read before and after CrossVoxel, and the code
	 * compares them with the hit distance as lengths along the segment. The beam is treated as a
	 * cylinder whose diameter specs gives at the midpoint of the cell's stretch up to the hit, so
	 * each length becomes length × π d² / 4.
	 */
	public static void propagate(RawData dat, VoxelManager voxelManager, boolean test, ScannerSpecifications specs)
	{
		LineElement lineElement = new LineSegment(new Point3f(0.0f, 0.0f, 0.0f), dat.coord);
		VoxelManager.VoxelCrossingContext context = voxelManager.getFirstVoxel(lineElement);

		float distanceToHit = dat.coord.distance(new Point3f());
		if (test)
		{
			System.out.println("theta & phi:\t" + dat.theta + "\t" + dat.phi);
			System.out.println("hit: " + dat.coord + "\t" + distanceToHit);
			System.out.println("dir: " + lineElement.getDirection());
			if (context != null)
				System.out.println("First voxel: " + context.indices);
		}
		context = voxelManager.getFirstVoxel(lineElement);
		// The walk ends when the manager returns no context or a context without indices.
		while (context != null && context.indices != null)
		{
			float d1 = context.length;
			Point3i indices = context.indices;

			context = voxelManager.CrossVoxel(lineElement, context.indices);

			float d2 = context.length;
			// dmax caps the far end at the hit, so the midpoint used for the diameter never lies
			// beyond it.
			float dmax = Math.min(d2, distanceToHit);

			 TLVoxel vox = voxels[indices.x][indices.y][indices.z];
			 float beamDiameter = specs.getDiameter((d1+dmax)/2);

			// Beam cross-section volume before the hit is sampled, after it is hidden
			if (d2 < distanceToHit)
			{
				vox.sampledVolume += ((d2-d1) * Math.PI * beamDiameter * beamDiameter / 4);
				
			}
			else if (d1 > distanceToHit)
			{
				vox.hiddenVolume += ((d2-d1) * Math.PI * beamDiameter * beamDiameter / 4);
			}
			else
			{
				vox.sampledVolume += ((distanceToHit - d1) * Math.PI * beamDiameter * beamDiameter / 4);
				vox.hiddenVolume += ((d2 - distanceToHit) * Math.PI * beamDiameter * beamDiameter / 4);
				// Interceptions are counted only in the cell that holds the hit, including a cell
				// whose exit equals the hit distance.
				vox.interceptions++;
			}
		}

	}
	
	/**
	 * Writes a header row, then one tab-separated line per cell with x outermost and z innermost.
	 * Volumes are divided by voxelVolume so they read as fractions of a cell. An exception is
	 * reported on stderr, and the file may be left partly written.
	 */
	public static void writeOutput(String fileName, Point3i splitting, float voxelVolume){
		try{
			FileWriter fstream = new FileWriter(fileName);
			BufferedWriter out = new BufferedWriter(fstream);	
			out.write("voxels[x]\tvoxels[y]\tvoxels[z]\tSampled Volume\tHidden Volume\t#Interceptions\n");
			for (int x = 0; x < splitting.x; x++)
			{
				for (int y = 0; y < splitting.y; y++)
				{
					for (int z = 0; z < splitting.z; z++)
					{
						out.write(x+"\t"+y+"\t"+z+"\t"+voxels[x][y][z].sampledVolume/(voxelVolume)+"\t"+
								voxels[x][y][z].hiddenVolume/(voxelVolume)+"\t"+voxels[x][y][z].interceptions+"\n");
					}
				}
			}
			out.close();
			}catch (Exception e){ //Catch exception if any
			    System.err.println("Error: " + e.getMessage());
		 } 
	}
	
	/**
	 * Widens the bounding box and the azimuth and zenith ranges to include one point.
	 */
	private static  void limits(RawData dat){
		
		// Diagnostic, off by default: recomputes zenith as acos of the unit z component and
		// azimuth as 180 plus atan(y/x), both in degrees, and prints them beside the file's
		// angles.
		boolean testAngles = false;
		if (testAngles){
			Vector3f dir = new Vector3f(dat.coord);
			dir.normalize();
			float t = (float) Math.toDegrees(Math.acos(dir.z));
			float p = 180.0f + (float) Math.toDegrees(Math.atan(dir.y / dir.x));
			System.out.println(dat.theta+"\t"+t);
			System.out.println(dat.phi+"\t"+p);
		}
			
			
		bb.update(dat.coord);
		phiMin = Math.min(phiMin, dat.phi);
		phiMax = Math.max(phiMax, dat.phi);
		thetaMin = Math.min(thetaMin, dat.theta);
		thetaMax = Math.max(thetaMax, dat.theta);

		
	}
	
	/**
	 * Reads the first seven comma-separated fields as x, y, z, range, theta, phi and amplitude,
	 * and ignores any further fields. StringTokenizer skips empty fields, so two adjacent commas
	 * shift the later values. A missing field or a malformed number throws, which ends the
	 * caller's read loop.
	 */
	public static void parseData(String line, RawData dat){
		String delimiter = ",";
	    StringTokenizer tokenizer = new StringTokenizer(line, delimiter);
	    
		dat.coord.x = Float.parseFloat(tokenizer.nextToken());
		dat.coord.y = Float.parseFloat(tokenizer.nextToken());
		dat.coord.z = Float.parseFloat(tokenizer.nextToken());

		dat.range = Float.parseFloat(tokenizer.nextToken());
		dat.theta = Float.parseFloat(tokenizer.nextToken());
		dat.phi = Float.parseFloat(tokenizer.nextToken());
		dat.amplitude = Float.parseFloat(tokenizer.nextToken());
		dat.direction = new Vector3f(dat.coord);
		dat.direction.normalize();		
	}
	
	/**
	 * Only echoes the header line; no column layout is taken from it.
	 */
	public static void parseHeader(String line){

		System.out.println(line);
	}
	
	
	/**
	 * Converts the origin and the hit into grid units, subtracting the grid minimum and dividing
	 * by cell size, so integers mark cell boundaries. For each axis it takes the integer
	 * boundaries between the two values, clamped to 0 through the splitting count, and scales each
	 * by that axis's direction component. Example: with grid minimum 2, cells of 1 and a hit at x
	 * = 7.5, the values are -2 and 5.5, and x boundaries 0 through 5 are taken.
	 */
	private static void crossedVoxels(RawData dat, VoxelSpace voxSpace){
		BoundingBox3f bb = voxSpace.getBoundingBox();
		Point3f dimVox = voxSpace.getVoxelSize();

		Point3f torigin = new Point3f();
		torigin.sub(bb.getMin());
		
		// Normalize voxel coordinates
		torigin.setX(torigin.x/dimVox.x);
		torigin.setY(torigin.y/dimVox.y);
		torigin.setZ(torigin.z/dimVox.z);
		
		Point3f tend = new Point3f(dat.coord);
		tend.sub(bb.getMin());
		tend.setX(tend.x/dimVox.x);
		tend.setY(tend.y/dimVox.y);
		tend.setZ(tend.z/dimVox.z);
		System.out.println(dat.theta+"\t"+dat.phi+"\t"+torigin+"\t"+tend);
		
		// The TreeSet keeps values sorted and drops equal ones, so a value produced on two axes
		// appears once.
		SortedSet distances = Collections.synchronizedSortedSet(new TreeSet<Float>());
		float dist;
		
		// explore x axis
		float xMin = Math.min(torigin.x, tend.x);
		float xMax = Math.max(torigin.x, tend.x);
		xMin = Math.max(0, xMin);
		xMax = Math.min(xMax, voxSpace.getSplitting().x);
		for (int i=(int) Math.ceil(xMin); i<=xMax; i++){
			dist = i*dat.direction.x;
			distances.add(dist);
		}
		
		float yMin = Math.min(torigin.y, tend.y);
		float yMax = Math.max(torigin.y, tend.y);
		yMin = Math.max(0, yMin);
		yMax = Math.min(yMax, voxSpace.getSplitting().y);
		for (int i=(int) Math.ceil(yMin); i<=yMax; i++){
			dist = i*dat.direction.y;
			distances.add(dist);
		}
		
		float zMin = Math.min(torigin.z, tend.z);
		float zMax = Math.max(torigin.z, tend.z);
		zMin = Math.max(0, zMin);
		zMax = Math.min(zMax, voxSpace.getSplitting().z);
		for (int i=(int) Math.ceil(zMin); i<=zMax; i++){
			dist = i*dat.direction.z;
			distances.add(dist);
		}
		
		System.out.println(distances);
	}
		
	/**
	 * Reads the whole file with no point cap and studies the scan pattern: it counts adjacent
	 * duplicates, builds a whole-degree azimuth histogram, and reports runs of closely spaced
	 * shots with their phi-over-theta slope. It allocates 100 cells per axis and writes the grid
	 * out as main does.
	 */
	public static void main_old(String[] args) throws IOException
	{
		Integer phiRange[] = new Integer[361];
		for (int r = 0; r<=360; r++)
			phiRange[r] = new Integer(0);
		
		
		String inputFile;
		float beamDiameter;
		float beamDivergence;
		float stepAngle = (float)0.04;
		
		inputFile = "D:\\Mes Donnees\\copie_PC\\PROJETS\\Lidar\\TLS\\120725_113455_0.04Deg.txt";

		beamDiameter = (float) 7.0;
		beamDivergence = (float) (0.35 );

		// TODO Must be adjusted according to coordinates of scanned scene
		Point3f vsMin = new Point3f(2.0f, 2.0f, -0.001f);
		Point3f vsMax = new Point3f(52.0f, 52.0f, 50.0f);
		Point3i splitting = new Point3i(100, 100, 100);

		
		ScannerSpecifications specs = new ScannerSpecifications(beamDiameter, beamDivergence, stepAngle);
				
		// Ray tracing set up
		voxSpace = new VoxelSpace(new BoundingBox3f(vsMin, vsMax), splitting, 0);
		// Allocate voxels
		System.out.println("allocate!!!!!!!!");
		voxels = new TLVoxel[splitting.x][][];
		for (int x = 0; x < splitting.x; x++)
		{
			voxels[x] = new TLVoxel[splitting.y][];
			for (int y = 0; y < splitting.y; y++)
			{
				voxels[x][y] = new TLVoxel[splitting.z];
				for (int z = 0; z < splitting.z; z++)
					voxels[x][y][z] = new TLVoxel();

			}
		}

		Scene scene = new Scene();
		scene.setBoundingBox(new BoundingBox3f(vsMin, vsMax));
		VoxelManager voxelManager = new VoxelManager(scene, new VoxelManagerSettings(splitting, 0));
		voxelManager.showInformations();

		// TODO Bounding box for TLS

		Point3i voxIndicesMin = new Point3i(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
		Point3i voxIndicesMax = new Point3i(-Integer.MAX_VALUE, -Integer.MAX_VALUE, -Integer.MAX_VALUE);

		BufferedReader in = null;
		FileInputStream file = null;

		try
		{
			file = new FileInputStream(inputFile); 
			InputStreamReader data = new InputStreamReader(file);
			in = new BufferedReader(data);
		}
		catch (Exception e)
		{
			System.out.println("Can't open file: " + inputFile);
		}

		int n = 0, doublons = 0;
		float theta = (float)-9999.0;
		float phi = (float)-9999.0;
		String line;
		TerrestrialLidarScan scan = new TerrestrialLidarScan();
		RawData dat;
		
		boolean test = false;
		
		float sumTheta = (float) 0.0;
		float sumPhi= (float) 0.0;
		int ndThetaPhi = 0;
		float dThetaPhi = (float) 0.0;
		int nbConsecutivePoints=0, nbConsecutivePoints2=0;
		Point2f startSequence = new Point2f();
		Point2f endSequence = new Point2f();

		try
		{
			parseHeader(in.readLine());
			while ((line = in.readLine()) != null)
			{
				dat = scan.new RawData();
				n++;

				parseData(line, dat);
				limits(dat);

				if (dat.theta == theta && dat.phi == phi)
					doublons++;
				
				// Whole-degree bin: phi 359.7 goes to 359, and 360.2 wraps to 0. A negative phi
				// gives a negative index, and the resulting exception ends the read loop.
				int r=(int)(dat.phi);
				r = r%360;
				phiRange[r]++;
				
				
				float dPhi = dat.phi-phi;
				float dTheta = dat.theta-theta;
				double distAngles = dTheta*dTheta + dPhi*dPhi;
				distAngles = Math.sqrt(distAngles);
				// A shot continues a run when theta moved by under 1.1 steps and phi by under 0.05
				// steps; with a 0.04 step, that means below 0.044 and 0.002.
				if (Math.abs(dTheta) < specs.getStepAngle()*1.1 && Math.abs(dPhi)<specs.getStepAngle()*0.05 ){
					
					sumTheta += dTheta;
					sumPhi += dPhi;
					ndThetaPhi += 1;
					dThetaPhi += dPhi/dTheta;
					if (nbConsecutivePoints == 0) startSequence = new Point2f(theta, phi);
					nbConsecutivePoints ++ ;
					// Counts run members whose angular distance from the previous shot exceeds
					// 0.85 steps, which is 0.034 at a 0.04 step.
					if(distAngles>specs.getStepAngle()*0.85){
						nbConsecutivePoints2 ++ ;
					}
				}
				else{
					// A run is reported only when it held more than 25 such full steps. The slope
					// is the change in phi over the change in theta between the shot just before
					// the run and its last shot.
					if (nbConsecutivePoints2>25){
						endSequence = new Point2f(theta, phi);
						System.out.println("slope:"+"\t"+n+"\t"+nbConsecutivePoints+"\t"+nbConsecutivePoints2+"\t"+(endSequence.y - startSequence.y)/(endSequence.x-startSequence.x));
					}
					
					
					
					// Both counters reset at every break, so a new run starts at the next close
					// step.
					nbConsecutivePoints = 0;
					nbConsecutivePoints2 = 0;
					
				}
				theta = dat.theta;
				phi = dat.phi;

				if (n % 100000 == 0)
				{
					int i = n % 1000000;
				}
			}
			
			
		}
		catch (Exception e)
		{
			System.out.println("Error when reading line " + n);
		}

		if (file != null) file.close();
		System.out.println("Number of hits: " + n);
		System.out.println("Nb doublons: " + doublons);

		System.out.println("Bounding box: " + bb.min + "\t" + bb.max);
		System.out.println("Azimuth range: " + phiMin + "\t" + phiMax);
		System.out.println("Zenith range: " + thetaMin + "\t" + thetaMax);


		// Write voxel output
		Point3f dimVox = voxSpace.getVoxelSize();
		float voxelVolume = dimVox.x * dimVox.y * dimVox.z;

		float maxSampling = (float) 0.0;
		for (int x = 0; x < splitting.x; x++)
		{
			for (int y = 0; y < splitting.y; y++)
			{
				for (int z = 0; z < splitting.z; z++)
				{
					maxSampling = Math.max(maxSampling, voxels[x][y][z].sampledVolume / (voxelVolume));
				}
			}
		}
		System.out.println("maxSampling: " + maxSampling);

		System.out.println(voxIndicesMin);
		System.out.println(voxIndicesMax);

		writeOutput("D:\\Mes Donnees\\copie_PC\\PROJETS\\Lidar\\TLS\\tata.txt", splitting, voxelVolume);
		
		// Prints all 361 bins; the mod keeps indices below 360, so bin 360 always shows 0.
		for (int p = 0; p<=360; p++)
			System.out.println(p+"\t"+phiRange[p]);

	}
	
	}
