package jeeb.workspace.archimedes.raytracing.ray;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.Intersection;
import jeeb.lib.archimed2.geometry.LineSegment;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.lib.archimed2.raytracing.ray.RayIntersection;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.ray.RayReturn;
import jeeb.lib.archimed2.raytracing.ray.RayShot;
import jeeb.lib.archimed2.raytracing.ray.RaySurroundingContext;
import jeeb.lib.archimed2.geometry.shapes.Shape;
import jeeb.lib.archimed2.geometry.shapes.VolumicShape;
import jeeb.workspace.archimedes.instrument.sensors.Sensor;
import jeeb.lib.archimed2.raytracing.ArtNode;
import jeeb.workspace.archimedes.raytracing.interceptionmodel.InterceptionModel;
import jeeb.workspace.archimedes.raytracing.interceptionmodel.VolumicInterceptionModel;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManager;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManager.ArtNodeVoxelID;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManager.VoxelCrossingContext;
import jeeb.lib.archimed2.scene.Scene;

/**
 * - Performs a ray tracing of the scene to check if any radiative interaction occurs
 *
 */
public class RayManager {
	
	private VoxelManager voxelManager;
	private List<ArtNode> artNodes;
	
	private RayManagerSettings parameter;
	
	public RayManager(VoxelManager voxelManager, Scene scene, RayManagerSettings parameter) {
		this.voxelManager = voxelManager;
		this.artNodes = scene.getArtNodes();
		this.parameter = parameter;
	}

	/**
	 * 
	 * @param ray
	 * @return the nearest ray intersection of given ray
	 */
	public RayIntersection getNearestRayIntersection(Ray ray) {
		
		// This segment is moved and shortened voxel by voxel. The ray's own line support is read
		// separately to get its full length.
		LineSegment currentLineSegment = (LineSegment) ray.getLineSupport().clone();
		Intersection nearestIntersection = null;												//For memorization of the intersection occuring at the current line segment
		
		VoxelManager.VoxelCrossingContext firstVoxelEntry = voxelManager.getFirstVoxel(currentLineSegment);
		if (firstVoxelEntry == null) {
			return null;			//Ray does not cross the scene
		}
		Point3i currentVoxel = firstVoxelEntry.indices;										//Indices of the voxel matrix 
		Vector3f firstTranslation = firstVoxelEntry.translation;							//Translate line support to match first voxel intersection
		float totalLength = firstVoxelEntry.length;											//Cumulated distance crossed by the ray
		currentLineSegment.translate(firstTranslation);
		
		// The iteration cap bounds the traversal; reaching it returns null, the same as a miss.
		for (int iter=0; iter<parameter.getMaximumIterationNumber(); iter++) {				//Loop through all voxels intersects by the ray

			VoxelCrossingContext io = voxelManager.CrossVoxel(currentLineSegment, currentVoxel);
			// Clips the segment to the part inside the current voxel, so shape tests below only
			// report hits within this voxel.
			currentLineSegment.setLength(io.length);
			ArrayList<ArtNodeVoxelID> artNodeIndexList = voxelManager.getArtNodeIndexList(currentVoxel);		//List of the index of the ArtNode included in this voxel

			// Starting at MAX_VALUE means any hit is nearer. With no hit, Math.min below adds the
			// whole voxel crossing instead.
			float tmpDistance = Float.MAX_VALUE;
			boolean isIntersection = false;
			ArtNodeVoxelID nearestArtNodeIndex = null;
			
			for (ArtNodeVoxelID artNodeIndex : artNodeIndexList) {
				ArtNode artNode = artNodes.get(artNodeIndex.nodeID);
				Shape shape = artNode.getShape()[artNodeIndex.shapeID];
				VolumicShape boundingShape = artNode.getBoundingShape()[artNodeIndex.shapeID];

				// A null bounding shape means no cheap pre-test, so the exact shape is tested
				// directly.
				if (boundingShape instanceof Shape) {
					if (!(((Shape) boundingShape).isIntersectedBy(currentLineSegment))) {
						continue;
					}
				}
				Intersection intersection = shape.getNearestIntersection(currentLineSegment);		//Is there an intersection in the remaining distance in this shell?
				if (intersection != null) {
					isIntersection = true;
					float distance = intersection.distance;
					// Strict comparison: on equal distances the earlier entry in the voxel list is
					// kept.
					if (distance < tmpDistance) {
						tmpDistance = distance;
						nearestIntersection = intersection;
						nearestArtNodeIndex = artNodeIndex;
					}
				}
			}
			
			// Example: entry distance 3 m, first voxel crossed in 1 m, hit at 0.4 m in the second
			// voxel gives 3 + 1 + 0.4 = 4.4 m.
			totalLength += Math.min(io.length, tmpDistance);
			
			
			//--> The ray is too long ?
			if(totalLength - firstVoxelEntry.length > parameter.getMaximumLength()) {
				// The limit counts only distance travelled inside the grid, because the entry
				// distance is subtracted.
				return null;
			} 
			//--> There is an intersection ?
			else if (isIntersection) {
				// A hit beyond the end of the ray's own segment is not counted.
				if(totalLength > ray.getLineSupport().getLength()) {
					return null;
				}
				// The distance is rebuilt from the ray origin instead of the shape's local
				// distance; only the normal is kept.
				Intersection inter = new Intersection(totalLength,nearestIntersection.getNormal());
				return new RayIntersection(nearestArtNodeIndex,inter);
			} 
			else if (io.indices == null) {		//null means that the voxel crossed is not valid --> end of the scene reached
				return null;
			} 
			else {						//--> Keep running
				// Moves forward by the crossing length, minus io.translation, so the segment
				// starts at the next voxel.
				Vector3f t = new Vector3f(currentLineSegment.getDirection()); 		//Translating ray location to next voxel
				t.scale(io.length);
				t.sub(io.translation);
				currentLineSegment.translate(t);
				currentVoxel = io.indices;
			}
		}
		
		return null;
		
	}


