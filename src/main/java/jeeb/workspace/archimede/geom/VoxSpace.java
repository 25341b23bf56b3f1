package jeeb.workspace.archimede.geom;

import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

import jeeb.workspace.archimede.old.Organ;
import jeeb.workspace.archimede.old.Voxel;

/**
 * Regular grid of splitting.x × splitting.y × splitting.z voxels over bb. voxelArray is indexed
 * [x][y][z], and flat indices run x fastest, then y, then z.
 */
public class VoxSpace {
	
	public int nbVoxels;


	public static void main(String[] args) {
		BoundingBox bb = new BoundingBox(new Point3f(0,0,0), 
				new Point3f(100,100,20));
		VoxSpace vs = new VoxSpace(bb, 100, 100, 20);
		Point3i indices = vs.getIndices(new Point3f(18,4.5f,9));
		System.out.println(indices);
		int index = vs.getIndex(indices);
		System.out.println(index);
		indices = vs.getIndices(index);
		System.out.println(vs.getIndices(index));
	}

	/**
	 * Computes the indices of the voxel containing a point, the coordinates
	 * being taken as they are (no offset by the bounding box minimum).
	 * @param pt
	 * @return the voxel indices of the point
	 */
	public Point3i voxIndices(Point3f pt){
		// Coordinates are used without the box offset, so this agrees with getIndices only when
		// the box minimum is the origin. Floor gives negative indices for points below zero.
		Point3i indices=new Point3i();
		double a,b,c;
		a = Math.floor(pt.x/voxelSize.x);
		b = Math.floor(pt.y/voxelSize.y);
		c = Math.floor(pt.z/voxelSize.z);
		indices.x = (int)a;
		indices.y= (int)b;
		indices.z= (int)c;
		return indices;
	}


	/* --- attributes --- */

	/** The bounding box of the space */
	public BoundingBox bb;
	public Point3f bbSize;
	public Point3i splitting;
	public Point3f voxelSize;
	private Voxel[][][] voxelArray;

	

	/** Construct an empty VoxSpace */
	public VoxSpace() {
		bb = new BoundingBox();
		splitting = new Point3i();
		voxelSize = new Point3f();
	}

	/** Construct an unitialised VoxSpace. */
	public VoxSpace(int nx, int ny, int nz) {
		super();
		splitting = new Point3i(nx,ny,nz);
		voxelSize = new Point3f();
		// bb is not assigned here. The array cells stay null until setDefaultSpliting or
		// setSpliting fills them.
		voxelArray= new Voxel[nx][ny][nz];		
	}

	/** Construct a VoxSpace in a Bounding Box. */
	public VoxSpace(BoundingBox bb, int nx, int ny, int nz) {
		super();
		this.bb = bb;
		splitting = new Point3i(nx,ny,nz);
		voxelSize = this.bb.getSize();
		voxelSize.x /= (float) nx;
		voxelSize.y /= (float) ny;
		voxelSize.z /= (float) nz;
		// Cells are null until filled, and addObjectToVoxelsToric dereferences them.
		voxelArray= new Voxel[nx][ny][nz];
	}		

	/** Construct a VoxSpace in a Bounding Box. */
	public VoxSpace(BoundingBox bb, Point3i split) {
		super();
		this.bb = bb;
		splitting = new Point3i(split);
		voxelSize = this.bb.getSize();
		voxelSize.x /= (float) split.x;
		voxelSize.y /= (float) split.y;
		voxelSize.z /= (float) split.z;
		voxelArray= new Voxel[split.x][split.y][split.z];
	}		

	/** Construct a VoxSpace in the same Bounding Box but without the voxels. */
	public VoxSpace(VoxSpace vs) {
		super();
		this.bb = vs.getBoundingBox();
		bbSize = vs.bbSize;
		splitting = new Point3i(vs.splitting);
		voxelSize = this.bb.getSize();
		voxelSize.x /= (float) splitting.x;
		voxelSize.y /= (float) splitting.y;
		voxelSize.z /= (float) splitting.z;
		// Only the layout is copied; the cells are new and null.
		voxelArray= new Voxel[splitting.x][splitting.y][splitting.z];
	}		

