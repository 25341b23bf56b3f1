package jeeb.workspace.sunrapp.photovoltaics;

public class GlassProperties 
{
	/**
	 * Selects the coefficient set in getMFactor(float) and sandiaModel(float), cases 0..4.
	 */
	public int pvType;
	// the Incidence Angle Modifier technique (ashrae, sandia or specific)
	public int iam;
	// the glass/plastic of the dome
	public float refractiveIndex;
	public float extinctionIndex;
	/**
	 * Thickness. It is multiplied by extinctionIndex in the absorption exponent, so the two must
	 * use matching units.
	 */
	public float l;
	
	private boolean edit=false;

	/**
	 * Stores the values as given with no range checks. setValues applies the same assignments.
	 */
	public GlassProperties(int pvTypes,int iaMs,float refractiveIndexs,float extinctionIndexs,float l)
	{
		pvType=pvTypes;
		iam=iaMs;
		refractiveIndex=refractiveIndexs;
		extinctionIndex = extinctionIndexs;
		this.l=l;
	}
	
	public void setValues(int pvTypes,int iaMs,float refractiveIndexs,float extinctionIndexs,float l)
	{
		pvType=pvTypes;
		iam=iaMs;
		refractiveIndex=refractiveIndexs;
		extinctionIndex = extinctionIndexs;
		this.l=l;
	}
	
	/**
	 * get the transmittance of the glass horizontal
	 * thetaI incidence angle in radian
	 * the transmittance is computed from the Fresnel reflection and the absorption in the glass
	 */
	protected float getTransmittance(float thetaI)
	{
		float  result=0.0f;
		// the reflective angle in radian
		float thetaR=getReflectiveAngle(thetaI,refractiveIndex);
		// r
		float tR=getTranmissionR(thetaI, thetaR, refractiveIndex);
		// alpha
		float tA= getTransmissionA(extinctionIndex, l, thetaR);
		// the transmittance is the product of the absorption and reflection parts, scaled by 1.01
		result= getTransmittanceTot(tA, tR)*1.01f;
		return result;
	}
	
	public float getTransmittanceFromData(float angle)
	{
		float result=0.0f;
		// iam selects the angle-modifier model. Values 0 and any unlisted value both use
		// computeTalphaOfPhotovoltaicsSystem, and 1 uses ASHRAE with b0 0.07.
		switch (iam)
		{
			case 0:
				result=  computeTalphaOfPhotovoltaicsSystem(angle);
				break;
			case 1:
				 result= ashraeModel(angle , 0.07f);
				break;
			case 2:
				 result= sandiaModel((float) Math.toDegrees(angle)); // the polynomial takes degrees
				break;
			case 3:
				result= computeTalphaApprox(angle);
				break;
			default:
				result=  computeTalphaOfPhotovoltaicsSystem(angle);
				break;
		}
		return result;
	}
	
	/**
	 * transmittance-absorptance product of cover and plate
	 * roDiffuse the diffuse reflectance of the cover
	 */
	public float computeTalphaAbs(float alphaAbsorb, float transmissionCover, float roDiffuse)
	{
		// The denominator counts repeated reflections between plate and cover. Example:
		// transmissionCover 0.9, alphaAbsorb 0.9, roDiffuse 0.16 gives 0.81/0.984, about 0.823.
		float result=transmissionCover*alphaAbsorb/(1-(1-alphaAbsorb)*roDiffuse);
		return result;
	}
	
	/**
	 * (alpha * Talpha)/(alpha0 * Talpha0)
	 * with approximation that alpha=alpha0 then the Talpha ratio
	 */
	public float computeTalphaApprox(float thetaI)
	{
		float t0=getTransmittanceFromNormalReflectance();
		// the reflective angle in radian
		float thetaR=getReflectiveAngle(thetaI,refractiveIndex);
		// r
		float tR=getTranmissionR(thetaI, thetaR, refractiveIndex);
		// alpha
		float tA= getTransmissionA(extinctionIndex, l, thetaR);
		// the transmittance is the product of the absorption and reflection parts, scaled by 1.01
		float result= tA * tR*1.01f;
		// At thetaI 0 this returns 1.01/(1+r0), about 0.971 for index 1.5. That is because tR
		// carries the (1+r0) divisor and t0 does not.
		return result/t0;
	}
	
