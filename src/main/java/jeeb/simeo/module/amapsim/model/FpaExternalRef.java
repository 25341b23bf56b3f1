package jeeb.simeo.module.amapsim.model;

/**
 * An object to pass fpa external references (filename, age, seed) : used to create a SimItem.
 */
public class FpaExternalRef {

	/**
	 * All fields are public and mutable. SimFpaType reads fpaFilePath, age and seed.
	 */
	public String fpaName;
	public String fpaFilePath;
	public int age;
	public int seed;
	public FpaExternalRef (String fpaName, String fpaFilePath, int age, int seed) {
		this.fpaName = fpaName;
		this.fpaFilePath = fpaFilePath; 
		this.age = age;
		this.seed = seed;
	}
	
}
