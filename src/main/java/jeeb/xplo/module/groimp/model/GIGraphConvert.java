package jeeb.xplo.module.groimp.model;

import de.grogra.graph.GraphState;
import de.grogra.graph.Path;
import de.grogra.graph.impl.Edge;
import de.grogra.graph.impl.Node;
import de.grogra.imp3d.Visitor3D;
import de.grogra.pf.registry.Registry;

import java.util.HashMap;

import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.xplo.module.groimp.model.types.GITypeManager;

/**
 * Turns a GroIMP graph into an ArchiTree with one plant per root child. MULTISCALE edges give the
 * decomposition and SUCCESSOR or BRANCH edges give the links at each scale.
 */
public class GIGraphConvert {

	/**
	 * Each GroIMP node maps to a single ArchiNode. The scale given when it is first created
	 * sticks, and later calls return the cached node whatever scale they pass.
	 */
	private HashMap<Node, ArchiNode> nodeMap;
	private Registry gi_reg;
	private MeshBuilder meshBuilder;
	private HashMap<Node, Matrix4f> matrixGlobal;
	private GITypeManager typeManager;
	private int maximumScale;
	/**
	 * This is the node whose outgoing edge is being handled. Branch targets attach to it even
	 * while connectArchiNodes recurses up to complex levels.
	 */
	private Node gi_baseNode;

	private GraphState gi_graphState;

	public GIGraphConvert(MeshBuilder meshBuilder, Registry reg, GraphState gs) {
		super();
		this.meshBuilder = meshBuilder;
		this.gi_reg = reg;
		this.nodeMap = new HashMap<Node, ArchiNode>();
		this.gi_graphState = gs;
		this.matrixGlobal = new HashMap<Node, Matrix4f>();
		this.typeManager = new GITypeManager();
	}

	private class VisitorMatrixGetter extends Visitor3D {
		public void init(GraphState gs) {
			Matrix4d identityMat = new Matrix4d();
			identityMat.setIdentity();
			super.init(gs, gs.getGraph().getTreePattern(), identityMat);
		}

		@Override
		protected void visitEnterImpl(Object object, boolean asNode,
				Path path) {
			// The visitor's transformation keeps changing during traversal, so a copy is stored
			// for each node.
			Matrix4f mat = new Matrix4f(transformation);
			if (object instanceof Node) {
				Node node = (Node) object;
				matrixGlobal.put(node, mat);
			}

		}

		@Override
		protected void visitLeaveImpl(Object object, boolean asNode,
				Path path) {

		}
	}

	/*
	 * retourne le noeud GroIMP le plus "complexe" à partir d'un noeud donné
	 */
	private Node getGroimpMaxiumumComplexNode(Node gi_node, int[] scale) {
		Node gi_currNode, gi_prevNode;
		gi_prevNode = gi_currNode = gi_node;
		// The MULTISCALE chain must be acyclic or this never ends. scale[0] counts the chain
		// including the start node: a node without a complex gives 1, and leaf, then unit, then
		// plant gives 3.
		while (gi_currNode != null) {
			gi_prevNode = gi_currNode;
			gi_currNode = getGroimpComplexNode(gi_currNode);
			scale[0]++;
		}
		;
		return gi_prevNode;
	}

	private void printMatrix(Matrix4f mat) {
		System.out.println(mat.m00 + " " + mat.m01 + " " + mat.m02 + " "
				+ mat.m03);
		System.out.println(mat.m10 + " " + mat.m11 + " " + mat.m12 + " "
				+ mat.m13);
		System.out.println(mat.m20 + " " + mat.m21 + " " + mat.m22 + " "
				+ mat.m23);
		System.out.println();
	}

	/*
	 * récupère ou créé si nécessaire l'ArchiNode correspondant à un noeud
	 * GroIMP
	 */
	private ArchiNode getOrCreateArchiNode(Node gi_node, int scale) {
		if (nodeMap.containsKey(gi_node)) {
			return (nodeMap.get(gi_node));
		}
		ArchiType an_type = new ArchiType(gi_node.getClass().getSimpleName(),
				scale);
		ArchiNode an_node = new ArchiNode(an_type);
		typeManager.convertGroImpToArchi(gi_node, an_node);
		nodeMap.put(gi_node, an_node);
		return an_node;
	}