	/**
	 * transmittance of the glass multiplied by the absorptance alphaAbsorb, scaled by 1.01
	 */
	public float computeTalphaApprox(float thetaI,float glassReflectiveIndex, float l, float extinctionIndex, float alphaAbsorb)
	{
		
		// the reflective angle in radian
		float thetaR=getReflectiveAngle(thetaI,glassReflectiveIndex);
		// r
		float tR=getTranmissionR(thetaI, thetaR, glassReflectiveIndex);
		// alpha
		float tA= getTransmissionA(extinctionIndex, l, thetaR);
		// the transmittance is the product of the absorption and reflection parts, scaled by 1.01
		float result= getTransmittanceTot(tA, tR)*alphaAbsorb*1.01f;
		return result;
	}
	
	/**
	 * transmittance of the glass from reflection and absorption
	 */
	public static float computeTransmittance(float thetaI,float glassReflectiveIndex, float l, float extinctionIndex)
	{	
		// the reflective angle in radian
		float thetaR=getReflectiveAngle(thetaI,glassReflectiveIndex);
		// r
		float tR=getTranmissionR(thetaI, thetaR, glassReflectiveIndex);
		// alpha
		float tA= getTransmissionA(extinctionIndex, l, thetaR);

		float result= tA * tR;
		return result;
	}
	
	

	/**
	 * compute Talpha for solar cell system <br>
	 * the angle is in radian
	 * the result is divided by the transmittance at normal incidence T0
	 */
	public float computeTalphaOfPhotovoltaicsSystem(float thetaI)
	{
		// T0
		float t0=getTransmittanceFromNormalReflectance();
		// the reflective angle in radian
		float thetaR=getReflectiveAngle(thetaI,refractiveIndex);
		// tA = alpha transmittance due to absorbtion
		float tA= getTransmissionA(extinctionIndex, l, thetaR);
		// formule de Fresnel
		float r=0.0f;
		float r0=(refractiveIndex-1)/(refractiveIndex+1);
		r0=r0*r0;
		// At normal incidence the Fresnel ratios below are 0/0 and would give NaN, so the limit r0
		// is used instead. With this r0 the result at thetaI 0 is exactly 1, because tA*(1-r0)
		// equals what getTransmittanceFromNormalReflectance() returns.
		if(thetaI==0)
		{
			r=r0;
		}
		else
		{
			// r =parallel + perpendiculaire
			// parallel =  tan^2(theta - thetar) / tan^2(theta + thetar)  
			// perp = sin^2(theta - thetar)/sin^2(theta + thetar)
			
			r=(float)((Math.sin(thetaR-thetaI)*Math.sin(thetaR-thetaI))/(Math.sin(thetaR+thetaI)*Math.sin(thetaR+thetaI)));
			r=r+(float)((Math.tan(thetaR-thetaI)*Math.tan(thetaR-thetaI))/(Math.tan(thetaR+thetaI)*Math.tan(thetaR+thetaI)));
			r=0.5f*r;
		}
		float  res=tA*(1.0f-r);
		// result is Ta after division by Ta0
		return res/t0;
		
	}

	
	
	// ********************************  tools ***************************************************
	/*
	 *  get refraction angle from Snell-Descartes law 
	 * the angle is in radian
	 */
	protected static float getReflectiveAngle(float thetaI,float  glassReflectiveIndex)
	{
		// The asin argument stays inside [-1,1] only when the index is at least 1 in magnitude;
		// otherwise it gives NaN. Example: 60 degrees with index 1.5 gives sin 0.577, so about
		// 35.3 degrees.
		float thetaR=(float)Math.asin(Math.sin(thetaI)/glassReflectiveIndex);
		return thetaR;
	}
	
	
	
