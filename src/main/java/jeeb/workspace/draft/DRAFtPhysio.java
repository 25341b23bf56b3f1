/*
 * Drives one plant's matter budget in discrete time steps. A scheduled event calls process at
 * times 1, 2, 3 and so on. Each call produces matter from shoot length or volume and a climate
 * series, and subtracts a maintenance cost proportional to the recorded layer volume. What is left
 * is split between radial growth of wood pieces and the buds of each axis. The layer share is
 * spread along the paths from active shoots to the root, while the bud share follows per-axis
 * demands and becomes a bud width and length through the chosen allometry model. Step totals are
 * written as attributes on the root node, and the fields budsDemand and globalBudsDemand carry
 * values between the calls of a step.
 */
package jeeb.workspace.draft;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.conditions.ArchiCondition;
import jeeb.lib.structure.conditions.EqualScaleCondition;
import jeeb.lib.structure.conditions.EqualTypeCondition;
import jeeb.lib.util.scheduler.Processor;
import jeeb.lib.util.scheduler.ScheduledEvent;

/** The physiological process of DRAFt plants, run by the scheduler
 * once per time step.
 *
 */
public class DRAFtPhysio extends Processor implements Serializable  {
    /**
     * Event that stays in the scheduler for the whole run; toString shows its time and priority.
     */
    private static class PhysioEvent extends ScheduledEvent{
        public String toString () {
            return new StringBuilder().append("physio ").append(eventTime).append(" ").append(priority).toString();
        }
    }
    /**
     * Create a physiological engine over a given plant,
     * using the given parameter set.
     * @param plant the plant to simulate
     * @param p the parameter set
     */
    public DRAFtPhysio(DRAFtPlant plant, DRAFtParam p) {
	this.plant=plant;
	param=p;
	DA=p.DA;
	// The first step is at time 1, which createMatter treats specially by returning Q0.
	PhysioEvent e = new PhysioEvent();
	e.setTime(1);
	e.setPriority(0);
	e.setProcess(this);
	scheduler.add(e);


	/* patches the parameter values */
	param.dc = param.dc/ param.db;
	// db is reset only after dc has been divided by it, so dc now holds the ratio; running the
	// constructor again over the same parameter set leaves dc unchanged.
	param.db = 1;
	// Seeds the bud demand sum that the BudDemandSum model reads in the first step, before any
	// individual demand has been computed.
	budsDemand = 1;
	// b, c and dc are forced non-negative; the parameter object itself is changed, so every holder
	// of it sees the new values.
	if (param.b <= 0) {
	    param.b = -param.b;
	}
	param.c = Math.sqrt(param.c*param.c);
	if (param.dc < 0)	param.dc = -param.dc;
    }

    /**
     * Runs one step and then moves the same event one time unit later, so steps run at 1, 2, 3 and
     * so on.
     */
    public void process(ScheduledEvent e) {
	Physio(e.time());
	// we reinject the event at the next scheduled time
	e.setTime(e.time()+1);
	scheduler.add(e);
    }


