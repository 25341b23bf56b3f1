package jeeb.workspace.gl5.app;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import jeeb.workspace.gl5.kernel.GLOrgan;
import jeeb.workspace.gl5.kernel.GLPlantParameter;
import jeeb.workspace.gl5.kernel.GLType;

import org.apache.commons.math.random.JDKRandomGenerator;

public class GLBlackPine extends GLAppSpecific
{
	/**
	 * Sets the number of entries produced for the generated branch numbers and the default death
	 * outline.
	 */
	public final int maxGC=100;  
	/**
	 * Indexed by phyAge-1. Only phyAge 3 and 4 use it, so the first two entries are never read.
	 */
	public final double[] sizeRatio = {0.0,0.0,0.8,0.5};
	/**
	 * Degrees per physical age. Near 90 degrees the tangent is large, giving a slow taper.
	 */
	public double[] taperAngle={89.51,89.75,89.8,89.8,89.8};	//--conicite angle

	private TreeMap<Integer,ArrayList<Integer>> deathOutline;	//key is physical axis age, the second list is the dying boundary for every axis age
	
	private TreeMap<Integer,ArrayList<Integer>> branchNb;	//key is physical axis age, the second list is the branch number for every axis rank
	
	private TreeMap<Integer,double[][]> internodeLength;	//the first key is physical age, the second index of the array is the rank of axis, the third index of the array is the rank of internode
	private TreeMap<Integer,TreeMap<Integer,TreeMap<Integer,double[]>>> internodeDiameter;	//the first key is physical age, the second key is the rank of axis, the third key is the axis age, the double array is the diameter for every internode
	private TreeMap<Integer,double[][]> insertionAngle;//the first key is physical age, the second index of the array is the rank of axis, the third index of the array is the age
	private TreeMap<Integer,double[][]> branchAngle;	//the first key is physical age, the second index of the array is the rank of axis, the third index of the array is the age
	
	/**
	 * Static, so one setting applies to every instance.
	 */
	public static boolean leafConstituteFlag=false;  // =false(no leaf is constructed); otherwise (leaf is constructed)
	
	private TreeMap<Integer,double[][]> baseDiameter;	//key is physical age, second index of the double array is the rank of axis, the third index of the array is the age of axis(just according to Black Pine)
/***   axis rank for internode length and diameter: the upper represent the former rank */	
	
	private final double[] trunkIntLengthByRank={20.0, 30.0, 20.0, 30.0, 20.0, 20.0, 30.0, 20.0, 30.0, 20.0, 20.0, 30.0, 20.0, 30.0, 20.0, 
			   40.0, 50.0, 40.0, 40.0, 40.0, 40.0, 50.0, 40.0, 40.0, 40.0, 30.0, 30.0, 40.0, 30.0, 30.0, 20.0, 20.0, 20.0, 20.0, 20.0, 
			   20.0, 30.0, 20.0, 30.0, 20.0, 30.0, 20.0, 20.0, 30.0, 20.0, 20.0, 20.0, 20.0, 20.0, 20.0, 30.0, 30.0, 20.0, 30.0, 30.0, 20.0, 
			   20.0, 20.0, 20.0, 20.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 20.0, 0.0, 10.0, 0.0, 10.0, 10.0, 10.0, 10.0, 10.0,
			   20.0, 10.0, 10.0, 10.0, 10.0, 10.0, 0.0, 10.0, 0.0, 0.0, 10.0, 0.0, 10.0, 10.0, 10.0, 10.0, 0.0, 10.0, 10.0, 0.0, 10.0, 1.0};//100 ranks	
	
	private final double[] br1IntlengthByRank={15.0,  12.6,  11.3,  10.5,  9.9,  9.5,  9.1, 8.8, 8.5, 8.3, 8.1,  7.9,  7.7,  7.6,  7.5,  7.3,  7.2, 7.1,
   			7.0,  6.9,  6.8,  6.8,  6.7,  6.6,  6.5,  6.5,  6.4,  6.3,  6.3,  6.2,  6.2,  6.1,  6.1,  6.0,  6.0,  5.9,  5.9,  5.9,  5.8,  5.8,
   			5.7,  5.7,  5.7,  5.6,  5.6,  5.6,  5.5,  5.5,  5.5,  5.5,  5.4, 5.4,  5.4,  5.4,   5.3,  5.3,  5.3,  5.3,  5.2,  5.2,  5.2,  5.2, 
   			5.1,  5.1,  5.1,  5.1,  5.1,  5.0,  5.0};//69 ranks
	
