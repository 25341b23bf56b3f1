/*
 * Declares an empty main, so running this class does nothing.
 */
package jeeb.workspace.archimede.archimed1tests.raytracing.tests;

public class Tests
{

	public static void main(String[] args) {
	}

}
