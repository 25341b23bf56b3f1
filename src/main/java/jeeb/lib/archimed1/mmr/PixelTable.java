package jeeb.lib.archimed1.mmr;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;

import jeeb.lib.util.DefaultNumberFormat;

public class PixelTable implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int xSize;
	public int ySize;
	public ArrayList<PixelInfo>[][] pixTable;

	@SuppressWarnings("unchecked")
	public PixelTable(int xSize, int ySize) {
		this.xSize = xSize;
		this.ySize = ySize;
		// Indexed [x][y]; every cell gets its own empty list, so no cell is null.
		pixTable = new ArrayList[xSize][ySize];
		for (int i = 0; i < xSize; i++) {
			for (int j = 0; j < ySize; j++) {
				pixTable[i][j] = new ArrayList<PixelInfo>();
			}
		}
	}
	 
	public int getXSize() {
		return xSize;
	}
	
	public int getYSize() {
		return ySize;
	}
	
	@Override
	public String toString() {
		NumberFormat nf = DefaultNumberFormat.getInstance();
		StringBuffer b = new StringBuffer();
		
		// One output line per x index, with one token per y index.
		for (int i = 0; i < xSize; i++) {
			StringBuffer line = new StringBuffer();

			for (int j = 0; j < ySize; j++) {
				ArrayList<PixelInfo> list = pixTable[i][j];
				String token = "-";
				
				if (list != null && !list.isEmpty()) {
					// Prints the first entry's height and "-" for an empty cell; that entry is the
					// highest only if the list was sorted by PixelInfo order.
					token = nf.format(list.get(0).height);
				} 
				
				line.append(token);
				line.append(' ');
			}
			
			b.append(line);
			b.append("\n");
		}
		return b.toString();
	}

}