	private final double[] trunkDiameterByAxisAge={2.2, 2.37, 2.54, 2.69, 2.84, 2.98, 4.3, 5.38, 6.35, 7.24, 8.08, 8.88, 9.67, 10.43, 11.17,11.91, 
			12.63, 13.34, 14.05, 14.75, 15.44, 16.13, 16.82, 17.5, 18.17, 18.85, 19.52, 20.19, 20.86, 21.52, 22.19, 22.85, 23.51, 24.17, 24.83,
			25.48, 26.14, 26.79, 27.45, 28.1, 28.75, 29.4, 30.06, 30.71, 31.35, 32.0, 32.65, 33.3, 33.95, 34.59, 35.24, 35.89, 36.53, 37.18, 37.82,
			38.47, 39.11, 39.75, 40.4, 41.04, 41.68,42.33, 42.97, 43.61, 44.25, 44.9, 45.54, 46.18, 46.82, 47.46, 48.1, 48.74, 49.38, 50.02, 50.67,
			51.31, 51.95, 52.59, 53.23, 53.87, 54.51, 55.14,55.78,56.42, 57.06,57.70,58.34,58.98,59.62,60.26,60.9,61.54,62.17,62.81,63.45,64.09,64.73,
			65.37, 66.0, 66.64, 67.28,67.92, 68.56, 69.19, 69.83};//105 years
	private final double[] br1DiameterByAxisAge={0.6, 0.9, 1.1, 1.4, 1.6, 1.7, 1.9, 2.1, 2.2, 2.4, 2.5, 2.7, 2.8, 2.9, 3.1,3.2, 3.3, 3.4, 3.6, 3.7, 3.8,
			3.9, 4.0, 4.1, 4.2, 4.3, 4.4, 4.5, 4.6, 4.7, 4.8, 4.9, 5.0, 5.1, 5.2, 5.3,5.3,5.4,5.5,5.6,5.7,5.8,5.9,5.9,6.0,6.1,6.2,6.3,6.4,
			6.4,6.5,6.6,6.7,6.7,6.8,6.9,7.0,7.0,7.1,7.2,7.3,7.3,7.4,7.5,7.6,7.6,7.7,7.8,7.8};//69 years

	private JDKRandomGenerator randomGenerator=new JDKRandomGenerator();
	
  public GLBlackPine(String specificFileName)
  {
	  // Seeded before any draw, so one seed repeats the same branch numbers. Reordering the
	  // generateBranchNb calls changes which values each physical age gets.
	  randomGenerator.setSeed(GLPlantParameter.getInstance().randomSeed);
	  if(specificFileName!=null&& !specificFileName.isEmpty())
	  {
		  // Here the death outline and branch numbers come only from the DeathLine and
		  // 1stOrderedBranchNb sections.
		  this.loadByEFMFile(specificFileName);
		  // Must follow loading, since it reads baseDiameter, internodeLength and taperAngle.
		  this.computeInternodeSize();
	  }else
	  {
		  this.loadSizeArray();
		  this.computeInternodeSize();
		  this.computeDeathOutline();
		  this.computeBranchNb();
	  }
  }

  private void loadSizeArray()
  {
	  internodeLength=new TreeMap<Integer,double[][]>();
	  double[][] pA1Length=new double[1][];
	  pA1Length[0]=this.trunkIntLengthByRank;
	  double[][] pA2Length=new double[1][];
	  pA2Length[0]=this.br1IntlengthByRank;
	  baseDiameter=new TreeMap<Integer,double[][]>();
	  
	  internodeLength.put(1, pA1Length);
	  internodeLength.put(2,pA2Length);
	  // These rows reference the field arrays themselves, not copies.
	  baseDiameter.put(1,new double[][]{this.trunkDiameterByAxisAge});
	  baseDiameter.put(2,new double[][]{this.br1DiameterByAxisAge});
  }
  
