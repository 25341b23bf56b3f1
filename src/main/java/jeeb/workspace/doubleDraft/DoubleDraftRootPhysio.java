/*
 * Root-side growth rules for a simulated plant: each step turns captured water into root matter,
 * spreads it over root buds and thickens the wood that carries them. createMatter stores the water
 * caught at a scheduled time on the root system as CatchedWater. At time 1 that is Q0; later it is
 * shoot size scaled by an interpolated climate value. Base demands and the budsDemand total set by
 * computeIndividualBudsDemand are read by mortality, the cumulation methods and
 * computeGlobalBudsDemand. The LV layer volumes that computeSecondaryGrowth writes on shoots and
 * segments feed allometrie and the demand methods. The tree walks print any exception and keep the
 * value reached so far.
 */
package jeeb.workspace.doubleDraft;

import java.util.Collection;
import java.util.Iterator;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.conditions.EqualTypeCondition;
import jeeb.lib.util.scheduler.ScheduledEvent;
import jeeb.workspace.draft.DRAFtType;

public class DoubleDraftRootPhysio extends DoubleDraftPhysio {

	/**
	 * Besides copying rootDA into DA, the constructor edits the given parameter object in place:
	 * waterDc becomes waterDc / rootDb and rootDb becomes 1. Example: waterDc -0.6 with rootDb 2
	 * ends as 0.3 after the sign step below.
	 */
	public DoubleDraftRootPhysio(DoubleDraftPlant plant, DoubleDraftParam p) {
		super(plant, p);

		DA = p.rootDA;

		// recurrent catch event
		CatchEvent e = new CatchEvent();
		// The catch event starts at time 1, the step createMatter treats as initialisation.
		e.setTime(1);
		e.setPriority(0);
		e.setProcess(this);
		scheduler.add(e);

		param.waterDc /= param.rootDb; // normalized by layerlength
		param.rootDb = 1;
		// budsDemand starts at 1 so the BudDemandSum mode of computeGlobalBudsDemand has a value
		// before computeIndividualBudsDemand has run.
		budsDemand = 1; // first use

		// Signs are dropped after normalisation, so a negative rootDb cannot leave waterDc
		// negative.
		if (param.rootThreshold < 0)
			param.rootThreshold = -param.rootThreshold;
		if (param.waterDc < 0)
			param.waterDc = -param.waterDc;
	}