	protected float getAlpha(float thetaI,float thetaR,float tA,float glassReflectiveIndex)
	{
		float result=0.0f;
		// formule de Fresnel
		float rPerp=0.0f;
		float rPara=0.0f;
		float r0=(glassReflectiveIndex-1.0f)/(glassReflectiveIndex+1.0f);
		r0=r0*r0;
		// Same normal-incidence guard as getTranmissionR: both polarisations take r0, since the
		// sin and tan ratios are 0/0 here.
		if(thetaI==0)
		{
			rPerp=r0;
			rPara=r0;
		}
		else
		{
			float sinP=(float) Math.sin(thetaR+thetaI);
			float sinM=(float) Math.sin(thetaR-thetaI);
			float tanP=(float) Math.tan(thetaR+thetaI);
			float tanM=(float) Math.tan(thetaR-thetaI);
			rPerp=(sinM*sinM)/(sinP*sinP);
			rPara=(tanM*tanM)/(tanP*tanP);
		}
		// The denominator sums multiple internal reflections in the pane; it stays positive while
		// rPerp*tA is below 1.
		float alphaPerp=(1 - tA) * (1 - rPerp)/(1 - rPerp * tA);
		float alphaPara=(1 - tA) * (1 - rPara)/(1 - rPara * tA);
		// average of the perpendicular and parallel absorptances
		result= 0.5f  * (alphaPerp + alphaPara);
		return result;
	}
	
	/**
	 * tR transmitance from reflection
	 * return the transmittance due to reflection phenomen
	 */
	protected static float getTranmissionR(float thetaI, float thetaR, float  glassReflectiveIndex)
	{
		float r0=(glassReflectiveIndex-1)/(glassReflectiveIndex+1);
		r0=r0*r0;
		float tR=1.0f;
		// Without this branch sinM/sinP is 0/0 at thetaI 0 and tR becomes NaN. For index 1.5, r0 =
		// (0.5/2.5)^2 = 0.04 and tR = 0.96/1.04, about 0.923.
		if(thetaI==0)
		{
			// the transmittance at normal incidence
			tR=(1-r0)/(1+r0);
		}
		else
		{
			// r =parallel + perpendicular
			// parallel =  tan^2(theta - thetar) / tan^2(theta + thetar)  
			// perp = sin^2(theta - thetar)/sin^2(theta + thetar)
			float sinP=(float) Math.sin(thetaR+thetaI);
			float sinM=(float) Math.sin(thetaR-thetaI);
			float tanP=(float) Math.tan(thetaR+thetaI);
			float tanM=(float) Math.tan(thetaR-thetaI);
			float  rPerp=(sinM*sinM)/(sinP*sinP);
			float  rPara=(tanM*tanM)/(tanP*tanP);
			
			tR=0.5f*((1-rPara)/(1+rPara)+(1-rPerp)/(1+rPerp));
		}	
		return(tR);
	}
	
	
	/**
	 * alpha transmittance due to absorbtion
	 * l the glass thickness, extinctionIndex the glass extinction coefficient
	 */	
	protected static float getTransmissionA(float extinctionIndex, float l, float thetaR)
	{
		// The path length through the pane grows as 1/cos(thetaR). extinctionIndex and l are
		// multiplied, so their units must match. Example: 4 and 0.002 give exp(-0.008), about
		// 0.992, at normal incidence.
		float tA=(float)Math.exp(-extinctionIndex*l/Math.cos(thetaR));
		return(tA);
	}
	
	/**
	 * return Rod reflectance corresponding angle 60 degrees
	 * angle at 60 degrees in radian
	 */
	public float computeRoDAt60Degrees(float glassReflectiveIndex, float extinctionIndex, float l)
	{
		//60 degrees angle in radian
		float thetaI=(float)Math.toRadians(60);
		// get refraction angle from Snell-Descartes law
		float thetaR=(float)Math.asin(Math.sin(thetaI)/glassReflectiveIndex);
		// Inlines getReflectiveAngle and getTransmissionA, so it has the same index-at-least-1
		// precondition.
		float tA=(float)Math.exp(-extinctionIndex*l/Math.cos(thetaR));
		float tR=getTranmissionR(thetaI, thetaR, glassReflectiveIndex);
		float roD=tA*(1.0f-tR);
		return roD;
	}
	
	// **************************************************************************************************
	// ************************** GLAZING  **************************************************************
	// **************************** multi-glass **********************************************************
	// **************************************************************************************************
	
	
	/**
	 * the total transmittance is the product of the absorption and reflection transmittances
	 */
	protected static float getTransmittanceTot(float tA, float tR)
	{
		return(tA*tR);
	}
	
	