	public float getArea() {
		Point3f size = bb.getSize();
		return size.x*size.y;
	}

	/** Return the voxel indices corresponding to a point in the VoxSpace. 
	 * This point is localised with its coordinates, which must be inside the VoxelSpace.*/
	public Point3i getIndices(Point3f pt) {
		Point3f p = new Point3f(pt);
		p.sub(this.bb.getMin());
		// The cast truncates toward zero, so a point up to one voxel below the minimum still maps
		// to index 0. There is no upper clamp here.
		Point3i indices = new Point3i(
				(int) (p.x / voxelSize.x),
				(int) (p.y / voxelSize.y),
				(int) (p.z / voxelSize.z)
		);
		return indices;
	}

	/** Return the index corresponding to voxel indices. */
	public int getIndex(Point3i indices) {
		// Each index is clamped into [0, splitting-1], so out-of-range indices map to a border
		// voxel instead of failing. With splitting (100,100,20), (18,4,9) gives 18 + 4*100 +
		// 9*10000 = 90418.
		int x = indices.x;
		x = Math.max(0, x);
		x = Math.min(x, splitting.x-1);
		int y = indices.y;
		y = Math.max(0, y);
		y = Math.min(y, splitting.y-1);
		int z = indices.z;
		z = Math.max(0, z);
		z = Math.min(z, splitting.z-1);
		return (x + 
				y*this.splitting.x +
				z*this.splitting.x*this.splitting.y);
	}

	/** Return the voxel indices corresponding to an index. */
	public Point3i getIndices(int index) {
		Point3i indices = new Point3i();
		// Inverse of getIndex for an index in [0, getNbVoxels()-1]: 90418 gives z=9, remainder
		// 418, then y=4 and x=18.
		int sliceSize = splitting.x * splitting.y;
		indices.z = index / sliceSize;
		index -= indices.z * sliceSize;
		indices.y = index / splitting.x;
		index -= indices.y * splitting.x;
		indices.x = index;
		return indices;
	}


	public int getNbVoxels() {
		return (splitting.x * splitting.y * splitting.z);
	}

	/**
	 * @param indices
	 * @return the Voxel at the given voxel indices
	 */
	public Voxel getVoxel(Point3i indices) {
		// Negative indices are only printed. The array access below still throws
		// ArrayIndexOutOfBoundsException, as it does for indices at or above splitting.
		if (indices.x<0) System.out.println("i= "+indices.x);
		if (indices.y<0) System.out.println("j= "+indices.y);
		if (indices.z<0) System.out.println("k= "+indices.z);
		return voxelArray[indices.x][indices.y][indices.z];
	}

	public BoundingBox getBoundingBox() {
		return bb;
	}

	public Point3f getMin() {
		return bb.getMin();
	}

	public Point3f getMax() {
		return bb.getMax();
	}

	public void setBoundingBox(BoundingBox bb) {
		this.bb = bb;
	}

	public void setBoundingBox(Point3f min, Point3f max) {
		this.bb = new BoundingBox(min, max);
	}

	public Point3i getSplitting() {
		return splitting;
	}

	public void setSplitting(Point3i splitting) {
		this.splitting = splitting;
	}

	public void setSplitting(int nx, int ny, int nz) {
		this.splitting = new Point3i(nx,ny,nz);
	}

