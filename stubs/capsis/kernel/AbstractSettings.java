// A small replacement of the platform's AbstractSettings class, written for this project.
package capsis.kernel;

import java.io.Serializable;

/**
 * The base of the settings of a model; they are saved with its project.
 */
public abstract class AbstractSettings implements Serializable {

	private static final long serialVersionUID = 1L;

}