	/**
	 * get the transmittance due to reflection for coverNbr covers
	 * the equation needs the incidence angle and the reflective angle
	 */
	protected float getCoverTransmittanceFromReflection(float glassReflectiveIndex,  float thetaI, float thetaR, int coverNbr)
	{
		float r0=(glassReflectiveIndex-1)/(glassReflectiveIndex+1);
		r0=r0*r0;
		float tR=1.0f;
		// The (2*coverNbr-1) term is the multi-cover reflection loss and reduces to (1-r)/(1+r)
		// for one cover. Example: index 1.5, two covers, 0.96/1.12, about 0.857.
		if (thetaI==0.0f)
		{
			// the transmittance at normal incidence
			float rPara=r0;
			float rPerp=r0;
			tR=0.5f*((1-rPara)/(1+(2*coverNbr-1)*rPara)+(1-rPerp)/(1+(2*coverNbr-1)*rPerp));
		}
		else
		{
			// r =parallel + perpendicular
			// parallel =  tan^2(theta - thetar) / tan^2(theta + thetar)  
			// perp = sin^2(theta - thetar)/sin^2(theta + thetar)
			float sinP=(float) Math.sin(thetaR+thetaI);
			float sinM=(float) Math.sin(thetaR-thetaI);
			float tanP=(float) Math.tan(thetaR+thetaI);
			float tanM=(float) Math.tan(thetaR-thetaI);
			float  rPerp=(sinM*sinM)/(sinP*sinP);
			float  rPara=(tanM*tanM)/(tanP*tanP);
			tR=0.5f*((1-rPara)/(1+(2*coverNbr-1)*rPara)+(1-rPerp)/(1+(2*coverNbr-1)*rPerp));
		}	
		return(tR);
	}
	
	
	public float getTransmittanceFromNormalReflectance(float glassReflectiveIndex, int cover, float extinctionIndex,float l)
	{
		float r0=(glassReflectiveIndex-1)/(glassReflectiveIndex+1);
		r0=r0*r0;
		float tR=1.0f;
			// the transmittance at normal incidence
		tR=(float)(((1-r0)/(1+(2*cover-1)*r0))*Math.exp(-extinctionIndex*l));
		return(tR);
	}
	
	public float getTransmittanceFromNormalReflectance()
	{
		float r0=(refractiveIndex-1)/(refractiveIndex+1);
		r0=r0*r0;
		float tR=1.0f;
		// the transmittance at normal incidence
		tR=(float)((1-r0)*Math.exp(-extinctionIndex*l));
		return(tR);
	}
	// **************************************************************************************************
	// ********************************** irradiance transmittance factors ******************************
	// **************************************************************************************************
	
	
	/**
	 * angular dependence of the absorptance ratio, polynomial in theta
	 */
	protected float angularRatioDependence(float theta)
	{
		// Degree-7 polynomial. At theta 0 it returns exactly 1.
		double result=1.0-0.0015879*theta+0.00027313*theta*theta-2.3026e-05*theta*theta*theta
				+9.0244e-07*theta*theta*theta*theta-1.8e-08*theta*theta*theta*theta*theta
				+1.7734e-10*theta*theta*theta*theta*theta*theta
				-6.9937e-13*theta*theta*theta*theta*theta*theta*theta;
		return (float)result;
	}
	
	/**
	 * tangent plate absorptance
	 */
	protected float absorptancePlateApproximation(float absorptancePlate, float transmittance)
	{
		// The 1.01 factor scales the plate absorptance times transmittance product.
		float result= 1.01f*absorptancePlate*transmittance;
		return result;
	}
	
	
	// ************************************************************************************************************
	// ********************* incidence angle modifier (linear angular dependence or Sandia method 
	// ********************* as the angle dependence is measured and it represent a ratio     *****************
	// ************************************************************************************************************
	
	/**
	 * tangent plate absorptance with an angular dependence ratio
	 * 1.01*tansmitance corresponds to normal incidence absorptance
	 */
	protected float absorptancePlateApproxAngularDependence(float absorptancePlate, float t, float ratio)
	{
		float result= 1.01f*absorptancePlate*t*ratio;
		return result;
	}
	
