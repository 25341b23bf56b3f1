/*
 * Holds the state of one ray-surface intersection through plain accessors, buffers trace text for
 * writing to a file, and reads such trace files back to analyse them. Both readers start with
 * parseHeader on the first tab-separated line, which fills the pixel size, image size, bounding
 * box and beam direction fields. traceAnalysis then parses each following line with parseTraceNew
 * into vertices. It weights hits lying within the beam radius by a Gaussian of their distance to
 * the beam axis and adds them into a pixel grid and four histograms. The grid is painted into a
 * BMP image, and the histograms are printed and returned.
 */
package jeeb.workspace.archimede.rayTracing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.workspace.archimede.configuration.ArchimedConfig;
import jeeb.workspace.archimede.configuration.DirectoryConfig;
import jeeb.workspace.archimede.old.BoundingBox;
import jeeb.workspace.archimede.old.Material;
import jeeb.workspace.sunrapp.util.RainBow;
import jeeb.workspace.sunrapp.util.Vecteur3D;
import jeeb.workspace.archimede.old.ViewBuffImage;

public class TraceOfRay{
	
	/**
	 * Filled with its min and max corners by parseHeader; max.z scales the preview colours and
	 * max.x + max.y + max.z sizes the path histograms in traceAnalysis.
	 */
	BoundingBox bb = new BoundingBox();
	/**
	 * Set from the last three header fields; traceAnalysis uses it as the beam axis direction,
	 * which distanceToLinePD expects to be unit length.
	 */
	Vecteur3D beamDirection;
	
	private Point3f pointInters; 
	private Point3f rayShift;
	
	private int organIndex; 
	private String nature;
	public Material mat;
	private int polygonIndex; 
	private Vector3f surfaceNormal; 
	public int polygonFace;
	private float dotProduct; 
	private float intensity;
	
	/**
	 * traceAnalysis reuses this field as its vertex loop counter, so each analysed ray overwrites
	 * it.
	 */
	private int order; 
	public String traceString;
	public String fileName;
	/**
	 * Opened on the first writeTrace call and kept open for later calls.
	 */
	public FileOutputStream fos;					//data traces	
	int nbI;			// Image size (in pixels)
	int nbJ;
	int nbPix;
	float sizeI;		// Pixel dimensions
	float sizeJ;

	ArrayList<ArrayList<TraceVertex>> rayTraces= new ArrayList<ArrayList<TraceVertex>>();	// Matrix of rays
	
	/**
	 * Starts with sentinel values: both indexes at -1, an intersection point at -999999 on each
	 * axis, zero normal and shift, and intensity 1.
	 */
	public TraceOfRay(String name){
		this.pointInters = new Point3f(-999999.0f, -999999.0f, -999999.0f);
		this.rayShift = new Point3f(0.0f, 0.0f, 0.0f);
		this.organIndex = -1;
		this.polygonIndex = -1;
		this.polygonFace = 0;
		this.surfaceNormal = new Vector3f(0.0f, 0.0f, 0.0f);
		this.dotProduct = 0f;
		this.intensity = 1.0f;
		fileName= name;
		traceString= null;
		nature= null;
		fos=null;
	}

