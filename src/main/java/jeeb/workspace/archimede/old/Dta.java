/*
 * Reads a material file that lists symbol patterns and their lighting coefficients into matList.
 * findName maps a line file name to its material file name. readDta reads the material count, then
 * one header line per material, whose shape mesh is loaded from the pattern directory and
 * triangulated. It then reads the per-material colour blocks, matched to materials by position.
 * Each call to readDta appends to matList without clearing it.
 */
package jeeb.workspace.archimede.old;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import jeeb.workspace.archimede.configuration.ArchimedConfig;
import jeeb.workspace.archimede.configuration.DirectoryConfig;

public class Dta 
	{
	 public ArrayList<Material> matList = new ArrayList<Material>();
	 
	/**
	 * Example: tree12.lig gives tree12; if tree12.dta cannot be opened, trailing digits are
	 * stripped and tree.dta is tried. A file that opens is returned with the .dta suffix. When
	 * neither opens, the stack trace is printed and the stripped name is returned without a
	 * suffix; a name with no dot is used whole.
	 */
	public String findName(String ligName)
		{ 
		int j;		
		int l =ligName.lastIndexOf(".");
		if (l==-1) l=ligName.length();
		String dtaName = ligName.substring(0,l);
		
		try 	{ 	// searching .dta file name
			FileInputStream fs= new FileInputStream(dtaName+".dta"); closeQuietly(fs); }
		catch (FileNotFoundException e) 
						{
			// strip trailing digits and retry
			for (j=dtaName.length()-1; j >=0 && (dtaName.charAt(j) <= '9' && dtaName.charAt(j) >= '0'); --j);
			dtaName = dtaName.substring(0,j+1);
			try {
				FileInputStream fs= new FileInputStream(dtaName+".dta");
				closeQuietly(fs);
			} catch (FileNotFoundException e1) { e1.printStackTrace(); return (dtaName); }
		}
		dtaName=dtaName+".dta";
		return (dtaName); }

	private static void closeQuietly(Closeable c)
		{
		try { c.close(); } catch (IOException e) {}
		}

	
	public void readDta(String dtaName) {
		 try 
	        	 { FileInputStream fs= new FileInputStream(dtaName); closeQuietly(fs); }
		 catch (FileNotFoundException e) {}	
		 StringTokenizer st;
		 BufferedReader reader = null;
		try 
			 {
			// A missing file shows up here as FileNotFoundException, which the catch below prints,
			// and matList keeps what it already had.
			reader = new BufferedReader(new FileReader(dtaName));
			// reading .dta file	
				String line = reader.readLine();
				st = new StringTokenizer(line);
				// The first token of the first line is the number of materials. Each following
				// header line holds a name, an integer identifier and a shape file name.
				int nbPatterns = Integer.parseInt(st.nextToken());
				String shapeName;
				ArchimedConfig config = ArchimedConfig.getInstance();
				DirectoryConfig dirConfig = config.dirConfig;

 				for (int i=0;i<nbPatterns;i++) 
 					{ Material mat = new Material();
					   line = reader.readLine();
					   st = new StringTokenizer(line); 
					  
					   mat.name = st.nextToken();		
					   mat.ident = Integer.parseInt(st.nextToken());
					   mat.shapeName=st.nextToken();						   
					   // Shape names without .smb get it appended before being joined to the
					   // pattern path from ArchimedConfig.
					   if (!mat.shapeName.contains(".smb")) mat.shapeName=mat.shapeName.concat(".smb");

					   shapeName = dirConfig.getPatternPath() + mat.shapeName;
					   AmapPattern pattern = new AmapPattern ();				
		 			   pattern.readPattern(shapeName);
		
		 			   mat.mesh = pattern.mesh.triangulate(pattern.mesh);
					   matList.add(mat);
 				}
 			 
 				  for (int i=0;i<nbPatterns;i++)
 					 { 		line=reader.readLine();
 							// Skips lines until one begins with symbol, ignoring case; lines
 							// shorter than six characters cannot match and are skipped. If the end
 							// of file comes first, the material keeps its default lighting.
 							while (line != null && (line.length()<6 || !line.substring(0,6).equalsIgnoreCase("symbol")))
 									     	{ line=reader.readLine(); }

 							if (line != null && line.substring(0,6).equalsIgnoreCase("symbol"))
							 	{ 	  st = new StringTokenizer(line);
								   st.nextToken();
								   // The symbol number is parsed but not used: each block goes to
								   // the i-th material read above, so blocks must appear in the
								   // same order as the headers.
								   Integer.parseInt(st.nextToken()); 
								   
								   Material mat = matList.get(i);

								   line=reader.readLine();
 
 								   // The next four lines each start with a label token followed by
 								   // three floats, for emission, ambient, diffuse and specular in
 								   // that order. A fifth label line then carries the shininess.
 								   st = new StringTokenizer(line);
								   st.nextToken();
								   mat.IllumModel.emission.x = Float.parseFloat(st.nextToken());
								   mat.IllumModel.emission.y = Float.parseFloat(st.nextToken());			
								   mat.IllumModel.emission.z = Float.parseFloat(st.nextToken());
								   line=reader.readLine();
	
								   st = new StringTokenizer(line);
								   st.nextToken();
								   mat.IllumModel.ambient.x = Float.parseFloat(st.nextToken());
								   mat.IllumModel.ambient.y = Float.parseFloat(st.nextToken());			
								   mat.IllumModel.ambient.z = Float.parseFloat(st.nextToken());		
								   line=reader.readLine();
 
								   st = new StringTokenizer(line);
								   st.nextToken();
								   mat.IllumModel.diffuse.x = Float.parseFloat(st.nextToken());
								   mat.IllumModel.diffuse.y = Float.parseFloat(st.nextToken());			
								   mat.IllumModel.diffuse.z = Float.parseFloat(st.nextToken());
								   line=reader.readLine();
 
								   st = new StringTokenizer(line);
								   st.nextToken();
								   mat.IllumModel.specular.x = Float.parseFloat(st.nextToken());
								   mat.IllumModel.specular.y = Float.parseFloat(st.nextToken());			
								   mat.IllumModel.specular.z = Float.parseFloat(st.nextToken());
								   line=reader.readLine();
								   st = new StringTokenizer(line);
 								   st.nextToken();
 								   mat.IllumModel.shininess = Float.parseFloat(st.nextToken());
		 							}
 					}
			 
				  reader.close();
		} catch (IOException e) {
				e.printStackTrace();
				}
		finally { if (reader != null) closeQuietly(reader); }

		}
 	 
	}
