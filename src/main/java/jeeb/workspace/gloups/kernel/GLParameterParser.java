/*
 * Loads a plant parameter XML file into the shared GLPlantParameter singleton and can push some
 * values back into the same XML tree and save it. The constructor fills lookup tables that turn
 * the file's lower-case strings into organ types, allometry shapes and multi-step value kinds. It
 * also keeps the directory part of the file name for resolving symbol meshes. load() clears the
 * singleton, parses the file, keeps the DOM and calls read(); read() turns each element into
 * singleton fields, using getMultiStepValue for time and angle curves. write(String) needs a prior
 * successful load, because it edits that kept DOM through write() before serializing it.
 */
package jeeb.workspace.gloups.kernel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.util.Filename;

import org.jfree.util.Log;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Process the file "glmaize_para.xml" located in "PROJECT/data/GLOUPS/ParaFile"
 * 
 * Load Parameters from parameter Xml file
 *
 */
public class GLParameterParser {

    /**
     * Parameter filename
     */
    String glParamFilename;
	
	/**
	 *<organ name> string to <GLOrgan.type> dictionary
	 */	
	HashMap<String,jeeb.workspace.gloups.kernel.GLType> dicoOrgan = new HashMap<String,GLType>();
	
	/**
	 *<geometry id> string to <AllometryType> dictionary
	 */	
	HashMap<String, jeeb.workspace.gloups.kernel.GLAllometry.AllometryType> dicoAllometry = new HashMap<String, jeeb.workspace.gloups.kernel.GLAllometry.AllometryType>();
	
	/**
	 * <process_type> string to <MSVComputeType> dictionary
	 */
	HashMap<String, jeeb.workspace.gloups.kernel.MultiStepValue.MSVComputeType> dicoMSVComputeType = new HashMap<String, jeeb.workspace.gloups.kernel.MultiStepValue.MSVComputeType>();
	/**
	 * <multistepvalue_type> string to <MSVSpecialType> dictionary
	 */
	HashMap<String, jeeb.workspace.gloups.kernel.GLMultiStepValue.MSVSpecialType> dicoMSVSpecialType = new HashMap<String, jeeb.workspace.gloups.kernel.GLMultiStepValue.MSVSpecialType>();

    /**
     * File path
     */
    private String filePath;
  
    /**
     * filePath is used later by read() to resolve symbol mesh files under an "smb" subdirectory.
     * Every table is keyed by exact lower-case strings, so HashMap.get returns null for any other
     * spelling.
     */
    public GLParameterParser(String glFilename)
    {
        glParamFilename = glFilename;
        Filename filename = new Filename(glFilename,File.separatorChar,'.');
        filePath = filename.path();
                
  		// Keys are the values of an organ element's "name" attribute.
  		dicoOrgan.put("leaf",GLType.Leaf);
  		dicoOrgan.put("blade",GLType.Blade);
  		dicoOrgan.put("internode",GLType.Internode);
  		dicoOrgan.put("petiole",GLType.Petiole);
  		dicoOrgan.put("femalefruit",GLType.FruitFemale);
  		dicoOrgan.put("malefruit",GLType.FruitMale);
        dicoOrgan.put("root",GLType.Root);
  		dicoOrgan.put("cambium",GLType.Cambium);
  		 
//---------------------ALLOMETRY--------------------------------------------------------------		
  		dicoAllometry.put("slab",GLAllometry.AllometryType.slab);
        dicoAllometry.put("cylinder",GLAllometry.AllometryType.cylinder);
        dicoAllometry.put("cone",GLAllometry.AllometryType.cone);
  		
  		// Keys are the values of a "process_type" attribute.
  		dicoMSVComputeType.put("linear_interpolation",MultiStepValue.MSVComputeType.LINEAR_INTERPOLATION);
        dicoMSVComputeType.put("bspline_interpolation",MultiStepValue.MSVComputeType.BSPLINE_INTERPOLATION);
        dicoMSVComputeType.put("constant",MultiStepValue.MSVComputeType.CONSTANT);
        dicoMSVComputeType.put("fixed",MultiStepValue.MSVComputeType.FIXED);
  		
  		// Keys are the values of a "multistepvalue_type" attribute; getMultiStepValue checks this
  		// table before the process_type table.
  		dicoMSVSpecialType.put("maize_phyllotaxy",GLMultiStepValue.MSVSpecialType.MAIZE_PYLLOTAXY);
  		dicoMSVSpecialType.put("insertionangle",GLMultiStepValue.MSVSpecialType.INSERTION);
  		
    }

