/*
 * Traces a beam of rays through a voxel space holding plant organs and a soil plane, then writes a
 * BMP image and, optionally, a per-ray trace file. The constructor gives each organ of the scene
 * an OrganBag with a bounding sphere, and castOneRay relies on that bag for a cheap test before
 * checking polygons. rayTracing follows each ray through successive scattering hits, casting a
 * second ray back toward the viewer at each hit. PixelColour maps a hit to one pixel.
 * hemisphericalPhotograph runs a single cast per ray of a hemispherical beam. As a SwingWorker,
 * doInBackground runs rayTracing and publishes the progress field it updates.
 */
package jeeb.workspace.archimede.rayTracing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.SwingWorker;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

import jeeb.workspace.archimede.geom.BoundingBox;
import jeeb.workspace.archimede.geom.Segment3f;
import jeeb.workspace.archimede.geom.Sphere;
import jeeb.workspace.archimede.geom.VoxSpace;
import jeeb.workspace.archimede.old.Bag;
import jeeb.workspace.archimede.old.Colouring;
import jeeb.workspace.archimede.old.IlluminationModel;
import jeeb.workspace.archimede.old.Material;
import jeeb.workspace.archimede.old.NonParametric3D;
import jeeb.workspace.archimede.old.Organ;
import jeeb.workspace.archimede.old.Polygon3D;
import jeeb.workspace.archimede.old.Temporaire;
import jeeb.workspace.sunrapp.util.Vecteur3D;
import jeeb.workspace.archimede.old.ViewBuffImage;
import jeeb.workspace.archimede.old.Voxel;
import jeeb.workspace.archimede.scene.Plant;
import jeeb.workspace.archimede.scene.Scene;

public class ART extends SwingWorker<Void, Void> implements PropertyChangeListener {
	
	private VoxSpace voxSpace;
	/**
	 * Supplies the ray count, the image width and height in rays, and each ray by index.
	 */
	private Beam beam; 
	/**
	 * Value 3 selects a mode where rays keep their direction through organs and stop at the soil;
	 * other values scatter the ray at each hit.
	 */
	private int modelHitOption;
	private int modelColorOption;
	private String sceneName;
	private boolean toricity;
	private Scene scn;
	/**
	 * Percentage written by rayTracing after each ray and read by doInBackground to publish
	 * progress.
	 */
	private int progress;
	
	/**
	 * Organ bag carrying a bounding sphere, so castOneRay can skip an organ's polygons when the
	 * ray segment misses the sphere.
	 */
	public class OrganBag extends Bag {
		
		public Sphere boundingSphere;
	    	    
		public OrganBag() {
			super();
			boundingSphere = new Sphere();
		}
	    
	    public OrganBag(Sphere sphere) {
	    	super();
			boundingSphere = new Sphere(sphere);
		}
	
	}
	
	/**
	 * castOneRay casts every organ's bag to OrganBag, so this constructor must run over the same
	 * scene before any ray is cast.
	 */
	public ART(VoxSpace voxSpace, Beam beam, int hitOption, int colorOption, String name,  boolean toricity, Scene scene) {
		super();
		this.voxSpace= voxSpace;
		this.beam=beam;
		this.modelHitOption=hitOption;
		this.modelColorOption=colorOption;
	    this.toricity =toricity;
	    this.scn = scene;
		setFileName(name);
		for (Plant plant : scn.stand) {
			for (Organ organ : plant.organList) {
				organ.bag = new OrganBag(); 
				BoundingBox bb = organ.shape.getBoundingBox();
				Sphere sphere = new Sphere();
				// The radius is half the box diagonal, so the sphere contains the whole box; for a
				// box from (0,0,0) to (2,2,1) the radius is 1.5.
				sphere.setRadius(bb.max.distance(bb.min)/2f);
				// The centre is the box midpoint, (max+min)/2; for the same box it is (1,1,0.5).
				Point3f centre = new Point3f(bb.max);
				centre.add(bb.min);
				centre.scale(0.5f);
				sphere.setCentre( new Point3f(centre) );
				organ.bag = new OrganBag(sphere);
			}
		}
	}
	