    /**
     * Order of steps: produce matter, subtract maintenance, compute the layer and bud demands,
     * give wood its share, give buds the rest, then prune if enabled.
     */
    private void Physio(double t) {
	double Q,v;
	Q=this.createMatter(t);
	v = this.cumulLivingWoodVolume();
	// Maintenance is c times the summed LV of shoots and segments, so Q can turn zero or negative
	// and skip all growth this step.
	if (param.c>0 && v>0) {
	    Q -= param.c*v;
	}
	// ajouts pour collet
	plant.getRoot().set("Qp",Q); 

	if (Q>0){
	    double demand = 0;
	    double layerDemand = computeLayerDemand();
	    // Also refreshes the globalBudsDemand field, which is the value the next line uses.
	    double bd = computeGlobalBudsDemand();
	    demand = layerDemand + globalBudsDemand;
	    plant.getRoot().set("budDemand",bd);
	    plant.getRoot().set("layerDemand",layerDemand);
	    if(demand>0){
		// The layer share is proportional to its part of the demand, e.g. Q=10, layerDemand=3, bud
		// demand=2 gives QLayer=6 and 4 left for the buds.
		double QLayer = Q / demand * layerDemand;
		computeSecondaryGrowth(QLayer);
		// Buds receive whatever the layers did not take; the split between axes is done with
		// freshly computed individual demands.
		splitBudMatter1(Q - QLayer);
		// Pruning runs after the bud split, so buds zeroed there for getting too little sugar can
		// be pruned in the same step.
		if (param.deathPruning) {
		    mortality();
		}

		//ajouts pour collet
		plant.getRoot().set("DA",DA); 
		// PhyBase records the width of the first component of the root's first component, if
		// present.
		ArchiNode a = plant.getRoot().getFirstComponent().getFirstComponent();
		if (a!=null) {
		    plant.getRoot().set("PhyBase",a.getWidth());
		}

		// The cast and tree walk for the log line sit inside try, so a failure prints a stack
		// trace and the step goes on.
		try {
		    if (param.verbose) System.out.println(new StringBuilder().append("fin etape ").append(t).append(" Q/D=").append(Q).append(" ").append(demand).append(" (").append(plant.getRoot().getDescendants(new EqualScaleCondition(2)).size()).append(" axes, ").append(((DRSFtCollet)plant.getRoot()).nbnodes).append(" nodes)").toString());
		} catch (Exception e) {
		    e.printStackTrace() ;
		}
	    }
	    else {
		if (param.verbose) System.out.println(new StringBuilder().append("fin etape ").append(t).append(" Q=").append(Q).toString());
	    }
	}
	else {
	    if (param.verbose) System.out.println(new StringBuilder().append("fin etape ").append(t).append(" Q=").append(Q).toString());
	}
	System.gc();
    }

    /**
     * Each axis of order above 1 whose bud base demand is exactly 0 prunes itself; the order 1
     * axis is never pruned here.
     */
    private void mortality(){
	ArchiNode a ;

	EqualTypeCondition axec = new EqualTypeCondition(DRAFtType.AXE);

	try {
	    Collection<ArchiNode> axes = plant.getTrunk().getDescendants(axec);
	    Iterator<ArchiNode> it2 = axes.iterator();
	    while (it2.hasNext()) {
		a = it2.next();
		DRAFtAxe axe = (DRAFtAxe)a;
		if ((axe.getBud().getBaseDemand()==0) && (axe.getOrder()>1))
		    axe.selfPrune();
	    }
	} catch (Exception e) {
	    e.printStackTrace() ;
	}
    }

