/*
 * Small replacement, written for this project, of the KD-tree library of package edu.wlu.cs.levy.CG
 * (not served by any registry): only the members the project calls.
 */
package edu.wlu.cs.levy.CG;

/**
 * Base of the KD-tree exceptions.
 */
public class KDException extends Exception {
	private static final long serialVersionUID = 1L;

	public KDException(String message) {
		super(message);
	}
}
