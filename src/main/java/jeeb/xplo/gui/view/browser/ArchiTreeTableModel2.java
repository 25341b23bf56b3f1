/*
 * Adapts an ArchiModel's node tree to a tree-table model. Column 0 holds the nodes and each
 * further column holds one attribute key. Edits are executed as UndoableEditAttributeNode edits.
 * Child handling is lighter than rebuilding the sons list everywhere. getChild first asks the node
 * for a linked component at the index. getChildCount reports at most 200 children. isLeaf asks the
 * node whether it has components or ramifications.
 */
package jeeb.xplo.gui.view.browser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiTypeProperties;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.util.Translator;
import jeeb.lib.util.gui.AbstractTreeTableModel;
import jeeb.lib.util.gui.TreeTableModel;
import jeeb.xplo.kernel.undo.UndoableEditAttributeNode;

public class ArchiTreeTableModel2 extends AbstractTreeTableModel implements SketchController {

    private ArchiTree tree;
    private ArchiModel model;
    /**
     * Holds one attribute key per table column, after the tree column. ArchiTreeTable edits this
     * list in place.
     */
    private ArrayList<String> columns;

   public ArchiTreeTableModel2(ArchiModel model) {
        // model is assigned before setRoot because setRoot reads its attribute keys.
        super(null);
        this.model = model;
        tree = model.getArchiTree();
        setRoot(tree);
        columns = new ArrayList<String>(model.getAttributeKeys());
   }

   /**
    * Rebuilds the list from the model's keys, discarding names added or renamed through
    * getColumns.
    */
   public void updateColumns(){
       columns = new ArrayList<String>(model.getAttributeKeys());
   }

   public void setRoot(ArchiTree tree) {
	if (tree != null) {
	    this.tree = tree;
	    root = tree.getRoot();
	}
	else
	    root = null;
	columns = new ArrayList<String>(model.getAttributeKeys());
    }


    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getColumns() {
        return columns;
    }

   @Override
    public boolean isCellEditable(Object node, int column) {
        // Only the tree column ignores the model's editable flag. Attribute cells also honour the
        // node type's non-editable attributes.
        switch (column) {
            case 0:
                return true;
            default:
            	if(!model.isEditable()){
            		return false;
            	}
            	ArchiTypeProperties p = ((ArchiNode)node).getType().getProperties();
            	if (p != null){
            		return ! p.isNotEditableAttribute(getColumnName(column));
            	}
                return true;
        }
   }

   @Override
   public int getColumnCount() {

    	if(columns == null){
    		return 1;
    	}
    	// Keys [height, color] give 3 columns, and column 2 is "color".
    	return columns.size() + 1;
    }

    @Override
    public String getColumnName(int column) {
        if(column == 0){
        	return Translator.swap("ArchiTreeTableModel.columnTopo");
        }else if(column <= columns.size()){
            return columns.get(column -1);
        }
        return null;
    }

    @Override
    public Class getColumnClass(int column) {
        if(column == 0){
            return TreeTableModel.class;
        }else if(column <= columns.size()){
            // An unknown attribute type falls back to Object. Indexes past the last key give null.
            NodeAttribute.AttributeType colClass = model.getAttributeType(getColumnName(column));
            if(colClass!=null)
             	return colClass.getValueClass();
             else
             	return Object.class;
        }
        return null;
    }

    @Override
    public Object getValueAt(Object node, int column) {

        ArchiNode fn = (ArchiNode)node;
        try {
            switch (column) {
                case 0:
                    return fn;
                default:
                	return fn.get(getColumnName(column));
            }
        } catch (SecurityException se) { }
        return null;

    }