    /**
     * ShootLength counts each active piece once; Paths counts a piece once for every active shoot
     * above it, so shared lower pieces weigh more.
     */
    private double computeLayerDemand(){
	// on calcule la demande globale des couches et pas de bourgeon

	if(param.layerDemandModel == DRAFtParam.LayerDemandModel.ShootLength){
	    return param.dc * cumulShootWoodLength();
	}else if(param.layerDemandModel == DRAFtParam.LayerDemandModel.Paths){
	    return param.dc * cumulShootWoodPath();
	}else { // 0 ou autres
	    return 0;
	}
    }
    /**
     * Spreads QLayer over active wood pieces in proportion to length times the summed
     * cross-sections of the active shoots they carry, using a temporary "scc" attribute between
     * two passes.
     */
    private void computeSecondaryGrowth(double QLayer) {

	// on gere la demande en couche des pieces de bois,
	if(QLayer<=0) return;

	ArchiNode a, s; // une piece de bois, une pousse
	double Acc;
	double surface, q, v,scc;
	ArchiNode base = plant.getTrunk();
	EqualTypeCondition shootc = new EqualTypeCondition(DRAFtType.SHOOT);
	EqualTypeCondition segmentc = new EqualTypeCondition (DRAFtType.SEGMENT);
	ShootOrSegmentCondition shootWoodc =
	    this.new ShootOrSegmentCondition();

	try {
	    Collection<ArchiNode> shoots = base.getDescendants(shootc);
	    Collection<ArchiNode> shootWoods = base.getDescendants(shootWoodc);
	    Iterator<ArchiNode> it = shoots.iterator();
	    Iterator<ArchiNode> it2;


	    // Acc ends up equal to the sum over pieces of length times scc, so the second pass hands
	    // out exactly QLayer in total.
	    Acc =0.0;
	    while(it.hasNext()){
		s = it.next();
		if(((DRAFtAxe)s.getComplex()).getBud().getBaseDemand()>0){
		    // First pass: every active shoot or segment between this active shoot and the root adds the
		    // shoot's cross-section to its "scc". Acc gathers each piece's length times that
		    // cross-section.
		    Collection<ArchiNode> path = s.getPathToRoot(shootWoodc);
		    surface = Math.PI *s.getWidth()*s.getWidth()/4;

		    Iterator<ArchiNode> it1 = path.iterator();
		    while(it1.hasNext()){
			a=it1.next();
			if(((DRAFtAxe)a.getComplex()).getBud().getBaseDemand()<=0) continue;

			if (a.getAttribute("scc") == null){
			    scc = 0.0;
			}else{
			    scc = a.getAttribute("scc").getDoubleValue();//on lit la SCC de la piece de bois
			}
			Acc += a.getLength()*surface; // on cumule les surfaces de croissance
			scc +=surface; //on ajoute la nouvelle surface
			a.set("scc",scc); // on sauve la somme des SCC
		    }
		}
	    }
	    // Example: one active shoot of width 2 (section π) over pieces of length 1 and 3 gives
	    // Acc=4π, so the pieces get QLayer/4 and 3·QLayer/4.
	    it2 = shootWoods.iterator();
	    while(it2.hasNext()){
		a = it2.next();
		if(((DRAFtAxe)a.getComplex()).getBud().getBaseDemand()>0){
		    // A piece the first pass did not reach gets no layer matter this step. The attribute is
		    // removed afterwards, so the next step starts again from zero.
		    if (a.getAttribute("scc") == null) continue;
		    scc = a.getAttribute("scc").getDoubleValue();
		    a.removeAttribute("scc");
		    // Share of this piece: its scc times its length over the whole Acc.
		    q=QLayer * scc * a.getLength()/Acc;
		    // Current cylinder volume of the piece from its width and length.
		    v = ( (a.getWidth() * a.getWidth())/4 * a.getLength() ) * Math.PI;

		    v += q;
		    // LV holds only the volume added in this step, not the piece's total volume; later
		    // steps read it as the layer volume.
		    a.set("LV",q);
		    // New diameter of a cylinder of the same length holding the enlarged volume.
		    a.setWidth(2*Math.sqrt(v/a.getLength()/Math.PI));
		}
	    }

	} catch (Exception e) {
	    e.printStackTrace() ;
	}
    }


