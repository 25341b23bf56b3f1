/*
 * Builds a 3D curve as four cubic Bezier segments through anchors stacked along z at -300, -150,
 * 0, 150 and 300. setParam must run first: it fills a main set of anchors and tangent handles, and
 * an interlaced set that takes x from the I-named settings and y from the shared Z-named ones.
 * computeMPath and computeIPath hand one set to the 14-argument computePath. That method samples
 * each segment with the 5-argument version, joins the samples, and adds a sine ripple on y and a
 * linear drift on x.
 */
package jeeb.workspace.simulenam;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.ArchiNode;

public class Prism extends ArchiNode implements Serializable {

	/**
	 * With the no-argument constructor this is a default object but setParam never runs, so every
	 * point stays at (0,0,0) and computePath still returns a path.
	 */
	SimulEnamParam param=null;
	
	/**
	 * Anchors take x from the X shift and y from the Z shift; p1 is fixed at (0,0,-150).
	 */
	Point3d p0=new Point3d();
	Point3d p1=new Point3d();
	Point3d p2=new Point3d();
	Point3d p3=new Point3d();
	Point3d p4=new Point3d();

	/**
	 * Each sup handle sits below its anchor in z and each inf handle above it; a segment runs from
	 * an anchor through its inf handle and the next anchor's sup handle.
	 */
	Point3d t0inf=new Point3d();
	Point3d t1sup=new Point3d();
	Point3d t1inf=new Point3d();
	Point3d t2sup=new Point3d();
	Point3d t2inf=new Point3d();
	Point3d t3sup=new Point3d();
	Point3d t3inf=new Point3d();
	Point3d t4sup=new Point3d();

	Point3d pi0=new Point3d();
	Point3d pi1=new Point3d();
	Point3d pi2=new Point3d();
	Point3d pi3=new Point3d();
	Point3d pi4=new Point3d();

	Point3d ti0inf=new Point3d();
	Point3d ti1sup=new Point3d();
	Point3d ti1inf=new Point3d();
	Point3d ti2sup=new Point3d();
	Point3d ti2inf=new Point3d();
	Point3d ti3sup=new Point3d();
	Point3d ti3inf=new Point3d();
	Point3d ti4sup=new Point3d();
	
	public Prism() {
		param=new SimulEnamParam();
	}
	
	public Prism(SimulEnamParam p) {
		setParam(p);
	}
	