	public int getOrganIndex(){
		return this.organIndex;
	}
	public int getPolygonIndex(){
		return this.polygonIndex;
	}
	/**
	 * Stores a copy, so later changes to pti do not reach this object; setSurfaceNormal and
	 * setShift instead keep the caller's object.
	 */
	public void setPtInters(Point3f pti){
		this.pointInters= new Point3f(pti);
	}
	public void setOrganIndex(int index){
		this.organIndex = index;
	}
	public void setPolygonIndex(int index){
		this.polygonIndex = index;
	}
	public void setPolygonFace(int face){
		this.polygonFace = face;
	}
	public void setSurfaceNormal(Vector3f normal){
		this.surfaceNormal = normal;
	}
	public Vector3f getSurfaceNormal(){
		return this.surfaceNormal;
	}
	public int getPolygonFace(){
		return this.polygonFace;
	}
	public float getDotProduct(){
		return this.dotProduct;
	}
	public void setDotPro(float value){
		this.dotProduct = value;
	}
	public Point3f getShift(){
		return this.rayShift;
	}
	public void setShift(Point3f shift){
		this.rayShift = shift;
	}
	public Point3f getPointInters(){
		return this.pointInters;
	}
	public void setIntensity(float value){
		this.intensity = value;
	}
	public float getIntensity(){
		return this.intensity;
	}
	/**
	 * Passing null resets the buffer to an empty string; any other text is appended. Because the
	 * field starts as null, a reset is needed before the first append, otherwise Java string
	 * concatenation puts the text "null" in front.
	 */
	public void setTraceString(String text){
		if (text==null){
			this.traceString="";
		} else {
			this.traceString+= text;
		}
	}
	/**
	 * Each call writes the whole current buffer, so text already written is written again unless
	 * the buffer is reset between calls. If the file cannot be opened, the trace is logged and
	 * nothing is written; a later call tries to open it again.
	 */
	public void writeTrace(){		
		if (this.fos==null){
			try {
				this.fos= new FileOutputStream(this.fileName);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			}
		}
		byte byteTable[] = this.traceString.getBytes();  
		try {
			this.fos.write(byteTable);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Reads the tab separated header line of the trace file
	public void parseHeader(String line){
		// Fields are read by position; the extra increments step over the tokens between values,
		// so values sit at indices 1, 3, 6, 7, 9, 11, 13, 15, 17-19, 21-23 and 25-27. A header
		// with fewer than 28 fields throws ArrayIndexOutOfBoundsException, and a malformed number
		// throws NumberFormatException.
		String [] splitLine = line.split("\t");

		int t=1;
		int hitOption = Integer.parseInt(splitLine[t++]);
		System.out.println("hitOption "+ hitOption);
		t++;
		int colourOption = Integer.parseInt(splitLine[t++]);
		t++;
		System.out.println("colorOption "+ colourOption);
		t++;
		String imageName =splitLine[t];															// Image name

		System.out.println("imageName: "+imageName);
		t++;
		sizeI =Float.parseFloat(splitLine[t++]); t++;			// Pixel dimensions
		sizeJ = Float.parseFloat(splitLine[t++]); t++;
		System.out.println("size: "+sizeI+" x "+sizeJ);
		nbI = Integer.parseInt(splitLine[t++]);t++;				// Image size (in pixels);
		nbJ = Integer.parseInt(splitLine[t++]);t++;
		nbPix = Integer.parseInt(splitLine[t++]);
		System.out.println("Image: "+nbI+"x"+nbJ+"= "+nbPix+" pixels");
		t++;
		bb.getMin().setX(Float.parseFloat(splitLine[t++]));		// Bounding box
		bb.getMin().setY(Float.parseFloat(splitLine[t++]));
		bb.getMin().setZ(Float.parseFloat(splitLine[t++]));
		t++;
		bb.getMax().setX(Float.parseFloat(splitLine[t++]));
		bb.getMax().setY(Float.parseFloat(splitLine[t++]));
		bb.getMax().setZ(Float.parseFloat(splitLine[t++]));
		System.out.println("Bounding box: "+bb.getMin().x+", "+bb.getMin().y+", "+bb.getMin().z);
		System.out.println("              "+bb.getMax().x+", "+bb.getMax().y+", "+bb.getMax().z);
		t++;
		beamDirection = new Vecteur3D(new Point3f(	Float.parseFloat(splitLine[t++]),	// Beam direction
													Float.parseFloat(splitLine[t++]),
													Float.parseFloat(splitLine[t++])));
		System.out.println("Beam direction: "+beamDirection.getPoint().x+", "+beamDirection.getPoint().y+", "+beamDirection.getPoint().z+"\n");
	}
	
	/**
	 * Reads the same values as parseHeader but splits on whitespace, with one skipped token before
	 * each value or group. The two leading integers are parsed only to reject non-numeric tokens,
	 * and their values are dropped. An image name containing spaces would shift every later field.
	 */
	public void parseHeaderOld(String line){
		System.out.println("line= "+line);
		StringTokenizer st = new StringTokenizer(line);
		st.nextToken();
		Integer.parseInt(st.nextToken());
		st.nextToken();
		Integer.parseInt(st.nextToken());
		st.nextToken();
		String imageName = st.nextToken();
		System.out.println("imageName: "+imageName);
		st.nextToken();
		sizeI = Float.parseFloat(st.nextToken());
		st.nextToken();
		sizeJ = Float.parseFloat(st.nextToken());
		System.out.println("size: "+sizeI+","+sizeJ);
		st.nextToken();
		nbI = Integer.parseInt(st.nextToken());
		st.nextToken();
		nbJ = Integer.parseInt(st.nextToken());
		st.nextToken();
		nbPix = Integer.parseInt(st.nextToken());
		System.out.println("Image: "+nbI+"x"+nbJ+"= "+nbPix+" pixels");
		st.nextToken();
		bb.getMin().setX(Float.parseFloat(st.nextToken()));
		bb.getMin().setY(Float.parseFloat(st.nextToken()));
		bb.getMin().setZ(Float.parseFloat(st.nextToken()));
		st.nextToken();
		bb.getMax().setX(Float.parseFloat(st.nextToken()));
		bb.getMax().setY(Float.parseFloat(st.nextToken()));
		bb.getMax().setZ(Float.parseFloat(st.nextToken()));
		System.out.println("Bounding box: "+bb.getMin().x+", "+bb.getMin().y+", "+bb.getMin().z);
		System.out.println("              "+bb.getMax().x+", "+bb.getMax().y+", "+bb.getMax().z);
		st.nextToken();
		beamDirection = new Vecteur3D(new Point3f(Float.parseFloat(st.nextToken()),
				Float.parseFloat(st.nextToken()),
				Float.parseFloat(st.nextToken())));
		System.out.println("Beam direction: "+beamDirection.getPoint().x+", "+beamDirection.getPoint().y+", "+beamDirection.getPoint().z+"\n");
	}
	
	/**
	 * Opens the trace file and parses only its header, filling the image, bounding-box and beam
	 * fields; the stream is closed in finally even when opening or parsing fails.
	 */
	public void readTrace(int beamCenterX, int beamCenterY, int beamRadius, float sigma2, int num, float colorRange){
		String line = null;
		new BoundingBox();
		FileInputStream ftrace = null;
		try{
			ftrace = new FileInputStream(fileName);
			InputStreamReader data = new InputStreamReader(ftrace);
			BufferedReader reader = new BufferedReader(data);
			parseHeader(reader.readLine());
		}catch(Exception e) {
			e.printStackTrace();
		}finally{
			closeStream(ftrace);
		}
	}
	
	public ArrayList<TraceVertex> parseTraceNew(String line)
	{
		TraceVertex vertex = new TraceVertex();  
		ArrayList<TraceVertex> vertices = new ArrayList<TraceVertex>();
	
		// The first four tokens are x, y, z and incident intensity of the beam origin. Each later
		// vertex takes six tokens: x, y, z, incident intensity, nature and sensor intensity. For
		// example "0 0 10 1 2 3 4 0.5 leaf 0.2" gives a beam vertex at (0,0,10) and one leaf
		// vertex at (2,3,4) with sensor intensity 0.2. A trailing group shorter than six tokens
		// throws NoSuchElementException.
		StringTokenizer st = new StringTokenizer(line);	//line : one ray, could have one or several vertices		
		// First vertex= beam origin
		vertex.point.setX(Float.parseFloat(st.nextToken()));
		vertex.point.setY(Float.parseFloat(st.nextToken()));
		vertex.point.setZ(Float.parseFloat(st.nextToken()));
		vertex.incidentIntensity=  Float.parseFloat(st.nextToken());
		vertex.Nature= "beam";
		// The origin carries no sensor value, so traceAnalysis reads sensor intensity only from
		// vertex 1 onward.
		vertex.sensorIntensity = 0;
		vertices.add(vertex);
		
		while (st.hasMoreTokens()){
		// New vertex
			vertex = new TraceVertex();  
			vertex.point.setX(Float.parseFloat(st.nextToken()));
			vertex.point.setY(Float.parseFloat(st.nextToken()));
			vertex.point.setZ(Float.parseFloat(st.nextToken()));
			vertex.incidentIntensity= Float.parseFloat(st.nextToken());
			vertex.Nature= st.nextToken();
			vertex.sensorIntensity = Float.parseFloat(st.nextToken());
			vertices.add(vertex);
		}
		return vertices;
	}
	
	/**
	 * Non-static inner class, so it is created through a TraceOfRay instance. Each vector index i
	 * is a bin of width step filled by traceAnalysis; bins that no ray reached stay null.
	 */
	public class TraceResults{
		public Vector<Float> histoFirstReturn;		// Histogram returns / distance - first returns only
		public Vector<Float> histoNextReturns;		// Histogram returns / distance - next returns
		public Vector<Float> histoFovFirst;			// Intensity / distance to beam axis - first returns only
		public Vector<Float> histoFovNext;			// Intensity / distance to beam axis - next returns
	}
	/**
	 * Reads the file twice: first for the header, which sizes the image and pixel grid, then again
	 * to process every ray line. Only rays whose first hit lies closer than beamRadius to the beam
	 * axis add to the grid and histograms, but every ray still paints one preview pixel.
	 * Exceptions are only logged, so the returned histograms hold whatever was filled when
	 * processing stopped.
	 */
	public TraceResults traceAnalysis(Point3f beamCenter, float beamRadius, float step, float sigma2, int num, float colorRange){
		// Only the image directory is taken from the configuration, when the image is saved.
		ArchimedConfig config = ArchimedConfig.getInstance();
		DirectoryConfig dirConfig = config.dirConfig;
		String line = null;
		float beamRadius2 = beamRadius*beamRadius;
		
	TraceResults results;
		// Both flags are fixed at true, so every branch guarded by them runs.
		boolean image=true;			// Image or profiles?
		boolean histograms=true;		// With or without histograms?
		
		float distance = 0.0f;
		
		Vector<Float> histoFirstReturn = new Vector<Float>();		// Histogram/distance - first returns only
		Vector<Float> histoNextReturns= new Vector<Float>();		// Histogram/distance - next returns
		Vector<Float> histoFovFirst = new Vector<Float>();			// Profile/distance to beam axis - first returns only			
		Vector<Float> histoFovNext = new Vector<Float>();			// Profile/distance to beam axis - next returns			

	   FileInputStream ftrace = null;
	   InputStreamReader data;
	   BufferedReader reader;
	   
	   try{
	    	ftrace = new FileInputStream(fileName);
			data = new InputStreamReader(ftrace);
			reader = new BufferedReader(data);
			
			// Get values
			line=reader.readLine();
			parseHeader(line);
	   }catch(Exception e) {
		   e.printStackTrace();
	   }finally{
		   closeStream(ftrace);
	   }
	   
	   // Image of the ray hits
	   BufferedImage bimg= new BufferedImage(nbI, nbJ, BufferedImage.TYPE_INT_RGB);

	   Point3f origin = new Point3f(); // Ray origin
	   Point3f inters =  new Point3f(); // Intersection Ray/surface
	   RainBow rb= new RainBow(0);
	   boolean inside= false;	// Is the point inside the beam radius?
	   Graphics2D g = bimg.createGraphics();
	   
	   if (histograms){		// Val i = distance i steps
		  // Initial bin counts are the sum of the bounding box maxima over step for path lengths,
		  // and beamRadius over step for axis distances: maxima 10, 10 and 20 with step 0.5 give
		  // 80 bins. The loop grows these vectors whenever an index goes past the end.
		  histoFirstReturn.setSize((int) ((bb.getMax().x+bb.getMax().y+bb.getMax().z)/step));
		  histoNextReturns.setSize((int) ((bb.getMax().x+bb.getMax().y+bb.getMax().z)/step));
		  histoFovFirst.setSize((int) (beamRadius/step));			// Val i = distance to beam axis i steps
	      histoFovNext.setSize((int) (beamRadius/step));			// Val i = distance to beam axis i steps
	   }

	   try{
		   float [][] pixValue= new float [nbI][nbJ];
		   // Reparse values
		   ftrace = new FileInputStream(fileName);
		   data = new InputStreamReader(ftrace);
		   reader = new BufferedReader(data);
		   int nbLines=0;
		   int i=0;	// Pixel coordinates
		   int j=0;
		   line=reader.readLine();		// jump header
		   
		   while ((line = reader.readLine()) != null)
		   {	   
			   ArrayList<TraceVertex> vertices = parseTraceNew(line);
			   // Each line must hold at least the origin and one hit, otherwise get(1) throws and
			   // the remaining lines are skipped through the outer catch.
			   origin = new Point3f(vertices.get(0).point);
			   inters = new Point3f(vertices.get(1).point);		
			   float ref= vertices.get(1).sensorIntensity;
			   
			   Point3f vec= new Point3f(inters);
			   vec.sub(origin);
			   Vecteur3D rayDirection = new Vecteur3D(vec);
			   // The value Normalize returns is kept as the first-hit path length for the distance
			   // histogram.
			   distance=rayDirection.Normalize();

			   // Intersection ray/soil
			   float distToSoil = inters.z/rayDirection.getPoint().z;
			   Point3f intersSoil = new Point3f(inters);
			   intersSoil.x -= rayDirection.getPoint().x * distToSoil;
			   intersSoil.y -= rayDirection.getPoint().y * distToSoil;

			   // Pixel of the soil intersection
			   i= (int) (intersSoil.x/sizeI);	  
			   j= (int) (intersSoil.y/sizeJ);
			   // Perpendicular distance from the first hit to the axis through beamCenter along
			   // beamDirection.
			   float distToBeamAxis = distanceToLinePD(inters, beamCenter, new Point3f(beamDirection.point.x, beamDirection.point.y, beamDirection.point.z));
			   
			   if 	(distToBeamAxis<beamRadius)		 {inside= true;}
			  else 								 {inside= false;}	
			   if (inside){		
				   // If inside, the ray is attenuated
				   float d2 = distToBeamAxis*distToBeamAxis;	
				   // Gaussian weight on the normalised squared distance: at d = beamRadius/2 with
				   // sigma2 = 0.5 the weight is exp(-0.25) ≈ 0.78, and on the axis it is 1.
				   float rayIntensity= (float)Math.exp(-(d2/beamRadius2)/(2*sigma2));
		   
		    	   ref = ref * rayIntensity;				   	
					// Image 
					if (image && i < nbI && j < nbJ && i >= 0 && j >= 0){ pixValue[i][j] += ref;}
					// Histogram distances (first hit)
					if (histograms){	
						float distToTop= distance;
						// distToTop equals distance here, so the bin is the round-trip path
						// 2·distance over step, rounded by adding 0.5 before truncation: distance
						// 3 with step 0.5 gives 12.5 and bin 12.
						int index=(int)((distance+distToTop)/step +0.5f);
						// Growing past the index leaves ten spare bins; the new slots are null,
						// hence the null check before adding.
						if (index >= histoFirstReturn.size()){
							histoFirstReturn.setSize(index+10);}
						float intensity = ref;
						if (histoFirstReturn.elementAt(index)!=null){intensity+=histoFirstReturn.elementAt(index);}
						histoFirstReturn.setElementAt(intensity, index);
						if (ref==0)	{System.out.println("ref= 0!!!!!");}
				   
					   	// Histogram FOV (first hit)			   
					   	distToBeamAxis = distanceToLinePD(inters, beamCenter, new Point3f(beamDirection.point.x, beamDirection.point.y, beamDirection.point.z));
					   	// Bins by distance to the beam axis with the same rounding, independent of
					   	// path length.
					   	index = (int) (distToBeamAxis/step +0.5f);
					   	if (index >= histoFovFirst.size()){	
					   		histoFovFirst.setSize(index+10);}
					   	intensity = ref;
						if (histoFovFirst.elementAt(index)!=null){intensity+=histoFovFirst.elementAt(index);}
						histoFovFirst.setElementAt(intensity, index);
					}				   
				   
			   // Histogram distances (following hits)
					origin = new Point3f(inters); 
			   	// Later hits are processed only for rays inside the beam and reuse the first hit's
			   	// Gaussian weight; distance keeps adding the segment lengths from hit to hit.
			   	for (order=2;order<vertices.size();order++){
			   		inters = new Point3f(vertices.get(order).point);	
			   		ref= vertices.get(order).sensorIntensity;			   		
			   		ref = ref * rayIntensity;	
			   		if(histograms){
			   			distance += getDistance(origin, inters);
						// Height difference between this hit and the beam origin, divided by the
						// direction's z component, is added to the travelled path to form the bin
						// index.
						float distToTop= -(vertices.get(0).point.z-inters.z)/rayDirection.getPoint().z;
						int index=(int)((distance+distToTop)/step +0.5f);
						if (index >= histoNextReturns.size()){
							histoNextReturns.setSize(index+10);}
						float intensity = ref;
						if (histoNextReturns.elementAt(index)!=null){intensity+=histoNextReturns.elementAt(index);}
						histoNextReturns.setElementAt(intensity, index);				
					
					   	// Histogram FOV (next hits)			   	
					   	distToBeamAxis = distanceToLinePD(inters, beamCenter, new Point3f(beamDirection.point.x, beamDirection.point.y, beamDirection.point.z));
					   	index = (int) (distToBeamAxis/step +0.5f);
					   	if (index >= histoFovNext.size()){	
					   		histoFovNext.setSize(index+10);}
					   	intensity = ref;
						if (histoFovNext.elementAt(index)!=null){intensity+=histoFovNext.elementAt(index);}
						histoFovNext.setElementAt(intensity, index);
			   		}
			   		origin = new Point3f(inters);
			   		if (image)
	   				{
						// Projects later hits to the soil along the first segment's direction, not
						// along the segment that reached them.
						distToSoil = inters.z/rayDirection.getPoint().z;
						intersSoil = new Point3f(inters);
						intersSoil.x -= rayDirection.getPoint().x * distToSoil;
						intersSoil.y -= rayDirection.getPoint().y * distToSoil;
						int ir= (int) (intersSoil.x/sizeI);	// 0<= i < imageSize
						int jr= (int) (intersSoil.y/sizeJ);	// 0<= j < imageSize
						if (ir < nbI  &&  jr < nbJ  &&   
			   				ir >= 0  &&  jr >= 0){
			   					pixValue[ir][jr] += ref;
			   			} 
	   				}
			   	}	// for order		
			   }	// inside
			   // inters is now the last hit of the ray, or the first hit when the ray is outside
			   // the beam or has only one hit; its height relative to the box top picks the
			   // colour.
			   float value= inters.z/bb.getMax().z;
			   if (inside){
				   // Display with a pixel of colour set
					rb.setRatio(value);
					rb.run();
					g.setColor(rb.getColor());
					
			   } else {
				   // Color accepts only 0 to 255, so a hit below z = 0 or above max.z throws and
				   // ends the pass through the outer catch.
				   int grey=(int) (value*255); 
				   g.setColor(new Color(grey,grey,grey));
			   }			   
			   // Rows are flipped so that j = 0 is the bottom row of the image; the preview pixel
			   // uses the first hit's soil cell.
			   g.fillRect(i,nbJ-j-1,1,1);		
			   nbLines++;
		   }	// while
		   System.out.println("Nb lines= "+nbLines+"/"+nbPix+" pixels");

		   if (histograms){
	 		   System.out.print("\nDistance to targets + return pathlength");
			   // Rows run over the next-return histogram's length, and the first-return column
			   // reads 0 where that histogram is shorter or empty. The second column turns half
			   // the path bin back into a height below the box top.
			   for (i=0; i<histoNextReturns.size(); i++)			// First returns
			   {
				   float intensity=0;
				   if (i<histoFirstReturn.size() && histoFirstReturn.elementAt(i)!=null){intensity= histoFirstReturn.elementAt(i);}
				   System.out.print("\n"+i+"\t"+(bb.max.z - i*step/2)+"\t"+intensity+"\t");
				   if(histoNextReturns.elementAt(i)==null){System.out.print(0);}
					else						{System.out.print(histoNextReturns.elementAt(i));}			// Next returns
			   }
			   System.out.println("\n\n\n");
			   
			   System.out.print("\nIntensity versus FOV");
			   for (i=0; i<histoFovNext.size(); i++)			// First returns
			   {
				   float intensity=0;
				   if (i<histoFovFirst.size() && histoFovFirst.elementAt(i)!=null){intensity= histoFovFirst.elementAt(i);}
				   System.out.print("\n"+i+"\t"+(i*step)+"\t"+intensity+"\t");
				   if(histoFovNext.elementAt(i)==null){System.out.print(0);}
					else					{System.out.print(histoFovNext.elementAt(i));}				// Next returns
			   }
			   System.out.println("\n\n\n");
			   
			   
		   }
		   
		   // Pixel image on which we reapply our thematic
		   float valueMax=0;
		   float valueMin=10000000000000000.0f;	// Should be enlarged if required
		   float valueMean =0;

		   int nbVal=0;
		   
		   for (i=0; i<nbI; i++){  
 			for (j=0; j<nbJ; j++){				
	 			if (pixValue[i][j]!=0)
 				{	   
 					valueMax = Math.max(valueMax, pixValue[i][j]);		
					valueMin = Math.min(valueMin, pixValue[i][j]);
					valueMean += pixValue[i][j];
	
					nbVal++;
 				}
 			}
 		   }
		   // Mean over non-zero pixels only; if no pixel is non-zero, nbVal is 0 and the result is
		   // NaN.
		   valueMean/= nbVal; 
 		   System.out.println("Min ref= "+ valueMin);
		   System.out.println("Max ref= "+ valueMax);
		   System.out.println("Mean ref= "+ valueMean);

		   for (i=0; i<nbI; i++){  
 			for (j=0; j<nbJ; j++){				
	 			if (pixValue[i][j]!=0){	   
 				  // Color var between upper and lower threshold
 				  if (colorRange ==0)	{colorRange = valueMean*2;}
 				  rb.setRatio(pixValue[i][j]/colorRange);	
 				  rb.run();
 				  g.setColor(rb.getColor());
 				   	// Following original coordinates
   				  	g.fillRect(i,nbJ-j-1,1,1);}
   			}
		   }
		   try {
			   // Save new image in the image directory
			   String imageName= dirConfig.getImagePath()+fileName.substring(fileName.lastIndexOf(File.separator)+1);
			   imageName = imageName.substring(0, imageName.length()-4);
			   imageName += "_"+num+".bmp";
			   
			   File f_img = new File(imageName);
			   // Pixels with an accumulated value show the rescaled colour; all other pixels keep
			   // their preview colour.
			   ImageIO.write(bimg, "bmp", f_img);		
			   System.out.println("\n"+imageName+" created");
			   // Visualize image
			   ViewBuffImage.main(bimg, imageName);

		   }
		   catch (Exception e) {
			   System.out.println(e.getMessage());
		   }
	   }catch(Exception e){
		   e.printStackTrace();
	   }finally{
		   closeStream(ftrace);
	   }
	   // Built even after a logged failure, so callers may receive partly filled vectors.
	   results= new TraceResults();
	   results.histoFirstReturn= histoFirstReturn;
	   results.histoFovFirst= histoFovFirst;
	   results.histoFovNext= histoFovNext;
	   results.histoNextReturns= histoNextReturns;
	   return results;
	}
	
	public void setNature(String nat)
	{
		this.nature = nat;
	}
	
	public String getNature()
	{
		return this.nature;
	}
	
	public void setOrder(int newOrder)
	{
		this.order = newOrder;
	}
	
	public int getOrder()
	{
		return this.order;
	}
	
	
	public BoundingBox getBoundingBox()
	{
		return bb;
	}

	/** 
	 * Distance from a point to the infinite line passing through
	 * pointOnLine with the given normalized direction.
	 *
	 *@param point Point to test
	 *@param pointOnLine Point of the line
	 *@param normedDirection Normalized direction of the line
	 * @return Float distance
	 */
    public float distanceToLinePD(Point3f point, Point3f pointOnLine, Point3f normedDirection)
    {
    	Point3f dist12= new Point3f(pointOnLine);
    	dist12.sub(point);
    	
    	Vecteur3D vecPP= new Vecteur3D(dist12);
    	// For point (1, 0, 0) and a line through the origin along (0, 0, 1), the offset (-1, 0, 0)
    	// crossed with the direction has norm 1.
    	return vecPP.crossProduct(normedDirection).getNorm();
    }
    public float getDistance(Point3f p1, Point3f p2){
 	   // Euclidean distance, used to add up the segment lengths between successive hits.
 	   return (float)Math.sqrt( Math.pow((p1.x-p2.x),2.0) + Math.pow((p1.y-p2.y),2.0) + Math.pow((p1.z-p2.z),2.0) );
 	}
    /**
     * Ignores null, so finally blocks can call it when opening failed; a failed close is only
     * logged.
     */
    private static void closeStream(FileInputStream in){
    	if (in != null){
    		try { in.close(); } catch (IOException e) { e.printStackTrace(); }
    	}
    }
}