  private void computeInternodeSize()
  {
	 internodeDiameter=new TreeMap<Integer,TreeMap<Integer,TreeMap<Integer,double[]>>>(); 
	  for(int phyAge:this.baseDiameter.keySet())
	  {		  
		  internodeDiameter.put(phyAge, new TreeMap<Integer,TreeMap<Integer,double[]>>() );
		  // Each rank row needs a matching length row (clamped to the last) and a taperAngle entry
		  // at phyAge-1.
		  for(int rankAxis=1;rankAxis<=this.baseDiameter.get(phyAge).length;rankAxis++)
		  {
			  internodeDiameter.get(phyAge).put(rankAxis, new TreeMap<Integer,double[]>() );
			  for(int ageAxis=1;ageAxis<=this.baseDiameter.get(phyAge)[rankAxis-1].length;ageAxis++)
			  {
				  double[] d=calculateRankDiameter(this.getInternodeLength(phyAge,rankAxis),phyAge,ageAxis,this.baseDiameter.get(phyAge)[rankAxis-1][ageAxis-1]);
				  internodeDiameter.get(phyAge).get(rankAxis).put(ageAxis, d);
			  }
		  }
	  } 
  }
  /**
   *calculate diameter of the organ
   */
  private double[] calculateRankDiameter(double[] intLength,int phyAge,int ageAxis,double baseDia)
  {
	  // One internode per year of axis age, capped at the length table. ageAxis must be at least 1
	  // for rankDia[0] to exist.
	  int intSize=Math.min(ageAxis,intLength.length);
	  double[] rankDia=new double[intSize];
	  // tan(89.51 degrees) is about 116.9, so the trunk base grows by about 260/116.9 = 2.22. A
	  // trunk age-1 value of 2.2 becomes about 4.42.
	  double baseDiameter=(phyAge==1)?(baseDia+260.0/Math.tan(Math.toRadians(this.taperAngle[phyAge-1]))):baseDia;  //-- for trunk, the base diameter is extended by the taper over a height of 260
	  double sumLength=0.0;
	  double coniciteRatio=Math.tan(Math.toRadians(this.taperAngle[phyAge-1]));  //-- the ratio between height and diameter increase
	  rankDia[0]=baseDiameter;
	  for(int i=1;i<intSize;i++)
	  {
		  sumLength+=intLength[i-1]; //the length(height) from the basal internode	  
		  // Each internode loses twice the height climbed over the ratio, once per side. After one
		  // trunk internode of 20, 4.42 drops to about 4.08.
		  rankDia[i]=baseDiameter-2.0*sumLength/coniciteRatio;
	  }
	  return rankDia;
  }
  
  

  /**
   * generate or initialize the branch number, and the detail is coded within this method
   */
  private void computeBranchNb()
  {
	  this.branchNb=new TreeMap<Integer,ArrayList<Integer>>();
	  //-- branch number on the trunk
	  int[] brNb={3,3,4,4,3,3,2,4,3,4,4,4,3,4,2,4,5,4,5,4,4,4,4,4,3,5,4,4,4,3,2,2,2,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,4,4,3,3,4,4,3,3,3,
			3,3,2,3,3,3,3,2,3,3,4,4,3,2,2,2,2,4,3,3,3,2,2,2,2,2,2,2,2,2,2,2,2,
			4,4,2,2,4,1,2,2,2,1};//100 ranks
	  this.branchNb.put(1, new ArrayList<Integer>());
	  for(int bNb:brNb) this.branchNb.get(1).add(bNb);
	  this.generateBranchNb(2,0);
	  this.generateBranchNb(3,2);
  }

  private void generateBranchNb(int phyAge,int maximumNb)
  {
	  if(this.branchNb==null) this.branchNb=new TreeMap<Integer,ArrayList<Integer>>();
	  if(this.branchNb.get(phyAge)==null) this.branchNb.put(phyAge, new ArrayList<Integer>());
	  this.branchNb.get(phyAge).clear();
	  // Clears old values and draws maxGC numbers between 0 and maximumNb inclusive.
	  for(int i=0;i<maxGC;i++) this.branchNb.get(phyAge).add(generateRandomNb(0,maximumNb));
  }
  