	public void setParam(SimulEnamParam p) {
		param=p;
		p0.set(param.lowerShiftX,param.lowerShiftZ,-300.0);
		p1.set(0,0,-150.0);
		p2.set(param.middleShiftX,param.middleShiftZ,0);
		p3.set(param.finalShiftX,param.finalShiftZ,150);
		p4.set(param.upperShiftX,param.upperShiftZ,300);
		// lower zone : M0 and direction T0 T'0
		double tx=Math.tan(Math.toRadians(90+param.lowerXAngle));
		double tz=Math.tan(Math.toRadians(90+param.lowerZAngle));
		// Since 1/tan(90±a) = ∓tan(a), coef = 1 + tan²(ax) + tan²(az) and the handle's z offset is
		// 75/coef. With both angles 0, tan(90°) is about 1.6e16 in double, so coef is 1 and the
		// handle sits 75 straight above p0; with ax = 45 and az = 0, coef = 2 and y = 37.5.
		double coef=1+1/tx/tx+1/tz/tz;
		double y=75/coef;
		double x=y/tx;
		double z=y/tz;
		// Here x = -y·tan(ax), so subtracting it moves the handle toward +x: lowerXAngle 45 puts
		// t0inf at lowerShiftX+37.5.
		t0inf.set(param.lowerShiftX-x,param.lowerShiftZ-z,y-300.0);
		
		
		// Other levels use 90-angle, so x = y·tan(angle). Sup gets (+x,+z,-y) and inf the opposite
		// offset, so the handles are symmetric about the anchor and adjoining segments meet with
		// equal tangents. A positive angle here leans the curve toward -x as z rises.
		tx=Math.tan(Math.toRadians(90-param.initialXAngle));
		tz=Math.tan(Math.toRadians(90-param.initialZAngle));
		coef=1+1/tx/tx+1/tz/tz;
		y=75/coef;
		x=y/tx;
		z=y/tz;
		t1sup.set(x,z,-y-150.0);
		t1inf.set(-x,-z,y-150.0);

		tx=Math.tan(Math.toRadians(90-param.middleXAngle));
		tz=Math.tan(Math.toRadians(90-param.middleZAngle));
		coef=1+1/tx/tx+1/tz/tz;
		y=75/coef;
		x=y/tx;
		z=y/tz;
		t2sup.set(param.middleShiftX+x,param.middleShiftZ+z,-y);
		t2inf.set(param.middleShiftX-x,param.middleShiftZ-z,y);
		
		tx=Math.tan(Math.toRadians(90-param.finalXAngle));
		tz=Math.tan(Math.toRadians(90-param.finalZAngle));
		coef=1+1/tx/tx+1/tz/tz;
		y=75/coef;
		x=y/tx;
		z=y/tz;
		t3sup.set(param.finalShiftX+x,param.finalShiftZ+z,150-y);
		t3inf.set(param.finalShiftX-x,param.finalShiftZ-z,150+y);

		tx=Math.tan(Math.toRadians(90-param.upperXAngle));
		tz=Math.tan(Math.toRadians(90-param.upperZAngle));
		coef=1+1/tx/tx+1/tz/tz;
		y=75/coef;
		x=y/tx;
		z=y/tz;
		t4sup.set(param.upperShiftX+x,param.upperShiftZ+z,300-y);
		
		
		// interlaced prism: points and directions, same scheme as above
		pi0.set(param.lowerShiftI,param.lowerShiftZ,-300.0);
		pi1.set(0,0,-150.0);
		pi2.set(param.middleShiftI,param.middleShiftZ,0);
		pi3.set(param.finalShiftI,param.finalShiftZ,150);
		pi4.set(param.upperShiftI,param.upperShiftZ,300);
		
		tx=Math.tan(Math.toRadians(90+param.lowerIAngle));
		tz=Math.tan(Math.toRadians(90+param.lowerZAngle));
		coef=1+1/tx/tx+1/tz/tz;
		y=75/coef;
		x=y/tx;
		z=y/tz;
		ti0inf.set(param.lowerShiftI-x,param.lowerShiftZ-z,y-300.0);
		
		tx=Math.tan(Math.toRadians(90-param.initialIAngle));
		tz=Math.tan(Math.toRadians(90-param.initialZAngle));
		coef=1+1/tx/tx+1/tz/tz;
		y=75/coef;
		x=y/tx;
		z=y/tz;
		ti1sup.set(x,z,-y-150.0);
		ti1inf.set(-x,-z,y-150.0);
		
		tx=Math.tan(Math.toRadians(90-param.middleIAngle));
		tz=Math.tan(Math.toRadians(90-param.middleZAngle));
		coef=1+1/tx/tx+1/tz/tz;
		y=75/coef;
		x=y/tx;
		z=y/tz;
		ti2sup.set(param.middleShiftI+x,param.middleShiftZ+z,-y);
		ti2inf.set(param.middleShiftI-x,param.middleShiftZ-z,y);
		
		tx=Math.tan(Math.toRadians(90-param.finalIAngle));
		tz=Math.tan(Math.toRadians(90-param.finalZAngle));
		coef=1+1/tx/tx+1/tz/tz;
		y=75/coef;
		x=y/tx;
		z=y/tz;
		ti3sup.set(param.finalShiftI+x,param.finalShiftZ+z,150-y);
		ti3inf.set(param.finalShiftI-x,param.finalShiftZ-z,150+y);

		tx=Math.tan(Math.toRadians(90-param.upperIAngle));
		tz=Math.tan(Math.toRadians(90-param.upperZAngle));
		coef=1+1/tx/tx+1/tz/tz;
		y=75/coef;
		x=y/tx;
		z=y/tz; 
		ti4sup.set(param.upperShiftI+x,param.upperShiftZ+z,300-y);
}
    public SimulEnamParam getParam() {
    	return param;
    }
    
    // set Pi and Pf for interlaced prisms
    public Vector3f getTi() {
    	return new Vector3f((float) t1inf.x, (float) t1inf.y, (float) t1inf.z);
    }
    public void setPi(Point3d ti) {
    	// Keeps the caller's object as the handle used by computeMPath; a later setParam writes
    	// new coordinates into that same object.
    	t1inf=ti;
    }
    public Vector3f getTf() {
    	return new Vector3f((float) (t3sup.x-p2.x), (float) (t3sup.y-p2.y), (float) (t3sup.z-p2.z));
    }
    public void setPf(Point3d tf) {
    	t3sup=tf;
    }

    // compute the path of a mainpath prism (simple or interlaced)
    public Point3f[] computeMPath(float shift) {
		return computePath(p0,t0inf,t1sup,p1,t1inf,t2sup,p2,t2inf,t3sup,p3,t3inf,p4,t4sup,shift);
    }
    
    // compute the path of an interlaced prism
    public Point3f[] computeIPath(float shift) {
    	// Reads only the pi/ti points, so setPi and setPf do not affect it.
    	return computePath(pi0,ti0inf,ti1sup,pi1,ti1inf,ti2sup,pi2,ti2inf,ti3sup,pi3,ti3inf,pi4,ti4sup,shift);
    }