    /**
     * Holds the tree from the last successful parse, so write() can change only a few nodes and
     * keep everything else as it was read.
     */
    private Document document;

    /**
     * <p>Load gloups parameters</p>
     * @return true if parsing succeeded
     */
    public boolean load()
    {
        // The singleton is cleared before parsing, so a failed load leaves it empty and returns
        // false. Runtime errors thrown by read(), such as a number that does not parse or a
        // missing tag, are not caught here and reach the caller.
        try 
        {
        	//Clear previous configuration

        	GLPlantParameter.getInstance().clear();

        	// setFeature can itself throw ParserConfigurationException, which is handled by the
        	// first catch.
        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        	// refuse external entities
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

    		DocumentBuilder builder = factory.newDocumentBuilder();
    		File file = new File(glParamFilename);
    		document = builder.parse(file);
    		// read() uses the document field, so it must run after the assignment above.
    		read();

        	return true;
        }
        catch (ParserConfigurationException pce) 
        {
            Log.getInstance();
			Log.error("Erreur de configuration du parseur");
            Log.getInstance();
			Log.error("Lors de l'appel \u00ef\u00bf\u00bd newSAXParser()");
        } 
        catch (SAXException se) 
        {
            Log.getInstance();
			Log.error("Erreur de parsing");
            Log.getInstance();
			Log.error("Lors de l'appel \u00ef\u00bf\u00bd parse()");
        } 
        catch (IOException ioe) {
            Log.getInstance();
			Log.error("Erreur d'entr\u00ef\u00bf\u00bde/sortie");
            Log.getInstance();
			Log.error("Lors de l'appel \u00ef\u00bf\u00bd parse()");
        }
        // Reached only after one of the three caught exceptions.
        return false;
    }
    
    /**
     * Writes the current parameters into the loaded document and saves it.
     * @param newFileName the output file
     * @return true if the file was saved
     */
    public boolean write(String newFileName)
    {
    	// Without a prior successful load there is no tree to edit, so nothing is written.
    	if(document!=null)
    	{
    		// The in-memory tree is updated first, so it keeps the new values even if the
    		// transform below fails.
    		write();
    		try
    		{
    			// A Transformer with no stylesheet copies the tree unchanged to the output file;
    			// any failure is caught below.
    			Transformer xFormer = TransformerFactory.newInstance().newTransformer();
    			xFormer.transform(new DOMSource(document), new StreamResult(new File(newFileName)));  
    			return true;
    		} 
    		catch (Exception e) 
    		{
    			// Errors are printed and the method returns false.
    			e.printStackTrace();
    		}
        }
        return false;
    }

