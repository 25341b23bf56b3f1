package jeeb.lib.formats;

/**
 * OPF loader for the files written by OPFWriterV2 and by AmapSim: same reading as OPFLoaderV1.
 */
public class OPFLoaderV2 extends OPFLoaderV1 {

	public OPFLoaderV2(String opfFileName) {
		super(opfFileName);
	}

}
