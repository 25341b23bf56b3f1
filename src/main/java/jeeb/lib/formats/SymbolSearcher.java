package jeeb.lib.formats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Finds the symbol files (.smb) that a .dta file names. The .dta file starts with the count n of
 * its materials, then n lines "name ident symbol"; ".smb" is added to a symbol name without it.
 * The symbols are searched in the directory of the .dta file.
 */
public class SymbolSearcher {

	private String dtaFileName;

	public SymbolSearcher(String dtaFileName) {
		this.dtaFileName = dtaFileName;
	}

	/** The symbols named in the .dta file that exist beside it, in the order of the file. */
	public Set<Symbol> searchSymbols() throws IOException {
		Set<Symbol> symbols = new LinkedHashSet<Symbol>();
		File directory = new File(dtaFileName).getAbsoluteFile().getParentFile();
		BufferedReader in = new BufferedReader(new FileReader(dtaFileName));
		try {
			int n = Integer.parseInt(new StringTokenizer(in.readLine()).nextToken());
			for (int i = 0; i < n; i++) {
				StringTokenizer st = new StringTokenizer(in.readLine());
				st.nextToken();
				st.nextToken();
				String name = st.nextToken();
				if (!name.contains(".smb")) {
					name = name + ".smb";
				}
				File f = new File(directory, name);
				if (f.exists()) {
					symbols.add(new Symbol(f.getName(), f.getAbsolutePath()));
				}
			}
		} finally {
			in.close();
		}
		return symbols;
	}

}