	/**
	 * calcul de rB, ratio of beam radiation on the tilted surface to the horizontal surface
	 */
	protected float computeRb(float delta,float phi, float beta, float gamma,float omega)
	{
		float rB=0.0f;
		double CosTheta=(Math.sin(delta)*Math.sin(phi)*Math.cos(beta)
		-Math.sin(delta)*Math.cos(phi)*Math.sin(beta)*Math.cos(gamma)
		+Math.cos(delta)*Math.cos(phi)*Math.cos(beta)*Math.cos(omega)
		+Math.cos(delta)*Math.sin(phi)*Math.sin(beta)*Math.cos(gamma)*Math.cos(omega)
		+Math.cos(delta)*Math.sin(beta)*Math.sin(gamma)*Math.sin(omega));
		double CosThetaZ=Math.sin(delta)*Math.sin(phi)+Math.cos(delta)*Math.cos(phi)*Math.cos(omega);
		// There is no guard on CosThetaZ. A zero gives an infinite float, and a sun below the
		// horizon flips the sign of rB.
		rB=(float) (CosTheta/CosThetaZ);
		return (rB);
	}
	
	
	/**
	 * Hay Davies Klucher isotropic sky
	 * this formule ignore horizon effect
	 */
	public float hdkrIsotropicSky(float iB,float iD,float iG,float taB, float taD, float taG, float betaSlope, float sigmaG, float rB)
	{
		// Same sky and ground weights as iTisotropic, with each component multiplied by its own
		// transmittance.
		float s=taB*iB*rB+(iD*taD*(1.0f+(float)Math.cos(betaSlope)) *0.5f) + (sigmaG * iG * taG * (1.0f-(float)Math.cos(betaSlope)) * 0.5f); 
		return s;
	}
	
	/**
	 * Hay Davies Klucher isotropic sky
	 * this formule ignore horizon effect same above but with a 3D form factor
	 */
	public static float hdkrIsotropicSky3D(float iB,float iD,float iG,float taB, float taD, float taG,float sigmaG)
	{
		// No slope terms; each component is weighted only by its transmittance, and the ground
		// also by sigmaG.
		float s=iB*taB+iD*taD+iG* taG * sigmaG; 
		return s;
	}
	
	
	// **********************************  anisotropic diffuse section *************************************
	
	/**
	 * @param taB the transmitance direct
	 * @param taD the transmitance diffuse
	 * @param taG the transmitance albedo of the ground
	 * return hdkr anisotropic sky ,Hay Davies Klucher Reindl 
	 */
	public static float hdkrAnisotropicSky(	float iB,float iD,float iG,float taB,float taD,
			float taG,float betaSlope, float sigmaG, float rB,float  aI, float f)
	{
		// sin to the cube
		float sin3=(float) Math.sin(betaSlope*0.5f);
		// Cube of sin(beta/2) for the horizon-brightening term. It is 0 for a horizontal surface
		// and about 0.354 at 90 degrees.
		sin3=sin3*sin3*sin3;
		float s=taB*(iB+iD*aI)*rB
		+iD*(1-aI)*taD*(1+(float)Math.cos(betaSlope))*0.5f*(1+f*sin3)
		+sigmaG*iG*taG*(1-(float)Math.cos(betaSlope))*0.5f;
		return s;
	}
	
	
	/**
	 * the anisotropy index
	 */
	public static float anisotropyIndex(float iB,float i0)
	{
		// No guard on i0; float division by zero gives Infinity or NaN instead of throwing.
		float ai=iB/i0;
		return ai;
	}
	
