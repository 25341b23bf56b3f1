/*
 * Builds the bounding volume of a root as an extruded square when an elliptic cone-cylinder
 * constraint is initialized. The parent Root is read to produce a spine of key points, each with a
 * horizontal and a vertical scale, and an ExtrudedMesh swept along that spine is stored in the
 * constraint's cylinder together with the axis points. For a root type with any positive bending
 * length, the spine is built in three stages: bend start positions, lengths and target directions
 * come from the parameters, then a chain of axis points, curve centers and headings is built, then
 * a walk along that chain discretizes arcs and clips at the root length. Otherwise the spine is a
 * straight line along the root's direction. Cross-section scales grow linearly with distance along
 * the spine up to the cone length and stay constant after it.
 */
package jeeb.workspace.digr;

import java.util.ArrayList;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.builder.ConstrainedObject;
import jeeb.lib.structure.geometry.builder.EllipticConeCylinderConstraint;
import jeeb.lib.structure.geometry.builder.GeometryConstraint;
import jeeb.lib.structure.geometry.mesh.ExtrudedMesh;
import jeeb.lib.structure.geometry.util.EllipticConeCylinder;

/**
 * Geometry builder for a root: parent is cast to Root wherever it is read, so it must be one.
 */
@SuppressWarnings("serial")
public class ConstrainedRoot extends ConstrainedObject {

	public ConstrainedRoot(Object parent) {
		super(parent);
	}

	@Override
	public void initConstraint(GeometryConstraint constraint) {

		// Identify the constraint
		Root r = (Root) parent;
		// Other constraint types are ignored, so the mesh is only rebuilt for elliptic
		// cone-cylinder constraints.
		if (constraint instanceof EllipticConeCylinderConstraint) {
			EllipticConeCylinderConstraint cylinderConstraint = (EllipticConeCylinderConstraint) constraint;
			computeBoundingMesh(r, cylinderConstraint.getCylinder());

		}
	}

	private ExtrudedMesh computeBoundingMesh(Root r, EllipticConeCylinder cylinder) {
		// Code to compute the bounding mesh

		double[][][] parts = new double[3][][];
		// computeConeAxis packs its results into parts: index 0 holds the spine rows, and indices
		// 1 and 2 each hold a single row with the horizontal and vertical scales, one scale per
		// spine row.
		computeConeAxis((Root) parent, parts);
		double[][] pathArray = parts[0];
		double[] horizontalScales = parts[1][0];
		double[] verticalScales = parts[2][0];

		// Outline
		// Each line of the outline array is :
		// 0-2 : point coordinates and 3-5 normal coordinates
		double[][] outline;

		// Five rows close the unit square centred on the origin, the last repeating the first;
		// every row uses the normal (0, 0, 1).
		outline = new double[5][6];
		// -- Square --
		outline[0][0] = -0.5;
		outline[0][1] = 0.5;
		outline[0][2] = 0;
		outline[0][3] = 0;
		outline[0][4] = 0;
		outline[0][5] = 1;

		outline[1][0] = -0.5;
		outline[1][1] = -0.5;
		outline[1][2] = 0;
		outline[1][3] = 0;
		outline[1][4] = 0;
		outline[1][5] = 1;

		outline[2][0] = 0.5;
		outline[2][1] = -0.5;
		outline[2][2] = 0;
		outline[2][3] = 0;
		outline[2][4] = 0;
		outline[2][5] = 1;

		outline[3][0] = 0.5;
		outline[3][1] = 0.5;
		outline[3][2] = 0;
		outline[3][3] = 0;
		outline[3][4] = 0;
		outline[3][5] = 1;

		outline[4][0] = -0.5;
		outline[4][1] = 0.5;
		outline[4][2] = 0;
		outline[4][3] = 0;
		outline[4][4] = 0;
		outline[4][5] = 1;

		// Creation of the mesh
		ExtrudedMesh mesh = new ExtrudedMesh(outline, pathArray, horizontalScales, verticalScales, true);

		// Updating the corresponding attribute in the cylinder
		cylinder.setMesh(mesh);

		// Updating the axisPoints
		ArrayList<Vector3d> axisPoints = new ArrayList<Vector3d>();
		// Only the position columns of each spine row become axis points; columns 3-5 hold the
		// orientation vector used by the extrusion.
		for (int i = 0; i < pathArray.length; i++)
			axisPoints.add(new Vector3d(pathArray[i][0], pathArray[i][1], pathArray[i][2]));
		cylinder.setAxisPoints(axisPoints);

		return mesh;
	}

