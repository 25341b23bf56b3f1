package jeeb.workspace.doubleDraft;

import java.util.Collection;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.conditions.EqualTypeCondition;
import jeeb.lib.util.scheduler.ScheduledEvent;
import jeeb.workspace.doubleDraft.DoubleDraftParam.AllometryModel;
import jeeb.workspace.doubleDraft.DoubleDraftParam.GlobalBudDemand;
import jeeb.workspace.doubleDraft.DoubleDraftParam.IndividualBudDemand;
import jeeb.workspace.doubleDraft.DoubleDraftParam.LayerDemandModel;
import jeeb.workspace.doubleDraft.DoubleDraftParam.MyCouple;
import jeeb.workspace.doubleDraft.DoubleDraftParam.PhotosynthesisModel;
import jeeb.workspace.draft.DRAFtType;

/**
 * Representation of the carbon balance in the doubleDraft model.
 * 
 * <ul>
 * <li>aerial volume allometric
 * <li>pipemodel : the radius increase of a given woody component takes into account
 * all the siblings of the woody elements that are on its path to the root
 * </ul>
 *
 */
public class DoubleDraftAerialPhysio extends DoubleDraftPhysio {

	public DoubleDraftAerialPhysio(DoubleDraftPlant plant, DoubleDraftParam params)
	{
		super(plant, params);
		
		DA=params.aerialDA;
		
		CatchEvent e=new CatchEvent();
		e.setTime(1);
		e.setPriority(0);
		e.setProcess(this);
		scheduler.add(e);
		
		// The divisor is folded into carbonDc and aerialdb is then set to 1, so later code reading
		// either field sees the scaled value. For example, carbonDc 6 and aerialdb 3 become 2 and
		// 1. A second construction on the same params divides by 1 and changes nothing. aerialdb
		// must be non-zero.
		param.carbonDc=param.carbonDc/param.aerialdb;
		param.aerialdb=1;
		
		// This is a non-zero start so the BudDemandSum mode has a value before the first
		// individual computation.
		budsDemand=1;
		// Signs are forced positive after the division, so a negative aerialdb still leaves
		// carbonDc positive.
		if(param.aerialThreshold<0)param.aerialThreshold=-param.aerialThreshold;
		if(param.carbonDc<0)param.carbonDc=-param.carbonDc;
		
	}
	