	public void setFileName(String name) {
		this.sceneName = name;
	}
		
	public String getFileName() {
		return sceneName;
	}
	
	
	/**
	 * For each ray, repeated casts follow it through scattering hits until it misses or its
	 * intensity falls to 0.01 or less; each hit adds a trace record, and the first hit sets the
	 * pixel colour.
	 */
	public void rayTracing(boolean writeTrace, int modelNumber) {

		long duration = System.currentTimeMillis();
		int n, nbi, nbVis;
		boolean intersection, hidden;
		float ref=0f;
		float trans=0f;
		// The primary ray uses hit option 1 (nearest hit); the sensor ray uses option 2, which
		// stops at the first hit, enough to say whether the point is hidden.
		Ray ray = new Ray(null, null, 1,  modelColorOption, 0f, null);
		Ray raySensor = new Ray(null, null, 2,  modelColorOption, 0f, null);
		Point3f newOrigin;
		// With scene "s", toricity on, hit option 1 and model 0 the name is "s_trace_t1_m0.trace".
		String traceName = sceneName+"_trace_";
		if (toricity) traceName +="t" ;
		traceName +=modelHitOption+"_m"+modelNumber+".trace";
		TraceOfRay trace = new TraceOfRay(traceName);
		System.out.println("traceName: "+traceName);
				
		String imageName = sceneName+"_art"+modelColorOption+".bmp";
		System.out.println(imageName);
		// Type 1 is BufferedImage.TYPE_INT_RGB, with one pixel per beam ray.
		BufferedImage img = new BufferedImage(this.beam.getNbRaysX(),this.beam.getNbRaysY(),1);
		File f_img=new File(imageName);
		 
		
		nbi=0;
		nbVis=0;
		
		System.out.println("beamNbRays: "+beam.getNbRays() );
		
		// The header line records the options, image size, a width per pixel column and row
		// derived from the voxel box maximum, the box corners and the beam direction.
		if (writeTrace) {
			trace.setTraceString(null); 
			trace.setTraceString("hitOption=\t"+modelHitOption+		"\tcolorOption=\t"+modelColorOption+
							"\timageName:\t"+imageName+		"\twidthI:\t"+voxSpace.getBoundingBox().getMax().getX()/this.beam.getNbRaysX()+
							"\twidthJ:\t"+voxSpace.getBoundingBox().getMax().getY()/this.beam.getNbRaysY()+
							"\tnbI:\t"+this.beam.getNbRaysX()+
							"\tnbJ:\t"+this.beam.getNbRaysY()+
							"\tnbPixel:\t"+this.beam.getNbRays()+
							"\tBoundingBoxMin:\t"+voxSpace.getBoundingBox().getMin().x+
							"\t"+voxSpace.getBoundingBox().getMin().getY()+
							"\t"+voxSpace.getBoundingBox().getMin().getZ()+
							"\tBoundingBoxMax:\t"+voxSpace.getBoundingBox().getMax().getX()+
							"\t"+voxSpace.getBoundingBox().getMax().getY()+
							"\t"+voxSpace.getBoundingBox().getMax().getZ()+
							"\tdirection:\t"+this.beam.getDirection().x+
							"\t"+this.beam.getDirection().y+
							"\t"+this.beam.getDirection().z );
			trace.writeTrace();
		}
							
		for ( n=0; n < beam.getNbRays(); n++) {
			
						
			// Console progress marks: a new line every 100000 rays, "+" every 10000, "-" every
			// 1000.
			if (n%100000 == 0) {
				System.out.print("\n"+n+"\t");
			}
			else if (n%10000 == 0) 	System.out.print("+");
			else if (n%1000 == 0) 	System.out.print("-");
			
			// Integer arithmetic: with 1000 rays, n=9 gives 1 and the last ray, n=999, gives 100.
			progress= 100*(n+1)/beam.getNbRays();
			
			this.beam.getRay(n, ray);
			
					
			trace.setShift(new Point3f(0f,0f,0f));
			intersection = true;
			int order = 0;
			// The sensor direction is the reverse of the pixel ray's initial direction, pointing
			// back toward the viewer; it is taken before any scattering changes the ray.
			Point3f sensorDirection = new Point3f(0f,0f,0f);
			sensorDirection = ray.getDirection();
			sensorDirection.negate();
	
			
			trace.setTraceString(null);
			trace.setTraceString("\n"+ray.getOrigin().x+"\t"+ray.getOrigin().y+"\t"+ray.getOrigin().z+"\t"+ray.getIntensity());
			while (intersection & ray.getIntensity()> 0.01f) {
				
				intersection = castOneRay(ray, trace, false);
				
				if (intersection) {
					nbi++;
					order++;
					ref = 0f;
					trans=0f;
					Material mat = trace.mat;
					// The trace stores the face as the sign of the polygon dot product; -1 maps to
					// index 1 and any other value to index 0 for the radiative model lookups.
					int face = trace.getPolygonFace();
					if (face==-1) face = 1;
					else face=0;
					ref = mat.radModel.getReflectance(face);
					trans =mat.radModel.getTransmittance(face);
				
					if (this.modelHitOption != 3) {
						// The new direction comes from the material's scattering around the hit
						// normal, and the intensity is scaled by the scattering coefficient of the
						// hit face.
						Vecteur3D scatDir = mat.radModel.scatteringDirection(new Vecteur3D(trace.getSurfaceNormal()), face );
						ray.setDirection(new Point3f(scatDir.point.x,scatDir.point.y,scatDir.point.z));
						ray.setIntensity(ray.getIntensity()*mat.radModel.getScattering(face));
						
						// The new origin is moved 0.001 along the new direction, so the next cast
						// does not find the same surface again at distance zero.
						newOrigin = new Point3f(ray.direction);
						newOrigin.scale(0.001f);
						newOrigin.add( trace.getPointInters());
						ray.setOrigin(newOrigin);
					}
					else {//hp
						newOrigin = new Point3f(ray.direction);
						newOrigin.scale(0.001f);
						newOrigin.add( trace.getPointInters());
						ray.setOrigin(newOrigin);
					
						// Soil hits are recorded at z=0.0001, so this zeroes the intensity there
						// and ends the loop; an organ hit resets the intensity to 1 so the ray
						// continues straight on.
						if (trace.getPointInters().z <= 0.001f) ray.setIntensity(0f);
						else ray.setIntensity(1f);
					}

					
					//sensor:
					if (this.modelHitOption !=3) {
						// Only the first hit (order 1) colours the pixel; later bounces only add
						// trace records.
						if (order==1) PixelColour(img, n, trace , new Vector3f(ray.direction) );
						raySensor.setDirection(sensorDirection);
						newOrigin = new Point3f(sensorDirection);
						newOrigin.scale(0.001f);
						newOrigin.add(trace.getPointInters());
						raySensor.setOrigin(newOrigin);
						// No trace is passed, so the sensor cast leaves the primary hit's record
						// in trace untouched.
						hidden = castOneRay(raySensor, null, false);
						if (!hidden) {
							nbVis++;
							// Visible radiance is the incident intensity times reflectance times
							// the cosine toward the viewer; intensity 1, reflectance 0.5 and
							// cosine 0.8 give 0.4.
							raySensor.setIntensity(Math.abs(trace.getIntensity()*ref*trace.getSurfaceNormal().dot( new Vector3f(sensorDirection))));
						}
						
						else raySensor.setIntensity(0f);
					}
					else raySensor.setIntensity(1f);
					
					trace.setOrder(order);
					// x and y add the accumulated toric shift, so with wrapping on, the logged
					// position is unwrapped.
					trace.setTraceString("\t"+(trace.getPointInters().x+trace.getShift().x)+
										"\t"+(trace.getPointInters().y+trace.getShift().y)+
										"\t"+trace.getPointInters().z+
										"\t"+trace.getIntensity()+
										"\t"+trace.getNature()+
										"\t"+raySensor.getIntensity() );
				}
				// In mode 3 the pixel is redrawn after every cast, hit or not, so it shows the
				// trace's latest recorded hit.
				if (this.modelHitOption==3) {
					PixelColour(img, n, trace , new Vector3f(ray.direction) );
				}
				
			}
			
			if (writeTrace) {
				trace.writeTrace();
			}
	
					
		}
		
		System.out.println("");
		System.out.println ("nb hits= "+ nbi +" / "+ beam.getNbRays() +" rays");
		System.out.println ("Visible= "+ nbVis +" / "+ nbi+ " hits" );
		Temporaire.printDuration(System.currentTimeMillis()-duration);
		
		// Writing and displaying share one catch, so any failure only prints its message.
		try {
			ImageIO.write(img,"bmp",f_img);				
			ViewBuffImage.main(img, imageName);
		
		} catch(Exception e) {
			System.out.println(e.getMessage());
		}
		
		System.out.println("\n\n"+imageName);
		
	}
	
	
	