	/**
	 * Every addition to path is paired with one addition to each scale list, so the three arrays
	 * built at the end always have the same length.
	 */
	private void computeConeAxis(Root r, double[][][] parts) {

		// Initial length of the root (the length of the root can be
		// dynamically changed during the growth)
		double rootLength = r.getLength();

		// Initialization of the information used to build the cone
		// PathArray contains the spine of the cone that will be swept by the mesh
		ArrayList<double[]> path = new ArrayList<double[]>();
		ArrayList<Double> verticalScales = new ArrayList<Double>();
		ArrayList<Double> horizontalScales = new ArrayList<Double>();

		DigRParam param = r.getBud().getParam();

		// Computation of the cone length and angle and the root geometry
		ArchiNode component = r.getFirstComponent();
		EllipticConeCylinderConstraint constraint = (EllipticConeCylinderConstraint) component
				.get(ArchiNode.defaultGeometricalConstraintAttribute);

		// Identification of the root type of the root
		int type = (int) r.get("type");
		// The root's type attribute indexes the parameter set's list of root types.
		DigRParam.RootType rootType = param.rootTypes.get(type);

		double cLength = rootType.boundingConeLength.Val();
		// Scale per unit of distance is twice the tangent of the configured angle, so at distance
		// p the side is p times this factor; for 45 degrees and p = 0.5 the side is 1.0.
		double vTan = Math.tan(Math.toRadians(rootType.boundingVerticalConeAngle.Val())) * 2;
		double hTan = Math.tan(Math.toRadians(rootType.boundingHorizontalConeAngle.Val())) * 2;

		SimpleGeometry geom = component.getGeometry();

		// The bent construction is used only when some bending length is positive, as tested by
		// isBended.
		if (isBended(rootType)) {

			// Computation of the bending parameters
			ArrayList<Double> bendingLengthList = new ArrayList<Double>();
			ArrayList<Double> finalAbsoluteDirectionToVertical = new ArrayList<Double>();
			ArrayList<Double> bendingStartPosition = new ArrayList<Double>();
			computeBendingParameters(rootType, bendingLengthList, finalAbsoluteDirectionToVertical, bendingStartPosition);

			// Computation of the axis of the root from these parameters
			ArrayList<Vector3d> axisPoints = new ArrayList<Vector3d>();
			ArrayList<Vector3d> axisDirections = new ArrayList<Vector3d>();
			ArrayList<Vector3d> curveCenters = new ArrayList<Vector3d>();

			// The three output lists receive one entry per axis point, kept in step; a null center
			// marks a straight segment.
			computeAxisFromParameters(geom.getPosition(), geom.getDirection(false), bendingLengthList,
					finalAbsoluteDirectionToVertical, bendingStartPosition, axisPoints, curveCenters, axisDirections);

			// Sweeping the axis in order to build the n-uplet
			// <axe, horizontal scale, vertical scale>
			boolean coneEnded = false;
			Vector3d dir = null;
			Double pos = 0.0;

			Vector3d axis = new Vector3d();
			Vector3d rd = new Vector3d();

			// This normal is chosen once, from the first heading met, and every key point of the
			// bent spine carries this same vector.
			Vector3d normal = new Vector3d(1, 1, 1);
			boolean normalSet = false;

			// Angle of the current heading from straight down, in degrees, compared with each
			// bend's target to get the turn angle.
			double angPrec = 0.0;

			// Each iteration handles the segment from point i to point i + 1, so the last axis
			// point is only ever an end point.
			for (int i = 0; i < axisPoints.size() - 1; i++) {
				Vector3d pt = axisPoints.get(i);
				dir = axisDirections.get(i);
				Vector3d center = curveCenters.get(i);

				// The root base gets a near-zero cross-section of 0.01, so the volume starts from
				// a point-like tip.
				if (i == 0) {

					double[] keyPoint = new double[6];
					keyPoint[0] = pt.x;
					keyPoint[1] = pt.y;
					keyPoint[2] = pt.z;

					if (!normalSet) {
						// Near vertical a horizontal perpendicular is undefined, so a fixed vector
						// close to the x axis is used with sign opposite to dir.z; otherwise
						// (dir.y, -dir.x, 0) normalized is horizontal and perpendicular, e.g. dir
						// (1, 0, 0) gives (0, -1, 0).
						normalSet = true;

						// Identification of the normal
						if (Math.abs(dir.z) > 0.999) {
							normal.x = 1.0;
							normal.y = 0.0;
							normal.z = 0.0;
							if (dir.z > 0)
								normal.x = -0.999;
							else
								normal.x = 0.999;
							normal.z = 0.002;
						} else {
							normal.x = dir.y;
							normal.y = -dir.x;
							normal.z = 0.0;
							normal.normalize();
						}
					}

					keyPoint[3] = normal.x;
					keyPoint[4] = normal.y;
					keyPoint[5] = normal.z;

					path.add(keyPoint);
					verticalScales.add(0.01);
					horizontalScales.add(0.01);

					axis.setX(geom.getDirection(false).x);
					axis.setY(geom.getDirection(false).y);
					axis.setZ(geom.getDirection(false).z);
					// acos(-z) measures from straight down: z = -1 gives 0 degrees and a
					// horizontal heading gives 90.
					angPrec = Math.toDegrees(Math.acos(-axis.z));
				}

				// A null center means this segment is straight and follows the chord to the next
				// axis point.
				if (center == null) {
					// If no center, then no curvature or the curve is ended

					axis.set(axisPoints.get(i + 1).x - pt.x, axisPoints.get(i + 1).y - pt.y,
							axisPoints.get(i + 1).z - pt.z);

					// Clipping rewrites axis point i + 1 in place so the spine ends exactly at
					// rootLength; e.g. pos 3, segment 5 and rootLength 6 leave a segment of 3.
					if (pos + axis.length() > rootLength) {
						// The actual root is shorter than the maximum length
						// given by the parameters
						axis.normalize();
						axis.scale(rootLength - pos);
						axisPoints.get(i + 1).set(pt.x + axis.x, pt.y + axis.y, pt.z + axis.z);
					}

					// When the cone end falls inside this segment, an extra key point is inserted
					// at distance cLength with full scale so the taper ends there; dir is
					// normalized and rescaled in place to reach that point.
					if (!coneEnded && (pos + axis.length() > cLength)) {
						// This segment is crossing the end of the cone

						double[] keyPoint = new double[6];
						dir.normalize();
						dir.scale(cLength - pos);
						keyPoint[0] = pt.x + dir.x;
						keyPoint[1] = pt.y + dir.y;
						keyPoint[2] = pt.z + dir.z;

						keyPoint[3] = normal.x;
						keyPoint[4] = normal.y;
						keyPoint[5] = normal.z;

						path.add(keyPoint);
						horizontalScales.add(cLength * hTan);
						verticalScales.add(cLength * vTan);

						pos = cLength;
						coneEnded = true;
						axis.normalize();
						axis.scale(dir.length());
					}

					// Adding the end of the segment
					double[] keyPoint = new double[6];
					keyPoint[0] = axisPoints.get(i + 1).x;
					keyPoint[1] = axisPoints.get(i + 1).y;
					keyPoint[2] = axisPoints.get(i + 1).z;

					if (!normalSet) {
						normalSet = true;

						// Identification of the normal
						if (Math.abs(dir.z) > 0.999) {
							normal.x = 1.0;
							normal.y = 0.0;
							normal.z = 0.0;
							if (dir.z > 0)
								normal.x = -0.999;
							else
								normal.x = 0.999;
							normal.z = 0.002;
						} else {
							normal.x = dir.y;
							normal.y = -dir.x;
							normal.z = 0.0;
							normal.normalize();
						}
					}

					keyPoint[3] = normal.x;
					keyPoint[4] = normal.y;
					keyPoint[5] = normal.z;

					path.add(keyPoint);

					// Scales stop growing once pos reaches cLength; before that they are pos times
					// the tangent factor.
					pos += axis.length();
					if (pos >= cLength) {
						horizontalScales.add(cLength * hTan);
						verticalScales.add(cLength * vTan);
					} else {
						horizontalScales.add(pos * hTan);
						verticalScales.add(pos * vTan);
					}
				} else {
					// There is a curvature

					// PART 1:
					// Discretizing the arc

					// Computation of the parameters of the arc.

					// The final direction
					double angCur = param.value(pos, rootType.finalAbsoluteDirectionToVerticalList, true, this);
					// The turn is the target direction at the current distance minus the previous
					// heading, both in degrees, converted to radians; angPrec then tracks the new
					// target.
					double angle = Math.toRadians(angCur - angPrec);
					angPrec = angCur;

					// If the angle is null, then no arc is discretized
					if (angle != 0.0) {

						// The length of the arc
						double length;
						// Arc length comes from the bend entry matching this segment, or from the
						// last entry when the axis has more segments than bends.
						if (i < bendingLengthList.size())
							length = bendingLengthList.get(i);
						else
							length = bendingLengthList.get(bendingLengthList.size() - 1);

						// Computation of the radius
						rd.set(center.x - pt.x, center.y - pt.y, center.z - pt.z);
						// Radius is the distance from the segment start to the center found by
						// computeCenter.
						double radius = rd.length();

						if (!normalSet) {
							normalSet = true;

							// Identification of the normal
							if (Math.abs(dir.z) > 0.999) {
								normal.x = 1.0;
								normal.y = 0.0;
								normal.z = 0.0;
								if (dir.z > 0)
									normal.x = -0.999;
								else
									normal.x = 0.999;
								normal.z = 0.002;
							} else {
								normal.x = dir.y;
								normal.y = -dir.x;
								normal.z = 0.0;
								normal.normalize();
							}
						}

						// addArc3d appends the arc's key points and scales but only advances its
						// own copy of pos, so pos is advanced here by the full arc length.
						addArc3d(center, radius, pt, dir, normal, angle, length, pos, path, verticalScales,
								horizontalScales, cLength, hTan, vTan);

						pos += length;

						// Marking the cone as ended stops a later straight segment from inserting
						// a second cone-end point.
						if (pos >= cLength)
							coneEnded = true;
					} else {

						// A bend with zero turn is handled as a straight segment, with the same
						// clipping, cone-end insertion and scale rules as the null-center case.
						axis.set(axisPoints.get(i + 1).x - pt.x, axisPoints.get(i + 1).y - pt.y,
								axisPoints.get(i + 1).z - pt.z);

						if (pos + axis.length() > rootLength) {
							// The actual root is shorter than the maximum
							// length given by the parameters
							axis.normalize();
							axis.scale(rootLength - pos);
							axisPoints.get(i + 1).set(pt.x + axis.x, pt.y + axis.y, pt.z + axis.z);
						}

						if (!coneEnded && (pos + axis.length() > cLength)) {
							// This segment is crossing the end of the cone

							double[] keyPoint = new double[6];
							dir.normalize();
							dir.scale(cLength - pos);
							keyPoint[0] = pt.x + dir.x;
							keyPoint[1] = pt.y + dir.y;
							keyPoint[2] = pt.z + dir.z;

							keyPoint[3] = normal.x;
							keyPoint[4] = normal.y;
							keyPoint[5] = normal.z;

							path.add(keyPoint);
							horizontalScales.add(cLength * hTan);
							verticalScales.add(cLength * vTan);

							pos = cLength;
							coneEnded = true;
							axis.normalize();
							axis.scale(dir.length());
						}

						// Adding the end of the segment
						double[] keyPoint = new double[6];
						keyPoint[0] = axisPoints.get(i + 1).x;
						keyPoint[1] = axisPoints.get(i + 1).y;
						keyPoint[2] = axisPoints.get(i + 1).z;

						if (!normalSet) {
							normalSet = true;

							// Identification of the normal
							if (Math.abs(dir.z) > 0.999) {
								normal.x = 1.0;
								normal.y = 0.0;
								normal.z = 0.0;
								if (dir.z > 0)
									normal.x = -0.999;
								else
									normal.x = 0.999;
								normal.z = 0.002;
							} else {
								normal.x = dir.y;
								normal.y = -dir.x;
								normal.z = 0.0;
								normal.normalize();
							}
						}

						keyPoint[3] = normal.x;
						keyPoint[4] = normal.y;
						keyPoint[5] = normal.z;

						path.add(keyPoint);

						pos += axis.length();
						if (pos >= cLength) {
							horizontalScales.add(cLength * hTan);
							verticalScales.add(cLength * vTan);
						} else {
							horizontalScales.add(pos * hTan);
							verticalScales.add(pos * vTan);
						}

					}

				}
				// The walk stops once the spine reaches the root length; any remaining axis
				// points, including the far tail point, are ignored.
				if (pos >= rootLength)
					break;
			}

		} else {
			// Simple generation

			double keyPoint[] = new double[6];

			// Identification of the normal
			Vector3d normal = new Vector3d();
			// Same normal rule as the bent case, taken from the root direction.
			if (Math.abs(geom.getDirection(false).z) > .999) {
				normal.x = 1.0;
				normal.y = 0.0;
				normal.z = 0.0;
				if (geom.getDirection(false).z > 0)
					normal.x = -0.999;
				else
					normal.x = 0.999;
				normal.z = 0.002;
			} else {
				normal.x = geom.getDirection(false).y;
				normal.y = -geom.getDirection(false).x;
				normal.z = 0.0f;
				normal.normalize();
			}

			keyPoint[0] = geom.getPosition().x;
			keyPoint[1] = geom.getPosition().y;
			keyPoint[2] = geom.getPosition().z;
			keyPoint[3] = normal.x;
			keyPoint[4] = normal.y;
			keyPoint[5] = normal.z;

			// The base point gets a 0.01 scale; the cone-end point is added only for a root longer
			// than the cone, and the last point lies 10% beyond the root length at full scale,
			// e.g. length 10 ends 11 units along the direction.
			path.add(keyPoint);
			verticalScales.add(0.01);
			horizontalScales.add(0.01);

			if (cLength < r.getLength()) {
				keyPoint = new double[6];
				keyPoint[0] = geom.getPosition().x + cLength * geom.getDirection(false).x;
				keyPoint[1] = geom.getPosition().y + cLength * geom.getDirection(false).y;
				keyPoint[2] = geom.getPosition().z + cLength * geom.getDirection(false).z;
				keyPoint[3] = normal.x;
				keyPoint[4] = normal.y;
				keyPoint[5] = normal.z;

				path.add(keyPoint);
				horizontalScales.add(cLength * hTan);
				verticalScales.add(cLength * vTan);
			}

			keyPoint = new double[6];
			keyPoint[0] = geom.getPosition().x + r.getLength() * geom.getDirection(false).x * 1.1;
			keyPoint[1] = geom.getPosition().y + r.getLength() * geom.getDirection(false).y * 1.1;
			keyPoint[2] = geom.getPosition().z + r.getLength() * geom.getDirection(false).z * 1.1;
			keyPoint[3] = normal.x;
			keyPoint[4] = normal.y;
			keyPoint[5] = normal.z;

			path.add(keyPoint);
			horizontalScales.add(cLength * hTan);
			verticalScales.add(cLength * vTan);
		}
		// Creating the axis of the mesh
		double[][] pathArray = new double[path.size()][];
		// path and verticalScales have the same size, so every row of pathArray is filled; each
		// row is copied into a fresh array.
		for (int i = 0; i < verticalScales.size(); i++) {
			pathArray[i] = new double[6];
			for (int j = 0; j < 6; j++) {
				pathArray[i][j] = path.get(i)[j];
			}
		}

		// Creating the vertical scales
		double[] verticalScaleArray = new double[verticalScales.size()];
		for (int i = 0; i < verticalScales.size(); i++)
			verticalScaleArray[i] = verticalScales.get(i);

		// Creating the horizontal scales
		double[] horizontalScaleArray = new double[horizontalScales.size()];
		for (int i = 0; i < horizontalScales.size(); i++)
			horizontalScaleArray[i] = horizontalScales.get(i);

		// The single-row wrappers let one double[][][] return all three results to
		// computeBoundingMesh.
		parts[0] = pathArray;
		parts[1] = new double[1][];
		parts[1][0] = horizontalScaleArray;
		parts[2] = new double[1][];
		parts[2][0] = verticalScaleArray;
	}

