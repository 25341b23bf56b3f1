package jeeb.lib.dataseteditor.factories.exceptions;

/**
 * Makes the exception thrown by the private constructors of the utility classes.
 */
public class InstantiationExceptions {

	private InstantiationExceptions() throws InstantiationException {
		throw classCantBeInstantiated();
	}

	public static InstantiationException classCantBeInstantiated() {
		return new InstantiationException("This class can't be instantiated");
	}

}
