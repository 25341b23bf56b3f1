package jeeb.scan.app;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Reads x y z triples from a text file, one per line, guessing the separator when parsing fails.
 */
public class XYZGenericFileLoader
{
	private String separator;
	private Set<String> knownSeparators;
	private Set<String> usedSeparators;
	public List<XYZRecord> xyzRecords;

	public XYZGenericFileLoader(String separator)
	{
		knownSeparators = new HashSet<String>();
		usedSeparators = new HashSet<String>();
		this.separator = separator;
		knownSeparators.add(",");
		knownSeparators.add(";");
		knownSeparators.add(" ");
		knownSeparators.add("\t");
		usedSeparators.add(separator);
		// The separator in use is kept out of the fallback set, so a retry never tries it again.
		knownSeparators.remove(separator);
		xyzRecords = new ArrayList<XYZRecord>();
	}

	/**
	 * Load a single file. Lines not starting with a digit or '-' are skipped. If a number can not be parsed,
	 * another known separator is tried and the file is loaded again.
	 * @param fileName
	 * @return a message to display with details of what goes wrong or null to indicate that everything is fine
	 */
	public String load(String fileName)
	{
		String report = null;
		BufferedReader in = null;
		try
		{
			knownSeparators.remove(separator); 
			in = new BufferedReader(new FileReader(fileName));
			String line;
			while ((line = in.readLine()) != null)
			{
				// Only lines starting with a digit or '-' are read. Headers, blank lines and lines
				// with leading spaces, '+' or '.' are skipped.
				if (!line.isEmpty() && (Character.isDigit(line.charAt (0)) || line.charAt(0) == '-')) //put here the comments line characters
				{
					this.xyzRecords.add(new XYZRecord (line, this.separator));
				}
			}
			in.close();	
		}
		catch (NumberFormatException ne)//We tried an unsupported delimiter
		{
			// Each retry first drops the separator it tried, so at most the four known separators
			// are used. The records of the failed pass are dropped too.
			closeQuietly(in);
			xyzRecords.clear();
			if (knownSeparators.isEmpty())
			{
				return "XYZGenericFileLoader could not parse " + fileName + ": " + ne;
			}
			separator = knownSeparators.iterator().next();
			return (load(fileName));
		}
		catch (Exception e)
		{
			closeQuietly(in);
			report = "XYZGenericFileLoader could not read " + fileName + ": " + e;
		}
		return report;
	}

	private static void closeQuietly(BufferedReader in)
	{
		if (in == null)
		{
			return;
		}
		try
		{
			in.close();
		}
		catch (IOException e)
		{
			// nothing more to do
		}
	}

	static public class XYZRecord
	{
		public float x;
		public float y;
		public float z;
		
		public XYZRecord(String line, String separator) throws Exception
		{
			// Every character of separator is a delimiter, and runs of them collapse: "1,,2,3"
			// yields three tokens. Tokens after the third are ignored.
			StringTokenizer st = new StringTokenizer (line, separator);
			// A missing token throws NoSuchElementException, not NumberFormatException, so load
			// reports it instead of retrying.
			String s1 = st.nextToken();
			this.x = Float.parseFloat(s1);
			String s2 = st.nextToken();
			this.y = Float.parseFloat(s2);
			String s3 = st.nextToken();
			this.z = Float.parseFloat(s3);
		}
		
	}
	/**
	 * Simple test
	 * @param args
	 * @throws Exception
	 */
	public static void main (String[] args) throws Exception
	{
		String fileName = args[0];
		String separator = ",";
		XYZGenericFileLoader loader = new XYZGenericFileLoader(separator);
		String report = loader.load(fileName);
		if (report != null)
		{
			System.out.println(report);
			System.exit (1);
		}
		Scan scan = new Scan(fileName);
		for (XYZRecord r : loader.xyzRecords)
		{
			scan.addXYZ(r.x, r.y, r.z);
		}
		System.out.println("File was loaded, size: "+ scan.size());
		System.out.println(scan.toString());
	}
}
