package jeeb.lib.growth2;

import java.util.ArrayList;

import jeeb.lib.structure.ArchiNode;

/**
 * Makes the axis of a bud and, at each growth event of the bud, the substructure added to that
 * axis: an internode bearing its leaves and the axes of its buds.
 */
public class SubStructureFactory {

	/** A bud borne by the internode, with the offset and insertion functions of its axis. */
	private static class BudSpec {
		String budName;
		DoubleAgeFunction offsetFunction;
		DoubleAgeFunction insertionFunction;
	}

	private String name;
	private Axis.AxisFactoryFunctions axisFunctions;
	private Internode.InternodeFactoryFunctions internodeFunctions;
	private ArrayList<Leaf.LeafFactoryFunctions> leafFunctions = new ArrayList<Leaf.LeafFactoryFunctions>();
	private ArrayList<BudSpec> buds = new ArrayList<BudSpec>();

	public SubStructureFactory(String name) {
		this.name = name;
	}

	public void setAxis(Axis.AxisFactoryFunctions axisFunctions) {
		this.axisFunctions = axisFunctions;
	}

	public void setAxis(DoubleAgeFunction phyllotaxyFunction, boolean isPlagiotrop) {
		axisFunctions = new Axis.AxisFactoryFunctions();
		axisFunctions.phyllotaxyFunction = phyllotaxyFunction;
		axisFunctions.isPlagiotrop = isPlagiotrop;
	}

	public void setInternode(Internode.InternodeFactoryFunctions internodeFunctions) {
		this.internodeFunctions = internodeFunctions;
	}

	public void setInternode(DoubleAgeFunction lengthFunction, DoubleAgeFunction diameterFunction) {
		internodeFunctions = new Internode.InternodeFactoryFunctions();
		internodeFunctions.lengthFunction = lengthFunction;
		internodeFunctions.diameterFunction = diameterFunction;
	}

	/** Each call adds one leaf to the substructure. */
	public void addLeaf(Leaf.LeafFactoryFunctions leafFunctions) {
		this.leafFunctions.add(leafFunctions);
	}

	/**
	 * Each call adds one bud, made by the BudFactory under this name, whose axis gets these offset
	 * and insertion functions (null leaves them unset).
	 */
	public void addBud(String budName, DoubleAgeFunction offsetFunction, DoubleAgeFunction insertionFunction) {
		BudSpec b = new BudSpec();
		b.budName = budName;
		b.offsetFunction = offsetFunction;
		b.insertionFunction = insertionFunction;
		buds.add(b);
	}

	/** A new axis, started at this time. */
	public Axis createAxis(double time) {
		Axis axis = new Axis(time);
		axis.setFunctions(axisFunctions);
		return axis;
	}

	/** A new internode started at this time, bearing its leaves and the axes of its buds. */
	public ArchiNode createSubStructure(double time) throws ArchiNode.ScaleException {
		Internode internode = new Internode(time);
		internode.setFunctions(internodeFunctions);
		for (Leaf.LeafFactoryFunctions lf : leafFunctions) {
			Leaf leaf = new Leaf(time);
			leaf.setFunctions(lf);
			internode.addRamification(leaf);
		}
		for (BudSpec b : buds) {
			Bud bud = BudFactory.create(b.budName, time);
			if (bud == null) {
				continue;
			}
			bud.setBearer(internode);
			if (b.offsetFunction != null) {
				bud.getAxis().setOffsetFunction(b.offsetFunction);
			}
			if (b.insertionFunction != null) {
				bud.getAxis().setInsertionFunction(b.insertionFunction);
			}
		}
		return internode;
	}

}
