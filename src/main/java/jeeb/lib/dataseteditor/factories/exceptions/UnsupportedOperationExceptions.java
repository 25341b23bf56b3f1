package jeeb.lib.dataseteditor.factories.exceptions;

/**
 * Makes the exception thrown for an object of a class that an operation does not support.
 */
public class UnsupportedOperationExceptions {

	private UnsupportedOperationExceptions() throws InstantiationException {
		throw InstantiationExceptions.classCantBeInstantiated();
	}

	public static UnsupportedOperationException classNotSupported(Class<?> c) {
		return new UnsupportedOperationException("Class '" + c.getName() + "' is not supported");
	}

}