    /**
    * <p>Read parameters from 'document'</p>
    */
    public void read()
    {
    	// getElementsByTagName searches all descendants and item(0) takes the first match. A
    	// missing tag gives null and a NullPointerException; text that is not a number throws
    	// NumberFormatException.
    	Element parameter = document.getDocumentElement();
    	GLPlantParameter.getInstance().plantName = parameter.getElementsByTagName("plantname").item(0).getTextContent();
    	
    	GLPlantParameter.getInstance().randomSeed = Integer.parseInt(parameter.getElementsByTagName("random_seed").item(0).getTextContent());
    	

    	Element scene = (Element) parameter.getElementsByTagName("scene").item(0);
    	GLPlantParameter.getInstance().spParameterSL = Double.parseDouble(scene.getElementsByTagName("sp_para_SL").item(0).getTextContent());
    	GLPlantParameter.getInstance().spParametera = Double.parseDouble(scene.getElementsByTagName("sp_para_a").item(0).getTextContent());
    	
    	Element topology = (Element) parameter.getElementsByTagName("topology").item(0);
    	GLPlantParameter.getInstance().topologyType = topology.getElementsByTagName("type").item(0).getTextContent();
    	
    	// maxGC, maxGU and nbleafperGU must be integers; rythm and both allometry rates are parsed
    	// as doubles.
    	GLPlantParameter.getInstance().maxChronoAge = Integer.parseInt(topology.getElementsByTagName("maxGC").item(0).getTextContent());
    	GLPlantParameter.getInstance().maxGrowthUnitNumber = Integer.parseInt(topology.getElementsByTagName("maxGU").item(0).getTextContent());
    	GLPlantParameter.getInstance().rythmOfGrowth = Double.parseDouble(topology.getElementsByTagName("rythm").item(0).getTextContent());
    	GLPlantParameter.getInstance().leafGrowthRate = Double.parseDouble(topology.getElementsByTagName("allometry_leaf").item(0).getTextContent());
    	GLPlantParameter.getInstance().internodeGrowthRate = Double.parseDouble(topology.getElementsByTagName("allometry_internode").item(0).getTextContent());
    	
    	GLPlantParameter.getInstance().nbOfLeavesPerGU = Integer.parseInt(topology.getElementsByTagName("nbleafperGU").item(0).getTextContent());

    	
    	GLPlantParameter.getInstance().topFruit = Boolean.parseBoolean(topology.getElementsByTagName("topfruit").item(0).getTextContent());
    	
    	// Positions are kept in the order written: "3 7 12" gives [3, 7, 12]. Leading whitespace
    	// yields an empty first token, which makes parseInt fail. GLPetiole looks these values up
    	// with a binary search, so the file should list them in ascending order.
    	String positionsValue = topology.getElementsByTagName("pos_fruitfemale").item(0).getTextContent();
    	String[] positions = positionsValue.split("\\s+");
    	GLPlantParameter.getInstance().fruitFPosition = new int[positions.length];
    	
    	for (int iPos = 0; iPos<positions.length;iPos++)
    		GLPlantParameter.getInstance().fruitFPosition[iPos] = Integer.parseInt(positions[iPos]);
    	positionsValue = topology.getElementsByTagName("pos_fruitmale").item(0).getTextContent();
    	// Splits on any run of whitespace, as for the female positions.
    	positions = positionsValue.split("\\s+");
    	GLPlantParameter.getInstance().fruitMPosition = new int[positions.length];
    	for (int iPos = 0; iPos<positions.length;iPos++)
    		GLPlantParameter.getInstance().fruitMPosition[iPos] = Integer.parseInt(positions[iPos]);
    	
    	GLPlantParameter.getInstance().fruitDelay = Integer.parseInt(topology.getElementsByTagName("delay").item(0).getTextContent());
    	
    	
    	
    	
    	// Every organ element at any depth is handled. A name missing from dicoOrgan makes every
    	// put below use a null key.
    	NodeList organs = parameter.getElementsByTagName("organ");
    	for(int i = 0; i < organs.getLength(); i++){
    		Node n = organs.item(i);
    		
    			String organName = ((Element) n).getAttribute("name");

    			Element e = (Element) n;
    			NodeList functionTimeList = e.getElementsByTagName("functiontime");
    			
    			
    			// A missing functiontime element passes null, and getMultiStepValue then returns
    			// null, so a null value is stored for that organ.
    			GLPlantParameter.getInstance().functionTime.put(dicoOrgan.get(organName), getMultiStepValue((Element)functionTimeList.item(0)));
    			
    			
    			NodeList expansionTimeList = e.getElementsByTagName("expansiontime");
    			
    			GLPlantParameter.getInstance().expansionTime.put(dicoOrgan.get(organName), getMultiStepValue((Element)expansionTimeList.item(0)));
    			
    			
    		//---SINK ----------------------------------------------------------------	
    			NodeList sinkList = e.getElementsByTagName("sink");
    			// Sink values are read only when the organ holds exactly one sink element; with
    			// none or several, the three sink maps get no entry for this organ.
    			if(sinkList != null && sinkList.getLength()==1){
    				
    				Element sink = (Element)sinkList.item(0);
    				GLPlantParameter.getInstance().sinkFactor.put(dicoOrgan.get(organName), Double.parseDouble(sink.getElementsByTagName("strength").item(0).getTextContent()));
    				GLPlantParameter.getInstance().betaLawA.put(dicoOrgan.get(organName), Double.parseDouble(sink.getElementsByTagName("betalaw_a").item(0).getTextContent()));
    				GLPlantParameter.getInstance().betaLawB.put(dicoOrgan.get(organName), Double.parseDouble(sink.getElementsByTagName("betalaw_b").item(0).getTextContent()));
    			}
    	 //---ALLOMETRY----------------------------------------------------------------		
    			NodeList allometryList = e.getElementsByTagName("allometry");
    			// Only the first allometry element and its first geometry element are used.
    			if(allometryList != null && allometryList.getLength() != 0){
    				NodeList allometryTypeNodes = ((Element)allometryList.item(0)).getElementsByTagName("geometry");
    				if(allometryTypeNodes != null && allometryTypeNodes.getLength() != 0){
    					Element geometry = ((Element)allometryTypeNodes.item(0));
    					
    					// An unknown geometry id gives a null shape to the GLAllometry
    					// constructor.
    					GLAllometry allometry = new GLAllometry(dicoAllometry.get(geometry.getAttribute("id")));
    					
    					NodeList allometryParas = geometry.getElementsByTagName("para");
    					if(allometryParas != null && allometryParas.getLength() != 0){
		    					// The position of each para element becomes the parameter index,
		    					// so the second para is passed with index 1.
		    					for(int idx = 0; idx<allometryParas.getLength(); idx++){
		    						MultiStepValue msvPara = getMultiStepValue(((Element)allometryParas.item(idx)));
		    						
		    						allometry.setParameter(msvPara, idx);
		    					}
	    					// The allometry is stored only when the geometry has at least one para
	    					// element.
	    					GLPlantParameter.getInstance().allometry.put(dicoOrgan.get(organName), allometry);
    					}
    				}
    			}
    			
            // get the insertion angle of organ  
    			NodeList insertionAngleList = e.getElementsByTagName("insertion_angle");
    			if(insertionAngleList != null && insertionAngleList.getLength() != 0){
    				MultiStepValue msvInsertionAngle = getMultiStepValue(((Element)insertionAngleList.item(0)));
    				GLPlantParameter.getInstance().insertionAngleParameter.put(dicoOrgan.get(organName), msvInsertionAngle);
    			}
    			
    		 // get the Phyllotaxy angle of organ  
    			NodeList phyllotaxyAngleList = e.getElementsByTagName("phyllotaxy_angle");
    			if(phyllotaxyAngleList != null && phyllotaxyAngleList.getLength() != 0){
    				MultiStepValue msvPhyllotaxyAngle = getMultiStepValue(((Element)phyllotaxyAngleList.item(0)));
    				GLPlantParameter.getInstance().phyllotaxyAngleParameter.put(dicoOrgan.get(organName), msvPhyllotaxyAngle);
    			}
    	  //---MESH------------------------------------------------------------------
    			NodeList meshList = e.getElementsByTagName("mesh");
    			if(meshList != null && meshList.getLength() != 0){

    				GLMeshParameter meshParam = new GLMeshParameter(); 
    				Element mesh = ((Element)meshList.item(0));
    				// getAttribute returns an empty string when the attribute is absent. The
    				// isEmpty check then skips parsing, and scale keeps the value GLMeshParameter
    				// gives it.
    				String id = mesh.getAttribute("id");
    				String scale = mesh.getAttribute("scale");
    				
    				if(scale!=null && !scale.isEmpty())
    				{
    					meshParam.scale = Float.parseFloat(scale);
    				}
    				
    				meshParam.filename = ((mesh.getElementsByTagName("filename").item(0)).getTextContent());
    				// A "measurement" mesh is looked up under MeasuredMesh.txtPath and needs a
    				// precision element. Any other id is a symbol mesh: with filePath P and
    				// filename f the path becomes P, "smb", f joined by the platform separator.
    				if(id.equals("measurement"))
    				{
    					meshParam.filename =  MeasuredMesh.txtPath+File.separator+ meshParam.filename;
    					meshParam.type = GLMeshParameter.GLMeshType.MEASUREMENT;
    					meshParam.precisison = Float.parseFloat(mesh.getElementsByTagName("precision").item(0).getTextContent());
    				}
    				else
    				{
    					meshParam.filename = filePath+File.separator+"smb"+File.separator+meshParam.filename;
    					meshParam.type = GLMeshParameter.GLMeshType.SYMBOL;
    				}

    				MeshMaterial material = new MeshMaterial();
    				// A mesh must contain a material element; otherwise materialElem is null and
    				// the next call throws.
    				Element materialElem = (Element)mesh.getElementsByTagName("material").item(0);
    				NodeList ambiantList = materialElem.getElementsByTagName("ambiant");
    				if(ambiantList != null && ambiantList.getLength() != 0){

    					String colorValues = ambiantList.item(0).getTextContent();
    					// Colors are split on single spaces and need at least three numbers, or
    					// indexing throws. The fourth component is always set to 0; the same
    					// applies to diffuse and specular below.
    					String[] colors = colorValues.split(" ");

    					float[] ambiant = new float[4];
    					ambiant[0]=Float.parseFloat(colors[0]);
    					ambiant[1]=Float.parseFloat(colors[1]);
    					ambiant[2]=Float.parseFloat(colors[2]);
    					ambiant[3]=0.0f;
    					material.setAmbiant(ambiant);
    				}

    				NodeList diffuseList = materialElem.getElementsByTagName("diffuse");
    				if(diffuseList != null && diffuseList.getLength() != 0){

    					String colorValues = diffuseList.item(0).getTextContent();
    					String[] colors = colorValues.split(" ");

    					float[] diffuse = new float[4];
    					diffuse[0]=Float.parseFloat(colors[0]);
    					diffuse[1]=Float.parseFloat(colors[1]);
    					diffuse[2]=Float.parseFloat(colors[2]);
    					diffuse[3]=0.0f;
    					material.setDiffuse(diffuse);
    				}

    				NodeList specularList = materialElem.getElementsByTagName("specular");
    				if(specularList != null && specularList.getLength() != 0){

    					String colorValues = specularList.item(0).getTextContent();
    					String[] colors = colorValues.split(" ");

    					float[] specular = new float[4];
    					specular[0]=Float.parseFloat(colors[0]);
    					specular[1]=Float.parseFloat(colors[1]);
    					specular[2]=Float.parseFloat(colors[2]);
    					specular[3]=0.0f;
    					material.setSpecular(specular);
    				}
    				meshParam.material = material;
    				GLPlantParameter.getInstance().meshParameter.put(dicoOrgan.get(organName), meshParam);
    			}
            
    		}
    	
    	    

    	// The source block is read after all organs, so a failure inside the organ loop leaves
    	// these fields unset.
    	Element source = (Element) parameter.getElementsByTagName("source").item(0);
    	GLPlantParameter.getInstance().seedBiomass = Double.parseDouble(source.getElementsByTagName("seedbiomass").item(0).getTextContent());
    	GLPlantParameter.getInstance().resistance = Double.parseDouble(source.getElementsByTagName("resistance").item(0).getTextContent());
    	GLPlantParameter.getInstance().projectiveSurface = Double.parseDouble(source.getElementsByTagName("sp").item(0).getTextContent());
    	GLPlantParameter.getInstance().extinctionFactor = Double.parseDouble(source.getElementsByTagName("extinction").item(0).getTextContent());


    		    
    }
    