	/**
	 * Walks the ray voxel by voxel, testing each organ's bounding sphere and then its polygons
	 * against the segment inside the current voxel, and treats z near 0 as soil; it returns
	 * whether a hit ended the walk and, when trace is not null, records that hit in it.
	 */
	boolean castOneRay(Ray ray, TraceOfRay trace, boolean modifIntensity) {
		
		boolean debug = false;
		boolean inside = true;
		boolean intersection = false;
		boolean soilInters = false;
		Point3f shift = new Point3f(0f,0f,0f);
		Point3f addedShift = new Point3f(0f,0f,0f);
		Vector3f up = new Vector3f (0f,0f,1f);
		Vector3f down = new Vector3f (0f,0f,-1f);
		Point3f ptInters = new Point3f();
		Point3f origin = new Point3f(ray.origin.x, ray.origin.y, ray.origin.z);
		// A copy, so the scaling below for shiftOrigin leaves the ray's own direction unchanged.
		Point3f direction = new Point3f(ray.direction);
		
		Segment3f raySegment = new Segment3f(origin, origin);
		raySegment = voxSpace.voxelSegment(origin, direction, toricity, new Point3f (shift.x, shift.y, shift.z));
		
		// The voxel is looked up 0.00001 along the ray, so an origin lying on a voxel face is
		// assigned to the voxel the ray is entering.
		Point3f shiftOrigin = direction;
		shiftOrigin.scale(0.00001f);
		shiftOrigin.add(origin);
		Point3i voxIndices= voxSpace.voxIndices(shiftOrigin);
		// An origin outside the grid in x or y skips the voxel walk, though the soil test below
		// can still report a hit.
		if (voxIndices.x<0 || voxIndices.x>=voxSpace.splitting.x || voxIndices.y<0 || voxIndices.y>= voxSpace.splitting.y ) {
					if (debug) {
						System.out.println ("Oh lala, numvox= ("+voxIndices.x+"/"+voxSpace.splitting.x+")\t("+
								voxIndices.y+"/"+voxSpace.splitting.y+")\t("+
								voxIndices.z+"/"+voxSpace.splitting.z+")"
								);
						System.out.println( "ray origin= "+ray.origin.x+"/"+ray.origin.y+"/"+ray.origin.z);
						System.out.println( "ray end= "+raySegment.getEnd().x+"/"+raySegment.getEnd().y+"/"+raySegment.getEnd().z);
						System.out.println( "ray direction= "+ray.getDirection().x+"/"+ray.getDirection().y+"/"+ray.getDirection().z);
					}
				inside = false;
		}
		
		// A segment starting below z 0.0001 and heading down hits the soil at once; the hit point
		// is lifted to z 0.0001.
		if (raySegment.getOrigin().z < 0.0001 && ray.direction.z < 0f) {
			soilInters = true;
			intersection=true;
			ptInters= raySegment.getOrigin();
			ptInters.z=0.0001f;
			raySegment.setEnd(ptInters);
		}
		else if (voxIndices.z >= voxSpace.splitting.z) {
			inside = false;
			return false;
		}
	
		
		
		int  s;
		int counter = 0;
		
		while (inside && !intersection) {
		
			if (voxIndices.z < 0) {
				if (debug) System.out.println(raySegment.getOrigin().z + " to "+ raySegment.getEnd().z);
			}
						
			Voxel vox= voxSpace.getVoxel(voxIndices);
			
			for (s = 0; s< vox.getOrganList().size(); s++) {
					
				Organ organ = vox.getOrganList().get(s);
				NonParametric3D shape;
				
				//test organ sphere englobante
				OrganBag bag = (OrganBag) organ.bag;			
				// The sphere test is a cheap rejection; polygons are only tested when the segment
				// touches the organ's bounding sphere.
				Sphere sp = bag.boundingSphere;
				shape = (NonParametric3D) organ.shape;
				boolean intersSphere = sp.doesIntersectSegment(raySegment.getOrigin(), raySegment.getEnd() );
		
				if (intersSphere) {
								
					//test polygonIntersection
					int inters =0;
					for (int f=0; f < shape.getNbPolygons(); f++  )
					{
						Polygon3D pol = shape.getPolygon(f);
						if (pol != null) {
							// The sign of the returned dot product tells which face was hit; zero
							// means no hit.
							float dotpro = pol.intersSegmentNew(raySegment.getOrigin(), raySegment.getEnd(), ptInters );
							inters = (int) Math.signum(dotpro);
							if (inters !=0 ) 
								{
								intersection = true;
								// Shortening the segment to the hit point means a later polygon in
								// this voxel only counts if it is nearer, so the last recorded hit
								// is the nearest.
								if (ray.getHitOption() == 1) {
									raySegment.setEnd(ptInters);
								}
								else if (ray.getHitOption() == 2) {
									// The break leaves only this organ's polygon loop; the
									// remaining organs are still tested before the walk ends.
									break;//stop at first intersection 
									
								}
								else if (ray.getHitOption() == 3) {//transmittance
									// Transmittance mode: a hit does not stop the ray; when
									// modifIntensity is set, the intensity is scaled by
									// reflectance plus transmittance and the walk stops once it
									// drops below 0.01.
									intersection = false;
									Material mat = organ.getPlant().species.getMatList().get(organ.getIndex());
									int face = inters;
									if (face==-1) face = 1;
									else face=0;
									float scattering = mat.radModel.getReflectance(face);
									scattering += mat.radModel.getTransmittance(face);
									if (modifIntensity) {
										ray.intensity = ray.intensity*scattering;
										if (ray.intensity<0.01f) intersection = true;
									}
								}
								// Every accepted hit overwrites the record, so trace ends with the
								// last hit found in the voxel.
								if (trace!=null) {
									trace.setPtInters(ptInters);
									trace.setNature(null);
									trace.setOrganIndex(organ.getIndex());
									trace.setPolygonIndex(f);
									trace.setPolygonFace( (int) Math.signum(dotpro) );
									trace.mat = organ.getPlant().species == null ? null
											: organ.getPlant().species.getMatList().get(organ.getIndex());
									trace.setSurfaceNormal(pol.getNormal());
									trace.setDotPro(dotpro);
									// Only the change in shift since the last recorded hit is
									// added, so repeated hits in one walk do not count the same
									// wrap twice.
									Point3f newShift = trace.getShift();
									newShift.add(shift);
									newShift.sub(addedShift);
									addedShift.set(shift);
									trace.setShift(newShift);
									trace.setIntensity(ray.getIntensity());
								}
								
								
								
							}
						}
					}
				}
				
			}
			
		
			if (!intersection) {
				// The soil test again, on the end of the segment just searched.
				if (raySegment.getEnd().z < 0.0001 && ray.direction.z < 0f) {
					soilInters = true;
					intersection=true;
					ptInters= raySegment.getEnd();
					ptInters.z=0.0001f;
					raySegment.setEnd(ptInters);
					
				}
				else {
					
					// shift itself is passed here, while the first segment got a copy.
					raySegment = voxSpace.voxelSegment(raySegment.getEnd(), new Point3f(ray.direction), 
							toricity, shift);	
					// The next voxel is found from the segment's midpoint, which lies inside it
					// rather than on a shared face.
					Point3f midPoint= raySegment.getOrigin();
					midPoint.add(raySegment.getEnd());
					midPoint.scale(0.5f);
					
					voxIndices = voxSpace.voxIndices(midPoint);
					if (voxIndices == null ) {
						System.out.println("voxIndices???????");
						return false;
					}
					
					// clamp the indices into the voxel space
					if (voxIndices.x >= voxSpace.splitting.x) {
						System.out.println("voxIndices.i: "+voxIndices.x+" / "+voxSpace.splitting.x);
							voxIndices.x=voxSpace.splitting.x - 1;
						
					}
					if (voxIndices.x < 0) {
						System.out.println("voxIndices.i: "+voxIndices.x+" / "+voxSpace.splitting.x);
						voxIndices.x=0;
					}
					if (voxIndices.y >= voxSpace.splitting.y) {
						System.out.println("voxIndices.j: "+voxIndices.y+" / "+voxSpace.splitting.y);
						voxIndices.y=voxSpace.splitting.y - 1;
					}
					if (voxIndices.y < 0 ) {
						System.out.println("voxIndices.j: "+voxIndices.y+" / "+voxSpace.splitting.y);
						voxIndices.y=0;
					}
					if (voxIndices.z>= voxSpace.splitting.z) {
						
						voxIndices.z=voxSpace.splitting.z - 1;
					}
					if (voxIndices.z<0) {
						System.out.println("voxIndices.k: "+voxIndices.z+" / "+voxSpace.splitting.z);
						voxIndices.z=0;
						
					}
					// A segment ending within 0.0001 of the box top while rising has left the
					// scene.
					if (voxSpace.bb.max.z - raySegment.getEnd().z < 0.0001 && ray.direction.z > 0f) {
						inside = false;
						return false;
					}
					
					// Without toricity, any non-zero shift ends the cast as a miss.
					if (!toricity) {
						if (shift.x != 0f || shift.y != 0f) return false;
					}
					
				}
					
			}
			counter ++;
		}
		
		// A soil hit is recorded with the upward normal, face 1 (index 0) and the scene's soil
		// material.
		if (soilInters) {
			if (trace!=null) {
				trace.setPtInters(ptInters);
				trace.setNature("soil");
				trace.setOrganIndex(-1);
				trace.setPolygonIndex(-1);
				trace.setPolygonFace(1);
				trace.mat = scn.soil.material;
				trace.setSurfaceNormal(up);
				trace.setDotPro( down.dot( new Vector3f(ray.getDirection())));
				Point3f newShift = trace.getShift();
				newShift.add(shift);
				newShift.sub(addedShift);
				addedShift.set(shift);
				trace.setShift(newShift);
				trace.setIntensity(ray.getIntensity());
			}
			return true;
		}
			
		
		return intersection ;
	}
	
	
	