	public void setDefaultSpliting(int nbVox) {

		System.out.println("bbSize: "+getBbSize());
		System.out.println("bbox: "+getBoundingBox());
		// edge is the side of a cube whose volume is box volume / nbVox, and each count is rounded
		// to nearest but at least 1, so nbVoxels can differ from nbVox. A 100×100×20 box with
		// nbVox 200000 gives edge 1 and 100×100×20 voxels.
		float volume = (getBbSize().x * getBbSize().y * getBbSize().z) / nbVox;
		float edge = (float) Math.cbrt(volume);
		int nVx = Math.max(1, (int) (getBbSize().x / edge + 0.5));
		int nVy = Math.max(1, (int) (getBbSize().y / edge + 0.5));
		int nVz = Math.max(1, (int) (getBbSize().z / edge + 0.5));

		splitting = new Point3i(nVx, nVy, nVz);
		nbVoxels = nVx * nVy * nVz;
		this.voxelSize.setX(getBbSize().x / nVx);
		this.voxelSize.setY(getBbSize().y / nVy);
		this.voxelSize.setZ(getBbSize().z / nVz);
		
		// Every cell gets a new Voxel, and the previous array and its contents are dropped.
		Voxel[][][] voxels = new Voxel[nVx][nVy][nVz];
		for (int i=0; i<nVx; i++) for (int j=0; j<nVy; j++) for (int k=0; k<nVz; k++) {
			voxels[i][j][k] = new Voxel();
		}//for i j k
		
		voxelArray = voxels;
	}
	
	
	/**
	 * Only the voxel array is replaced; splitting and voxelSize are left unchanged.
	 */
	public void setSpliting(Point3i split) {
		int nVx = split.x;
		int nVy = split.y;
		int nVz = split.z;
		Voxel[][][] voxels = new Voxel[nVx][nVy][nVz];
		for (int i=0; i<nVx; i++) for (int j=0; j<nVy; j++) for (int k=0; k<nVz; k++) {
			voxels[i][j][k] = new Voxel();
		}//for i j k
		voxelArray = voxels;
	}
	
	/**
	 * Gives the size of a voxel
	 * @return the voxSize
	 */
	public Point3f getVoxelSize() {
		// Recomputed from bb and splitting on each call and stored back into the field.
		this.voxelSize = this.bb.getSize();
		this.voxelSize.x /= (float) this.splitting.x;
		this.voxelSize.y /= (float) this.splitting.y;
		this.voxelSize.z /= (float) this.splitting.z;
		return voxelSize;
	}

	/**
	 * 
	 * @param Origin : origin of the current segment
	 * @param angle : direction of propagation
	 * @param toricity : enable the toricity on the X and Y axes
	 * @param shift : accumulates the translation applied by the toricity
	 * @return Segment3f : The segment to consider
	 */
	public Segment3f voxelSegment(Point3f Origin, Point3f angle, boolean toricity, Point3f shift) {
		
		Point3f artShift = new Point3f();	//translation needed when looping is activated (on the X and Y axes)
		Point3f segOrigin = new Point3f(Origin);		//Segment origin
		Point3f segEnd = new Point3f(angle);	//Segment end
		
		// Starts 1e-4 along angle, so an origin lying on a voxel face is not reported as its own
		// exit.
		segEnd.scale((float)0.0001);
		segEnd.add(Origin);						// We have built the finish point of the segment
		
		segEnd = exitVoxel(segEnd, angle);		// Where the propagator goes

		// Toric propagation
		
		if((angle.getX() < 0) && segEnd.x < -1e-5 ){	//If we go through the left side of the box
			artShift.x = bb.getSize().x;
		}

		if((angle.getY() < 0) && (segEnd.y < -1e-5) ){		//If we go through the bottom of the box
			artShift.y = bb.getSize().y;
		}

		if((angle.getX() > 0) && (bb.getSize().x - segEnd.x < -1e-5)){//If we go through the right side of the box
			artShift.x = -bb.getSize().x;
		}
		
		if((angle.getY() > 0) && (bb.getSize().y - segEnd.y < -1e-5)){//If we go through the upper side of the box
			artShift.y = -bb.getSize().y;
		}
		
		if(toricity){
			segOrigin.add(artShift);
			segEnd.add(artShift);
		}
		
		// shift accumulates even when toricity is off. It must be non-null and is changed in
		// place.
		shift.add(artShift);
		return new Segment3f(segOrigin,segEnd);

	}
	