	/**
	 * modulating factor of the horizon brightening
	 */
	public static float modulatingFactor(float iB,float i)
	{
		// A negative ratio gives NaN, and i of 0 gives Infinity or NaN.
		float f=(float)Math.sqrt(iB/i);
		return f;
	}
	
	
	/**
	 * Generalized Hay-Davies Klucher isotropic sky model
	 * take into account the beam radiation on 
	 * the tiled surface (iB * rB), 
	 * the diffuse sky radiation iD*(1+cos(beta))/2, and the reflected ground radiation sigmaG*iG*(1-cos(beta))/2
	 */
	public static float iTisotropic(float iB,float iD,float iG,float betaSlope, float sigmaG, float rB)
	{
		// At beta 0 the diffuse weight is 1 and the ground weight is 0. At 90 degrees each weight
		// is 0.5.
		float s=iB*rB+(iD*(1.0f+(float)Math.cos(betaSlope)) *0.5f) + (sigmaG * iG * (1.0f-(float)Math.cos(betaSlope)) * 0.5f); 
		return s;
	}
	
	
	/**
	 * Generalized Hay-Davies Klucher anisotropic sky model
	 * calculated as the sum of the direct circumsolar and diffuse component that 
	 * are transmitted through the surface
	 */
	public static float iTanisotropic(float iB,float iD,float iG,float betaSlope, float sigmaG, float rB,float  aI, float f)
	{
		// sin to the cube
		float sin3=(float) Math.sin(betaSlope*0.5f);
		sin3=sin3*sin3*sin3;
		float s=(iB+iD*aI)*rB+iD*(1-aI)*(1+(float)Math.cos(betaSlope))*0.5f*(1+f*sin3)+sigmaG*iG*(1-(float)Math.cos(betaSlope))*0.5f;
		return s;
	}
	
	
	
	
	// ******************************  ground reflected ***************************************
	
	/**
	 * return theta effective ground
	 */
	public static float getEffectiveAngleOfGroundReflected(float beta)
	{
		// The constants work in degrees, so beta and the result are in degrees. Example: beta 30
		// gives about 75.06.
		float  thetaEGround=90-0.5788f*beta+0.002693f*beta*beta;
		return thetaEGround;
	}
	
	/**
	 * return theta effective diffuse
	 */
	public static  float getEffectiveAngleOfDiffuse(float beta)
	{
		// Degrees as above. Beta 30 gives about 56.88.
		float  thetaEDiffuse=59.7f-0.1388f*beta+0.001497f*beta*beta;
		return thetaEDiffuse;
	}
	
	// *****************************  air mass section **********************************************
	/**
	 * return relative air mass
	 * as the inverse of the cosine of the zenith angle
	 */
	protected float computeAirMass(float delta,float phi, float beta, float omega)
	{
		float am=0.0f;
		double CosThetaZ=Math.sin(delta)*Math.sin(phi)+Math.cos(delta)*Math.cos(phi)*Math.cos(omega);
		// Only an exact zero is caught, giving Float.MAX_VALUE. A sun below the horizon gives a
		// negative air mass.
		if(CosThetaZ!=0.0)
		{	
			am=(float) (1.0/CosThetaZ);
		}
		else
		{
			am=Float.MAX_VALUE;
		}
		return am;
	}
	
	/**
	 * return the relative air mass calculated using King approximation
	 * theta in degree
	 * return the relative air mass
	 */
	 static public float computeAirMassApproxKing(float angdeg)
	 {
	 	float am=0.0f;
	 	float angrad=(float) Math.toRadians(angdeg);
	 	double CosThetaZ=Math.cos(angrad);
	 	if(CosThetaZ!=0.0)
	 	{	
	 		// King approximation
	 		am=(float)(1.0/(CosThetaZ+0.5057*(Math.pow(96.08-angdeg,-1.634))));
	 	}
	 	else
	 	{
	 		am=Float.MAX_VALUE;
	 	}
	 	return am;
	 }
	
	
	// ***************************************************************************************
	// ********************** Empirical equation: extraterrestrial irradiance to ******************
	// *************************** normal incidence taking into account Air Mass  ********************
	// ***************************************************************************************
	
	static public float[] getMCoefficients(int material)
	{
		// Every branch replaces this array, and each call returns a newly created array, so a
		// caller may modify it.
		float[] result=new float[5];
		
		switch(material)
		{
		case 0: //monocrystalline
			float[] coefficients0={0.93811f,0.062191f, -0.015021f, 0.001217f, -3.4e-05f};
			result=coefficients0;
		break;
		case 1: //polycrystalline
			float[] coefficients1={0.935823f, 0.054289f,  -0.008677f, 0.000527f, -1.1e-05f};
			result=coefficients1;
		break;
		case 2: //thin film
			float[] coefficients2={0.918093f,  0.086257f,  -0.024459f, 0.002816f, -0.000126f};
			result=coefficients2;
		break;
		case 3:  //inverse monocrystalline
			float[] coefficients3={1.1004409f, -0.06142323f, -0.00442732f, 0.000631504f, -1.9184e-05f};
			result=coefficients3;
		break;
		case 4:
			float[] coefficients4={0.928f, 0.06796f,  -0.01507f, 0.001587f, -6.4e-05f};
			result=coefficients4;
		break;
		// This branch returns six coefficients while the others return five. Callers that index by
		// length get a different polynomial degree here.
		default:
			float[] coefficients5={0.99898f, -0.006098f, 0.0008117f, -3.376e-05f, 5.647e-07f, -3.371e-09f};
			result=coefficients5;
		break;
		}	
		return result;
	}
	
