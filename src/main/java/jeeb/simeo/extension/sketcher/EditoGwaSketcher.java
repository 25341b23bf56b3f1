package jeeb.simeo.extension.sketcher;

/**
 * Draws the Edito mockups of .gwa files and of the other files (see EditoSketcher).
 */
public class EditoGwaSketcher extends EditoSketcher {

	public EditoGwaSketcher() {
		super();
	}

	public EditoGwaSketcher(Object referent) {
		super(referent);
	}

}