	/**
	 * Returns true at the first bending-length pair with a positive value; an empty list, or one
	 * with only zero or negative values, means a straight root.
	 */
	private boolean isBended(DigRParam.RootType rootType) {
		if (rootType.bendingLengthList.size() > 0) {
			for (DigRParam.MyCoupleDoubleDouble couple : rootType.bendingLengthList) {
				if (couple.val > 0.0)
					return true;
			}
		}
		return false;
	}

	public void computeBendingParameters(DigRParam.RootType rootType, ArrayList<Double> bendingLength,
			ArrayList<Double> finalAbsoluteDirectionToVertical, ArrayList<Double> bendingStartPosition) {

		// Some initialization
		boolean first = true;
		// firstadded marks an inserted leading straight stretch from 0, stored with length -1 as a
		// marker and direction 0.001 unconverted; the final loop then skips the first start
		// position because its entries already exist.
		boolean firstadded = false;
		for (DigRParam.MyCoupleDoubleDouble couple : rootType.finalAbsoluteDirectionToVerticalList) {

			if (first && (double) couple.getIndex() > 0.0) {
				bendingStartPosition.add(0.0);
				bendingLength.add(-1.0);
				finalAbsoluteDirectionToVertical.add(0.001);
				firstadded = true;
			}
			// Each direction pair's index becomes a start position in list order; the insertion
			// below relies on these being ascending.
			bendingStartPosition.add((double) couple.getIndex());

			first = false;
		}

		first = true;
		for (DigRParam.MyCoupleDoubleDouble couple : rootType.bendingLengthList) {
			// First, compute the index of the begining of the bending
			boolean add = true;

			// The first bending pair always starts at 0; each position is inserted before the
			// first larger start unless an equal one exists, e.g. [0, 5, 10] with 7 gives [0, 5,
			// 7, 10].
			double pos = (double) couple.getIndex();
			if (first)
				pos = 0.0;
			first = false;
			int index = 0;
			for (double startPosition : bendingStartPosition) {
				if (pos == startPosition) {
					add = false;
					break;
				} else if (pos < startPosition)
					break;
				index++;
			}
			if (add)
				bendingStartPosition.add(index, pos);
		}

		// Once, the starting points have been fixed,
		// It is possible to determine the bending length and the final
		// Direction
		first = true;
		Root r = (Root) parent;

		for (double pos : bendingStartPosition) {
			if (first && firstadded) {
				first = false;
			} else {
				// Length and direction are evaluated at each start position, so after the skip all
				// three lists hold one entry per start position.
				bendingLength.add(r.getBud().getParam().value(pos, rootType.bendingLengthList, true, this));
				double d = r.getBud().getParam().value(pos, rootType.finalAbsoluteDirectionToVerticalList, true, this);
				// Directions under 0.1 degree in magnitude are pushed out to plus or minus 0.1,
				// with zero going to +0.1, before conversion to radians.
				if (Math.abs(d) < 0.1) {
					if (d < 0.0)
						d = -0.1;
					else
						d = 0.1;
				}
				finalAbsoluteDirectionToVertical.add(Math.toRadians(d));

				first = false;
			}
		}
	}

