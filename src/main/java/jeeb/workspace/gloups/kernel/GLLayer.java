/*
 * Holds one growth layer's age, cumulative biomass, size and sink strength. The sink strength
 * comes from GLSink using organType, birthGC and chronoAge, and computeBiomassPartition then adds
 * a share of the common pool in proportion to that stored sink, so a sink call must come before
 * partitioning.
 */
package jeeb.workspace.gloups.kernel;

import java.io.Serializable;

public class GLLayer implements Cloneable,Serializable
{
	// les biomass change par ajout que quelques cellule donc comment faire avec deux sequence
	// different en taille... ici une sequence avec juste la biomass
	private double biomass;
	private double biomassDistribution;
	private int chronoAge;
	private double length;
	private double sectionArea;
	private int birthGC;
	protected int organType;
	private double currentSinkStrength;


	public GLLayer(final int plantGC)
	{	
		// birthGC represents the organ birthday in the previous cycle growth
		birthGC=plantGC;
		
		chronoAge=0;
		biomass=0.0f;
		biomassDistribution=0.0f;
		length=0.0f;
		sectionArea=0.0f;
		
		organType=5;
		currentSinkStrength=0.0f;
	}
	
	public void growth()
	{ chronoAge++; }
	
	public int getOrganType()
	{ return organType; }	
	
	public int getBirthGC()
	{ 
		return birthGC; 
	}
	
	public int getChronoAge()
	{ return chronoAge; }
	
	public double getBiomass()
	{ return biomass; }	
	
	public double getBiomassDistribution()
	{ return biomassDistribution; }
	
	public double getCurrentSinkStrength()
	{ return currentSinkStrength; }
	
	/**
	 * Also overwrites chronoAge, so a later computeCurrentSinkStrength uses the age passed here
	 * rather than the one counted by growth.
	 */
	public double getSinkAt(final int chronoAge)
	{
		this.chronoAge=chronoAge;		
		currentSinkStrength=GLSink.getSinkAt(organType, birthGC, chronoAge);
		
		return currentSinkStrength;
	}
	
	public double computeCurrentSinkStrength(final int nbLeaf)
	{
		// Scales the single-layer sink by nbLeaf; with nbLeaf 0 the stored sink becomes 0 and the
		// next partition adds nothing.
		currentSinkStrength=GLSink.getSinkAt(organType, birthGC, chronoAge)*nbLeaf;		
		return currentSinkStrength;
	}
	
	public void setLength(final double length)
	{ this.length=length; }
	
	public double getLength()
	{ return length; }
	
	public void computeSectionArea()
	{ sectionArea=biomass/length; }
	
	public double getSectionArea()
	{ return sectionArea; }
	
	public double computeBiomassPartition(final double commonPool,final double plantDemand)
	{
		// Example: pool 10, demand 40 and sink 2 give 0.5, which is added to the running biomass.
		biomassDistribution=(commonPool/plantDemand)*getCurrentSinkStrength();
		biomass+=biomassDistribution;
		return biomassDistribution;
	}
	
	public Object clone()
	{
		GLLayer l=null;
		try
		{
			l = (GLLayer) super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			System.err.println("GLLayer can't clone");
		}
		return l;
	}
	
}