	/**
	 * return spectral Correction coefficient M between global normal and the normal incidence according to empirical
	 * measure function of AirMass 
	 */
	private static float getMFactor(float am,int material)
	{
		float m=0.0f; 
		float amPower=1.0f;
		float[] coefficients0={0.93811f,0.062191f, -0.015021f, 0.001217f, -3.4e-05f};
		float[] coefficients1={0.935823f, 0.054289f,  -0.008677f, 0.000527f, -1.1e-05f};
		float[] coefficients2={0.918093f,  0.086257f,  -0.024459f, 0.002816f, -0.000126f};
		float[] coefficients3={1.1004409f, -0.06142323f, -0.00442732f, 0.000631504f, -1.9184e-05f};
		float[] coefficients4={0.928f, 0.06796f,  -0.01507f, 0.001587f, -6.4e-05f};
		
		// All five arrays have length 5, so bounding the loop by coefficients0 covers every case.
		// Any material outside 0..4 leaves m at 0. Example: monocrystalline at am 1.5 gives about
		// 1.0015.
		for(int i=0;i<coefficients0.length;i++)
		{
			switch(material)
			{
			case 0: //monocrystalline
				m=m+coefficients0[i]*amPower;
			break;
			case 1: //polycrystalline
				m=m+coefficients1[i]*amPower;
			break;
			case 2: //thin film
				m=m+coefficients2[i]*amPower;
			break;
			case 3:  //inverse monocrystalline
				m=m+coefficients3[i]*amPower;
			break;
			case 4:
				m=m+coefficients4[i]*amPower;
			break;
			default:
			break;
			}	
			amPower=amPower*am;
		}
		return m;
	}
	
	/** 
	 * return M the spectral mismatch factor
	 * for user custom coefficients
	 */
	private static float getMFactor(float am, float[] materialCoefficient)
	{
		float m=0.0f; 
		float amPower=1.0f;
	
		// Works for any coefficient count. An empty array returns 0, and a null array throws
		// NullPointerException.
		for(int i=0;i<materialCoefficient.length;i++)
		{
			m=m+materialCoefficient[i]*amPower;
			amPower=amPower*am;	
		}
		return m;
	}
	
	public float getMFactor(float am)
	{
		float m=0.0f; 
		float amPower=1.0f;
		float[] coefficients0={0.93811f,0.062191f, -0.015021f, 0.001217f, -3.4e-05f};
		float[] coefficients1={0.935823f, 0.054289f,  -0.008677f, 0.000527f, -1.1e-05f};
		float[] coefficients2={0.918093f,  0.086257f,  -0.024459f, 0.002816f, -0.000126f};
		float[] coefficients3={1.1004409f, -0.06142323f, -0.00442732f, 0.000631504f, -1.9184e-05f};
		float[] coefficients4={0.928f, 0.06796f,  -0.01507f, 0.001587f, -6.4e-05f};
		
		for(int i=0;i<coefficients0.length;i++)
		{
			
			// pvType outside 0..4 falls to default and the method returns 0.
			switch(pvType)
			{
			case 0: //monocrystalline
				m=m+coefficients0[i]*amPower;
			break;
			case 1: //polycrystalline
				m=m+coefficients1[i]*amPower;
			break;
			case 2: //thin film
				m=m+coefficients2[i]*amPower;
			break;
			case 3:  //inverse monocrystalline
				m=m+coefficients3[i]*amPower;
			break;
			case 4:
				m=m+coefficients4[i]*amPower;
			break;
			default:
			break;
			}	
			amPower=amPower*am;
		}
		return m;
	}
	
	// ********************************* LOSS ANGLE MODIFIER PART ***************************************
	