	/*
	 * retourne le noeud GroIMP complexe direct d'un noeud donné (source d'une
	 * arête MULTISCALE), ou null s'il n'y en a pas
	 */
	private Node getGroimpComplexNode(Node gi_node) {
		// check for MULTISCALE edges (edge bits 4096)
		for (Edge e = gi_node.getFirstEdge(); e != null; e = e.getNext(gi_node)) {
			Node gi_nextNode = e.getSource();
			// Matching is exact, so an edge that carries 4096 together with other bits does not
			// count.
			if ((gi_nextNode != gi_node)
					&& (e.getEdgeBits() == 4096)) {
				return (gi_nextNode);
			}
		}
		return (null);
	}

	/**
	 * Converts the GroIMP graph below a root node into an ArchiTree, one plant
	 * per child of the root.
	 */
	public ArchiTree convertGroimpGraphToArchiTree(Node gi_root, int currentAge) throws ArchiNode.ScaleException {
		// The matrices must be handed to typeManager before any ArchiNode is created, because
		// convertGroImpToArchi runs at creation.
		computeGlobalMatrices(gi_root);
		typeManager.setMatrixGlobal(matrixGlobal);

		ArchiTree atree = new ArchiTree();
		ArchiNode an_root = new ArchiNode(ArchiType.SCENE);
		atree.setRoot(an_root);
		// Clearing drops nodes cached by an earlier conversion.
		nodeMap.clear();

		// Every edge target other than the root becomes a plant, whatever the edge type.
		for (Edge e = gi_root.getFirstEdge(); e != null; e = e.getNext(gi_root)) {
			Node gi_nextNode = e.getTarget();
			if (gi_nextNode != gi_root) {
				ArchiNode plantNode = buildIndivdu(gi_nextNode, currentAge);
				an_root.addComponent(plantNode, false);
			}
		}
		return (atree);
	}

	private void computeGlobalMatrices(Node gi_root) {
		matrixGlobal.clear();
		VisitorMatrixGetter visitor = new VisitorMatrixGetter();
		visitor.init(gi_graphState);
		gi_reg.getProjectGraph().accept(gi_root, visitor, null);
	}

	/*
	 * retourne l'ArchiNode correspondant au niveau de complexité le plus haut à
	 * partir d'un noeud donnée construit également la décomposition multi-échelle de
	 * tous les noeuds de l'individu jusqu'à cette échelle.
	 */
	private ArchiNode buildIndivdu(Node gi_node, int currentAge) throws ArchiNode.ScaleException{
		int scale[] = new int[1];
		Node gi_maxComplex = getGroimpMaxiumumComplexNode(gi_node, scale);

		// force scale to minimum is 2 (i.e. at least 1 decomposition)
		scale[0] = (scale[0] == 1 ? 2 : scale[0]);
		
		// connectArchiNodes reads maximumScale, so it must be set before traversal.
		maximumScale = scale[0];
		traverseGroImpNode(gi_node, getOrCreateArchiNode(gi_node, scale[0]));

		ArchiNode plantNode = null;
		// Without a complex node, the node already cached at scale 2 is wrapped in a new PLANT.
		// Otherwise the topmost complex node is the plant at scale 1.
		if (gi_maxComplex == gi_node) {
			plantNode = new ArchiNode(ArchiType.PLANT);
			plantNode.addComponent(getOrCreateArchiNode(gi_node, 2));
		} else {
			plantNode = getOrCreateArchiNode(gi_maxComplex, 1);
		}
		// This needs the plant to have at least one component.
		plantNode.set("PlantID", plantNode.getFirstComponent().getItemId());
		plantNode.set("PlantAge", currentAge);
		return plantNode;
	}

	/*
	 * traverse recursively the GroIMP graph (from a initial node) renseigne à
	 * chaque niveau les relations de successions et de ramifications à l'aide
	 * des 'SUCCESSOR' et 'BRANCH' edges Réalise l'ensemble des relations
	 * multi-échelles à l'aide des MULTISCALE edges Last step : connectArchiNodes
	 * get down to atomic scale and create successors and ramifications at
	 * atomic level
	 */
	private void traverseGroImpNode(Node gi_node, ArchiNode an_node) throws ArchiNode.ScaleException {
		// There is no visited check, so SUCCESSOR and BRANCH edges must form a tree below each
		// plant.
		for (Edge e = gi_node.getFirstEdge(); e != null; e = e.getNext(gi_node)) {
			Node gi_nextNode = e.getTarget();
			int edgeType = e.getEdgeBits();
			// 256: SUCCESSOR edge, 512: BRANCH edge
			if ((gi_nextNode != gi_node)
					&& ((edgeType == 256) || (edgeType == 512)))
			{
				gi_baseNode = gi_node;
				connectArchiNodes(gi_node, gi_nextNode, edgeType, maximumScale);
				ArchiNode an_nextNode = getOrCreateArchiNode(gi_nextNode,
						an_node.getScale());
				traverseGroImpNode(gi_nextNode, an_nextNode);
			}
		}
		// This runs even for leaves, so every node is attached up its complex chain.
		connectArchiNodes(gi_node, null, -1, maximumScale);
	}