	/** Returns the Point3f, considered as Origin of a Segment3f, which the propagator reach at the voxel it goes through */
	public Point3f exitVoxel(Point3f Origin, Point3f angle){
		Point3d travel = new Point3d(9999999, 9999999, 9999999);
		// The 1e-5 push puts a point that lies on a face into the next voxel, so the boundary
		// found is strictly ahead.
		Point3f push = new Point3f(Origin);
		Point3f shift = new Point3f(angle);
		
		shift.scale((float) 1E-5);
		push.add(shift);							//Preparing the push to the next voxel

		// travel holds, per axis, the multiple of angle that reaches the next voxel plane; angle
		// is not normalised. Voxel size 1, Origin.x 2.3 and angle.x 0.5 give boundary 3 and travel
		// (3-2.3)/0.5 = 1.4. Zero components keep the large sentinel.
		if (angle.getX()!=0)  {
			travel.setX(push.getX()/voxelSize.x);

			if(angle.getX()<0){
				travel.setX((-1+(float)Math.ceil(travel.getX()))*voxelSize.x);
			}else{
				travel.setX((1+(float)Math.floor(travel.getX()))*voxelSize.x);
			}
			travel.setX((travel.getX() - Origin.getX())/angle.getX());
		}
		
		if (angle.getY()!=0) {
			travel.setY(push.getY()/voxelSize.y);
			if(angle.getY() < 0){
				travel.setY((-1+(float)Math.ceil(travel.getY()))*voxelSize.y);
			}else{
				travel.setY((1+(float)Math.floor(travel.getY()))*voxelSize.y);
			}
			travel.setY((travel.getY() - Origin.getY())/angle.getY());
		}
		
		if (angle.getZ()!=0){
			travel.setZ(push.getZ()/voxelSize.z);
			if(angle.getZ()<0){
				travel.setZ((-1+(float)Math.ceil(travel.getZ()))*voxelSize.z);
			}else{
				travel.setZ((1+(float)Math.floor(travel.getZ()+0))*voxelSize.z);
			}
			travel.setZ((travel.getZ() - Origin.getZ())/angle.getZ());
		}
		
		// Non-positive steps are replaced by a large value so the minimum picks a forward step.
		if (travel.x<=0) travel.x = 999999;
		if (travel.y<=0) travel.y = 999999;
		if (travel.z<=0) travel.z = 999999;
		
		float distance = (float) Math.min(Math.abs(travel.getX()),Math.abs(travel.getY()));
		distance = (float) Math.min(distance, Math.abs(travel.getZ()));
		
		Point3f exitPoint = new Point3f(angle);
		exitPoint.scale(distance);
		exitPoint.add(Origin);
		
		return exitPoint;
	}

	public Point3f getBbSize() {
		return getBoundingBox().getSize();
	}
	

	public void addObjectToVoxelsToric(Organ organ, BoundingBox bb) {
		int ii,jj,kk;
		Point3f pt;
		
		
		pt = bb.getMin();
		// The grid is anchored at the origin here, and both the min and max voxels are included.
		// The parameter bb hides the field.
		int imin = (int) Math.floor(pt.getX() / voxelSize.x);
		int jmin = (int) Math.floor(pt.getY() / voxelSize.y);
		int kmin = (int) Math.floor(pt.getZ() / voxelSize.z);
		
		pt = bb.getMax();
		int imax = (int) Math.floor(pt.getX() / voxelSize.x);
		int jmax = (int) Math.floor(pt.getY() / voxelSize.y);
		int kmax = (int) Math.floor(pt.getZ() / voxelSize.z);
		
		for (int i=imin; i<=imax; i++){
			for (int j=jmin; j<=jmax; j++) {
				for (int k=kmin; k<=kmax; k++) {
					
					// wrap the indices back into the space (toric)
					ii = i; jj = j; kk = k;
					// Wrapping needs positive splitting; a zero count would loop forever. A box
					// wider than the space wraps onto the same voxel more than once and adds the
					// organ to it again.
					while (ii<0) {
						ii += splitting.x;
					}
					while (jj<0) {
						jj += splitting.y;
					}
					while (kk<0) {
						kk += splitting.z;
					}
					while (ii>=splitting.x) {
						ii -= splitting.x;
					}
					while (jj>=splitting.y) {
						jj -= splitting.y;
					}
					while (kk>=splitting.z) {
						kk -= splitting.z;
					}

					// Cells must already be filled. The organ list is created on first use.
					Voxel vox = getVoxelArray()[ii][jj][kk];
					if (vox.getOrganList()==null)
						vox.setOrganList(new ArrayList<Organ>());
					vox.getOrganList().add(organ); 
				}//for k
			}//for j
		}//for i
	}


	/**
	 * @return the voxArray
	 */
	public Voxel[][][] getVoxelArray() {
		return voxelArray;
	}


	
} // class VoxSpace
