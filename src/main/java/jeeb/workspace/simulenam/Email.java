/*
 * Builds a scene tree of extruded prism meshes plus a clipping-plane mesh from the parameters held
 * by a Prism. setParam passes parameters to the prism, and compute then builds a shared material,
 * the prism meshes (one or two in single mode, otherwise a grid laid out row by row), and a plane
 * mesh rotated by planeX and planeZ and shifted by clipZ, attached to a new root. Each prism mesh
 * comes from a main or interlaced path of the Prism, turned into an ExtrudedMesh by
 * computeGeometry, which derives a per-point orientation vector. getParam returns null until
 * compute has run once.
 */
package jeeb.workspace.simulenam;

import java.io.Serializable;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.ExtrudedMesh;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;

/**
 * Le type prism est la brique de base qui permet de composer une email
 * 
 * Build the eMail architecture.
 * Holds an additional slot to freeze the parameter set used at the time of last compute
 *
 */
public class Email  extends ArchiTree implements Serializable{
	/**
	 * compute and computeGeometry read the parameters straight from this prism's param field.
	 */
	Prism prism= new Prism();    
        boolean clip;
        /**
         * Set only at the end of compute from prism.param, so getParam reflects the last compute
         * and not later setParam calls.
         */
        SimulEnamParam paramsav=null;
	
	/**
	 * Only passes the parameters on; nothing is rebuilt until compute is called.
	 */
	public void setParam(SimulEnamParam p){
		prism.setParam(p);
	}        
        
	public SimulEnamParam getParam(){
		return  paramsav ;
	}
         
