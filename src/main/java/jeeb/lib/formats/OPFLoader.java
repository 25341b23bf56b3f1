package jeeb.lib.formats;

/**
 * The OPF loader: reads an OPF file into an ArchiTree (see OPFLoaderV1).
 */
public class OPFLoader extends OPFLoaderV1 {

	public OPFLoader(String opfFileName) {
		super(opfFileName);
	}

}