	private void computeAxisFromParameters(Vector4f initPoint, Vector4f initDir, ArrayList<Double> bendingLengthList,
			ArrayList<Double> finalDirectionList, ArrayList<Double> bendingStartList, ArrayList<Vector3d> axisPoints,
			ArrayList<Vector3d> curveCenters, ArrayList<Vector3d> axisDirections) {

		Vector3d prevPoint = new Vector3d(initPoint.x, initPoint.y, initPoint.z);
		Vector3d prevDir = new Vector3d(initDir.x, initDir.y, initDir.z);
		// A heading within 0.001 of vertical is tilted slightly so that later horizontal
		// computations have a nonzero x.
		if (Math.abs(prevDir.z) > 0.999) {
			if (prevDir.z > 0)
				prevDir.z = 0.999;
			else
				prevDir.z = -0.999;
			prevDir.x = 0.002;
		}

		Vector3d point = null;
		Vector3d center = null;

		// next tells whether the current start entry is consumed, pprec is the distance reached
		// along the axis, and dprec is the current heading angle.
		boolean next = false;
		double pprec = 0.0;
		int index = 0;

		double dprec;
		// Both branches give asin(z) + pi/2, the heading's angle from straight down in radians: z
		// = -1 gives 0 and a horizontal heading gives pi/2.
		if (initDir.z > 0.0f)
			dprec = Math.asin(prevDir.z) + 1.5707963267948966;
		else
			dprec = Math.asin(prevDir.z) + 1.5707963267948966;

		while (true) {
			if (index >= bendingStartList.size())
				break;

			double startPos = bendingStartList.get(index);
			double d = finalDirectionList.get(index);
			double len = bendingLengthList.get(index);

			// The -1 marker becomes a straight stretch up to the next start position; that length
			// is written back so computeConeAxis reads it, and the heading is kept.
			if (len == -1) {
				center = null;
				len = (double) bendingStartList.get(index + 1);
				bendingLengthList.set(index, len);
				d = dprec;
				next = true;
			} else if (startPos > pprec) {
				// We are still on the same coil
				center = null;
				// A gap before the next start is bridged by a straight segment without consuming
				// the entry, so the same entry is revisited with pprec equal to its start.
				len = startPos - pprec;
				next = false;
			} else if (d != dprec) {
				// A change of heading makes an arc whose center follows from the turn d - dprec
				// and the bend length.
				center = computeCenter(prevPoint, prevDir, (d - dprec), len);
				next = true;
			} else {
				center = null;
				len = startPos - pprec;
				next = true;
			}
			axisPoints.add(prevPoint);
			curveCenters.add(center);
			axisDirections.add(prevDir);
			// The stored direction stays the segment's starting heading; computeNextPoint updates
			// only this new copy to the heading at the segment end.
			prevDir = new Vector3d(prevDir);

			point = computeNextPoint(prevPoint, prevDir, center, dprec, d, len);

			if (next) {
				dprec = d;
				index++;
				// After a consumed entry, pprec moves to the end of that bend; otherwise only to
				// its start.
				pprec = startPos + len;
			} else {
				pprec = startPos;
			}
			prevPoint = point;

		}

		// Add the last point
		axisPoints.add(prevPoint);
		// The final point closes the chain with a null center; a point far along the last heading
		// follows it so the straight tail is long enough to be clipped at the root length in
		// computeConeAxis.
		curveCenters.add(null);
		axisDirections.add(prevDir);

		// Adding point to be sure that the last segment will be long enough
		axisPoints.add(
				new Vector3d(point.x + 99999999 * prevDir.x, point.y + 99999999 * prevDir.y, point.z + 99999999 * prevDir.z));
		curveCenters.add(null);
		axisDirections.add(new Vector3d(prevDir));
	}