    /**
     * Returns the bud part of the demand and stores it in globalBudsDemand; unknown models give 0.
     */
    private double computeGlobalBudsDemand(){
	ArchiNode a ;

	EqualTypeCondition axec = new EqualTypeCondition(DRAFtType.AXE);
	globalBudsDemand = 0;
	// globalBudsDemand = seulement apex+axillaires
	if(param.globalBudDemand == DRAFtParam.GlobalBudDemand.BudDemandSum){
	    // Uses the sum of individual demands from the previous step (1 before the first), since
	    // individual demands are recomputed only later in the step.
	    globalBudsDemand = budsDemand;
	    return globalBudsDemand;
	}else{
	    try {
		Collection<ArchiNode> axes = plant.getTrunk().getDescendants(axec);
		Iterator<ArchiNode> it2 = axes.iterator();
		while (it2.hasNext()) {
		    a = it2.next();
		    DRAFtAxe axe = (DRAFtAxe) a;
		    if (axe.getBud().getBaseDemand()!=0) {
			if(param.globalBudDemand == DRAFtParam.GlobalBudDemand.BudNumber){
			    globalBudsDemand ++;
			}else if(param.globalBudDemand == DRAFtParam.GlobalBudDemand.ApicalDominance_order){
			    // Weights active axes by DA to the power order minus 1, e.g. DA=0.5 and orders 1,
			    // 2, 2 give 1 + 0.5 + 0.5 = 2.
			    globalBudsDemand += Math.pow(DA, axe.getOrder()-1);
			}
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace() ;
	    }
	}
	return globalBudsDemand;
    }

    /**
     * Sets each axis bud's demand by the chosen model, stores the lateral bud count on the root
     * and keeps the total in budsDemand for the bud split.
     */
    private double computeIndividualBudsDemand(){
	double demand = 0;
	int nbLateralBud = 0;
	ArchiNode a;
	EqualTypeCondition axec = new EqualTypeCondition(DRAFtType.AXE);

	try {
	    Collection<ArchiNode> axes = plant.getTrunk().getDescendants(axec);
	    Iterator<ArchiNode> it2 = axes.iterator();
	    while (it2.hasNext()) {
		a = it2.next();
		DRAFtAxe axe = (DRAFtAxe) a;
		double budDemand = 0.0;
		if(param.individualBudDemand == DRAFtParam.IndividualBudDemand.baseDemand_layerSurf){
		    // An axis with pieces scales its base demand by its last piece's LV per unit length;
		    // one without pieces gets a new base demand instead.
		    if(axe.getLinkedComponents() != null){
			// la pousse n'est pas une axillaire donc on multiple la demande de base par layerlength/surface
			ArchiNode bearer = axe.getLastComponent();
			budDemand = axe.getBud().getBaseDemand();
			budDemand *= bearer.getAttribute("LV").getDoubleValue()/ bearer.getLength();
		    }else{ // la pousse est une axillaire ou a ete soumise a la retroaction apicale
			nbLateralBud ++;
			ArchiNode bearer = axe.getBearer();
			if(bearer!= null){
			    // Uses the bearer's demand as already held; depending on iteration order it may be
			    // this step's or the previous step's value.
			    budDemand = DA * ((DRAFtAxe)bearer.getComplex()).getBud().getDemand();
			}
			else{
			    // A bud with no bearer gets Q0/cf as its demand.
			    budDemand = param.Q0/param.cf;
			}
			axe.getBud().setBaseDemand(budDemand);
		    }

		}else if(param.individualBudDemand == DRAFtParam.IndividualBudDemand.ApicalDominance_order){
		    nbLateralBud ++;
		    budDemand =Math.pow(param.DA, axe.getOrder()-1);

		}else if(param.individualBudDemand == DRAFtParam.IndividualBudDemand.ApicalDominance_order_pithSurf){
		    nbLateralBud ++;
		    ArchiNode bearer;
		    if(axe.getLinkedComponents() != null){
			bearer = axe.getLastComponent();
		    }else{
			bearer = axe.getBearer();
		    }
		    if(bearer!=null){
			// Apical dominance weight times LV per unit length of the bearer, shared among the
			// bearer and its ramifications weighted by DA; 1 when there is no bearer.
			budDemand = Math.pow(param.DA, axe.getOrder()-1) * bearer.getAttribute("LV").getDoubleValue()/bearer.getLength()/(1+bearer.getRamificationsNumber()*DA);
		    }else{ budDemand = 1;}

		}else if(param.individualBudDemand == DRAFtParam.IndividualBudDemand.ApicalDominance_layerSurf){
		    nbLateralBud ++;
		    ArchiNode bearer ;
		    if(axe.getLinkedComponents() != null){
			bearer = axe.getLastComponent();
		    }else{
			bearer = axe.getBearer();
		    }
		    // Same as the previous model except that an axis with no bearer keeps just the
		    // dominance weight.
		    budDemand =Math.pow(param.DA, axe.getOrder()-1);
		    if(bearer!=null){
			budDemand *= bearer.getAttribute("LV").getDoubleValue()/bearer.getLength() /(1+bearer.getRamificationsNumber()*DA);
		    }

		} else {
		    budDemand = 0;
		}
		axe.getBud().setDemand(budDemand);
		demand += budDemand;
	    }
	} catch (Exception e) {
	    e.printStackTrace() ;
	}
	this.plant.getRoot().set("nbLateralBud",nbLateralBud);

	budsDemand = demand;
	return demand;
    }

    /**
     * Each axis gets its bud demand times QD over Vol, with no normalisation by the total demand.
     */
    private void splitBudMatter(double QD){
	//for each axe, we split the available matter
	// here we agregate all buds (no separation between apical and lateral buds)
	ArchiNode a ;

	EqualTypeCondition axec = new EqualTypeCondition(DRAFtType.AXE);

	try {
	    Collection<ArchiNode> axes = plant.getTrunk().getDescendants(axec);
	    Iterator<ArchiNode> it2 = axes.iterator();
	    while (it2.hasNext()) {
		a = it2.next();
		DRAFtAxe axe = (DRAFtAxe) a;
		double budDemand =axe.getBud().getDemand();
		double sugar = budDemand * QD / param.Vol;
		if (sugar>0.) {
		    allometrie(axe,sugar);
		    if (sugar<param.Q0*param.c){
			axe.getBud().setBaseDemand(0);
			axe.getBud().setDemand(0);
			if (param.verbose) System.out.println(new StringBuilder().append("Bud (order ").append(axe.getOrder()).append(") gets too few sugar, set demand to 0").toString());
		    }
		}
		else {
		    axe.getLastComponent().setType(DRAFtType.SEGMENT);
		}
	    }

	} catch (Exception e) {
	    e.printStackTrace() ;
	}

    }
    /**
     * Each axis gets a share of Q in proportion to its demand, so the shares sum to Q/Vol; e.g.
     * Q=4, demands 3 and 1, Vol=2 give sugar 1.5 and 0.5.
     */
    private void splitBudMatter1(double Q){
	computeIndividualBudsDemand();
	//for each axe, we split the available matter in proportion to its bud demand
	ArchiNode a ;

	EqualTypeCondition axec = new EqualTypeCondition(DRAFtType.AXE);

	try {
	    Collection<ArchiNode> axes = plant.getTrunk().getDescendants(axec);
	    Iterator<ArchiNode> it2 = axes.iterator();
	    while (it2.hasNext()) {
		a = it2.next();
		DRAFtAxe axe = (DRAFtAxe) a;
		double bd =axe.getBud().getDemand();
		double sugar = bd * Q /budsDemand / param.Vol;
		if (sugar>0.) {
		    allometrie(axe,sugar);
		    // A bud whose sugar is below Q0·c still grows this step but gets zero demand from now
		    // on.
		    if (sugar<param.Q0*param.c){
			axe.getBud().setBaseDemand(0);
			axe.getBud().setDemand(0);
			if (param.verbose) System.out.println(new StringBuilder().append("Bud (order ").append(axe.getOrder()).append(") gets too few sugar, set demand to 0").toString());
		    }
		}
		else {
		    // An axis with no sugar turns its last piece into a segment, so that piece leaves the
		    // shoot totals used for matter production.
		    if(axe.getLastComponent() != null){
			axe.getLastComponent().setType(DRAFtType.SEGMENT);
		    }

		}
	    }

	} catch (Exception e) {
	    e.printStackTrace() ;
	}

    }
    /**
     * Turns the sugar of one axis into a bud width and length. The width comes from the allometry
     * model and, when there is a bearer, from the bearer's LV; the length is then set so the bud
     * cylinder holds the sugar.
     */
    private	void allometrie(DRAFtAxe axe, double sugar) {
	ArchiNode bearer;
	double layerSurf;
	double	width = 0.0;
	double	length = 0.0;
	double	Rv;

	// An axis without pieces sizes its bud from its bearer; with no bearer it is treated as a new
	// bud fed with Q0.
	if(axe.getLinkedComponents() == null){
	    bearer = axe.getBearer();
	    if(bearer == null){// Si bourgeon pas connecte a l'arbre on rend Q0
		sugar = param.Q0;
		layerSurf = Math.PI*param.LargPA0*param.LargPA0/4;
		if(param.allometryModel==DRAFtParam.AllometryModel.PROPORTION){
		    // on NE calcule PAS la longueur avec l'allometrie, on calcule la largeur avec le volume et longueur car proportion peut aller vers 0 la
		    width = Math.cbrt(4*sugar/param.cf/Math.PI);
		    // This gives length = cf × width, since sugar = cf·π·width³/4.
		    length = sugar/Math.PI/width/width*4;
		    layerSurf =Math.PI*width*width/4;
		}else if(param.allometryModel == DRAFtParam.AllometryModel.SHINOZAKI){
		    // Shinozaki fixes the width at cf and takes the length from the cylinder volume.
		    width = param.cf;
		    length = sugar/Math.PI/width/width*4;
		}else{
		    // Other models use LargPA0 as width and divide the sugar by that disc area.
		    width = param.LargPA0;
		    length = sugar/layerSurf;
		}
	    }else{
		// LV per unit length of the bearer, shared among the bearer and its ramifications weighted
		// by DA.
		layerSurf = bearer.getAttribute("LV").getDoubleValue();
		layerSurf /= (1+bearer.getRamificationsNumber()*DA);
		layerSurf /= bearer.getLength();
	    }
	}else{
	    bearer = axe.getLastComponent();
	    layerSurf = bearer.getAttribute("LV").getDoubleValue();
	    layerSurf /= (1+bearer.getRamificationsNumber()*DA);
	    layerSurf /= bearer.getLength();
	}

	// Si il existe
	if(bearer!=null){
	    double layerVolume = bearer.getAttribute("LV").getDoubleValue();
	    double bearerLength = bearer.getLength();
	    // Diameter of a cylinder of volume LV over the bearer length.
	    double bearerWidth = 2.*Math.sqrt(layerVolume/Math.PI/bearerLength);
	    // Ratio of the bud's sugar to the bearer's layer volume; the models below scale the bearer
	    // width with it.
	    Rv = sugar / layerVolume;

	    if(param.allometryModel == DRAFtParam.AllometryModel.SHINOZAKI){
		width = 2.*Math.sqrt(layerSurf /Math.PI ) ;
		if (width < param.cf)	width = param.cf ;
	    }else if(param.allometryModel == DRAFtParam.AllometryModel.JEF){
		double b;
		if(Rv > 1){
		    // b is capped at cf; e.g. Rv=4 gives b=2.25 and, if cf ≥ 2.25, width = cbrt(9) ≈ 2.08
		    // times the bearer width.
		    b = (Math.sqrt(Rv) + 1) * 3./4.;
		    if (b > param.cf)	b =  param.cf;
		}else{
		    b = (Math.sqrt(1/Rv) + 1) * 3./4.;
		    if (b > param.cf)	b =  param.cf;
		}
		width = Math.pow(Rv * b, 1./3.) * bearerWidth;
	    }else if(param.allometryModel == DRAFtParam.AllometryModel.SIMPLEPOWER){
		width = Math.pow(Rv, param.cf) * bearerWidth ;
	    }else if(param.allometryModel == DRAFtParam.AllometryModel.FUNCTIONALPOWER){
		// For cf·Rv ≥ 0 the exponent lies between 1/3 and 1/2, reaching 1/3 at Rv=0.
		double coeff = 1./(2. + Math.exp(-param.cf * Rv)) ;
		width = Math.pow(Rv, coeff) * bearerWidth ;
	    }else if(param.allometryModel == DRAFtParam.AllometryModel.YVES) {
		// At Rv=1 the coefficient is 1, so the width equals the bearer width whatever cf is.
		double coeff = Math.sqrt(Rv)/3. * (2.5 + 1./(1+Rv)) ;
		width = Math.pow(coeff, param.cf) * bearerWidth ;
	    }else if(param.allometryModel == DRAFtParam.AllometryModel.PROPORTION){
		width = Math.cbrt(4*sugar/param.cf/Math.PI);
	    }else if(param.allometryModel == DRAFtParam.AllometryModel.SIGMOID){
		// Rises from LargPA0 when sugar is 0 towards cf as sugar grows.
		width = param.cf * param.LargPA0 / (param.LargPA0 + (param.cf-param.LargPA0)*Math.exp(-sugar));
	    }else{
		width=0;
	    }
	    // Length of a cylinder of this width whose volume equals the sugar.
	    length = sugar/Math.PI/width/width*4;
	}else{ // cf if bearer!=null
	    // An unconnected bud is recorded with Q0 as its sugar whatever it was given.
	    sugar = param.Q0;
	}
	axe.getBud().setWidth(width);
	axe.getBud().setLength(length) ;
	axe.getBud().setSugar(sugar) ;
    }



    /**
     * Counts shoots under the trunk and stores the count on the root as nbApicalBud.
     */
    private Integer nbBud(){
	//on compte les bourgeons actifs
	int nb = 0;

	EqualTypeCondition shootc = new EqualTypeCondition(DRAFtType.SHOOT);
	try {
	    Collection<ArchiNode> shoots = plant.getTrunk().getDescendants(shootc);
	    nb=shoots.size();

	} catch (Exception e) {
	    e.printStackTrace() ;
	}

	plant.getRoot().set("nbApicalBud",nb);
	return nb;

    }

    /**
     * Matter of step t: Q0 at t=1, otherwise shoot length or volume times a times the climate over
     * 10, so a climate of 10 leaves the product unchanged.
     */
    private double createMatter(double t){
	double Q = 0;
	if (t==1) {
	    Q=param.Q0;
	    return Q ;
	}
	//bilan de matiere
	// ne calcule pas la matiere creee si time=1
	// Interpolation lineaire entre les valeurs lues dans le fichier
	// cas particulier A traiter : si t<start time => climat=start time ; si t>endtime => climat = climat(end time)
	double climate = -1, tprec=-1, cprec=-1, tnext, cnext=10 ;
	// Climate pairs are read in list order, which must be by increasing date for the interpolation
	// to work.
	if (param.climate.size() > 0) {
	    for  (Iterator<DRAFtParam.MyCouple> monit = param.climate.iterator(); monit.hasNext(); ) {
		DRAFtParam.MyCouple m = monit.next() ;
		Integer i = (Integer)m.getDate() ;
		tnext = i.intValue() ;
		cnext = ((Double)m.getClimate()).doubleValue() ;
		// The first pair sets the previous point, so a t at or before the first date gets the
		// first value.
		if (tprec == -1){
		    tprec = tnext ;
		    cprec = cnext ;
		}
		if (tnext >= t) {
		    if (tnext>tprec){
			// Linear interpolation, e.g. pairs (1,5) and (11,15) at t=6 give 10.
			climate = cprec + (t-tprec)*(cnext-cprec)/(tnext-tprec);
		    } else {
			climate = cprec ;
		    }
		    break;
		}
		tprec = tnext ;
		cprec = cnext ;
	    }
	    // A t past the last date keeps the last value; an empty series uses 10.
	    if (climate == -1) climate = cnext ;
	}
	else climate = 10;
	// Other photosynthesis models produce no matter.
	if (param.photosynthesisModel == DRAFtParam.PhotosynthesisModel.Length) {
	    Q = cumulShootLength() * param.a * climate/ 10;
	} else if (param.photosynthesisModel == DRAFtParam.PhotosynthesisModel.Volume) {
	    Q = cumulShootVolume() * param.a * climate/ 10;
	}else{ Q = 0;}

	plant.getRoot().set("Q",Q);

	return Q;
    }

    /**
     * Sum of the cross-section areas of all shoots.
     */
    private double cumulShootSurface() {
	double surf = 0;
	ArchiNode a ;

	EqualTypeCondition shootc = new EqualTypeCondition(DRAFtType.SHOOT);
	try {
	    Collection<ArchiNode> shoots = plant.getTrunk().getDescendants(shootc);
	    Iterator<ArchiNode> it = shoots.iterator();
	    while (it.hasNext()) {
		a = it.next();
		surf += Math.PI*a.getWidth()*a.getWidth()/4;
	    }

	} catch (Exception e) {
	    e.printStackTrace() ;
	}
	return surf;
    }

    /**
     * Sum of cylinder volumes of all shoots.
     */
    private double cumulShootVolume() {
	double vol = 0;
	ArchiNode a ;

	EqualTypeCondition shootc = new EqualTypeCondition(DRAFtType.SHOOT);
	try {
	    Collection<ArchiNode> shoots = plant.getTrunk().getDescendants(shootc);
	    Iterator<ArchiNode> it = shoots.iterator();
	    while (it.hasNext()) {
		a = it.next();
		vol += a.getLength() * Math.PI*a.getWidth()*a.getWidth()/4;
	    }

	} catch (Exception e) {
	    e.printStackTrace() ;
	}
	return vol;
    }

    private double cumulShootLength() {
	double l = 0;
	ArchiNode a ;

	EqualTypeCondition shootc = new EqualTypeCondition(DRAFtType.SHOOT);
	try {
	    Collection<ArchiNode> shoots = plant.getTrunk().getDescendants(shootc);
	    Iterator<ArchiNode> it = shoots.iterator();
	    while (it.hasNext()) {
		a = it.next();
		l += a.getLength();
	    }

	} catch (Exception e) {
	    e.printStackTrace() ;
	}
	return l;
    }

    /**
     * Total length of shoots and segments whose axis bud has a positive base demand.
     */
    private double cumulShootWoodLength() {
	double l = 0;
	ArchiNode a ;

	ShootOrSegmentCondition shootc = this.new ShootOrSegmentCondition();
	try {
	    Collection<ArchiNode> shootwoods = plant.getTrunk().getDescendants(shootc);
	    Iterator<ArchiNode> it = shootwoods.iterator();
	    while (it.hasNext()) {
		a = it.next();
		if(((DRAFtAxe)a.getComplex()).getBud().getBaseDemand() > 0){
		    l += a.getLength();
		}
	    }

	} catch (Exception e) {
	    e.printStackTrace() ;
	}
	return l;
    }

    /**
     * For each active shoot, adds every shoot or segment on its path to the root, without checking
     * whether that piece's axis is active.
     */
    private double cumulShootWoodPath() {
	// on cumule les longueur des piece de bois actives
	ArchiNode a, s; // une piece de bois, une pousse
	ArchiNode base = plant.getTrunk();
	EqualTypeCondition shootc = new EqualTypeCondition(DRAFtType.SHOOT);
	ShootOrSegmentCondition shootWoodc =
	    this.new ShootOrSegmentCondition();

	double cumul =0;
	try {
	    Collection<ArchiNode> shoots = base.getDescendants(shootc);
	    Iterator<ArchiNode> it = shoots.iterator();
	    Iterator<ArchiNode> it1;
	    while(it.hasNext()){
		s = it.next();
		if(((DRAFtAxe)s.getComplex()).getBud().getBaseDemand()>0){
		    Collection<ArchiNode> path = s.getPathToRoot(shootWoodc);
		    it1 = path.iterator();
		    while(it1.hasNext()){
			a=it1.next();
			cumul += a.getLength();
		    }
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace() ;
	}

	return cumul;

    }

    /**
     * Lengths weighted by DA to the power order minus 1, e.g. DA=0.5 makes an order 3 piece count
     * a quarter.
     */
    private double cumulWeightedShootWoodLength() {
	// on cumule les longueur des piece de bois, ponderees par l'ordre
	double l = 0;
	ArchiNode a ;

	ShootOrSegmentCondition shootc = this.new ShootOrSegmentCondition();
	try {
	    Collection<ArchiNode> shootwoods = plant.getTrunk().getDescendants(shootc);
	    Iterator<ArchiNode> it = shootwoods.iterator();
	    while (it.hasNext()) {
		a = it.next();
		double pond = Math.pow(DA, a.getOrder()-1);
		l += a.getLength() * pond;

	    }

	} catch (Exception e) {
	    e.printStackTrace() ;
	}
	return l;
    }



    /**
     * Sums LV over every shoot and segment, active or not; an exception ends the sum early and the
     * partial total is returned.
     */
    private double cumulLivingWoodVolume(){
	double v = 0.0;
	ArchiNode a;

	EqualTypeCondition shootc = new EqualTypeCondition(DRAFtType.SHOOT);
	EqualTypeCondition woodc = new EqualTypeCondition(DRAFtType.SEGMENT);

	try {
	    Collection<ArchiNode> as = plant.getTrunk().getDescendants(shootc);
	    Iterator<ArchiNode> it = as.iterator();
	    while (it.hasNext()) {
		a = it.next();
		v += a.getAttribute("LV").getDoubleValue();
	    }
	    as = plant.getTrunk().getDescendants(woodc);
	    it = as.iterator();
	    while (it.hasNext()) {
		a = it.next();
		v += a.getAttribute("LV").getDoubleValue();
	    }
	    return v;
	} catch (Exception e) {
	    e.printStackTrace() ;
	}
	return v;
    }

    /**
     * Total of individual bud demands from the last computeIndividualBudsDemand call, or 1 before
     * the first.
     */
    private double budsDemand;
    private DRAFtPlant plant;
    private DRAFtParam param;
    /**
     * Copy of param.DA taken at construction; some formulas use this copy and others read
     * param.DA.
     */
    private double DA;
    private double globalBudsDemand;

    /**
     * Matches nodes of type SEGMENT or SHOOT, the pieces that carry wood.
     */
    public class ShootOrSegmentCondition implements ArchiCondition {
	public boolean isCorrect(ArchiNode node) {
	    if (node.getType().equals(DRAFtType.SEGMENT) ||
		node.getType().equals(DRAFtType.SHOOT))
		return true  ;
	    return false ;
	}
    }
}