        /**
        * Compute the eMail architecture with or without geometry (not with group)
        * @param withGeometry  as its name says 
        * 
        * For the clipping plane, two sets of points/connections/normals are available:
        * a single square, or (qclip) two orthogonal quads.
        * The clip plane mesh is built around Z=0, so a transformation is applied
        * according to the current clip parameters
        * 
        */
	public void compute(boolean withGeometry) {
		//initial mesh cache creation
            MeshMaterial material =new MeshMaterial();
            // Each material property gets a fresh four-value array, so no two properties share one
            // array object.
            float[] mat=new float[4];
            mat[3]=(float) 0.5;
            mat[2]=(float) 0.5;
            mat[1]=(float) 0.5;
            mat[0]=(float) 0.5;
            material.setAmbiant(mat);
            mat=new float[4];
            mat[3]=(float) 0.1;
            mat[2]=(float) 0.1;
            mat[1]=(float) 0.1;
            mat[0]=(float) 0.1;
            material.setDiffuse(mat);
            mat=new float[4];
            mat[3]=(float) 0.0;
            mat[2]=(float) 0.0;
            mat[1]=(float) 0.0;
            mat[0]=(float) 0.0;
            material.setSpecular(mat);
            mat=new float[4];
            mat[3]=(float) 0.1;
            mat[2]=(float) 0.1;
            mat[1]=(float) 0.1;
            mat[0]=(float) 0.1;
            material.setEmission(mat);
            
            ExtrudedMesh mmesh=null,imesh=null;
            // In single mode the meshes are built once up front and only used in the single branch
            // below; otherwise both stay null.
            if (this.prism.param.single){
		mmesh = this.computeMGeometry(this.prism);
                mmesh.setMaterial(material);
                if (this.prism.param.interlaced){
                    imesh = this.computeIGeometry(this.prism);
                    imesh.setMaterial(material);
                }
            }

            // final geometry root creation and completion
            ArchiNode email = new ArchiNode(ArchiType.PLANT);
            
            //transformation applied to get the clip plane at the right position and orientation
            Matrix4f rotx= new Matrix4f();
            Matrix4f roty= new Matrix4f();
            Matrix4f transf=new Matrix4f();
            
            Point3f[] pts;
            Vector3f[] normals;
            int[][] connections;            
            // Default plane is a 700-wide square in Z=0 with +Z normals; qclip instead gives a
            // half square on x>=0 in Z=0 plus a vertical quad in the plane x=0 with +X normals,
            // the two sharing the edge along x=0.
            if (!this.prism.param.qclip) {
                pts = new Point3f[4];            
                normals = new Vector3f[4];
                for (int i = 0; i < 4; i++) {
                    pts[i] = new Point3f();
                    normals[i] = new Vector3f();
                    normals[i].set(0.f, 0.f, 1.f);
                }
                pts[0].set(350, 350, 0);
                pts[1].set(-350, 350, 0);
                pts[2].set(-350, -350, 0);
                pts[3].set(350, -350, 0);
                connections = new int[1][4];
                connections[0][0] = 0;
                connections[0][1] = 1;
                connections[0][2] = 2;
                connections[0][3] = 3;
            } else {
                pts = new Point3f[8];            
                normals = new Vector3f[8];
                for (int i = 0; i < 8; i++) {
                    pts[i] = new Point3f();
                    normals[i] = new Vector3f();
                    normals[i].set(0.f, 0.f, 1.f);
                }
                for (int i = 4; i < 8; i++) {
                    normals[i].set(1.f, 0.f, 0.f);
                }
                pts[0].set(350, 350, 0);
                pts[1].set(0, 350, 0);
                pts[2].set(0, -350, 0);
                pts[3].set(350, -350, 0);
                pts[4].set(0, 350, 350);
                pts[5].set(0, 350, 0);
                pts[6].set(0, -350, 0);
                pts[7].set(0, -350, 350);
                connections = new int[2][4];
                connections[0][0] = 0;
                connections[0][1] = 1;
                connections[0][2] = 2;
                connections[0][3] = 3;
                connections[1][0] = 4;
                connections[1][1] = 5;
                connections[1][2] = 6;
                connections[1][3] = 7;
            }
            Mesh m=new Mesh(pts, connections, normals);

            //material used to display the clip plane
            MeshMaterial clipmaterial =new MeshMaterial();
            mat=new float[4];
            mat[0]=(float) 0.1;
            mat[3]=(float) 0.2;
            mat[2]=(float) 0.2;
            mat[1]=(float) 0.2;
            clipmaterial.setAmbiant(mat);
            mat=new float[4];
            mat[0]=(float) 0.1;
            mat[3]=(float) 0.8;
            mat[2]=(float) 0.8;
            mat[1]=(float) 0.8;
            clipmaterial.setDiffuse(mat);
            mat=new float[4];
            mat[3]=(float) 0.8;
            mat[2]=(float) 0.8;
            mat[1]=(float) 0.8;
            mat[0]=(float) 0.8;
            clipmaterial.setSpecular(mat);
            mat=new float[4];
            mat[0]=(float) 0.0;
            mat[3]=(float) 0.0;
            mat[2]=(float) 0.0;
            mat[1]=(float) 0.0;
            clipmaterial.setEmission(mat);
            m.setMaterial(clipmaterial);            
            
            //computation of this transformation
            rotx.setIdentity();
            // transf = rotX * rotY, so for a point the Y rotation (planeZ) is applied first, then
            // the X rotation (planeX).
            rotx.rotX((float) Math.toRadians(this.prism.param.planeX));
            transf.setIdentity();
            transf.mul(rotx);
            roty.setIdentity();
            roty.rotY((float) Math.toRadians(this.prism.param.planeZ));
            transf.mul(roty);            
            float[] t=new float[4];
            // Column 2 is the rotated Z axis, the plane normal; scaling it by clipZ moves the
            // plane along its own normal. With both angles 0 the translation is (0, 0, clipZ).
            transf.getColumn(2, t);
            Vector3f h=new Vector3f();
            h.set(t[0]*(float)this.prism.param.clipZ,t[1]*(float)this.prism.param.clipZ,t[2]*(float)this.prism.param.clipZ);
            transf.setTranslation(h);
            MeshGeometry plane=new MeshGeometry();
            plane.setMesh(m);
            plane.setTransformation(transf);
            email.setGeometry(plane);
            // A new root node is created on every call, and all prism components below are added
            // under it.
            this.setRoot(email);
            
            
            //now, processing of the components
            if (withGeometry){
                if (!this.prism.param.single) {
                    // Rows run along i and columns along j, both from -75 up to 75, stepped by
                    // xSpacing and zSpacing.
                    float j = -75f;
                    float shiftM = 0f;
                    float shiftI = 0f;
                    if (this.prism.param.interlaced) {
                        // Main and interlaced rows are offset in opposite directions by a quarter
                        // of the shift difference; e.g. upperShiftX 8 and upperShiftI 4 give shift
                        // 1, shiftM -1 and shiftI +1.
                        float shift = (float) Math.abs(this.prism.param.upperShiftX - this.prism.param.upperShiftI);
                        shift = shift / 4f;
                        if (this.prism.param.upperShiftX > this.prism.param.upperShiftI) {
                            shiftM = -shift;
                            shiftI = shift;
                        } else {
                            shiftM = shift;
                            shiftI = -shift;
                        }
                    }
                    boolean even = true;
                    int index = 0;
		    for (float i = -75; i < 75; i += this.prism.param.xSpacing) {
                        // With an integer nbMain, runs of nbMain rows alternate between main
                        // (even) and interlaced rows; e.g. nbMain 2 gives rows 0 and 1 main, rows
                        // 2 and 3 interlaced.
                        if (index / this.prism.param.nbMain % 2 == 1) {
                            even = false;
                        } else {
                            even = true;
                        }
			// Incremented after the parity test, so the layer names below are 1-based and all
			// prisms of one row share a name.
			index++;
                        // j has no initializer here; it is reset after each row, which is how the
                        // quincunx offset carries into the next row.
                        for (; j < 75; j += this.prism.param.zSpacing) {
                            float shift;
                            if (even) {
                                shift = shiftM;
                            } else {
                                shift = shiftI;
                            }
                            ExtrudedMesh mesh;
                            // The two branches differ only in that the noise branch sets the
                            // shared material on each mesh.
                            if (this.prism.param.noise) {
                                if (!even && this.prism.param.interlaced) {
                                    mesh = this.computeIGeometry(this.prism, j + shift);
                                } else {
                                    mesh = this.computeMGeometry(this.prism, j + shift);
                                }
                                mesh.setMaterial(material);
                            } else if (!even && this.prism.param.interlaced) {
                                mesh = this.computeIGeometry(this.prism, j + shift);
                            } else {
                                mesh = this.computeMGeometry(this.prism, j + shift);
                            }
			    MeshGeometry geometry = new MeshGeometry();
                            // The column position (with its row shift) goes in x and the row
                            // position in y; the same shifted value is also passed to the path
                            // computation.
                            Vector4f position = new Vector4f(j + shift, i, 0, 0);
                            geometry.setPosition(position);
                            geometry.setMesh(mesh);
                            String name = new String("layer_" + index);
                            ArchiNode aPrism = new ArchiNode(new ArchiType(name, 2));
                            aPrism.setGeometry(geometry);
                            this.addComponent(email, aPrism);
                        }
                        // After a main row, the next row starts half a zSpacing further in; after
                        // any other row it starts at -75.
                        if (this.prism.param.quincunx && even) {
                            j = -75f + (float) (this.prism.param.zSpacing / 2);
                        } else {
                            j = -75f;
                        }
                    }
                } else { // case single geometry, simple case with a single component
                    // Single mode adds the prebuilt main mesh, and the interlaced one if enabled,
                    // with no position set.
                    MeshGeometry geometry = new MeshGeometry();
                    geometry.setMesh(mmesh);
                    ArchiNode aPrism = new ArchiNode(new ArchiType("prism", 2));
                    aPrism.setGeometry(geometry);
                    this.addComponent(email, aPrism);
                    if (this.prism.param.interlaced) {
                        geometry = new MeshGeometry();
                        geometry.setMesh(imesh);
                        aPrism = new ArchiNode(new ArchiType("prism", 2));
                        aPrism.setGeometry(geometry);
                        this.addComponent(email, aPrism);
                    }
                }
            }
	    // The parameter copy is taken only after the whole tree is built.
	    this.paramsav = new SimulEnamParam(this.prism.param);
            clip=this.prism.param.clip;
            if (this.clip){
                // With clipping on, the plane geometry is dropped from the root, so the plane is
                // not displayed; computeSlice still runs.
                this.getRoot().setGeometry(null);
            }
            computeSlice();
	}

