/*
 * Small replacement, written for this project, of the KD-tree library of package edu.wlu.cs.levy.CG
 * (not served by any registry): only the members the project calls.
 */
package edu.wlu.cs.levy.CG;

/**
 * A key whose number of coordinates differs from the tree's.
 */
public class KeySizeException extends KDException {
	private static final long serialVersionUID = 1L;

	public KeySizeException() {
		super("Key size mismatch");
	}
}