	private Vector3d computeCenter(Vector3d point, Vector3d dir, double a, double length) {

		// Radius is arc length over turn angle, e.g. length 2 and 0.5 rad give 4; a negative turn
		// gives a negative radius and puts the center on the other side.
		double radius = length / a;

		Vector3d center = new Vector3d();

		Vector3d hn = new Vector3d();

		// Identification of a horizontal vector normal to the direction
		if (Math.abs(dir.z) == 1)
			hn.set(1, 0, 0);
		else
			hn.set(-dir.y, dir.x, 0);

		hn.normalize();

		// center = point + radius * (dir x hn); for dir (1, 0, 0), hn is (0, 1, 0), the cross
		// product is (0, 0, 1), and the center lies radius above the point.
		center.set(radius * (dir.y * hn.z - dir.z * hn.y) + point.x, radius * (dir.z * hn.x - dir.x * hn.z) + point.y,
				radius * (dir.x * hn.y - dir.y * hn.x) + point.z);

		return center;
	}

	private Vector3d computeNextPoint(Vector3d prevPoint, Vector3d prevDir, Vector3d center, double dprec, double d,
			double l) {

		Vector3d point = new Vector3d();

		if (center == null) {
			// Point is out of the coil
			point.set(prevPoint.x + l * prevDir.x, prevPoint.y + l * prevDir.y, prevPoint.z + l * prevDir.z);
		} else {
			// Point is on the coil.

			Vector3d newDir = new Vector3d(center.x - prevPoint.x, center.y - prevPoint.y, center.z - prevPoint.z);
			// Chord of the arc, 2 r sin(turn / 2); e.g. r = 4 and a 90 degree turn give about
			// 5.66.
			double lng = Math.abs(2 * newDir.length() * Math.sin((d - dprec) / 2.0));

			// Computing the new direction
			double cos, sin;

			// The new heading's z is sin(d - pi/2) = -cos d, consistent with d measured from
			// straight down.
			cos = Math.sin(d - 1.5707963267948966);

			// The horizontal part keeps prevDir's horizontal heading, rescaled so the vector has
			// unit length; the sign flip below reverses it for the listed combinations of start
			// and target angle ranges.
			double coef = (prevDir.x * prevDir.x + prevDir.y * prevDir.y);
			if (coef > 0.0) {

				coef = Math.sqrt((1 - cos * cos) / coef);

				if (dprec > 0.0 && dprec <= Math.PI && d > Math.PI && d <= 6.283185307179586
						|| dprec > Math.PI && dprec <= 6.283185307179586 && d > 0 && d <= Math.PI
						|| dprec >= 1.5707963267948966 && dprec < 4.71238898038469 && d > 4.71238898038469
								&& d <= 7.853981633974483
						|| dprec >= 4.71238898038469 && dprec < 7.853981633974483 && d > 1.5707963267948966
								&& d <= 4.71238898038469)
					coef *= -1;

				newDir.set(coef * prevDir.x, coef * prevDir.y, cos);
			} else {
				sin = Math.sin(d - dprec);
				// With no horizontal part in prevDir there is no heading to keep, so the
				// horizontal components are built from z and the turn angle instead.
				newDir.set(cos * Math.sqrt(1 - cos * cos), sin * Math.sqrt(1 - cos * cos), cos);
			}

			newDir.normalize();

			// A result within 0.001 of vertical is tilted: z is clamped to plus or minus 0.999 and
			// the horizontal part gets length 0.04 along prevDir's horizontal heading, or along x
			// when prevDir.y is 0.
			if (Math.abs(newDir.z) > 0.999) {

				if (newDir.z > 0)
					newDir.z = 0.999;
				else
					newDir.z = -0.999;

				if (prevDir.y == 0) {
					newDir.y = 0;
					if (prevDir.x > 0.0)
						newDir.x = 0.04;
					else
						newDir.x = -0.04;
				} else {
					newDir.y = Math.sqrt(0.0016 / (1 + prevDir.x * prevDir.x / (prevDir.y * prevDir.y)));
					if (prevDir.y < 0)
						newDir.y *= -1;
					newDir.x = Math.sqrt(0.0016 - newDir.y * newDir.y);
					if (prevDir.x < 0)
						newDir.x *= -1;
				}

			}

			newDir.normalize();

			// The chord runs along the bisector of the start and end headings, which is the
			// direction of a chord on a circular arc.
			Vector3d dir = new Vector3d((prevDir.x + newDir.x) / 2, (prevDir.y + newDir.y) / 2,
					(prevDir.z + newDir.z) / 2);
			dir.normalize();

			// The new point
			point.set(lng * dir.x + prevPoint.x, lng * dir.y + prevPoint.y, lng * dir.z + prevPoint.z);

			// Writes the end heading into the caller's vector, which computeAxisFromParameters has
			// already copied.
			prevDir.set(newDir.x, newDir.y, newDir.z);

		}

		return point;
	}

