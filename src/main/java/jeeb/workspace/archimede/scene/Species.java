/*
 * A named species that maps each architecture type to a radiative model, plus an optional material
 * list. getCopy gives per-species working copies for editing, and setModels takes an edited map
 * back.
 */
package jeeb.workspace.archimede.scene;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import jeeb.lib.structure.ArchiType;
import jeeb.workspace.archimede.light.NoModel;
import jeeb.workspace.archimede.light.RadiativeModel;
import jeeb.workspace.archimede.old.Material;

public class Species
{

	String name;
	/**
	 * Keys define the species' types; getTypes returns this map's live key view.
	 */
	HashMap<ArchiType, RadiativeModel> radiativeModels; //type  --> model
	
	private ArrayList<Material> matList;
	
	public Species(String speciesName)
	{
		name=speciesName;
		radiativeModels=new HashMap<ArchiType, RadiativeModel>();
	}
	
	public void createRadiativeModels()
	{
	}
	
	/**
	 * Keeps the same type keys and calls getCopy on each model; matList is not carried over.
	 */
	public Species getCopy()
	{
		Species species=new Species(name);
		//creation des radModels
		Set<Entry<ArchiType, RadiativeModel>> entrySet = radiativeModels.entrySet();
		species.radiativeModels=new HashMap<ArchiType, RadiativeModel>();
		ArchiType type;
		RadiativeModel model;
		for (Iterator<Entry<ArchiType, RadiativeModel>> it=entrySet.iterator();it.hasNext();)
		{
			Entry<ArchiType, RadiativeModel> entry = it.next();
			type = entry.getKey();
			model = entry.getValue().getCopy();
			species.radiativeModels.put(type, model);
		}
		return species;
	}
	
	public void setModels(Species species)
	{
		// Shares the given species' map object rather than copying its entries.
		radiativeModels=species.radiativeModels;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String toString()
	{
		return name;
	}

	/**
	 * Puts a NoModel for each type, replacing any model already set for it.
	 */
	public void addTypes(Collection<ArchiType> types)
	{
		for(ArchiType type : types)
			radiativeModels.put(type, new NoModel());
	}

	public Set<ArchiType> getTypes()
	{
		return radiativeModels.keySet();
	}

	public RadiativeModel getRadiativeModel(ArchiType type)
	{
		return radiativeModels.get(type);
	}

	public HashMap<ArchiType, RadiativeModel> getRadiativeModels()
	{
		return radiativeModels;
	}

	public void setRadiativeModel (ArchiType type, RadiativeModel model)
	{
		radiativeModels.put(type, model);
	}
	
	public ArrayList<Material> getMatList()
	{
		return matList;
	}

	public void setMatList(ArrayList<Material> matList)
	{
		this.matList=matList;
	}
}
