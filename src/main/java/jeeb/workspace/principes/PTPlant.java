/*
 * Abstract base for a palm plant. It holds shared ArchiType constants grouped by scale: 1 for the
 * whole palm, 2 for stem, frond and inflorescence level, 3 for organs, and 4 for geometric
 * elements. Subclasses supply the parameter set, initialization from parameter and file
 * directories, time-stepped development, and access to the tree and its builders.
 */
package jeeb.workspace.principes;

import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.MeshBuilder;

public abstract class PTPlant {

	/* Pointers for commodity */
	// whole desc, very simplified
	public static ArchiType PALMTREE	= new ArchiType("PalmTree", (short) 1);
	// simplified desc
	public static ArchiType STEM		= new ArchiType("Stem", (short) 2);
	public static ArchiType FROND 		= new ArchiType("Frond", (short) 2);
	public static ArchiType INFLO 		= new ArchiType("Inflo", (short) 2);
	// secondary desc
	public static ArchiType ARROW		= new ArchiType("Spear", (short) 2);
	public static ArchiType STUMP		= new ArchiType("Stump", (short) 2);
	public static ArchiType INTERNODE 	= new ArchiType("Internode", (short) 3);
	public static ArchiType BRACT 		= new ArchiType("Bract", (short) 3);
	public static ArchiType SPIKELET 	= new ArchiType("Spikelet", (short) 3);
	public static ArchiType PINNAE1 	= new ArchiType("Pinnae_1", (short) 3);
	public static ArchiType PINNAE2 	= new ArchiType("Pinnae_2", (short) 3);
	public static ArchiType PINNAE3 	= new ArchiType("Pinnae_3", (short) 3);
	public static ArchiType MFLOWER 	= new ArchiType("MaleFlower", (short) 3);
	public static ArchiType FFLOWER 	= new ArchiType("FemaleFlower", (short) 3);
	public static ArchiType FRUIT	 	= new ArchiType("Fruit", (short) 3);
	// detailed desc
	public static ArchiType NERVURE_ELEMENT = new ArchiType("Nervure_Element", (short) 4);
	public static ArchiType STALK_ELEMENT = new ArchiType("Stalk_Element", (short) 4);
	public static ArchiType BRACT_ELEMENT = new ArchiType("Bract_Element", (short) 4);
	public static ArchiType PEDUNCLE_ELEMENT = new ArchiType("Peduncle_Element", (short) 4);
	public static ArchiType ARROW_ELEMENT = new ArchiType("Spear_Element", (short) 4);
	public static ArchiType PINNAE1_ELEMENT = new ArchiType("Pinnae_1_Element", (short) 4);
	public static ArchiType PINNAE2_ELEMENT = new ArchiType("Pinnae_2_Element", (short) 4);
	public static ArchiType PINNAE3_ELEMENT = new ArchiType("Pinnae_3_Element", (short) 4);
	public static ArchiType SPIKELET_ELEMENT = new ArchiType("Spikelet_Element", (short) 4);


	/* access to the ArchiTree */
	public abstract ArchiTree getArchiTree();

	/* init the plant */
	public abstract void setParameter(PTParameter param);

	/**
	 * Takes pairs of directories and file-name prefixes for parameter and med files, plus a
	 * replace string whose use is left to subclasses.
	 */
	public abstract void init(String AppDir, String ParametersFilesDir, String ParametersFilesPrefix,
							 String medParametersFilesDir, String medParametersFilesPrefix, String medFilesDir, String medFilesPrefix,
							 String replace);

	/* aging one plant */
	public abstract void development(float TimeStep) throws Exception;  

	/* get the mesh builder */
	public abstract MeshBuilder getMeshBuilder();

	/* get the Geoemtry Builder */
	public abstract DefaultGeometryBuilder getGeomBuilder();
}
