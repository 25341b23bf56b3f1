package jeeb.workspace.gloups.kernel;

import java.util.Arrays;

/**
 * GLInternode is a growing phytomer organ which represents the stem real base.
 * GLInternode can only grow in dimension and it hasn't any new organ insertion.
 * 
 * @see GLInternodeGrowth
 */
public class GLInternode extends GLOrgan
{
	private double pithLength;
	private double pithDiameter;
	private double diameter;
	private double volume;

	public GLInternode(final int itemId, final int birthGC)
	{
		super(itemId, birthGC);
		organType = 2;
		pithLength = 0.0f;
		pithDiameter = 0.0f;
		diameter = 0.0f;
		setType(GLType.Internode);
	}

	@Override
	public double getSinkAt(final int chronoAge)
	{
		// binarySearch needs fruitFPosition sorted ascending; internodes born at a listed cycle
		// have their sink multiplied by internodeGrowthRate.
		if (Arrays.binarySearch(GLPlantParameter.getInstance().fruitFPosition, birthGC) >= 0)
			// fruit internode first
			currentSinkStrength = GLPlantParameter.getInstance().internodeGrowthRate
					* super.getSinkAt(chronoAge);
		else
			// vegetative internode equal at fruit internode
			currentSinkStrength = super.getSinkAt(chronoAge);
		return currentSinkStrength;
	}

	@Override
	public String getName()
	{
		return "Internode";
	}

	/*
	 * réecrive la fonction de calcul du volume? verifier le lien entre la taille
	 * et le volume à la cellule près. ou garder le systeme en 1D, 3D...
	 */
	/**
	 * Computes the internode pith size, which depends on its allometric rates (see
	 * GLAllometries).
	 */
	public void computePithSize()
	{
		// Nothing grows without sink strength or received biomass.
		if (currentSinkStrength == 0) return;
		if (biomassDistribution <= 0.0f)
		{
			return;
		}

		final double b = GLPlantParameter.getInstance().allometry.get(getType()).cylinderB(birthGC);
		// New volume is the current pith cylinder π(d/2)²L plus this cycle's biomass.
		volume = Math.PI * Math.pow(pithDiameter / 2.0, 2.0) * pithLength + biomassDistribution;
		// Length √b·V^((1+a)/2) times section V^((1-a)/2)/√b equals V; with a = 0, b = 1 and V = 4
		// both are 2, so the diameter is about 1.6.
		pithLength = Math.sqrt(b)
				* Math.pow(volume,
						(1.0 + GLPlantParameter.getInstance().allometry.get(getType()).cylinderA(
								birthGC)) / 2.0);

		final double pithSectionArea = Math.sqrt(1.0 / b)
				* Math.pow(volume,
						(1.0 - GLPlantParameter.getInstance().allometry.get(getType()).cylinderA(
								birthGC)) / 2.0);
		pithDiameter = 2.0 * Math.sqrt(pithSectionArea / Math.PI);
		// The diameter is reset to the pith alone; rings are added back only by
		// computeOrganSizeWithRings.
		diameter = pithDiameter;
		recordAttribute();
	}

	/**
	 * Computes the total size of the internode (painting diameter).
	 * 
	 * @param ringSectionArea the secondary growth section area
	 */
	public void computeOrganSizeWithRings(final double ringSectionArea)
	{
		// Rings widen the section but not the length: pith diameter 2 (area π) plus ring area π
		// gives diameter 2√2 ≈ 2.83.
		final double sectionArea = ringSectionArea + Math.PI * Math.pow(pithDiameter / 2.0, 2.0);

		diameter = 2.0 * Math.sqrt(sectionArea / Math.PI);
		volume = sectionArea * pithLength;
		recordAttribute();
	}

	/**
	 * "Size" records the pith length.
	 */
	private void recordAttribute()
	{
		set("Volume", volume);
		set("Size", pithLength);
	}

	/**
	 * Returns the internode volume.
	 * 
	 * @return the internode volume
	 */
	public double getVolume()
	{
		return volume;
	}

	/**
	 * Returns the internode pith length.
	 * @return pith length
	 */
	public double getInternodeLength()
	{
		return pithLength;
	}

	/**
	 * Returns the primary growth diameter and secondary growth rings.
	 * 
	 * @return the internode painting diameter
	 */
	public double getDiameter()
	{
		return diameter;
	}

	/**
	 * Returns the internode pith diameter.
	 * @return pith diameter
	 */
	public double getPithDiameter()
	{
		return pithDiameter;
	}
}
