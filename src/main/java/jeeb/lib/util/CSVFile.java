package jeeb.lib.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A text file read as a table: one row a line, cells separated by tabs or ';'. A cell out of
 * a row is "".
 */
public class CSVFile {

	private List<String[]> rows = new ArrayList<String[]>();
	private int colsCount;

	/**
	 * Throws a FileNotFoundException if the file does not exist.
	 */
	public CSVFile(String fileName) throws Exception {
		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] cells = line.split("[\t;]", -1);
				rows.add(cells);
				colsCount = Math.max(colsCount, cells.length);
			}
		}
	}

	public int getRowsCount() {
		return rows.size();
	}

	/**
	 * The largest number of cells in a row.
	 */
	public int getColsCount() {
		return colsCount;
	}

	public String getData(int row, int col) {
		String[] cells = rows.get(row);
		return col < cells.length ? cells[col] : "";
	}

}