	/**
	 * Pixel index n maps to column n mod width and row n div width; with width 200, n=450 gives
	 * column 50, row 2. Rows are flipped so row 0 is at the image bottom.
	 */
	void PixelColour(BufferedImage bi, int n, TraceOfRay trace, Vector3f direction) {
		float value;
		 
		
		int numY= n/beam.getNbRaysX();
	    int numX= n - numY* beam.getNbRaysX();
				
		
	    value =0f;
	    
		// Options 0 to 2 give a value that the Colouring rainbow turns into a colour; option 3
		// paints the hit material's ambient colour directly.
		switch (modelColorOption) {
		case 0 : // height
			value = trace.getPointInters().z / voxSpace.getBbSize().z;
			break;
		case 1 : // dot product
			// Reference comparison matches because castOneRay stores the same "soil" literal, and
			// string literals are interned.
			if (trace.getNature()=="soil") value=0.1f;
			else value = - trace.getDotProduct();
			break;
		case 2: //order
			value = trace.getOrder()/ 10f;
			break;
		case 3:
			if (trace.getNature()=="soil") {
				value=0.1f;
				break;
			}
			IlluminationModel IM = trace.mat.IllumModel ;
			Color col = new Color(IM.ambient.x,IM.ambient.y,IM.ambient.z);
			Graphics2D g = bi.createGraphics();
			bi.getColorModel();
			g.setColor(col);
			g.fillRect(numX, bi.getHeight() - numY-1,1,1);
			break;	
		}
		
		if (modelColorOption!=3) {
			
			Colouring col = new Colouring(value);
		col.rainbow();
		
		
		Graphics2D g = bi.createGraphics();
		bi.getColorModel();
		g.setColor(col.getColor());
		g.fillRect(numX, bi.getHeight() - numY-1,1,1);
		}
	    
    
        
	}
	
	
		
	
	/**
	 * One cast per ray of a hemispherical beam: hits are coloured by height, dot product or order,
	 * and rays that stay in the scene without a hit get a sky colour.
	 */
	public void hemisphericalPhotograph(boolean writeTrace, HemisphericalBeam beam) {

		long duration = System.currentTimeMillis();
		int n, i, j, nbint;
		boolean inside, intersection;
		Ray ray = new Ray(null, null, this.modelHitOption,  modelColorOption, 0f, null);
		
		TraceOfRay trace = new TraceOfRay ("trace");
		
		nbint=0;
		
		String imageName = sceneName+"_HP.bmp";
		System.out.println(imageName);
		BufferedImage img = new BufferedImage(beam.getNbRaysX(),beam.getNbRaysY(),1);	
		File f_img=new File(imageName);
		
		for (n=0; n < beam.getNbRays(); n++) {
			
			if (n%100000 == 0) System.out.print("\n"+n+"\t");
			else if (n%10000 == 0) 	System.out.print("+");
			else if (n%1000 == 0) 	System.out.print("-");
			
			
			// getRay reports whether the ray lies inside the photograph's field; rays outside are
			// neither cast nor drawn.
			inside=beam.getRay(n, ray);
			
			intersection=false;
			
			if (inside) {
				intersection= castOneRay (ray, trace, false) ;
					
			}
			if (intersection) {
					i= n% beam.getNbRaysX();
					j= n / beam.getNbRaysX();
					Graphics2D g = img.createGraphics();
					img.getColorModel();
					float value= 0;
					
					// Unlike PixelColour, option 1 uses the dot product without negation.
					if (this.modelColorOption == 0 ) 
					value = trace.getPointInters().z / voxSpace.bbSize.z;
					else if (this.modelColorOption ==1) 
					value = trace.getDotProduct();
					else if (this.modelColorOption ==2) 
					value = trace.getOrder()/10f;
						
					if (trace.getOrder()>0) System.out.println (trace.getOrder());
					
					

					Colouring col = new Colouring(value);
					col.rainbow();
					
					img.getColorModel();
					g.setColor(col.getColor());
							
					
					g.fillRect(i, img.getHeight() - j-1,1,1);					
					
					nbint++;
			
			}
			else if (inside) {
				i= n% beam.getNbRaysX();
				j= n / beam.getNbRaysX();
				
				
				// Light blue marks rays that escape the canopy.
				Color col = new Color( 0.4f, 0.8f, 1f);
				Graphics2D g = img.createGraphics();
				img.getColorModel();
				g.setColor(col);
				g.fillRect(i, img.getHeight() - j-1,1,1);
				
				
			}
			
			
			
		}
		
		System.out.println("\nnb inters= "+nbint);
		
		try {
			ImageIO.write(img,"bmp",f_img);
			ViewBuffImage.main(img, imageName);
			

		} catch(Exception e) {
			System.out.println(e.getMessage());
		}
				
		System.out.println("\n\n"+imageName);
		
		System.out.println("\n\n"+imageName);
		
		Temporaire.printDuration(System.currentTimeMillis()-duration);
		
	}
	
	
	/**
	 * rayTracing runs on this thread and sets progress as it goes; the loop after it publishes
	 * progress through setProgress until it reaches 100.
	 */
	@Override
	protected Void doInBackground() throws Exception {
		rayTracing(false, 0);
		setProgress(0);
		while (progress < 100) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException ignore) {}
			setProgress(progress);
			System.out.println(progress);
		}
		return null;
	}

	 
	
	/**
	 * Only prints events from workers this object listens to.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		System.out.println(evt);
	}
}