	public Point3f[] computePath(Point3d p0,Point3d t0inf,Point3d t1sup,Point3d p1,Point3d t1inf,Point3d t2sup,Point3d p2,Point3d t2inf,Point3d t3sup,Point3d p3,Point3d t3inf, Point3d p4, Point3d t4sup,float shift) {
		if (param==null) return null;
		int nbpt=150;
		nbpt=60;
		Point3f path[] = new Point3f[4*nbpt];
		// Each segment samples t = i/60 for i 0..59 and omits its end, which the next segment
		// starts on; the 240th point sits at t = 59/60 of the last segment rather than at p4.
		Point3f path1[] =computePath(p0,t0inf,t1sup,p1,nbpt);
		for (int i = 0; i < nbpt; i++)
			path[i]=path1[i];
		path1 =computePath(p1,t1inf,t2sup,p2,nbpt);
		for (int i = 0; i < nbpt; i++)
			path[i+nbpt]=path1[i];		
		path1 =computePath(p2,t2inf,t3sup,p3,nbpt);
		for (int i = 0; i < nbpt; i++)
			path[i+2*nbpt]=path1[i];		
		path1 =computePath(p3,t3inf,t4sup,p4,nbpt);
		for (int i = 0; i < nbpt; i++)
			path[i+3*nbpt]=path1[i];		
		
		
		// add periodic components
		for (int i = 0; i < 4*nbpt; i++) {
			// The float argument only moves the ripple's phase. With period 150 and shift 0, x =
			// 37.5 gives phase π/2 and the full blended amplitude, while x = 75 gives phase π and
			// almost no change.
			double x = path[i].x+shift;
			// Java's % keeps the dividend's sign, but the remainder differs from x by whole
			// periods, so the sine is unchanged; a period of 0 makes every y NaN.
			x = x % param.period/param.period*2*Math.PI;
			x=Math.sin(x);
			x = x*(param.topampl*(1-(4*nbpt-1.0-i)/(4*nbpt-1.0))+param.bottomampl*((4*nbpt-1.0-i)/(4*nbpt-1.0)));
			path[i].y+=x;
		}
		// add progressive shift
		for (int i = 0; i < 4*nbpt; i++) {
			double x = param.shift*i/(4*nbpt-1.0);
			path[i].x+=x;
		}
		return path;
	}

	/**
	 * Two segments of 100 samples each give 200 points, with neither ripple nor drift; the
	 * sampler's noise still applies.
	 */
	public Point3f[] computePath(Point3d p1,Point3d pi,Point3d pm1,Point3d p2,Point3d pm2,Point3d pf,Point3d p3,float shift) {
		if (param==null) return null;
		int nbpt=150;
		nbpt=100;
		Point3f path[] = new Point3f[2*nbpt];
		Point3f path1[] =computePath(p1,pi,pm1,p2,nbpt);
		for (int i = 0; i < nbpt; i++)
			path[i]=path1[i];
		path1 =computePath(p2,pm2,pf,p3,nbpt);
		for (int i = 0; i < nbpt; i++)
			path[i+nbpt]=path1[i];		

		return path;
	}

	// cubic Bezier segment, with an optional sinusoidal wobble when noise is on
	public Point3f[] computePath(Point3d p1,Point3d pi,Point3d pm1,Point3d p2, int nbpt) {
		float waveLength=20;
		float waveBegin=0;
		float t=1f/nbpt;
		Point3f path[] = new Point3f[nbpt];
		// Wobble amplitudes are half of spacing minus diameter: 1 with the defaults 10 and 8. A
		// larger diameter makes them negative, which flips the wobble.
		float xspace=(float) ((param.xSpacing-param.diameter)/2);
		float yspace=(float) ((param.zSpacing-param.diameter)/2);
		
		if (param.noise) {
			// Fresh random values are drawn per call: waveLength lies in (15, 25] and waveBegin in
			// (0, waveLength], so each segment and each run wobbles differently.
			waveBegin=waveLength=(float) (waveLength*(1-(Math.random()-0.5)*0.5));
			waveBegin=(float) (waveBegin*(1-Math.random()));
		}
		
		for (int i=0;i<nbpt;i++) {
			float coef=t*i;
			float coef1=1-coef;
			path[i]=new Point3f();
			path[i].x=(float) (coef1*coef1*coef1*p1.x+3*coef*coef1*coef1*pi.x+3*coef*coef*coef1*pm1.x+coef*coef*coef*p2.x);
			path[i].y=(float) (coef1*coef1*coef1*p1.y+3*coef*coef1*coef1*pi.y+3*coef*coef*coef1*pm1.y+coef*coef*coef*p2.y);
			path[i].z=(float) (coef1*coef1*coef1*p1.z+3*coef*coef1*coef1*pi.z+3*coef*coef*coef1*pm1.z+coef*coef*coef*p2.z);
			if (param.noise) {
				// ang grows by π/waveLength per sample, so one wobble spans 2·waveLength samples;
				// x and y move together and z is untouched.
				float ang=(float) (Math.PI*(i+waveBegin)/waveLength);
				path[i].x+=xspace*Math.sin(ang);
				path[i].y+=yspace*Math.sin(ang);
			}
		}
		return path;
	}
}