	// by ASHRAE method
	public static float  ashraeModel(float thetaI, float b0)
	{
		float  result=0.0f;
		// The float angle is compared against a double bound. Only angles strictly above 90
		// degrees are clamped to 0. With b0 0.07 the result crosses zero near 86.25 degrees, where
		// the secant is 1+1/0.07 = 15.29, and is held at 0 from there up to 90. At 60 degrees the
		// secant is 2, giving 0.93.
		if(thetaI > Math.toRadians(90))
		{
			result=0.0f;
		}
		else
		{
			result=(float)Math.max(0.0, 1.0-b0*(1/Math.cos(thetaI)-1));
		}
		return result;
	}
	
	/**
	 * get the angular optical loss by SANDIA method
	 * polynomial in thetaI with coefficients depending on the material
	 */
	public static float sandiaModel(float thetaI, int material)
	{
		float result=0.0f;
		float thetaIPower=1.0f;
		float[] b0=new float[6] ;
		switch(material)
		{
		case 0:
			float[] coefficients0={0.99898f, -0.006098f, 0.0008117f, -3.376e-05f, 5.647e-07f, -3.371e-09f};
			b0=coefficients0;
		break;
		case 1:
			float[] coefficients1={1.000341f, -0.005557f, 0.0006553f, -2.73e-05f, 4.641e-07f, -2.806e-09f};
			b0=coefficients1;
		break;
		case 2:
			float[] coefficients2={0.998515f, -0.012122f, 0.00144f, -5.576e-05f, 8.779e-07f, -4.919e-09f};
			b0=coefficients2;
		break;
		case 3:
			float[] coefficients3={1.001845f, -0.005648f, 0.000725f, -2.916e-05f, 4.696e-07f, -2.739e-09f};
			b0=coefficients3;
		break;
		case 4:
			float[] coefficients4={1.0f, -0.0046445f, 0.00058607f, -2.3108e-05f, 3.7843e-07f, -2.2515e-09f};
			b0=coefficients4;
		break;
		default:
			float[] coefficients5 = {0.99898f, -0.006098f, 0.0008117f, -3.376e-05f, 5.647e-07f, -3.371e-09f};
			b0=coefficients5;
		break;
		}
		// Six terms summed with powers built by repeated multiplication. At thetaI 0 the result is
		// b0[0], for example 0.99898 for material 0.
		for(int i=0;i<b0.length;i++)
		{
			result=result+b0[i]*thetaIPower;
			thetaIPower=thetaIPower*thetaI;
		}
		return result;
	}
	// get the incidence angle modifier due to Sandia method
	public float sandiaModel(float thetaI)
	{
		float result=0.0f;
		float thetaIPower=1.0f;
		float[] b0=new float[6] ;
		// pvType selects the coefficient set. Unlisted values reuse the case 0 coefficients.
		switch(pvType)
		{
		case 0:
			float[] coefficients0 = {0.99898f, -0.006098f, 0.0008117f, -3.376e-05f, 5.647e-07f, -3.371e-09f};
			b0=coefficients0;
		break;
		case 1:
			float[] coefficients1 = {1.000341f, -0.005557f, 0.0006553f, -2.73e-05f, 4.641e-07f, -2.806e-09f};
			b0=coefficients1;
		break;
		case 2:
			float[] coefficients2 = {0.998515f, -0.012122f, 0.00144f, -5.576e-05f, 8.779e-07f, -4.919e-09f};
			b0=coefficients2;
		break;
		case 3:
			float[] coefficients3 = {1.001845f, -0.005648f, 0.000725f, -2.916e-05f, 4.696e-07f, -2.739e-09f};
			b0=coefficients3;
		break;
		case 4:
			float[] coefficients4 = {1.0f, -0.0046445f, 0.00058607f, -2.3108e-05f, 3.7843e-07f, -2.2515e-09f};
			b0=coefficients4;
		break;
		default:
			float[] coefficients5 = {0.99898f, -0.006098f, 0.0008117f, -3.376e-05f, 5.647e-07f, -3.371e-09f};
			b0=coefficients5;
		break;
		}
		for(int i=0;i<b0.length;i++)
		{
			result=result+b0[i]*thetaIPower;
			thetaIPower=thetaIPower*thetaI;
		}
		return result;
	}


	public boolean isEdit() 
	{
		return edit;
	}


	public void setEdit(boolean edit) 
	{
		this.edit = edit;
	}
	

	
}