  private int generateRandomNb(int iBeg,int iEnd)
  {
	  int nbInteger=iEnd-iBeg+1;
	  float s=randomGenerator.nextFloat();
	  // s is in [0,1), so s*n+0.5 is in [0.5,n+0.5), and rounding gives 1..n. With iBeg 0 and iEnd
	  // 2 the result is 0, 1 or 2. With iEnd equal to iBeg it is always iBeg.
	  return (int)(Math.round(s*nbInteger+0.5)-1+iBeg);
  }
  
  /**
   * generate or initialize the death boundary for each GC, the detail is coded in this method
   */
  public void computeDeathOutline()
  {
	  deathOutline=new TreeMap<Integer,ArrayList<Integer>>();
	  deathOutline.put(1,new ArrayList<Integer>());
	  int dyingBoundary;
	  for(int age=1;age<=this.maxGC;age++)
	  {
		  // At age 1 this is -5.44, clamped to 0. It stays 0 up to age 9, is 1 at age 10 and 34 at
		  // age 100.
		  dyingBoundary=(int)Math.round(-0.003*Math.pow(age, 2)+0.7033*age-6.143);
		  // Ages are added in order, so this insert at age-1 appends.
		  deathOutline.get(1).add(age-1,(dyingBoundary>0)?dyingBoundary:0);
	  }
  }
  
  /**
   * get the outline for death
   *  @return the dying ranks for each year
   */
  public TreeMap<Integer,ArrayList<Integer>> getDeathOutline()
  {
	  return this.deathOutline;
  }
  
  /**
   * get the dying boundary for axis of the given physical age
   * @param currentAxisAge: the currently simulated axis age
   * @return the  rank of dying boundary; return -1 if no outline exists for the physical age
   * 
   */
  @Override
  public int getDeathBoudary(int phyAge,int currentAxisAge)
  {
	  // The outline is indexed by axis age minus one. The default outline covers ages 1 to 100.
	  if(deathOutline.get(phyAge)!=null&&currentAxisAge<=deathOutline.get(phyAge).size()&&deathOutline.get(phyAge).get(currentAxisAge-1)!=null)
		  return deathOutline.get(phyAge).get(currentAxisAge-1);
	  else return -1;
  }
  
  public int getBranchNb(int phyAge,int rank)
  {
	  if(branchNb.get(phyAge)!=null&&branchNb.get(phyAge).size()>0)
	  {
		  // Ranks below 1 use the first entry, and ranks past the list reuse the last. -1 means no
		  // list for the physical age.
		  int rankCal=Math.min(Math.max(1,rank),this.branchNb.get(phyAge).size());
		  return this.branchNb.get(phyAge).get(rankCal-1);
	  }
	  else return -1;
  }
  
  /**
   *  get the length of a given axis rank
   *@param rankOfAxis: the rank of axis
   *@return the array of the length from basal internodes 
   */
  private double[] getInternodeLength(int phyAge,int rankOfAxis)
  {
	  if(internodeLength.get(phyAge)!=null)
	  {
		  // The rank is clamped to the rows that exist. Returns null when the physical age has no
		  // length table.
		  int rankAxis=Math.max(1,Math.min(internodeLength.get(phyAge).length,rankOfAxis));
		  return this.internodeLength.get(phyAge)[rankAxis-1]; 
	  }
	  else return null;
  }
  
