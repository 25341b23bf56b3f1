package jeeb.workspace.xpalm;

import java.util.ArrayList;
import java.util.List;

/**
 * A plot of XPalm plants at a given density. Each day every plant intercepts its share of the
 * radiation after Beer-Lambert's law and grows.
 */
public class XPPlot {

	private XPPlotParameters parameters;
	private List<XPPlant> plants = new ArrayList<XPPlant>();

	public XPPlot(XPPlotParameters parameters) {
		this.parameters = parameters;
	}

	public void addPlant(XPPlant plant) {
		plants.add(plant);
	}

	/** Computes one day. */
	public void compute(XPDailyMeteoData md) {
		XPBeerLambert beerLambert = new XPBeerLambert(parameters.k, parameters.density, md.solarRadiation);
		for (XPPlant plant : plants)
			plant.compute(md, beerLambert);
	}
}