	private void addArc3d(Vector3d center, double radius, Vector3d startPoint, Vector3d initialDirection, Vector3d axis,
			double angle, double length, Double pos, ArrayList<double[]> path, ArrayList<Double> sh,
			ArrayList<Double> sw, double cLength, double hCos, double vCos) {

		// nbDeviations is the turn in degrees divided by 10 (5.7295... is 180 / pi / 10), so one
		// chord per 10 degrees; e.g. pi/2 rad gives 9.
		int i;
		double[] keyPoint;

		// Compute the number of deviations (minimum 6)
		int nbDeviations = (int) Math.abs(5.729577951308232 * angle);

		Vector3d normal = new Vector3d(initialDirection);
		AxisAngle4d rotation = new AxisAngle4d(axis, 1.5707963267948966);
		Matrix4d matrix = new Matrix4d();
		matrix.setIdentity();
		matrix.setRotation(rotation);
		matrix.transform(normal);

		double step;
		// Below 6 chords, 6 equal steps of length / 6 are used; otherwise each step is the chord 2
		// r sin(angle / n / 2), e.g. r 4, pi/2 and n 9 give about 0.70.
		if (nbDeviations < 6) {
			nbDeviations = 6;
			step = length / nbDeviations;
		} else {
			step = Math.abs(2 * radius * Math.sin(angle / nbDeviations / 2.0));
		}

		Vector3d direction = new Vector3d(initialDirection);
		Vector3d vertice = new Vector3d(startPoint);

		// The first chord is turned by half a sub-angle from the starting tangent and each later
		// one by a full sub-angle, so every chord follows the bisector of its sub-arc.
		rotation.set(axis, angle / nbDeviations / 2.0);

		matrix.setIdentity();
		matrix.setRotation(rotation);

		matrix.transform(direction);
		matrix.transform(normal);

		vertice.x += direction.x * step;
		vertice.y += direction.y * step;
		vertice.z += direction.z * step;

		keyPoint = new double[6];
		keyPoint[0] = vertice.x;
		keyPoint[1] = vertice.y;
		keyPoint[2] = vertice.z;
		keyPoint[3] = axis.x;
		keyPoint[4] = axis.y;
		keyPoint[5] = axis.z;
		// Each arc point stores the rotation axis, which is the caller's fixed normal, as its
		// orientation vector.
		path.add(keyPoint);

		// pos here is a local copy; scales cap at cLength as on straight segments.
		pos = pos + step;
		if (pos >= cLength) {
			sw.add(cLength * hCos);
			sh.add(cLength * vCos);
		} else {
			sw.add(pos * hCos);
			sh.add(pos * vCos);
		}

		rotation.set(axis, angle / nbDeviations);
		matrix.setIdentity();
		matrix.setRotation(rotation);

		// Runs n - 1 more times, so the arc contributes n key points in all.
		for (i = 2; i < nbDeviations + 1; i++) {

			matrix.transform(direction);
			matrix.transform(normal);
			vertice.x += direction.x * step;
			vertice.y += direction.y * step;
			vertice.z += direction.z * step;

			keyPoint = new double[6];
			keyPoint[0] = vertice.x;
			keyPoint[1] = vertice.y;
			keyPoint[2] = vertice.z;
			keyPoint[3] = axis.x;
			keyPoint[4] = axis.y;
			keyPoint[5] = axis.z;
			path.add(keyPoint);

			pos = pos + step;
			if (pos >= cLength) {
				sw.add(cLength * hCos);
				sh.add(cLength * vCos);
			} else {
				sw.add(pos * hCos);
				sh.add(pos * vCos);
			}

		}
	}
}
