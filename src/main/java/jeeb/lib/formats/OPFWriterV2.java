package jeeb.lib.formats;

/**
 * Saves a tree in the OPF xml format, in the given file (see OPFWriterV1).
 */
public class OPFWriterV2 extends OPFWriterV1 {

	public OPFWriterV2(String fileName) {
		super(fileName);
	}

}