    /**
     * Extract the values from a XmlElement and generates a MultiStepValue
     * @param element The XMlElement where the multiStepvalue is stored
     * @return multiStepvalue
     */
    private MultiStepValue getMultiStepValue(Element element)
    {
    	// Returns null when the element is null, when neither type attribute matches a table, or
    	// when no para or item children are found.
    	MultiStepValue msv = null;
    	if(element!=null)
    	{
    		// An absent attribute reads as an empty string, which is not a key, so the lookup
    		// falls back to process_type.
    		GLMultiStepValue.MSVSpecialType specialType = dicoMSVSpecialType.get(element.getAttribute("multistepvalue_type"));
    		if(specialType!=null)
    		{
    			NodeList paras = element.getElementsByTagName("para");
    			if(paras != null && paras.getLength() != 0)
    			{
    				// Parameters are passed in document order; the special type decides how
    				// buildMultiStepValue uses them.
    				double [] paraArray = new double[paras.getLength()];
    				for(int iPara=0; iPara<paras.getLength(); iPara++)
    				{
    					paraArray[iPara]= Double.parseDouble(paras.item(iPara).getTextContent());
    				}
			
    				msv = GLMultiStepValue.buildMultiStepValue(specialType, paraArray);
    				
    			}
    		}
    		else
    		{
		    	MultiStepValue.MSVComputeType processType = dicoMSVComputeType.get(element.getAttribute("process_type"));

		    	if(processType != null)
		    	{
		    		
		    		
		    		
		    		switch (processType) 
		    		{
		    			
		    			// Example: base="1" with items step=2 holding 5 and step=6 holding 8 gives
		    			// steps [2, 6] and values [1, 5, 8]. The base attribute is required,
		    			// because an empty string does not parse.
		    			case CONSTANT:
		    			{
		    				// values[0] holds the base value, followed by one value per step
		    				NodeList itemList = element.getElementsByTagName("item");
		    				if(itemList != null && itemList.getLength() != 0)
		    				{
		    					int[] steps = new int[itemList.getLength()];
		    					double[] values = new double[itemList.getLength()+1];
		    					for(int iItem=0; iItem<itemList.getLength(); iItem++)
		    					{						
		    						steps[iItem] = Integer.parseInt(((Element)itemList.item(iItem)).getAttribute("step"));
		    						values[iItem+1] = Double.parseDouble(itemList.item(iItem).getTextContent());
		    					}
		    					values[0] = Double.parseDouble(element.getAttribute("base"));
		    					msv = new MultiStepValue(processType, steps, values);
		    				}
		    				break;
		    			}
		    			case FIXED:
		    				// The element's whole text content must be one number.
		    				msv = new MultiStepValue(Double.parseDouble(element.getTextContent()));
		    				break;
		    			// LINEAR_INTERPOLATION falls through, so both interpolations read items
		    			// the same way. Example: items step=0 holding 1 and step=10 holding 3 give
		    			// steps [0, 10] and values [1, 3], and the type is kept in the result.
		    			case LINEAR_INTERPOLATION:
		    				
		    			case BSPLINE_INTERPOLATION:
		    			{
		    				NodeList items = element.getElementsByTagName("item");
		    				if(items != null && items.getLength() != 0)
		    				{
		    					int[] steps = new int[items.getLength()];
		    					double[] values = new double[items.getLength()];
		    					for(int iItem=0; iItem<items.getLength(); iItem++)
		    					{						
		    						steps[iItem] = Integer.parseInt(((Element)items.item(iItem)).getAttribute("step"));
		    						values[iItem] = Double.parseDouble(items.item(iItem).getTextContent());
		    					}
		    					msv = new MultiStepValue(processType, steps, values);
		    				}
		    				break;
		    			}
		    			default:
		    				break;
		    		}
		    		
		    	}
    		}
    	}
    	return msv;
    }