        // computes the origin and normal of the clip plane
        private void computeSlice() {     
            Point3d origin= new Point3d();
            Vector3d normal= new Vector3d();
            // The plane origin sits on the Z axis at height clipZ.
            origin.set(0.,0.,this.prism.param.clipZ);
            double x, y, z;
            
            if (this.prism.param.planeX==0 && this.prism.param.planeZ==0){// clip plane is horizontal (Z=Cte)
                x=0;
                y=0;
                z=1;
            }
            else if (this.prism.param.planeX==0){// rotation given by planeZ only
                // With only planeZ set the normal stays in the XZ plane; e.g. planeZ 30 gives
                // (0.866, 0, 0.5).
                x=Math.cos(Math.toRadians(this.prism.param.planeZ));
                y=0;
                z=Math.sin(Math.toRadians(this.prism.param.planeZ));
            }
            else if (this.prism.param.planeZ==0)// rotation given by planeX only
            {
                x=0;
                // With only planeX set the normal stays in the YZ plane; e.g. planeX 30 gives (0,
                // 0.866, 0.5).
                y=Math.cos(Math.toRadians(this.prism.param.planeX));
                z=Math.sin(Math.toRadians(this.prism.param.planeX));
            }
            else{//any other location
                double tx = Math.tan(Math.toRadians(this.prism.param.planeX));
                double tz = Math.tan(Math.toRadians(this.prism.param.planeZ));
                // Since the result is normalized below, only the ratios matter: the normal is
                // along (1/tx, 1, 1/tz); e.g. both angles 45 give tx = tz = 1 and the direction
                // (1, 1, 1).
                double coef=1.+1./tx/tx+1./tz/tz;
                y=1./coef;
                x=y/tx;
                z=y/tz;
            }
            normal.set(x,y,z);
            // Normalizing makes the choice y = 1/coef irrelevant to the final direction.
            normal.normalize();
        }

