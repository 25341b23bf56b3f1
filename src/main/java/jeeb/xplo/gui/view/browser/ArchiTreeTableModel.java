/*
 * Presents the node tree of an ArchiModel as a tree-table model. Column 0 holds the nodes
 * themselves, and each further column shows one attribute named by the model's attribute keys. A
 * node's children are its linked components, followed by its ramifications and their successor
 * chains, and getSons rebuilds them on every query. getParent climbs back through the complex or
 * the linked bearer. Cell edits become UndoableEditAttributeNode edits that are executed at once.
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

public class ArchiTreeTableModel extends AbstractTreeTableModel implements SketchController {

    private ArchiTree tree;
    private ArchiModel model;
    /**
     * Holds one attribute key per table column, offset by one for the tree column. ArchiTreeTable
     * edits this list in place.
     */
    private ArrayList<String> columns;

   public ArchiTreeTableModel(ArchiModel model) {
        // model must be assigned before setRoot, which reads its attribute keys.
        super(null);
        this.model = model;
        tree = model.getArchiTree();
        setRoot(tree);
        columns = new ArrayList<String>(model.getAttributeKeys());
   }

   /**
    * Replaces the list with a fresh copy of the model's keys, dropping names added or renamed
    * through getColumns.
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
     * Returns the list itself, so changes made through it show in the table.
     */
    public ArrayList<String> getColumns() {
        return columns;
    }

   @Override
    public boolean isCellEditable(Object node, int column) {
        // The tree column is always editable. Attribute cells are editable only while the model
        // is, and not when the node type's properties mark that attribute as not editable.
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
    	// Counts one column per key plus the tree column. With keys [height, color] this gives 3,
    	// and getColumnName(2) returns "color".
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
            // The attribute's declared type supplies the cell class. An unknown type falls back to
            // Object, and indexes past the last key give null.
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
        // The tree column and whole NodeAttribute values are never written.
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

        // Any exception from setValue or from the edit is dropped without being printed.
        try{
            attribute.setValue(aValue);
            new UndoableEditAttributeNode(this, model, Arrays.asList(new Item[]{fn}), attribute.getKey(), attribute).execute();
        } catch (Exception e){ }
    }

    @Override
    public Object getChild(Object node, int i) {
        ArchiNode anode = (ArchiNode) node;
        try{
				// The sons list is rebuilt on each call, so an index past its end gives null
				// rather than an exception.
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
				return childs.size();
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
    }

    @Override
    public boolean isLeaf(Object node) {

    	// Goes through getChildCount, so each check builds the whole sons list.
    	if(this.getChildCount(node) == 0){
    		return true;
    	}else{
    		return false;
    	}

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
    			// The root has no parent. Other nodes climb to their complex, or to their linked
    			// bearer when there is no complex.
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

    	// A null component or ramification collection is skipped. An exception keeps whatever was
    	// gathered so far.
    	ArrayList<ArchiNode> sons = new ArrayList<ArchiNode>();

    	try{

    		Collection<ArchiNode> components = node.getLinkedComponents();
    		if(components != null)
    		sons.addAll(components);
    		List<ArchiNode> ramifications = node.getLinkedRamifications();
    		if(ramifications != null){
    			for(ArchiNode n : ramifications){
    				sons.add(n);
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
     * Recurses up through getParent counting depth, allocates the array at the root, then fills it
     * on the way back. For root R, child C and grandchild G, depth reaches 3 at R, so R lands at
     * index 0, C at 1 and G at 2. If the parent chain hits null before the root, the path starts
     * at the topmost node reached. A null node gives null.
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
