package jeeb.lib.formats;

/**
 * A symbol mesh file (.smb) named in a .dta file.
 */
public class Symbol {

	private String symbolName;
	private String symbolPath;

	public Symbol(String symbolName, String symbolPath) {
		this.symbolName = symbolName;
		this.symbolPath = symbolPath;
	}

	/** The file name, e.g. "feui126.smb". */
	public String getSymbolName() {
		return symbolName;
	}

	/** The absolute path of the file. */
	public String getSymbolPath() {
		return symbolPath;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Symbol && ((Symbol) o).symbolPath.equals(symbolPath);
	}

	@Override
	public int hashCode() {
		return symbolPath.hashCode();
	}

}
