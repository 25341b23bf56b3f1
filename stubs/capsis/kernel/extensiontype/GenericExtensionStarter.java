// A small replacement of the platform's GenericExtensionStarter class, written for this project.
package capsis.kernel.extensiontype;

import java.io.Serializable;

/**
 * What an extension is started with (handed to the relay around an intervention).
 */
public class GenericExtensionStarter implements Serializable {

	private static final long serialVersionUID = 1L;

}
