package jeeb.workspace.archimede.tests;

/**
 * Builds 100 nested shells of unit outer radius, each 0.01 thick. It computes the path length
 * through each shell for parallel slices at distance (slice+0.5)*0.01 from the centre, then prints
 * shells 50 to 99.
 */
public class Crown
{
	private class Layer
	{
		float density;
		float radiusMin, radiusMax;
		double[] pathLength;
	}

	public static void main (String args[])
	{
		Crown crown=new Crown();
		int nbLayers = 100;
		float dRadius = 1f/nbLayers;
		Layer[] layers = new Layer[nbLayers];
		for (int i=0;i<nbLayers;i++)
		{
			// Layer is an inner, non-static class, so an enclosing Crown instance is needed.
			layers[i]=crown.new Layer();
			layers[i].radiusMin = i*dRadius;
			layers[i].radiusMax = (i+1)*dRadius;
			layers[i].pathLength = new double[nbLayers];
		}
		
		double c1=0f, c2=0f, a1=0, a2=0;
		for (int l=0; l<nbLayers; l++)
		{
			for (int slice=0; slice<nbLayers; slice++)
			{
				double dist = (slice + 0.5)*dRadius;
				double rad = layers[l].radiusMin;
				if (rad>dist)
				{
					// The half-chord is rad*sin(acos(d/rad)) = sqrt(rad²-d²). For shell 50 and
					// slice 0: sqrt(0.2601-0.000025) - sqrt(0.25-0.000025) ≈ 0.01.
					a1 = Math.acos(dist/rad);
					c1 = rad*Math.sin(a1);
				}
				else
					c1=0;
				rad = layers[l].radiusMax;
				if (rad>dist)
				{
					a2 = Math.acos(dist/rad);
					c2 = rad*Math.sin(a2);
				}
				else
				{
					c1=0;
					c2=0;
				}
				layers[l].pathLength[slice] = (c2 - c1);
			}
		}
		
		for (int l=50; l<nbLayers; l++)
		{
			System.out.print ("\nLayer["+l+"]: ");
			for (int s=0; s<nbLayers; s++)
				System.out.print ("\t"+layers[l].pathLength[s]);
		}
	}
}