	/**
	 * Find the first intersection, return the intersection.
	 * Is FASTER than the nearest intersection if one is searching for ANY collision
	 * Should be used to check volume occlusion (see CanopyAnalyzer for an example)
	 * 
	 * @param ray
	 * @return the ANY ray intersection
	 */
	public RayIntersection getAnyRayIntersection(Ray ray) {
				
		LineSegment currentLineSegment = (LineSegment) ray.getLineSupport().clone();
		Intersection nearestIntersection = null;			//For memorization of the intersection occuring at the current line segment
		
		//Initialization: go to first traversed voxel
		VoxelManager.VoxelCrossingContext firstVoxelEntry = voxelManager.getFirstVoxel(currentLineSegment);
		if (firstVoxelEntry == null) {
			return null;			//Ray does not cross the scene
		}
		Point3i currentVoxel = firstVoxelEntry.indices;		//Indices of the voxel matrix 
		Vector3f firstTranslation = firstVoxelEntry.translation;			//Translate line support to match first voxel intersection
		float totalLength = firstVoxelEntry.length;			//Cumulated distance crossed by the ray
		currentLineSegment.translate(firstTranslation);
		
		
		
		//Loop through all voxels intersects by the ray
		for (int iter=0; iter<parameter.getMaximumIterationNumber(); iter++) {

			VoxelCrossingContext io = voxelManager.CrossVoxel(currentLineSegment, currentVoxel);
			currentLineSegment.setLength(io.length);
			ArrayList<ArtNodeVoxelID> artNodeIndexList = voxelManager.getArtNodeIndexList(currentVoxel);
			//List of the index of the ArtNode included in this voxel (if this voxel is not empty)

			float tmpDistance = Float.MAX_VALUE;
			boolean isIntersection = false;
			ArtNodeVoxelID nearestArtNodeIndex = null;
			
			for (ArtNodeVoxelID artNodeIndex : artNodeIndexList) {
				ArtNode artNode = artNodes.get(artNodeIndex.nodeID);
				Shape shape = artNode.getShape()[artNodeIndex.shapeID];
				VolumicShape boundingShape = artNode.getBoundingShape()[artNodeIndex.shapeID];

				if (boundingShape instanceof Shape) {
					if (!(((Shape) boundingShape).isIntersectedBy(currentLineSegment))) {
						continue;		//If ray does not intersect with the simplified bounding shape, it is not with the more sophisticated "shape"
					}
				}
				Intersection intersection = shape.getNearestIntersection(currentLineSegment);		//Is there an intersection in the remaining distance in this shell?
				// Returns on the first shape hit in list order, not the nearest one in the voxel.
				if (intersection != null) {
					//Any intersection found is returned at once
					isIntersection = true;
					float distance = intersection.distance;
					if (distance < tmpDistance) {
						tmpDistance = distance;
						nearestIntersection = intersection;
						nearestArtNodeIndex = artNodeIndex;
					}
					// This early return applies the same maximum-length and segment-end checks that
					// run after the loop; a shape hit beyond them is passed over.
					float hitLength = totalLength + Math.min(io.length, distance);
					if(hitLength - firstVoxelEntry.length > parameter.getMaximumLength() || hitLength > ray.getLineSupport().getLength()) {
						continue;
					}
					Intersection inter = new Intersection(hitLength,intersection.getNormal());
					return new RayIntersection(nearestArtNodeIndex, inter);
				}
			}
			
			totalLength += Math.min(io.length, tmpDistance);
			if(totalLength - firstVoxelEntry.length > parameter.getMaximumLength()) {
				return null;
			} else if (isIntersection) {
				if(totalLength > ray.getLineSupport().getLength()) {
					return null;
				}
				Intersection inter = new Intersection(totalLength,nearestIntersection.getNormal());
				return new RayIntersection(nearestArtNodeIndex, inter);
			} else if (io.indices == null) {
				return null;			//null means that the voxel crossed is not valid --> end of the scene reached
			} else {	//--> Running
				Vector3f t = new Vector3f(currentLineSegment.getDirection()); 		//Translating ray location to next voxel
				t.scale(io.length);
				t.sub(io.translation);
				currentLineSegment.translate(t);
				currentVoxel = io.indices;
				
			}
		}
		return null;
		
	}
	

	

