package jeeb.lib.util.autoui.validators;

import java.util.Collection;

import jeeb.lib.util.Translator;
import jeeb.lib.util.autoui.annotations.Editor;

/**
 * Checks the value of an edited field. This default validator checks the min and max of a number
 * and the minListSize and maxListSize of a collection. Subclasses named in @Editor
 * (validatorClass) have a no-argument constructor.
 */
public class ValueValidator<T> {

	protected String label;
	protected Editor hints;

	/** Called by the registry once, before validate. */
	public void init(String label, Editor hints) {
		this.label = label;
		this.hints = hints;
	}

	/** Returns null if the value is correct, else a message for the user. */
	public String validate(T value) {
		if (hints == null) return null;
		if (value instanceof Number) {
			double v = ((Number) value).doubleValue();
			if (v < hints.min() || v > hints.max()) {
				return label + ": " + Translator.swap("ValueValidator.outOfRange") + " [" + hints.min() + ", " + hints.max() + "]";
			}
		} else if (value instanceof Collection) {
			int n = ((Collection<?>) value).size();
			if (n < hints.minListSize() || n > hints.maxListSize()) {
				return label + ": " + Translator.swap("ValueValidator.wrongListSize") + " [" + hints.minListSize() + ", "
						+ hints.maxListSize() + "]";
			}
		}
		return null;
	}
}
