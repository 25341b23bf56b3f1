package jeeb.workspace.archimede.mmr;

import java.util.ArrayList;

import jeeb.lib.structure.ArchiNode;
import jeeb.workspace.archimede.light.LambertianModel;
import jeeb.workspace.archimede.light.RadiativeModel;
import jeeb.workspace.archimede.light.TurbidMedium;

public class StackAnalysis {

	//analysis
	//Knowledge: ParameterTree potentially of several levels
	//of radiative model
	public void lightInterception(double zenithAngle, 
			ArrayList<PixelTable.PixelInfo> stack) {
		// The zenith angle is in radians; 0 gives cosZenith 1.
		double cosZenith = Math.cos(zenithAngle);
		double transmitted = 1d;
		ArrayList<ArchiNode> volumes = new ArrayList<ArchiNode>();
		double upperInterceptHeight = 0d;
		// The stack must be ordered top first, by decreasing height, as PixelStack keeps it.
		for (int s=0; s<stack.size(); s++) {
			PixelTable.PixelInfo pix = stack.get(s);
			ArchiNode node = pix.node;
			//we know the irradiance of the node
			RadiativeModel model = (RadiativeModel)node.get("radModel");
			//intercept the radiation proportionnaly to the extinction
			//of volumes
			if (s>0) {
				//compute the kLad total
				double kLadTotal = 0d;
				// Slant path between the previous entry and this one. Example: heights 10 then 7.5
				// at zenith 0 give 2.5.
				double pathlength = (upperInterceptHeight - pix.height)/cosZenith;
				for (ArchiNode vol : volumes) {
					RadiativeModel vModel = (RadiativeModel) vol.get("radModel");
					kLadTotal += vModel.getTransmittance();
				}
				// getTransmittance is used here as an extinction coefficient. With 0.5 over 2.5,
				// 1-exp(-1.25) ≈ 0.71 of the transmitted light is intercepted. With no open
				// volume, kLadTotal is 0 and nothing is intercepted.
				double totalInterception = transmitted*(1d-Math.exp(-kLadTotal*pathlength));
				for (ArchiNode vol : volumes) {
					RadiativeModel vModel = (RadiativeModel)vol.get("radModel");
					double volumeInterception = vModel.getTransmittance()/kLadTotal;
					volumeInterception *= totalInterception;
					double irradiance = (Double)vol.get("irradiance");
					vol.set("irradiance", irradiance + volumeInterception);
				}
				transmitted -= totalInterception;
			}
			upperInterceptHeight = pix.height;
			//too long to retrieve: should be updated before (?)
			//do we update after interception ? because if the element on the top of
			//the stack is a turbid medium, no interception must occur
			if (model instanceof TurbidMedium) {
				// A turbid node occurs twice in the stack: the first hit opens the volume and the
				// second closes it.
				if (volumes.contains(node)) volumes.remove(node);
				else volumes.add(node);
			} else {
				// An opaque element takes all remaining light, so entries below it receive
				// nothing.
				double nodeInterception = transmitted;
				double irradiance = (Double)node.get("irradiance");
				node.set("irradiance", irradiance + nodeInterception);
				System.out.println("leaf interception: " + nodeInterception);
				transmitted -= nodeInterception;
			}
		}
	}

	/**
	 * A crown spanning heights 10 to 0 contains a leaf at 7.5. This should print crown ≈ 0.71 and
	 * leaf ≈ 0.29.
	 */
	public static void main(String[] args) throws Exception {
		StackAnalysis stan = new StackAnalysis();
		ArrayList<PixelTable.PixelInfo> stack= new ArrayList<PixelTable.PixelInfo>();
		PixelTable.PixelInfo pix;
		PixelTable tab = new PixelTable(100,100);
		ArchiNode crown = new ArchiNode();
		crown.set("irradiance", 0d);
		TurbidMedium tm = new TurbidMedium();
		tm.setTransmittance(0.5d);
		crown.set("radModel",tm);
		crown.set("irradiance", 0d);
		pix = tab.new PixelInfo(10,crown);
		stack.add(pix);

		ArchiNode leaf = new ArchiNode();
		LambertianModel lamb = new LambertianModel();
		leaf.set("radModel",lamb);
		leaf.set("irradiance", 0d);
		pix = tab.new PixelInfo(7.5f,leaf);
		stack.add(pix);

		pix = tab.new PixelInfo(0,crown);
		stack.add(pix);

		stan.lightInterception(0d, stack);
		System.out.println("crown: " + crown.get("irradiance"));
		System.out.println("leaf: " + leaf.get("irradiance"));
	}

}