  /**
   * get the length of an internode
   * @param rankOfBearer, the i th element of rankOfBearer will be the rank of the ith axis in the route table
   * @return -1 if the length cannot be determined
   */
  @Override
  public double getInternodeLength(int phyAge,int rankInAxis,int[] rankOfBearer)
  {
	  if(phyAge==1)
	  {
		  // No clamping here, so rankInAxis must be between 1 and the trunk table length.
		  return this.internodeLength.get(phyAge)[0][rankInAxis-1];
	  }else if(phyAge==2&&(rankOfBearer!=null&&rankOfBearer.length>0))
	  {
		  // rankOfBearer[0] picks the row. The default table has one row, so every bearer rank
		  // maps to it, and ranks past its end reuse the last value.
		  int rankOfAxis=Math.min(this.internodeLength.get(phyAge).length,Math.max(1,rankOfBearer[0]));
		  int rank=Math.min(this.internodeLength.get(phyAge)[rankOfAxis-1].length,Math.max(1,rankInAxis));
		  return this.internodeLength.get(phyAge)[rankOfAxis-1][rank-1];
	  }else if(phyAge>2&&(rankOfBearer!=null&&(rankOfBearer.length>=phyAge-1)))
	  {
		  // For phyAge above 2 the length is the bearer's internode, sizeRatio[phyAge-1] times,
		  // shifted up by the bearer's rank. With rankOfBearer {10,5} and rankInAxis 2, phyAge 3
		  // gives 0.8 times the phyAge 2 length at rank 7 (9.1 by default), that is 7.28.
		  // sizeRatio has four entries, so phyAge can be at most 4.
		  return sizeRatio[phyAge-1]*getInternodeLength(phyAge-1,rankOfBearer[phyAge-2]+rankInAxis,rankOfBearer);
	  }
	  return -1 ;
  }
  
  /**
   * get the diameter of an internode
   * @param phyAge: physical age of axis
   * @param rankInAxis: rank of internode in axis
   * @param rankOfBearer: rank of each bearing axis
   * @return -1 if the physical age is larger than the len of rankOfBearer
   */
  @Override
  public double getInternodeDiameter(int phyAge,int currentAxisAge,int rankInAxis,int[] rankOfBearer)
  {
	  if(phyAge==1)
	  {
		  // The trunk has no clamping. currentAxisAge must be a key of the rank map, and
		  // rankInAxis at most the number of internodes for that age.
		  return this.internodeDiameter.get(phyAge).firstEntry().getValue().get(currentAxisAge)[rankInAxis-1];
	  }else if(rankOfBearer!=null)
	  {
		  if(phyAge==2&&(rankOfBearer.length>=1))
		  {
			  int rankAxis=Math.min(this.internodeDiameter.get(phyAge).size(),Math.max(1,rankOfBearer[0]));
			  // Clamping by size() works because ages are stored as contiguous keys from 1.
			  int ageAxis=Math.min(this.internodeDiameter.get(phyAge).get(rankAxis).size(),Math.max(1,currentAxisAge));
			  int rank=Math.min(this.internodeDiameter.get(phyAge).get(rankAxis).get(ageAxis).length,Math.max(1,rankInAxis));			  
			  return this.internodeDiameter.get(phyAge).get(rankAxis).get(ageAxis)[rank-1];
		  }else if(phyAge>2&&(rankOfBearer.length>=phyAge-1))
		  {
			  // Like the length, the diameter shifts both the axis age and the internode rank by
			  // the bearer's rank before recursing.
			  return this.sizeRatio[phyAge-1]*this.getInternodeDiameter(phyAge-1,(currentAxisAge+rankOfBearer[phyAge-2]),(rankInAxis+rankOfBearer[phyAge-2]),rankOfBearer);
		  }
	  }
	  return -1;
  }
  
  
  /**
   * Load the data of black pine from a file, section by section.
   * @param filename: the path of the data file
   */
  public void loadByEFMFile(String filename)
  {
	  FileReader fileReader;
	  try {
		   fileReader = new FileReader(filename);
		BufferedReader buffReader=new BufferedReader(fileReader);
		if(buffReader!=null)
		{
			try {
				String tempLine=buffReader.readLine();				
				while(tempLine!=null)
				{
					// Every non-empty line is taken as a section header. LoadDataBySection reads
					// the section's lines from the same reader, so this loop resumes after them.
					if(tempLine.length()>0) LoadDataBySection(buffReader,tempLine);
					tempLine=buffReader.readLine();
				}			
			} 
			catch (IOException e) 
			{
				System.err.println("Error reading Gloups file: "+e.toString());
			}finally {
				try {
					buffReader.close();
				} catch (IOException e1) {
					System.err.println("Erreur closing Gloups file: "+e1.toString());
				}
			}
		}
		System.runFinalization();
		System.gc();
	} catch (FileNotFoundException e) 
	{
		e.printStackTrace();
	}
  }
 