    /**
     * Only seedbiomass, resistance, sp and each qualifying organ's sink strength and betalaw_a are
     * overwritten; every other node keeps its loaded text. Needs document to be set, as after
     * load().
     */
    public void write()
    {
    	Element parameter = document.getDocumentElement();
    	{
    		Element source = (Element) parameter.getElementsByTagName("source").item(0);

    		source.getElementsByTagName("seedbiomass").item(0).setTextContent(String.valueOf(GLPlantParameter.getInstance().seedBiomass));
    		source.getElementsByTagName("resistance").item(0).setTextContent(String.valueOf(GLPlantParameter.getInstance().resistance));
    		source.getElementsByTagName("sp").item(0).setTextContent(String.valueOf(GLPlantParameter.getInstance().projectiveSurface));
    		
    		NodeList organs = parameter.getElementsByTagName("organ");
    		// Organs are visited in document order, and each is matched to its type through the
    		// same name table used by read().
    		for(int i = 0; i < organs.getLength(); i++){
    		{
    			Element organ = (Element)organs.item(i);
    			GLType type = dicoOrgan.get(organ.getAttribute("name"));
    			// Organs other than a leaf are written only when they have a "sink" element and a
    			// sink value was read. An unknown organ name gives type null, which also
    			// enters this branch.
    			Element sink = (Element)organ.getElementsByTagName("sink").item(0);
    			if(type!=GLType.Leaf && sink!=null && GLPlantParameter.getInstance().sinkFactor.get(type)!=null)
    			{
    				sink.getElementsByTagName("strength").item(0).setTextContent(String.valueOf(GLPlantParameter.getInstance().sinkFactor.get(type)));
    				sink.getElementsByTagName("betalaw_a").item(0).setTextContent(String.valueOf(GLPlantParameter.getInstance().betaLawA.get(type)));
    			}
    		}
    		}
    	}
    }
    
	/**
	 * Loads the parameter file from a relative path and ignores whether loading succeeded.
	 */
	public static void main(String[] args) 
	{
		GLParameterParser xmlParser = new GLParameterParser("..\\data\\GLOUPS\\ParaFile\\glmaize_para.xml");
		xmlParser.load();
		
	}
}