	@Override
	protected void mortality() {

		// prune root axes without roots
		final EqualTypeCondition axec = new EqualTypeCondition(DoubleDraftType.ROOTAXE);
		try {
			Collection<ArchiNode> axes = plant.getRootSystem().getDescendants(axec);

			Iterator<ArchiNode> iter = axes.iterator();
			while (iter.hasNext()) {
				DoubleDrafttAxe axe = (DoubleDrafttAxe) iter.next();
				// Only axes of order above 1 are pruned, and only when their bud's base demand is
				// 0; first-order axes are never pruned here.
				if (axe.getBud().getBaseDemand() == 0 && axe.getOrder() > 1) {
					axe.selfPrune();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected ShareEvent createMatter(ScheduledEvent e) {

		// Ressources creation
		double Q = 0;
		double t = e.time();

		// first step means initialisation
		if (t == 1) {
			// At time 1 the caught water is just Q0 and no climate lookup is done.
			plant.getRootSystem().set("CatchedWater", param.Q0);
			if (param.print) {
				System.out.println("\n--------------------CAPTATION EAU------------------------");
				System.out.println("Eau = " + plant.getRootSystem().get("CatchedWater"));
			}
			ShareEvent shareEvent = eventToShareEvent(e, 2);
			return (shareEvent);
		}

		// normal step
		double water = -1;

		// compute water conditions
		double tprec = -1;
		double cprec = -1;
		double cnext = 10;
		// Climate couples are read in list order, keeping the previous (date, value) pair. The
		// first couple dated at or after t closes the interpolation interval, so dates must ascend
		// for the bracket to be right. Example: couples (1, 5.0) and (11, 15.0) with t = 6 give 5
		// + 5 × 10 / 10 = 10. If the first couple already reaches t, its value is used as is.
		if (param.water.size() > 0) {
			Iterator iter = param.water.iterator();
			while (iter.hasNext()) {
				DoubleDraftParam.MyCouple m = (DoubleDraftParam.MyCouple) iter.next();
				int i = ((Integer) m.getDate());

				double tnext = i;
				cnext = ((Double) m.getClimate()).doubleValue();
				// tprec at -1 means no couple has been read yet.
				if (tprec == -1) { // initialize memory
					tprec = tnext;
					cprec = cnext;
				}
				if (tnext >= t) { // date of input OK
					if (tnext > tprec) { // years change
						water = cprec + ((t - tprec) * (cnext - cprec) / (tnext - tprec)); // linear
					} else {
						water = cprec;
					}
					break;
				} else { // before
					tprec = tnext;
					cprec = cnext;
				}

			}
			// No couple is dated at or after t, so the last couple's value is used.
			if (water == -1)
				water = cnext;

		} else {
			// Without climate data water is 10, which makes the water / 10 factor below equal 1.
			water = 10;
		}

		// shoot cumul
		if (param.photosynthesisModel == DoubleDraftParam.PhotosynthesisModel.Length) {
			// Caught water is total shoot length or volume times asbWater and water / 10; length
			// 50, asbWater 0.2 and water 10 give 10. Any other photosynthesis model leaves Q at 0.
			Q = cumulShootLength() * param.asbWater * water / 10;
		} else if (param.photosynthesisModel == DoubleDraftParam.PhotosynthesisModel.Volume) {
			Q = cumulShootVolume() * param.asbWater * water / 10;
		}
		plant.getRootSystem().set("CatchedWater", Q);
		if (param.print) {
			System.out.println("\n--------------------CAPTATION EAU------------------------");
			System.out.println("Eau = " + plant.getRootSystem().get("CatchedWater"));
		}
		ShareEvent shareEvent = eventToShareEvent(e, 2);
		return (shareEvent);
	}

	/**
	 * allometric relationship from ressources to diameter and length
	 */
	@Override
	protected void allometrie(DoubleDrafttAxe axe, double ressource) {
		// the question of the continuity in diameter between layers if root not
		// continuous in branchement

		double width = 0; // 0 mm
		double length = 0;
		double surf = 0;

		// case construction and recurrent
		ArchiNode bearer;
		// An axis without linked components is new, grown either from the plant root
		// (construction) or laterally on its bearer; an axis with components continues from its
		// last one. Outside construction, surf is the bearer's layer volume per unit length shared
		// among 1 + ramifications × DA parts, a cross-section area.
		if (axe.getLinkedComponents() == null) {
			bearer = axe.getBearer();
			if (bearer == null || bearer == plant.getRoot()) { // case
				// construction
				ressource = param.Q0;
				surf = Math.PI * param.LargPA0 * param.LargPA0 / 4;
				if (param.allometryModel == DoubleDraftParam.AllometryModel.PROPORTION) {
					// PROPORTION builds a cylinder of volume Q0 whose length is rootCf times its
					// width: rootCf 2 and Q0 = 4π give width cbrt(8) = 2 and length 4.
					width = Math.cbrt(4 * ressource / param.rootCf / Math.PI);
					length = ressource / Math.PI / width / width * 4;
					surf = Math.PI * width * width / 4;
				}

				else if (param.allometryModel == DoubleDraftParam.AllometryModel.SHINOZAKI) {
					// SHINOZAKI fixes the diameter at rootCf and sets the length so the cylinder
					// volume equals the resource.
					width = param.rootCf;
					length = ressource / Math.PI / width / width * 4;
				}

				else {
					// Other models take LargPA0 as diameter, again with the length giving a volume
					// equal to the resource.
					width = param.LargPA0; // TO SEE recurrent
					length = ressource / surf;
				}
			} else {// case recurrent
				surf = bearer.getAttribute("LV").getDoubleValue();
				surf = surf / (1 + bearer.getRamificationsNumber() * DA);
				surf = surf / bearer.getLength();
			}

		} else { // case continuousBranch
			bearer = axe.getLastComponent();
			surf = bearer.getAttribute("LV").getDoubleValue(); // layerVolume
			surf = surf / (1 + bearer.getRamificationsNumber() * DA);
			surf = surf / bearer.getLength();
		}

		// Construction keeps the width and length set above and forces the stored sugar to Q0;
		// every other case sizes the bud against the bearer's layer.
		if (bearer == null || bearer == plant.getRoot()) {
			ressource = param.Q0;
		} else {
			// bearerWidth is the diameter of a cylinder with the bearer's length and layer volume
			// LV. Rv compares the new resource with that layer, and most models below scale
			// bearerWidth by a power of Rv.
			double layerVolume = bearer.getAttribute("LV").getDoubleValue();
			double bearerLength = bearer.getLength();

			// equivalent relation between width and volum axeLayer
			double bearerWidth = 2 * Math.sqrt(layerVolume / Math.PI / bearerLength);

			// propHeight-Area (for shinozaki and Jef)
			double Rv = ressource / layerVolume;

			// SHINOZAKI turns the shared cross-section surf into a diameter, floored at rootCf.
			if (param.allometryModel == DoubleDraftParam.AllometryModel.SHINOZAKI) {
				width = 2 * Math.sqrt(surf / Math.PI);

				// testing big root / first order
				if (width < param.rootCf) {
					width = param.rootCf;
				}
			}

			else if (param.allometryModel == DoubleDraftParam.AllometryModel.JEF) {
				// b grows with how far Rv is from 1 either way (Rv 4 and Rv 0.25 both give 2.25)
				// and is capped at rootCf. With Rv 4 and rootCf at least 2.25, the width is
				// cbrt(9) × bearerWidth, about 2.08 × bearerWidth.
				double b;
				if (Rv > 1) {
					b = (Math.sqrt(Rv) + 1) * 3d / 4d;
					if (b > param.rootCf)
						b = param.rootCf;
				} else {
					b = (Math.sqrt(1 / Rv) + 1) * 3d / 4d;
					if (b > param.rootCf)
						b = param.rootCf;
				}
				width = Math.pow(Rv * b, 1d / 3d) * bearerWidth;
			}

			else if (param.allometryModel == DoubleDraftParam.AllometryModel.SIMPLEPOWER) {
				width = Math.pow(Rv, param.rootCf) * bearerWidth;
			}

			else if (param.allometryModel == DoubleDraftParam.AllometryModel.FUNCTIONALPOWER) {
				// For non-negative rootCf × Rv the exponent runs from 1/3 at Rv 0 towards 1/2 as
				// rootCf × Rv grows.
				double coeff = 1d / (2d + Math.exp(-param.rootCf * Rv));
				width = Math.pow(Rv, coeff) * bearerWidth;
			}

			else if (param.allometryModel == DoubleDraftParam.AllometryModel.YVES) {
				// At Rv = 1 coeff is exactly 1, so the width equals bearerWidth whatever rootCf
				// is.
				double coeff = Math.sqrt(Rv) / 3d * (2.5 + 1 / (1 + Rv));
				width = Math.pow(coeff, param.rootCf) * bearerWidth;
			} else if (param.allometryModel == DoubleDraftParam.AllometryModel.PROPORTION) {
				width = Math.cbrt(4 * ressource / param.rootCf / Math.PI);
			} else if (param.allometryModel == DoubleDraftParam.AllometryModel.SIGMOID) {
				// SIGMOID ignores the bearer: the width is LargPA0 at resource 0 and tends to
				// rootCf as the resource grows.
				width = param.rootCf * param.LargPA0 / (param.LargPA0 + (param.rootCf - param.LargPA0) * Math.exp(-ressource));
			} else {
				width = 0;
			}

			// The length is chosen so the bud's cylinder volume π × width² × length / 4 equals the
			// resource.
			length = ressource / Math.PI / width / width * 4;
		}
		axe.getBud().setWidth(width);
		axe.getBud().setLength(length);
		// The sugar stored is the resource actually used, which is Q0 in the construction case.
		axe.getBud().setSugar(ressource);
	}

	@Override
	protected double computeLayerDemand() {
		// waterDc was already divided by rootDb in the constructor. The second model sums
		// root-ward path lengths of open shoots, and any other model asks for nothing.
		if (param.layerDemandModel == DoubleDraftParam.LayerDemandModel.ShootLength) {
			return param.waterDc * cumulShootWoodLength(); // cumul layerLenght
		} else if (param.layerDemandModel == DoubleDraftParam.LayerDemandModel.Paths) {
			return param.waterDc * cumulShootWoodPath(); // cumul pathlenght
		}
		return 0;
	}

	@Override
	protected void computeSecondaryGrowth(double qLayer) {
		double Acc = 0;

		// A non-positive layer budget leaves every width untouched.
		if (qLayer <= 0)
			return;

		ArchiNode base = plant.getRootSystem();
		EqualTypeCondition shootc = new EqualTypeCondition(DRAFtType.SHOOT);
		ShootOrSegmentCondition shootWoodc = new ShootOrSegmentCondition();

		try {
			Collection<ArchiNode> shoots = base.getDescendants(shootc);
			Collection<ArchiNode> shootWoods = base.getDescendants(shootWoodc);

			// first computing scc accumulated
			Acc = 0;
			// First pass: each open shoot adds its cross-section to the scc of every open node on
			// its path to the root. Acc gathers length × area, so it ends as the sum of length ×
			// scc over those nodes.
			for (ArchiNode s : shoots) { // secondary growth for segment in
				// path
				if (((DoubleDrafttAxe) s.getComplex()).getBud().getBaseDemand() > 0) {
					Collection<ArchiNode> path = s.getPathToRoot(shootWoodc);
					double surface = Math.PI * s.getWidth() * s.getWidth() / 4;
					Iterator iter = path.iterator();
					while (iter.hasNext()) {
						ArchiNode node = (ArchiNode) iter.next();
						if (((DoubleDrafttAxe) node.getComplex()).getBud().getBaseDemand() <= 0)
							continue;
						double scc;
						if (node.getAttribute("scc") == null) {
							scc = 0;
						} else {
							scc = node.getAttribute("scc").getDoubleValue();
						}

						Acc += node.getLength() * surface;
						scc += surface;
						node.set("scc", scc);
					}
				}
			}

			// Second pass: the node shares q = qLayer × scc × length / Acc add up to qLayer.
			// Example: qLayer 10, node A with length 2 and scc 1, node B with length 3 and scc 2
			// give Acc 8, qA 2.5 and qB 7.5.
			Iterator app = shootWoods.iterator();
			while (app.hasNext()) {
				ArchiNode shootWood = (ArchiNode) app.next();
				if (((DoubleDrafttAxe) shootWood.getComplex()).getBud().getBaseDemand() > 0) {
					if (shootWood.getAttribute("scc") == null)
						continue;
					double scc = shootWood.getAttribute("scc").getDoubleValue();
					// scc is removed once used so the next call accumulates from zero.
					shootWood.removeAttribute("scc");
					double q = qLayer * scc * shootWood.getLength() / Acc;
					double v = shootWood.getWidth() * shootWood.getWidth() / 4 * shootWood.getLength() * Math.PI; // volume
					// before
					v += q;
					// LV holds only this step's added volume; the width becomes the diameter of a
					// cylinder holding the old volume plus q.
					shootWood.set("LV", q);
					shootWood.setWidth(2 * Math.sqrt(v / shootWood.getLength() / Math.PI));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected double computeGlobalBudsDemand() {
		final EqualTypeCondition axec = new EqualTypeCondition(DoubleDraftType.ROOTAXE);

		globalBudsDemand = 0;

		if (param.globalBudDemand == DoubleDraftParam.GlobalBudDemand.BudDemandSum) {
			// The total is the one from the latest computeIndividualBudsDemand, or the 1 set by
			// the constructor before any call.
			globalBudsDemand = budsDemand;
			return globalBudsDemand;
		}

		try {
			Collection<ArchiNode> axes = plant.getRootSystem().getDescendants(axec);

			for (ArchiNode axe : axes) {
				// suppression of blind fruitful axis
				if (((DoubleDrafttAxe) axe).getBud().getBaseDemand() != 0) {
					// BudNumber counts the open axes. ApicalDominance_order weighs each by
					// DA^(order − 2), so order 2 counts 1 and order 3 counts DA. Any other mode
					// returns 0.
					if (param.globalBudDemand == DoubleDraftParam.GlobalBudDemand.BudNumber) {
						globalBudsDemand++;
					} else if (param.globalBudDemand == DoubleDraftParam.GlobalBudDemand.ApicalDominance_order) {
						globalBudsDemand += Math.pow(DA, axe.getOrder() - 2);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return globalBudsDemand;
	}

	@Override
	protected double computeIndividualBudsDemand() {
		// for all bud returns the layer surface and sum the surface
		// togther
		// recurrent
		double demand = 0;
		int nbLateralBud = 0;
		final EqualTypeCondition axec = new EqualTypeCondition(DoubleDraftType.ROOTAXE);

		try {
			Collection<ArchiNode> axes = plant.getRootSystem().getDescendants(axec);
			for (ArchiNode b : axes) {
				double budDemand = 0;

				if (param.individualBudDemand == DoubleDraftParam.IndividualBudDemand.baseDemand_layerSurf) { // recurrent
					// A grown axis scales its base demand by the last component's LV per length. A
					// new lateral bud is counted and gets its base demand set once: Q0 / rootCf
					// from the root, otherwise DA times the bearing axis's bud demand.
					if (b.getLinkedComponents() != null) {
						ArchiNode bearer = b.getLastComponent();
						budDemand = ((DoubleDrafttAxe) b).getBud().getBaseDemand();
						budDemand *= bearer.getAttribute("LV").getDoubleValue() / bearer.getLength();
					} else {
						// base demand
						nbLateralBud++;
						ArchiNode bearer = b.getBearer();
						if (bearer == null || bearer == plant.getRoot()) {
							budDemand = param.Q0 / param.rootCf;
						} else {
							budDemand = DA * ((DoubleDrafttAxe) bearer.getComplex()).getBud().getDemand(); // recurrent
						}
						((DoubleDrafttAxe) b).getBud().setBaseDemand(budDemand);
					}
				} else if (param.individualBudDemand == DoubleDraftParam.IndividualBudDemand.ApicalDominance_order) {
					nbLateralBud++;
					// Order 1 gets 1, order 2 gets rootDA, order 3 rootDA squared, and so on.
					budDemand = Math.pow(param.rootDA, b.getOrder() - 1);
				} else if (param.individualBudDemand == DoubleDraftParam.IndividualBudDemand.ApicalDominance_order_pithSurf) { // recurrent
					// endogin
					// part
					nbLateralBud++;

					ArchiNode bearer = null;
					if (b.getLinkedComponents() != null) {
						bearer = b.getLastComponent();
					} else {
						bearer = b.getBearer();
					}
					// A bearer scales the order weight by its LV per length, split over 1 +
					// ramifications × DA; without a bearer the demand is 1.
					if (bearer != null) {
						budDemand = Math.pow(param.rootDA, b.getOrder() - 1)
								* bearer.getAttribute("LV").getDoubleValue() / bearer.getLength()
								/ (1 + bearer.getRamificationsNumber() * DA);
					} else {
						budDemand = 1;
					}
				} else if (param.individualBudDemand == DoubleDraftParam.IndividualBudDemand.ApicalDominance_layerSurf) { // recurrent
					nbLateralBud++;
					ArchiNode bearer = null;
					if (b.getLinkedComponents() != null) {
						bearer = b.getLastComponent();
					} else {
						bearer = b.getBearer();
					}

					// Same as the pith-surface mode, except that a missing bearer keeps the bare
					// order weight.
					budDemand = Math.pow(param.rootDA, b.getOrder() - 1);
					if (bearer != null) {
						budDemand *= bearer.getAttribute("LV").getDoubleValue() / bearer.getLength()
								/ (1 + bearer.getRamificationsNumber() * DA);
					}

				} else {
					budDemand = 0;
				}

				((DoubleDrafttAxe) b).getBud().setDemand(budDemand);
				demand += budDemand;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// nbLateralBud counts every axis in the apical-dominance modes, only new buds in
		// baseDemand_layerSurf, and none otherwise.
		plant.getRoot().set("nbLateralBud", nbLateralBud);

		budsDemand = demand;
		return demand;
	}

	@Override
	protected double cumulShootVolume() {
		double vol = 0;
		EqualTypeCondition shootc = new EqualTypeCondition(DRAFtType.SHOOT);
		try {
			Collection<ArchiNode> shoots = plant.getRootSystem().getDescendants(shootc);
			for (ArchiNode node : shoots) {
				// Each shoot adds the volume of a cylinder with its length and width.
				vol += node.getLength() * Math.PI * node.getWidth() * node.getWidth() / 4;
			}
			return vol;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vol;
	}

	@Override
	protected double cumulShootLength() {
		double l = 0;
		EqualTypeCondition shootc = new EqualTypeCondition(DRAFtType.SHOOT);
		try {
			Collection<ArchiNode> shoots = plant.getRootSystem().getDescendants(shootc);
			for (ArchiNode node : shoots) {
				l += node.getLength();
			}
			return l;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}

	/**
	 * for the segments of the red wood and wood
	 */
	@Override
	protected double cumulShootWoodLength() { // segment and shoot
		double l = 0;
		ShootOrSegmentCondition shootc = new ShootOrSegmentCondition();
		try {
			Collection<ArchiNode> shootwoods = plant.getRootSystem().getDescendants(shootc);
			for (ArchiNode node : shootwoods) {
				// if it's open...
				if (((DoubleDrafttAxe) node.getComplex()).getBud().getBaseDemand() > 0.0) {
					l += node.getLength();
				}
			}
			return l;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}

	/**
	 * for the segments of the red wood and wood
	 */
	@Override
	protected double cumulShootWoodPath() { // segment and shoot
		ArchiNode base = plant.getRootSystem();
		EqualTypeCondition shootc = new EqualTypeCondition(DRAFtType.SHOOT);
		ShootOrSegmentCondition shootWoodc = new ShootOrSegmentCondition();
		double cumul = 0;

		try {
			Collection<ArchiNode> shoots = base.getDescendants(shootc);
			for (ArchiNode s : shoots) { // cumulated path length for open shoots
				if (((DoubleDrafttAxe) s.getComplex()).getBud().getBaseDemand() > 0) {
					Collection<ArchiNode> path = s.getPathToRoot(shootWoodc);
					Iterator iter = path.iterator();
					while (iter.hasNext()) {
						ArchiNode node = (ArchiNode) iter.next();
						// A node shared by several open shoots is added once per shoot, so wood
						// near the base weighs more.
						cumul += node.getLength();
					}
				}
			}
			return cumul;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cumul;
	}

	@Override
	protected double cumulLivingWoodVolume() {
		double v = 0;
		EqualTypeCondition shootc = new EqualTypeCondition(DRAFtType.SHOOT);
		EqualTypeCondition woodc = new EqualTypeCondition(DRAFtType.SEGMENT);

		try {
			Collection<ArchiNode> as = plant.getRootSystem().getDescendants(shootc);
			for (ArchiNode node : as) {
				// A node without LV makes getDoubleValue fail on null; the error is printed and
				// the partial sum returned.
				v += node.getAttribute("LV").getDoubleValue();
			}

			as = plant.getRootSystem().getDescendants(woodc);
			for (ArchiNode node : as) {
				v += node.getAttribute("LV").getDoubleValue();
			}

			return v;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
}