	/**
	 * compute mesh geometry for interlaced
	 * 
	 * @param prism
	 *            the prism holding the parameters
	 * @return geometry
	 */
	public ExtrudedMesh computeIGeometry(Prism prism) {
		// Same as the shifted version with a shift of 0.
		return computeIGeometry(prism, 0);
	}

	/**
	 * compute mesh geometry for interlaced
	 * 
	 * @param prism
	 *            the prism holding the parameters
	 * @return geometry
	 */
	public ExtrudedMesh computeIGeometry(Prism prism, float shift) {
		Point3f[] path = prism.computeIPath(shift);
		return computeGeometry(prism, path);
	}

	/**
	 * compute mesh geometry for main layer
	 * 
	 * @param prism
	 *            the prism holding the parameters
	 * @return geometry
	 */

	public ExtrudedMesh computeMGeometry(Prism prism) {
		// Same as the shifted version with a shift of 0.
		return computeMGeometry(prism, 0);
	}

	/**
	 * compute mesh geometry for main layer
	 * 
	 * @param prism
	 *            the prism holding the parameters
	 * @return geometry
	 */

	public ExtrudedMesh computeMGeometry(Prism prism, float shift) {
		Point3f[] path = prism.computeMPath(shift);
		return computeGeometry(prism, path);
	}

	/**
	 * compute Geometry for prism
	 * 
	 * @param prism
	 *            the prism holding the parameters
	 * @param path
	 *            the central line of prism
	 * @return geometry
	 */

	public ExtrudedMesh computeGeometry(Prism prism, Point3f[] path) {
		// The path needs at least two points, since the last orientation is copied from n[length -
		// 2].
		int length = path.length;
		Vector3f[] n = new Vector3f[length];
		double[] sw = new double[length];
		double[] sh = new double[length];
		Vector3f ti = prism.getTi();
		Vector3f tf = prism.getTf();
		// The end tangent is reversed before being blended with the start tangent.
		tf.negate();
		Vector3f curt = new Vector3f(), curv = new Vector3f();
		for (int i = 0; i < length - 1; i++) {
			curv.set(path[i + 1].x - path[i].x, path[i + 1].y - path[i].y,
					path[i + 1].z - path[i].z);
			// coef runs from 0 at the first segment to (length-2)/(length-1) at the last; e.g. 5
			// points give 0, 0.25, 0.5, 0.75.
			float coef = (float) i / (length - 1f), coef1 = 1 - coef;
			curt.set(coef1 * ti.x + coef * tf.x, coef1 * ti.y + coef * tf.y,
					coef1 * ti.z + coef * tf.z);
			n[i] = new Vector3f();
			// The cross product gives a vector perpendicular to both the segment and the blended
			// tangent.
			n[i].cross(curv, curt);
			// A near-zero cross product means the segment is parallel to the tangent or has no
			// length; the first point then crosses with the Y axis unless the segment's z
			// component (not normalized) is at least 0.95, and later points reuse the previous
			// vector.
			if (n[i].length() < 1e-6) {
				if (i == 0) {
					if (Math.abs(curv.z) < 0.95)
						n[i].cross(curv, new Vector3f(0, 1, 0));
					else
						n[i].set(1, 0, 0); // s'il n'y a pas d'autre direction
											// d'orientation
				} else {
					n[i].set(n[i - 1]);
				}
			}

			n[i].normalize();
			// Flips any vector pointing more than 90 degrees away from the previous one, so
			// consecutive cross-sections keep the same orientation.
			if (i > 0 && n[i].dot(n[i - 1]) < 0)
				n[i].negate();
			// Width and height are both the diameter, so the section stays the same along the
			// path.
			sw[i] = prism.param.diameter;
			sh[i] = prism.param.diameter;
		}
		// The last point has no following segment, so it reuses the previous orientation.
		n[length - 1] = new Vector3f(n[length - 2]);
		sw[length - 1] = prism.param.diameter;
		sh[length - 1] = prism.param.diameter;

		ExtrudedMesh m = new ExtrudedMesh(10, path, n, sw, sh);
		m.computeNormals();
		return m;
	}
}
