/*
 * Builds an inflorescence as an ArchiNode tree: a main axis of 15 tapering sections, each turned
 * by 6 about its local Y axis, with a spikelet branch on each of the last nine sections. Every
 * node takes its id from the dispenser, so ids follow creation order.
 */
package jeeb.workspace.palms.elaeis;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.TicketDispenser;

public class Inflorescence
{
	/**
	 * Builds a spikelet of 5 sections of length 7. Its bearer X rotation grows by 137.5 per rank,
	 * so successive spikelets spiral around the axis.
	 */
	protected ArchiNode spikelet( TicketDispenser uniqueIdDispenser, int rank) throws ArchiNode.ScaleException
	{
		ArchiType SPIKELET = new ArchiType("Inflo", 2);
		ArchiNode spikelet = new ArchiNode(uniqueIdDispenser.getNext(), SPIKELET);
		double yAngle = 45.0;double vAngle = yAngle;
		spikelet.set(ArchiNode.defaultRotBearerYAttribute, yAngle);
		spikelet.set(ArchiNode.defaultRotBearerXAttribute, rank*137.5);
		
		int nbSections = 5;ArchiNode m = new ArchiNode();
		double length = 7.0;double dVertAngle = 7.5;
		for(int n=0; n<nbSections; n++)
		{
			m = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("InfloSction", ArchiType.METAMER.getScale()));
			// Width tapers from (0.4*5)^0.2≈1.15 at the base to 0.4^0.2≈0.83 at the tip.
			double width = Math.pow(0.4 * (double)(nbSections-n), 0.2); double height = width;
			m.set("Width", width);m.set("Height", height);
			m.set("Length", length);
			m.setName("section"+n);

			spikelet.addComponent(m);
		}
		return spikelet;
	}
	
	public ArchiNode computeInflo(TicketDispenser uniqueIdDispenser) throws ArchiNode.ScaleException
	{
		ArchiType INFLO = new ArchiType("Inflo", 2);
		ArchiNode inflo = new ArchiNode(uniqueIdDispenser.getNext(), INFLO);
		double yAngle = 45.0;double vAngle = yAngle;
		inflo.set(ArchiNode.defaultRotBearerYAttribute, yAngle);
		inflo.set(ArchiNode.defaultRotBearerXAttribute, -10);
		
		int nbSections = 15;ArchiNode m = new ArchiNode();
		double length = 5.0;double dVertAngle = 6.0;
		for(int n=0; n<nbSections; n++)
		{
			m = new ArchiNode(uniqueIdDispenser.getNext(), new ArchiType("InfloSection", ArchiType.METAMER.getScale()));
			// Width tapers from 3000^0.2≈4.96 at n=0 to 200^0.2≈2.89 at n=14.
			double width = Math.pow(200 * (double)(nbSections-n), 0.2); double height = width;
			m.set("Width", width);m.set("Height", height);
			m.set("Length", length);
			m.set(ArchiNode.defaultRotLocalYAttribute, dVertAngle);
			m.setName("section"+n);
			// Only sections 6 to 14 carry spikelets, and the section index becomes the spikelet's
			// rank.
			if(n>5) m.addRamification(spikelet(uniqueIdDispenser, n));
			inflo.addComponent(m);
		}
		return inflo;
	}
	
}
