/*
 * Estimates how far a flexible organ bends and turns that into a stepwise curve. finalAngle
 * bisects on the deflection to find the final angle, localFlexion gives the angle added at each
 * relative position, and main chains 100 such steps and prints the x,y path.
 */
package jeeb.workspace.archimede.geom;

public class YoungModulus {

	public static double finalAngle( double E, double alpha, double L, double lamb){
	
		double cosAtot = Math.cos(alpha);

		double RootE1 = 1/Math.sqrt(E);
		// lamb is floored at 0.01 so h stays finite; L=100 and lamb=0.2 give h=500.
		double h = L/Math.max(lamb,0.01);
		
		double theta0 = RootE1*h*Math.sqrt(Math.abs(cosAtot));
		double ft;				
		
		if (alpha > 1.553 && alpha < 1.588){
			ft = RootE1*RootE1*h*h/2;
					
		}else ft = Math.sin(alpha)*(1-Math.cos(theta0))/Math.cos(theta0)/Math.abs(cosAtot);

		// dichotomy on the deflexion angle
		double thetaIn	= 0.0;
		double thetaIp 	= Math.PI -alpha;
		double eps 	= Math.PI/180;	//une précision à 1°	
		double a		= 1.414;
		double precision = L/10;
		double ROOTaELRE;
		double ft2;		
		double ddt;
		double sum;
		int nbiter;

		// Bisects between 0 and PI-alpha until the bracket is under one degree; each pass walks
		// the arc in L/10 steps, adding increments until the midpoint deflection is reached, and
		// sum is the arc length used.
		while((thetaIp-thetaIn)>eps){
			ft = (thetaIp + thetaIn)/2;
			ft2 = 0;
			sum = 0;
			ddt = 1;
			nbiter = 0;
			while(ft2 < ft && ddt != 0 && nbiter < 500){	//500 iterations max
				nbiter++;
				ROOTaELRE = precision*a*RootE1*Math.sqrt(Math.abs(Math.cos(alpha + ft2)-Math.cos(alpha + ft)));
				ft2 += ROOTaELRE;
				ddt = ROOTaELRE;
				sum += precision;
			}
			
			// Reaching the candidate within h leaves room to bend more, so the lower bound rises.
			if(sum <= h - precision){
				thetaIn = ft;
			}else{				
				thetaIp = ft;
			}
		}

		ft = (thetaIn + thetaIp)/2;
		ft += alpha;
		return ft;
	}
	
	public static float localFlexion(double flatAngle, double finalAngle, double E, double conicite, double relativePosition){
		
		float cosDiff = (float)(2*(Math.cos(flatAngle) - Math.cos(finalAngle)));
		// Once past the final angle the difference is negative and no bending is added.
		if(cosDiff < 0){
			return 0;
		}
		
		// conicite 0.2 at relativePosition 0.5 gives 0.6, squared to 0.36, so later sections bend
		// more.
		double conicCoeff  = (1 - relativePosition*(1-conicite));//Valeur du coefficient de conicité à la distance relative
		conicCoeff = conicCoeff*conicCoeff;	
		
		float flaixa = (float)(1/(Math.sqrt(E) * conicCoeff));
		float deltaFlexion = (float)(flaixa * Math.sqrt(cosDiff));	//Valeur de la flexion en chaque portion d'organe
		
		return deltaFlexion;
	}

	public static void main(String[] args) throws Exception {
		
		double	E = 20000;		//Module d'Young du matériau
		float	lamb = 0.5f;		//conicité d'un organe
		float	portee = 100;		//Portée de l'organe
		float zAngle = (float) Math.toRadians(90);

		E = 5000;
		lamb = 0.2f;
		double	fleche;
		fleche = finalAngle(E, (double)zAngle, (double)portee, (double)lamb);
		
		float x = 0;
		float y = 0;

		float exactAngle;
		float angle;
		float dFlex;
		
		int nbSteps = 100;
		angle = zAngle;
		
		for(int p = 0; p<nbSteps; p++){
			exactAngle = (float)p/nbSteps;
			dFlex = localFlexion(angle,fleche,E,lamb,exactAngle);
			angle += dFlex;
			x += Math.sin(angle);
			y += Math.cos(angle);
			System.out.println(x + "\t" + y);
		}
	}

}
