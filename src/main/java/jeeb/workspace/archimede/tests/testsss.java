/*
 * Prints 100 pseudo-random values in [0, 0.5); the fixed seed 11 makes every run print the same
 * sequence.
 */
package jeeb.workspace.archimede.tests;

import java.util.Random;

public class testsss
{

	public testsss()
	{
	}

	public enum ColorCode
	{HEIGHT, TYPE, OVERLAPS}

	public static void main(String[] args)
	{
		long seed = 11;
		Random generator = new Random(seed);

		for(int i=0;i<100; i++)
		{
			System.out.println(generator.nextDouble()*0.5);
		}
	}
}