	/**
	 * Traces from the scattering point back to the sensor. Any absorption or scattering on the way
	 * back gives NO_RETURN.
	 */
	public RayReturn computeReturningToSensorFromShot(Ray ray, RayShot rayShot, Sensor sensor) {
		return computeReturningToSensorFromShot(ray, rayShot, sensor, 0);
	}

	/**
	 * Same, with distanceOffset added to the path length of the return (a path part that was not
	 * traced, e.g. from the real instrument to where the emitter was moved).
	 */
	public RayReturn computeReturningToSensorFromShot(Ray ray, RayShot rayShot, Sensor sensor, float distanceOffset) {
		
		/*If no scattering, no return*/
		if (!rayShot.scattering()) {
			return RayReturn.NO_RETURN;
		}
		
		Point3f sensorPosition = sensor.getPosition();
		Point3f shotLocation = new Point3f(rayShot.getLocation());
		// The field-of-view test runs first, so points the sensor cannot see cost no back ray.
		if(!sensor.canSee(shotLocation)) {
			return RayReturn.OUT_OF_FOV;
		}
		
		// The back ray starts with the incoming ray's surrounding context: its medium state,
		// intersection and radiative model.
		RaySurroundingContext backContext = (RaySurroundingContext) ray.getSurroundingContext().clone();

		LineSegment lineSegment = new LineSegment(shotLocation,sensorPosition);
		Ray back = new Ray(lineSegment,rayShot.getIntensity(),backContext);
		RayShot backRayPropagation = computeRayPropagation(back);

		/*
		 * The second bounce is discarded: any absorption or scattering on the way back means no return
		 */
		if(backRayPropagation.absorption() | backRayPropagation.scattering()) {
			return RayReturn.NO_RETURN;
		}
		
		// Example: a reflectance factor of 0.3, a back intensity of 2 and a sensor solid angle of
		// 0.01 sr give 0.006.
		Vector3f normal = rayShot.getScatteringNormal();
		Vector3f direction = lineSegment.getDirection();
		//Scattering return factor: model * ray intensity * sterad sensor solid angle
		float returningIntensity = rayShot.getScatteringModel().getDirectionalReflectanceFactor(normal, direction) * back.getIntensity() * sensor.getOmega() * sensor.getGain();
		// Path length is the back distance plus the distance already travelled; the hit node index
		// goes to the sensor.
		RayReturn rayReturn = new RayReturn(returningIntensity,lineSegment.getLength()+ray.getPathLength()+distanceOffset,
								(ArtNodeVoxelID)ray.getSurroundingContext().rayInter.artNodeVoxelID.clone(),ray.getPathOrder());
		// The sensor records the return before it is handed back.
		sensor.measure(rayReturn);
		return rayReturn;
	}
	
	
	