	@Override
	protected void mortality() {
		
		EqualTypeCondition axec=new EqualTypeCondition(DoubleDraftType.AERIALAXE);
		
		// Any exception, including a failed cast, is printed and stops the rest of the pass.
		try {
			Collection<ArchiNode> axes=plant.getTrunk().getDescendants(axec);
			for(ArchiNode n:axes)
			{
				DoubleDrafttAxe c=(DoubleDrafttAxe) n;
				// Axes with zero base demand are pruned, but never the order-1 axe.
				if(c.getBud().getBaseDemand()==0&& c.getOrder()>1)
					c.selfPrune();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
				
	}//end mortality

	
	
	@Override
	protected ShareEvent createMatter(ScheduledEvent e) {//return ShareEvent delayed
		double Q=0;
		double t=e.time();			;//shoot length cananot be determined because this function is called before shoot heterochrony;
		// At time 1, the initial carbon Q0 is used instead of a shoot-based estimate.
		if (t==1)//first creation of air up carbon (to help initialisation)
		{
			plant.getTrunk().set("CatchedCarbon", param.Q0);
			if(param.print)
			{
				System.out.println("\n--------------------CAPTATION LUMIERE--------------------");
				System.out.println("Lumière = "+plant.getTrunk().get("CatchedCarbon"));		
			}
			return eventToShareEvent(e, 2);
		}

		double light=-1;
		double tprec = - 1;
		double cprec = -1;
		double cnext=10;
		if (param.climate.size()>0)
		{
			for (MyCouple couple:param.climate)
			{
				int date=(Integer) couple.getDate();
				double tnext = (double) date;
				cnext=(double) couple.getClimate();
				if (tprec==-1)//first initialisatin
				{	
					tprec=tnext;
					cprec=cnext;
				}
				// The climate list is read as ascending dates. Before the first date, the first
				// value is used, because tprec equals tnext there. Between points, light is
				// interpolated linearly: (10,5) and (20,15) at t 15 give 10.
				if(tnext>=t) //linear interpolation between the last two point
				{
					if (tnext>tprec)
						light=cprec+(t-tprec)*(cnext-cprec)/(tnext-tprec);
					else light=cprec;
					break;
				}
				else
				{
					tprec=tnext;
					cprec=cnext;
				}
			}
			// Past the last date, the last value holds. A climate value of exactly -1 is also
			// replaced by that last value.
			if(light==-1)
				light=cnext;
		}
		else
			light=10;

		//BUG notes:shoot length= cumuleshootlength (continuousBud etc) therefore here all bud have the same length, that should be shoot individual length which is not the same as the others
		if (param.photosynthesisModel==PhotosynthesisModel.Length)
			
				Q=cumulShootLength()
				* param.createdCarbon * light/10;
		else if (param.photosynthesisModel==PhotosynthesisModel.Volume)
			
				Q=cumulShootVolume()
				* param.createdCarbon * light/10;
		else Q=0;
		plant.getTrunk().set("CatchedCarbon", Q);//A VOIR :enlever l'attribut ou le remettre a zero une fois FTS fait dans initializeForFTS 

		if(param.print)
		{
			System.out.println("\n--------------------CAPTATION LUMIERE--------------------");
			System.out.println("Lumière = "+plant.getTrunk().get("CatchedCarbon"));
		}
			
		
		
		return eventToShareEvent(e, 2);
	}//end createMatter
	

	/**
	 * New axe initial geometry
	 * Different allometric model can be used.
	 * @param axe the axe representation
	 * @param ressource the ressource the axe receives
	 */
	
	@Override
	protected void allometrie(DoubleDrafttAxe axe,double ressource)
	{
		double width=0, length=0;
		double layerSurf=0;
		ArchiNode bearer;
		
		if(axe.getLinkedComponents()==null)//new axe
		{
			bearer=axe.getBearer();
			if(bearer==null||bearer==plant.getRoot()) //first aerial axe
			{
				ressource=param.Q0;
				layerSurf=Math.PI*param.LargPA0*param.LargPA0/4;
				if(param.allometryModel==AllometryModel.PROPORTION){
					// Solving volume = ressource with length/width = aerialCf. For example, width
					// = cbrt(4R/(Cf·π)) gives length = 4R/(π·width²) = Cf·width.
					width=Math.cbrt(4*ressource/param.aerialCf/Math.PI);
					length=ressource/Math.PI/width/width*4;
					layerSurf = Math.PI*width*width/4;
				}
				else if(	param.allometryModel==AllometryModel.SHINOZAKI) {
					width = param.aerialCf ;
					length=ressource/Math.PI/width/width*4;
					}
				else
				{
					width =param.LargPA0;
					// The cylinder volume LargPA0 surface times length equals ressource.
					length=ressource/layerSurf ;	//maintain the layer surface of pith
				}
			}
			else
			{
				// The bearer's layer volume per unit length is shared between the bearer and its
				// ramifications, each weighted by DA. For example, LV 6, two ramifications, DA 0.5
				// and length 1.5 give 6/2/1.5 = 2.
				layerSurf=bearer.getAttribute("LV").getDoubleValue();//entier en mememoir or uniquement volume
				layerSurf/=(1+bearer.getRamificationsNumber()*DA);
				layerSurf/=bearer.getLength();				
			}
		}else
		{
			bearer=axe.getLastComponent();
			layerSurf=bearer.getAttribute("LV").getDoubleValue();//entier en memoire or uniquement volume
			layerSurf/=(1+bearer.getRamificationsNumber()*DA);
			layerSurf/=bearer.getLength();	

		}

		if(!(bearer==null || bearer==plant.getRoot())) 

		{
			double layerVolume=bearer.getAttribute("LV").getDoubleValue();//vrai section branche
			double bearerLength=bearer.getLength();
			// The diameter of a cylinder of the bearer's length holding volume LV.
			double bearerWidth=2*Math.sqrt(layerVolume/Math.PI/bearerLength);//ecrasement
			double Rv=ressource/layerVolume; 
			if(	param.allometryModel==AllometryModel.SHINOZAKI) 
			{
				width=2*Math.sqrt(layerSurf/Math.PI);
				if(width<param.aerialCf) width=param.aerialCf;
			}else if(param.allometryModel==AllometryModel.JEF) 
			{
				double b;
				if(Rv>1) 
				{
					// b is the same for Rv and 1/Rv and is capped at aerialCf. For example, Rv 4
					// gives b = (2+1)·0.75 = 2.25.
					b=(Math.sqrt(Rv)+1)*3./4;
					if(b>param.aerialCf)
						b=param.aerialCf;
				} 
				else
				{
					b = (Math.sqrt(1/Rv)+1)*3./4;
					if(b>param.aerialCf) b=param.aerialCf;
				}
				width= Math.pow(Rv*b, (double) 1/3)*bearerWidth;
			}
			else if(	param.allometryModel==AllometryModel.SIMPLEPOWER) width = Math.pow(Rv,param.aerialCf)*bearerWidth;
			else if(	param.allometryModel==AllometryModel.FUNCTIONALPOWER) 
			{
				double coeff = 1/(2+Math.exp(-param.aerialCf*Rv));
				width = Math.pow(Rv,coeff)*bearerWidth;
			}
			else if(	param.allometryModel==AllometryModel.YVES) 
			{
				double coeff = Math.sqrt(Rv)/3*(2.5+1/(1+Rv));
				width = Math.pow(coeff,param.aerialCf)*bearerWidth;
			}
			else if(param.allometryModel==AllometryModel.PROPORTION)
				width=Math.cbrt(4*ressource/param.aerialCf/Math.PI); 
			else if(param.allometryModel==AllometryModel.SIGMOID)
				width=param.aerialCf*param.LargPA0/(param.LargPA0+(param.aerialCf-param.LargPA0)*Math.exp(-ressource));
			else
				width =0;
			// Length is chosen so the cylinder volume π·width²/4·length equals ressource. Width
			// must be positive here.
			length=ressource/Math.PI/width/width*4;
		}
		else
		{
			ressource=param.Q0;
		}
		axe.getBud().setWidth(width);
		axe.getBud().setLength(length);
		axe.getBud().setSugar(ressource);
	}//end allometrique
	
	
	@Override
	protected double computeLayerDemand()
	{
		if(param.layerDemandModel==LayerDemandModel.ShootLength)
			return param.carbonDc *cumulShootWoodLength();
		else if(param.layerDemandModel==LayerDemandModel.Paths )
			return param.carbonDc *cumulShootWoodPath();
		else 
			return 0;

	}//end computeLayerDemand
	
	
	@Override
	protected void computeSecondaryGrowth(double qLayer) {

		double Acc = 0;	
		// Zero or negative carbon leaves the widths unchanged.
		if(qLayer<=0)return;
		ArchiNode base = plant.getTrunk();
		EqualTypeCondition shootc=new EqualTypeCondition(DRAFtType.SHOOT);
		ShootOrSegmentCondition shootWoodc=new ShootOrSegmentCondition();
		try {
			Collection<ArchiNode> shoots=base.getDescendants(shootc);		
			Collection<ArchiNode> shootWoods=base.getDescendants(shootWoodc);
			/*new bud demand descendants loop to take into account the internode length as well
			 * ?nécessaire ou integrer les deux boucles en effectues les demandes quand on doit les trouver apres earlierbearer */
			//compute the sum of the surface proportionnaly to their length 
			Acc = 0;
			for (ArchiNode n:shoots) {
				
				if(((DoubleDrafttAxe)n.getComplex()).getBud().getBaseDemand()>0) { //only for active axe
					Collection<ArchiNode> path = n.getPathToRoot(shootWoodc);
					double surface = Math.PI*n.getWidth()*n.getWidth()/4;
					for (ArchiNode node:path) {
						if(((DoubleDrafttAxe)node.getComplex()).getBud().getBaseDemand()<=0) continue;
						double scc; // secondary carbon content
						if(node.getAttribute("scc")==null) scc = 0;
						else scc = node.getAttribute("scc").getDoubleValue();		
						Acc += node.getLength()*surface;
						scc += surface;
						node.set("scc", scc); //somehow accumulate surface included in the wood compared to a reference and share it in the next loop					
					}
				}						
			}
			for(ArchiNode n:shootWoods) { //after shoot ressource being distributed to have surface content
				if(((DoubleDrafttAxe)n.getComplex()).getBud().getBaseDemand()>0) { //only for active axe
					if(n.getAttribute("scc")==null) continue;
					double scc = n.getAttribute("scc").getDoubleValue();
					// The attribute is removed so the next call accumulates scc from zero.
					n.removeAttribute("scc"); //remove not to record it
					// The shares sum to qLayer over the nodes carrying scc. A node on two active
					// paths with twice the scc and the same length gets twice the carbon.
					double q=qLayer*scc*n.getLength()/Acc;// could be used in a moe simple way Acc = number of bud except the main bud similar manner
					//compute the radius 
					double v=n.getWidth()*n.getWidth()/4*n.getLength()*Math.PI; //current layer volume
					v += q; 
					// LV holds this step's increment q, not the total volume v. Readers of LV in
					// allometrie and the demand computations therefore see the last increment.
					n.set("LV", q);
					n.setWidth(2*Math.sqrt(v/n.getLength()/Math.PI));
				}				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	


	
	@Override
	protected double computeGlobalBudsDemand()
	{
		EqualTypeCondition axec=new EqualTypeCondition(DoubleDraftType.AERIALAXE);
		globalBudsDemand=0;
		if(param.globalBudDemand==GlobalBudDemand.BudDemandSum) {
			// budsDemand is the total from the last computeIndividualBudsDemand run, or 1 before
			// the first run. The individual demand must therefore be computed first in this mode.
			globalBudsDemand=budsDemand;
			return globalBudsDemand;
			}
		
		try {
			Collection<ArchiNode> axes=plant.getTrunk().getDescendants(axec);
			for(ArchiNode n:axes)
			{
				if (((DoubleDrafttAxe)n).getBud().getBaseDemand()!=0){
					
					if(param.globalBudDemand==GlobalBudDemand.BudNumber)
						globalBudsDemand=globalBudsDemand+1;
					else if(	param.globalBudDemand==GlobalBudDemand.ApicalDominance_order)  
						globalBudsDemand = globalBudsDemand+Math.pow(DA,n.getOrder()-2);
					//order=0 pour la racine etc
					}
			}
	} catch (Exception e) {
		e.printStackTrace();
	}
	
		return globalBudsDemand;
	}
	
	
	@Override
	protected double computeIndividualBudsDemand()
	{	
		double demand=0;
		double budDemand ;
		int nbLateralBud=0;
		EqualTypeCondition axec=new EqualTypeCondition(DoubleDraftType.AERIALAXE);
		try {
			Collection<ArchiNode> axes=plant.getTrunk().getDescendants(axec);
			
			for(ArchiNode n:axes)
			{
				budDemand=0;
				if (param.individualBudDemand==IndividualBudDemand.baseDemand_layerSurf)
				{
					
					if (n.getLinkedComponents()!=null)
					{		
						ArchiNode bearer=n.getLastComponent();
						// A continuing axe scales its stored base demand by the last component's
						// LV per unit length.
						budDemand = ((DoubleDrafttAxe)n).getBud().getBaseDemand();//here the demand can be independant of bearer so take information before or only bearer symplifies
						budDemand*= bearer.getAttribute("LV").getDoubleValue()/bearer.getLength();
						
					}
					else 
					{
						// In this mode only new axes are counted as lateral buds. The other modes
						// count every axe.
						nbLateralBud++;
						ArchiNode bearer=n.getBearer();
						if(bearer!=null && bearer!=plant.getRoot() ) 
							budDemand = DA* ((DoubleDrafttAxe)bearer.getComplex()).getBud().getDemand();
						
						else
							budDemand = param.Q0 /param.aerialCf; //first bud
											
						((DoubleDrafttAxe)n).getBud().setBaseDemand(budDemand);
					}			
					
				}//end baseDemand layer surface
				else if (param.individualBudDemand==IndividualBudDemand.ApicalDominance_order){
					nbLateralBud++;	
					// Order 1 gets 1 and order 2 gets aerialDA.
					budDemand = Math.pow(param.aerialDA, n.getOrder()-1);
				}	
				else if (param.individualBudDemand==IndividualBudDemand.ApicalDominance_order_pithSurf){
					nbLateralBud++;	
					
					ArchiNode bearer;
					if(n.getLinkedComponents()!=null)
						bearer=n.getLastComponent();
					else bearer=n.getBearer();
					
					if(bearer!=null)
					budDemand = Math.pow(param.aerialDA, n.getOrder()-1)
								*bearer.getAttribute("LV").getDoubleValue()/bearer.getLength()/(1+bearer.getRamificationsNumber()*DA) ;
					else{
						budDemand =1;
						}

				}	
				else if (param.individualBudDemand==IndividualBudDemand.ApicalDominance_layerSurf)
				{
					nbLateralBud++;
					ArchiNode bearer;
					if(n.getLinkedComponents()!=null)
						bearer=n.getLastComponent();
					else bearer=n.getBearer();
					budDemand = Math.pow(param.aerialDA, n.getOrder()-1);
					if(bearer!=null)
						budDemand *= bearer.getAttribute("LV").getDoubleValue()/bearer.getLength()/(1+bearer.getRamificationsNumber()*DA);

				}	
				
				else budDemand = 0;

				
				((DoubleDrafttAxe)n).getBud().setDemand(budDemand);
				demand+=budDemand;					
			}//end descendant bud
		} catch (Exception e) {
			e.printStackTrace();
		}

		plant.getRoot().set("nbLateralBud", nbLateralBud);
		budsDemand=demand;
		return demand;
	}//end computeIndividualBudsDemand
	
	

	@Override
	protected double cumulShootVolume()//CAUTION patch with overrride of the same method in ddraftphysio may contain bug
	{
		double vol=0;
		EqualTypeCondition shootc=new EqualTypeCondition(DRAFtType.SHOOT);

		try {
			Collection<ArchiNode> shoots = plant.getTrunk().getDescendants(shootc);
			for(ArchiNode shoot:shoots)
				vol+=shoot.getLength()*Math.PI*shoot.getWidth()*shoot.getWidth()/4;
			return vol;
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
		return vol;
		
	}//end cumul_shoot_volume
	
	
	
	@Override
	protected double cumulShootLength()//CAUTION patch with overrride of the same method in ddraftphysio may contain bug
	{

		double l=0;
		EqualTypeCondition shootc=new EqualTypeCondition(DRAFtType.SHOOT);

		try {
			Collection<ArchiNode> shoots = plant.getTrunk().getDescendants(shootc);
			for(ArchiNode shoot:shoots)
				l+=shoot.getLength();
			return l;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return l;
		
	}//end cumulShootLength
	
	
	@Override
	protected double cumulShootWoodLength()
	{

		double l=0;
		ShootOrSegmentCondition shootc=new ShootOrSegmentCondition ();
		try {
			Collection<ArchiNode> shootwoods = plant.getTrunk().getDescendants(shootc);
			for(ArchiNode shootwood:shootwoods) {
				// Only wood of axes with positive base demand is counted.
				if(( (DoubleDrafttAxe) shootwood.getComplex()).getBud().getBaseDemand()>0) { 
					l+=shootwood.getLength();}
				}
			return l;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return l;
		
	}//end cumulShootWoodLength
	
	
	@Override
	protected double cumulShootWoodPath() 
	{
		ArchiNode base = plant.getTrunk();
		EqualTypeCondition shootc=new EqualTypeCondition(DRAFtType.SHOOT);
		ShootOrSegmentCondition shootWoodc=new ShootOrSegmentCondition ();
		double cumul = 0;
		try {
			Collection<ArchiNode> shoots=base.getDescendants(shootc);		
					
			for (ArchiNode n:shoots) { // only for last component of alive axe 
				
				if(((DoubleDrafttAxe)n.getComplex()).getBud().getBaseDemand()>0) { //only for active axe
					Collection<ArchiNode> path = n.getPathToRoot(shootWoodc);
					// A node shared by several active paths is counted once per path. Two active
					// shoots above a segment of length 3 add 6.
					for(ArchiNode nn:path)
						cumul+=nn.getLength();
				}}
		
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cumul;
	}
	
	@Override
	protected double cumulLivingWoodVolume()
	{

		double v=0;
		EqualTypeCondition shootc=new EqualTypeCondition(DRAFtType.SHOOT);
		EqualTypeCondition woodc=new EqualTypeCondition(DRAFtType.SEGMENT);

		try {
			Collection<ArchiNode> as = plant.getTrunk().getDescendants(shootc);
			for(ArchiNode n:as)
			{
				// Every shoot and segment must carry an LV attribute.
				v+=n.getAttribute("LV").getDoubleValue();
			}
			as = plant.getTrunk().getDescendants(woodc);
			for(ArchiNode n:as)
			{
				v+=n.getAttribute("LV").getDoubleValue();
			}
			return v;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return v;
	}

}