	/*
	 * renseigne (à un niveau donnée) les relations de successions et de
	 * ramifications à l'aide des 'SUCCESSOR' (256) et 'BRANCH' (512) edges
	 * last step (-1) : get down to atomic scale
	 * and create successors and ramification at atomic level 
	 */
	private void connectArchiNodes(Node gi_nodeSrc, Node gi_nodeTgt,
			int edgeType, int currentScale) throws ArchiNode.ScaleException {
		if (edgeType == 256) {
			ArchiNode an_nodeSrc = getOrCreateArchiNode(gi_nodeSrc, currentScale);
			ArchiNode an_nodeTgt = getOrCreateArchiNode(gi_nodeTgt, currentScale);
			Node gi_complexSrc = getGroimpComplexNode(gi_nodeSrc);
			Node gi_complexTgt = getGroimpComplexNode(gi_nodeTgt);
			
			// Nodes are linked only within the same complex, or when both have none. Across a
			// complex boundary the link is made one level up by the recursion.
			if ((gi_nodeSrc != gi_nodeTgt) &&
			    (((gi_complexSrc == gi_complexTgt)) || ((gi_complexSrc == null) && (gi_complexTgt == null))))
			{
				an_nodeSrc.addSuccessor(an_nodeTgt);
			}
			
			if (gi_complexSrc != null) {
		        ArchiNode an_complexSrc = getOrCreateArchiNode(gi_complexSrc, currentScale-1);
				// Only a complex node without linked components takes this node as its component.
				if (!an_complexSrc.hasLinkedComponents()) {
					an_complexSrc.addComponent(an_nodeSrc);
				}
			    connectArchiNodes(gi_complexSrc, gi_complexTgt, edgeType, currentScale-1);
			}
		}
		else if (edgeType == 512)
		{
			ArchiNode an_nodeSrc = getOrCreateArchiNode(gi_nodeSrc, currentScale);
			ArchiNode an_nodeTgt = getOrCreateArchiNode(gi_nodeTgt, currentScale);
			Node gi_complexSrc = getGroimpComplexNode(gi_nodeSrc);
			Node gi_complexTgt = getGroimpComplexNode(gi_nodeTgt);
			if ((gi_nodeSrc != gi_nodeTgt) &&
				(((gi_complexSrc == gi_complexTgt)) || ((gi_complexSrc == null) && (gi_complexTgt == null))))
			{
				// gi_baseNode is always in nodeMap here, because traverseGroImpNode created it, so
				// the -1 scale is never used.
				getOrCreateArchiNode(gi_baseNode, -1).addRamification(an_nodeTgt);
			}
			if (gi_complexSrc != null) {
			  ArchiNode an_complexSrc = getOrCreateArchiNode(gi_complexSrc, currentScale-1);
			  if (!an_complexSrc.hasLinkedComponents()) {
				an_complexSrc.addComponent(an_nodeSrc);
			  }
			  connectArchiNodes(gi_complexSrc, gi_complexTgt, edgeType, currentScale-1);
			}
		}
		else if (edgeType == -1)
		{
			ArchiNode an_nodeSrc = getOrCreateArchiNode(gi_nodeSrc, currentScale);
			Node gi_complexSrc = getGroimpComplexNode(gi_nodeSrc);
			if (gi_complexSrc != null) {
				ArchiNode an_complexSrc = getOrCreateArchiNode(gi_complexSrc, currentScale-1);
				if (!an_complexSrc.hasLinkedComponents()) {
					an_complexSrc.addComponent(an_nodeSrc);
				}
				connectArchiNodes(gi_complexSrc, null, edgeType, currentScale-1);
			}
		}
	}

	/*
	 * indique si le noeud possède un raffinement ou non
	 */
	private boolean hasRefinement(Node gi_node) {
		for (Edge e = gi_node.getFirstEdge(); e != null; e = e.getNext(gi_node)) {
			Node gi_nextNode = e.getTarget();
			if ((gi_nextNode != gi_node)
					&& (e.getEdgeBits() == 4096))
			{
				return (true);
			}
		}
		return (false);
	}

}