  /**
   * load data by section and store them into the corresponding section
   */
  private void LoadDataBySection(BufferedReader buffReader,String line)
  {
	  String[] data=line.trim().split("\\s+");
	  // Lines starting with % and lines with fewer than two tokens are skipped. The second token
	  // is the count of lines that follow.
	  if(data[0]!="" && data.length>=2 && !data[0].startsWith("%"))
	  {
		  String sectionId=data[0];
		  System.out.println("sectionId is "+data[0]);
		  int sectionLength=Integer.parseInt(data[1]);
		  if(sectionLength<1) return ; 
		  String[] lines=new String[sectionLength] ;
		  try {
			for(int i=0;i<sectionLength;i++)
			{
				lines[i]=buffReader.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		  // Matching uses contains, and the first branch that matches wins.
		  if(sectionId.contains("DeathLine"))
		  {
			  this.loadDeathBoundary(lines);
		  }else if(sectionId.contains("1stOrderedBranchNb"))
		  {
			  this.loadBranchNb(lines);
		  }else if(sectionId.contains("PA1InternodesLength"))
		  {
			  if(this.internodeLength==null) this.internodeLength=new TreeMap<Integer,double[][]>();
			  this.loadMeasurements(this.internodeLength,1,lines,1);
		  }else if(sectionId.contains("PA1InternodeDiameter"))
		  {
			  if(this.baseDiameter==null) this.baseDiameter=new TreeMap<Integer,double[][]>();
			  // Only the PA1 sections create the maps. A PA2InternodesDiameter or
			  // PA2InternodesLength section read before its PA1 section finds a null map and is
			  // skipped.
			  this.loadMeasurements(this.baseDiameter,1,lines,1);
		  }else if(sectionId.contains("PA2InternodesDiameter"))
		  {
			  this.loadMeasurements(this.baseDiameter,2,lines,1);
		  }else if(sectionId.contains("PA2InternodesLength"))
		  {
			  // PA2 lengths are stored times 1.2 and the two angle tables times 0.9, so getters
			  // return scaled values.
			  this.loadMeasurements(this.internodeLength,2,lines,1.2);
		  }
		  else if(sectionId.contains("PA2InsertionAngle"))
		  {
			  if(this.insertionAngle==null) this.insertionAngle=new TreeMap<Integer,double[][]>();
			  this.loadMeasurements(this.insertionAngle,2,lines,0.9);
		  }
		  else if(sectionId.contains("PA2BranchAngle"))
		  {
			  System.out.println("enter PA2BranchAngle!!");
			  if(this.branchAngle==null) this.branchAngle=new TreeMap<Integer,double[][]>();
			  this.loadMeasurements(this.branchAngle,2,lines,0.9);
		  }else if(sectionId.contains("ConiciteAngle"))
		  {
			  System.out.println("enter coniciteangle!!");
			  this.loadConiciteAngle(lines);
		  }
	  }
  }
  
  private void loadConiciteAngle(String[] lines)
  {
	  String[] tempStr=lines[0].trim().split("\\s+");
	  // The whole array is replaced by the first line's values. It needs one entry per physical
	  // age used in computeInternodeSize.
	  this.taperAngle=new double[tempStr.length];
	  for(int i=0;i<tempStr.length;i++)
	  {
		  taperAngle[i]=Double.parseDouble(tempStr[i]);
	  }
  }
  
  @Override
  public double getInsertionAngle(int phyAge,int axisOfRank,int age)
  {
	  if(this.insertionAngle==null||this.insertionAngle.get(phyAge)==null) return -1;
	  // Both rank and age are clamped into the loaded table. -1 means no table for the physical
	  // age.
	  int axisRank=Math.min(this.insertionAngle.get(phyAge).length,Math.max(1,axisOfRank));
	  int axisAge=Math.min(this.insertionAngle.get(phyAge)[axisRank-1].length,Math.max(1, age));
	  return this.insertionAngle.get(phyAge)[axisRank-1][axisAge-1];
  }

  public double getBranchAngle(int phyAge, int rankOfAxis, int age) 
  {
	  if(this.branchAngle==null||this.branchAngle.get(phyAge)==null) return -1;
	  int axisRank=Math.min(this.branchAngle.get(phyAge).length,Math.max(1,rankOfAxis));
	  int axisAge=Math.min(this.branchAngle.get(phyAge)[axisRank-1].length,Math.max(1, age));
	  return this.branchAngle.get(phyAge)[axisRank-1][axisAge-1];
  }

  private void loadMeasurements(TreeMap<Integer,double[][]> measurements,int phyAge,String[] lines,double ratio)
  {
	  if(measurements!=null)
	  {
		  // Each line becomes one rank row, and each token one column. Any earlier table for
		  // phyAge is replaced.
		  measurements.put(phyAge,new double[lines.length][]);
		  for(int i=0;i<lines.length;i++)
		  {
			  String[] data=lines[i].trim().split("\\s+");
			  measurements.get(phyAge)[i]=new double[data.length];
			  for(int j=0;j<data.length;j++)
			  {
				  measurements.get(phyAge)[i][j]=Double.parseDouble(data[j])*ratio;
			  }
		  }
	  }
  }

  private void loadBranchNb(String[] lines)
  {
	  String[] data=lines[0].trim().split("\\s+");
	  if(this.branchNb==null) this.branchNb=new TreeMap<Integer,ArrayList<Integer>>();
	  if(this.branchNb.get(1)==null) this.branchNb.put(1, new ArrayList<Integer>());
	  this.branchNb.get(1).clear();
	  for(int i=0;i<data.length;i++)
		  this.branchNb.get(1).add(Integer.parseInt(data[i]));
	  // File-loaded branch numbers draw 0..2 for phyAge 2 and 0..1 for phyAge 3. The default path
	  // draws 0 and 0..2.
	  this.generateBranchNb(2,2);
	  this.generateBranchNb(3,1);
  }
  
  private void loadDeathBoundary(String[] lines)
  {
	  // Only the first line is read, one boundary per axis age starting at age 1.
	  String[] data=lines[0].trim().split("\\s+");
	  if(this.deathOutline==null) this.deathOutline=new TreeMap<Integer,ArrayList<Integer>>();
	  if(this.deathOutline.get(1)==null) this.deathOutline.put(1, new ArrayList<Integer>());
	  this.deathOutline.get(1).clear();
	  for(String boundary:data)
	  {
		  this.deathOutline.get(1).add(Integer.parseInt(boundary));
	  }
  }


	@Override
	public void loadOrgansizeToLibrary(
			LinkedHashMap<GLType, TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, GLOrgan>>>> organLibrary) 
	{
	}
	
	public static void configureSceneFile(float ca,String efmFileName,String opfFolderPath,String relativePath,String outputFileName)
	{
		String separatorWrite="\t";
		List<String> opfFileList=getOPFFileList(opfFolderPath);
		List<String> treeCoordinateList=getStandLocationList(efmFileName,ca,"\t");
		if(treeCoordinateList==null) { System.out.println("treeCoordinateList is null!");return ;}
		System.out.println("treeCoordinateList has "+treeCoordinateList.size()+" items");
		FileWriter fileWriter;
		try 
		{
			fileWriter = new FileWriter(outputFileName);
			BufferedWriter buffWriter=new BufferedWriter(fileWriter);
			if(buffWriter!=null)
			{
				try {
					String content="# Added a first column with the sceneId (new .ops specification, ab-21.1.2011)\n"+
							"# This sceneId is the date of the scene when the file contains a single scene\n"+
							"# see http://docs.example/projects/simeo/wiki/ > The Open Plant Scene format (ops)\n\n"+
							"#sceneId\t"+"plantId\t"+"opfFileName\t"+"x\t"+"y\t"+"z\t"+"scale\t"+"inclinationAzimuth\t"+"inclinationAngle\t"+"stemTwist \n";
					int i=1,scale=1,inclinationAzimuth=0,inclinationAngle=0;
					for(String coor:treeCoordinateList)
					{
						// sceneId is ca truncated, and plantId counts from 1. The OPF file and
						// stem twist in [0,360) come from Math.random, not the seeded generator,
						// so reruns differ.
						content+=String.valueOf((int)ca)+"\t"+String.valueOf(i++)+"\t"+relativePath+opfFileList.get((int)Math.floor(Math.random()*opfFileList.size()))+"\t"+coor+"\t"+String.valueOf(scale)+"\t"+String.valueOf(inclinationAzimuth)+"\t"+String.valueOf(inclinationAngle)+"\t"+String.valueOf((Math.random())*360.0)+"\n";
					}
					buffWriter.write(content);
				} catch (IOException e) {
					System.err.println("Error GLBlackPine->configureSceneFile: "+e.toString());
				}finally {
					try {
						buffWriter.close();
					} catch (IOException e1) {
						System.err.println("Error GLBlackPine->configureSceneFile: "+e1.toString());
					}
				}
			}
			System.runFinalization();
			System.gc();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	private static List<String> getStandLocationList(String efmFileName,float ca,String separatorWrite)
	{
		String segName="# CARACTERISTIQUES des ARBRES";
		List<String> coordinatesList=new ArrayList<String>();
		FileReader fileReader;
		try 
		{
			 fileReader = new FileReader(efmFileName);
			BufferedReader buffReader=new BufferedReader(fileReader);
			if(buffReader!=null)
			{
				try {
					String tempLine=buffReader.readLine();				
					// Stops after the first section that yields coordinates. Returns an empty list
					// when the file is missing or nothing matches.
					while(tempLine!=null&&coordinatesList.size()==0)
					{
						if(tempLine.startsWith(segName))
						{
							searchCoordinates(buffReader,ca,coordinatesList,separatorWrite);
						}
						tempLine=buffReader.readLine();
					}			
				} 
				catch (IOException e) 
				{
					System.err.println("Error in GLBlackPine->getStandLocationList: "+e.toString());
				}finally {
					try {
						buffReader.close();
					} catch (IOException e1) {
						System.err.println("Error in GLBlackPine->getStandLocationList: "+e1.toString());
					}
				}
			}
			System.runFinalization();
			System.gc();
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		return coordinatesList;
	}
	
	private static void searchCoordinates(BufferedReader buffReader,float ca,List<String> locationList,String separatorWrite)
	{
		String separatorRead=";";
		String caStr=String.valueOf(ca);
		try {
			String tempLine=buffReader.readLine();
			while(tempLine!=null&&!tempLine.startsWith(caStr))	tempLine=buffReader.readLine();
			while(tempLine!=null&&tempLine.startsWith(caStr))
			{
				String[] items=tempLine.split(separatorRead);
				if(items.length>4)
				{
					if(Float.parseFloat(items[0])==ca)
					{
						// Fields 2 and 3 are x and y, and z is always 0. "50.0;7;12.5;3.25;..."
						// gives "12.5\t3.25\t0".
						locationList.add(String.valueOf(Double.parseDouble(items[2]))+separatorWrite+String.valueOf(Double.parseDouble(items[3]))+separatorWrite+String.valueOf(0));
					}
				}
				tempLine=buffReader.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static List<String> getOPFFileList(String opfDirectory)
	{
		File dir=new File(opfDirectory);
		FilenameFilter filter=new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".opf");
			}
		};
		// listFiles returns null when the path is not a directory, so opfDirectory must name an
		// existing directory.
		File[] listFile=dir.listFiles(filter);
		List<String> list=new ArrayList<String>();
		for(int i=0;i<listFile.length;i++)
		{
			if(listFile[i].isFile()) 
				{
					// Removing the directory text leaves a name that may start with a separator.
					// It is later appended to relativePath.
					list.add(listFile[i].getAbsolutePath().replace(dir.getAbsolutePath(), ""));
				}
		}
		return list;
	}
	
	public static void main(String[] args)
	{
		new GLBlackPine(null);
		configureSceneFile(50f,"E:\\Work\\2010\\ProjectA\\20101214_new data\\FullTreeList\\exp__ (n2_6000_prethg_thg).csv","F:\\Backup\\Jeeb\\trunk\\data\\simeo\\AmapScene\\user1\\scene50pre\\opf50","opf50","F:\\Backup\\Jeeb\\trunk\\data\\simeo\\AmapScene\\user1\\scene50pre\\pre_50_6000_3.ops");
	}
	@Override
	public boolean getLeafConstituteFlag() {
		return GLBlackPine.leafConstituteFlag;
	}
}