	/**
	 * Steps the ray from interaction to interaction until the shot holds an outcome. The ray's
	 * context and intensity change in place.
	 */
	public RayShot computeRayPropagation(Ray ray) {
				
		RayShot rayShot = new RayShot();
		
		// Each step either leaves the scene, absorbs or scatters. The loop ends only once one of
		// these updates rayShot.
		while(rayShot.notEncountered()) {
			computeOnePropagation(ray,rayShot);
		}
		
		return rayShot;
	}
	
	private void computeOnePropagation(Ray ray, RayShot rayShot) {
		
		// Distances add onto what the shot has already accumulated.
		float tmpDist = rayShot.getDistance();
		RaySurroundingContext raySurroundingContext = ray.getSurroundingContext();
		
		/*getting the following RayIntersection if not already in a volume */
		if(!raySurroundingContext.insideMedium ) {
			
			// Inside a volumic medium this search is skipped, and the intersection held in the
			// context is reused until the ray leaves.
			raySurroundingContext.rayInter = getNearestRayIntersection(ray);
			
			if (raySurroundingContext.rayInter == null) {	//null means that the voxel crossed is not valid --> end of the scene reached
				rayShot.setNullShot();
				return;
			}
		}
		
		/*getting the scattering and interception model from the intersected ArtNode*/
		if(raySurroundingContext.rayInter.artNodeVoxelID != null) {
			// A null node index keeps the radiative model from the previous step.
			ArtNode artNode = artNodes.get(raySurroundingContext.rayInter.artNodeVoxelID.nodeID);
			raySurroundingContext.radiativeModel = artNode.getRadiativeModel();
		}
				
		InterceptionModel interceptionModel = raySurroundingContext.radiativeModel.interceptionModel;
		
		boolean scattering = true;
		Intersection interception = null;
		
		if(interceptionModel !=null) {
			
			if(interceptionModel instanceof VolumicInterceptionModel) {
				if(!raySurroundingContext.insideMedium) {
					raySurroundingContext.insideMedium = true;
				}
			} 
			
			// Requires a non-null artNodeVoxelID whenever an interception model is set.
			Shape interceptionModelShape = artNodes.get(raySurroundingContext.rayInter.artNodeVoxelID.nodeID)
					.getShape()[raySurroundingContext.rayInter.artNodeVoxelID.shapeID];
			interception = interceptionModel.interception(ray, interceptionModelShape);
			if(interception != null) {
				// The model's result replaces the geometric hit, so the distance and normal used
				// below come from it.
				raySurroundingContext.rayInter.intersection = interception;
				if(interception.getNormal() == null) {
					//No normal: the ray leaves the medium without scattering
					raySurroundingContext.insideMedium = false;
					scattering = false;
				}
			}
			
		}
		
		//Calculation scattering
		boolean[] doesScatter = ray.scatter(raySurroundingContext.radiativeModel.scatteringModel, raySurroundingContext.rayInter.intersection);
		// Read after scatter, so the location reflects whatever scatter did to the ray.
		Point3f shotLocation = computeShotLocation(ray.getLineSupport().getOrigin());
		tmpDist += raySurroundingContext.rayInter.intersection.getDistance();

		//Should the ray end despite the interception model ?
		if(!doesScatter[0] & !doesScatter[1]) {
			// Both flags false ends the ray: its intensity is recorded first, then set to zero.
			rayShot.setAbsorbtionShot(shotLocation,tmpDist,ray.getIntensity());
			ray.setNullIntensity();
		} else {
			rayShot.setScatteringShot(scattering,ray.getIntensity(),shotLocation,tmpDist,
					raySurroundingContext.radiativeModel.scatteringModel,raySurroundingContext.rayInter.intersection.getNormal());
			
		}
	}

	private Point3f computeShotLocation(Point3f point) {
		// Absolute mode returns a new point, so later moves of the ray origin do not alter the
		// shot. Otherwise the point is made relative to the voxel grid.
		if(parameter.absoluteCoordinates()) {
			return new Point3f(point);
		} else {
			return voxelManager.getRelativePoint(point);
		}
	}

}