    @Override
    public void setValueAt(Object aValue, Object node, int column) {
    	 ArchiNode fn = (ArchiNode)node;
        // Column 0 and whole NodeAttribute values are never written.
        if(column <= 0){
            return;
        }

        if(aValue instanceof NodeAttribute){
            return;
        }

        String cname = getColumnName(column);
        NodeAttribute attribute = new NodeAttribute(cname, null, model.getAttributeType(cname));
        // an empty value removes the attribute
        if(aValue == null || (aValue instanceof String && ((String)aValue).isEmpty())){
            try{
                new UndoableEditAttributeNode(this, model, Arrays.asList(new Item[]{fn}), cname, null).execute();
            } catch (Exception e){ e.printStackTrace();}
            return;
        }

        // Failures here are dropped silently.
        try{
            attribute.setValue(aValue);
            new UndoableEditAttributeNode(this, model, Arrays.asList(new Item[]{fn}), attribute.getKey(), attribute).execute();
        } catch (Exception e){ }
    }

    @Override
    public Object getChild(Object node, int i) {
        ArchiNode anode = (ArchiNode) node;
        try{
				// When the node returns a component for index i, it is used directly. Otherwise
				// the full sons list is built, components first, and an index past its end gives
				// null.
				ArchiNode child = anode.getLinkedComponent(i);
				if(child != null){
					return child;
				}
				List<ArchiNode> childs = this.getSons(anode);
				if(childs.size() <= i){
				return null;
					}
				return childs.get(i);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
    }

    @Override
    public int getChildCount(Object node) {
        ArchiNode anode = (ArchiNode) node;
        try{
				List<ArchiNode> childs = this.getSons(anode);
				// at most 200 children are shown
				if(childs.size() >= 200){
					return 200;
				}
				return childs.size();
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
    }

    @Override
    public boolean isLeaf(Object node) {

    	// Decided without building the sons list. A node is a leaf only when it has neither linked
    	// components nor ramifications.
    	if(((ArchiNode)node).hasLinkedComponents() || ((ArchiNode)node).hasLinkedRamifications()){
    		return false;
    	}
    	return true;

    }

    public Object[] getChildren(Object node){
    	ArchiNode anode = (ArchiNode) node;
		try{
    			List<ArchiNode> childs = this.getSons(anode);
    			return childs.toArray();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return null;
    }

    public Object getParent(Object node){
    	ArchiNode anode = (ArchiNode) node;
    	ArchiNode parent = null;
		try{
    			// The root has no parent. Other nodes climb to their complex, else to their linked
    			// bearer.
    			if(node == root){
    			 	return null;
    			}
    			parent = anode.getComplex();
    			if(parent == null){
    				parent = anode.getLinkedBearer();
    			}

    	} catch(Exception e) {
    		e.printStackTrace();
    	}

    	return parent;
    }

    // components first, then each ramification followed by its chain of successors
    public List<ArchiNode> getSons(ArchiNode node){

    	ArrayList<ArchiNode> sons = new ArrayList<ArchiNode>();

    	try{

    		// A null collection is skipped. An exception keeps the sons gathered so far.
    		Collection<ArchiNode> components = node.getLinkedComponents();
    		if(components != null)
    		sons.addAll(components);
    		List<ArchiNode> ramifications = node.getLinkedRamifications();
    		if(ramifications != null){
    			for(ArchiNode n : ramifications){
    				sons.add(n);
    				// The chain ends where getLinkedSuccessor returns null.
    				ArchiNode s = n.getLinkedSuccessor();
    				while(s != null){
    					sons.add(s);
    					s = s.getLinkedSuccessor();
    				}
    			}
    		}

    	}catch(Exception e){
    		e.printStackTrace();
    	}

    	return sons;
    }

    public Object[] getPath(Object node){
    	return this.getPathFromRoot(node, 0);
    }

    /**
     * The array is allocated once the root is reached and filled on the way back. For root R,
     * child C and grandchild G, R goes to index 0, C to 1 and G to 2. A chain ending in null
     * before the root starts at the topmost node reached.
     */
    protected Object[] getPathFromRoot(Object aNode, int depth) {
		Object[] retNodes;
		if(aNode == null) {
			if(depth == 0) {
				return null;
			} else {
				retNodes = new Object[depth];
			}
		} else {
			depth++;
			if(aNode == root) {
				retNodes = new Object[depth];
			} else {
				retNodes = getPathFromRoot(getParent(aNode), depth);
			}
			retNodes[retNodes.length - depth] = aNode;
		}
		return retNodes;
		}

}
