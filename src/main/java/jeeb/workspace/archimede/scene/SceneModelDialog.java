/*
 * Lets the user edit the radiative model of each architecture type of every species in a scene,
 * and the soil's model. init copies each scene species, and the tree is built from those copies,
 * with the soil as one extra leaf under the root, beside an editor pane. Selecting a leaf builds
 * an editor for its model. Any later action writes the editor's model into the species copy or the
 * soil and relabels the leaf. Validate hands each copy's model map to its original species, while
 * Cancel only closes.
 */
package jeeb.workspace.archimede.scene;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.LinePanel;
import jeeb.workspace.archimede.light.RadiativeModel;
import jeeb.workspace.archimede.light.RadiativeModelGui;

public class SceneModelDialog
extends AmapDialog
implements TreeSelectionListener, ActionListener
{
	private JTree tree;
	private JScrollPane editorPane;
	JButton validate, cancel;
	RadiativeModel model;
	private static boolean useSystemLookAndFeel = false;
	DefaultMutableTreeNode rootNode;
	Scene scene;
	RadiativeModelGui radGui;
	/**
	 * Maps each working copy back to the scene species it was made from. Species defines no equals
	 * or hashCode, so a lookup needs the exact copy object.
	 */
	HashMap<Species,Species> copySpeciesMap;
	/**
	 * Working copies that the tree shows; species edits stay here until Validate.
	 */
	Set<Species> currentSpeciesSet;
	/**
	 * Species owning the last selected non-soil leaf; actionPerformed stores the edited model into
	 * it.
	 */
	Species currentSpecies;
	TypeModel currentTypeModel;
	/**
	 * Type of the last selected leaf; actionPerformed compares it with Soil.getType() to decide
	 * where the model goes.
	 */
	ArchiType currentType;
	JScrollPane treeView;

	public SceneModelDialog(JFrame owner, Scene scene)
	{
		super(owner);
		this.scene=scene;
		init();
	}

	public SceneModelDialog(JDialog owner, Scene scene)
	{
		super(owner);
		this.scene=scene;
		init();
	}

	private void init()
	{
		copySpeciesMap=new HashMap<Species,Species>();
		currentSpeciesSet = new HashSet<Species>();
		for(Species species : scene.speciesSet)
		{
			currentSpecies = species.getCopy();
			currentSpeciesSet.add(currentSpecies);
			copySpeciesMap.put(currentSpecies, species);
		}
		// The copies must exist before createUI, because the tree is filled from
		// currentSpeciesSet.
		createUI();
		pack();
		setVisible(true);
	}

	/**
	 * Payload of each tree leaf. Its toString is the leaf label, so setModel must be called for
	 * the tree to show a changed model.
	 */
	private class TypeModel
	{
		ArchiType type;
		RadiativeModel model;

		TypeModel(ArchiType aType, RadiativeModel rModel)
		{
			type=aType;
			model=rModel;
		}

		public String toString()
		{
			return type.toString().concat("   ("+model+")");
		}

		public void setModel(RadiativeModel rModel)
		{
			model=rModel;
		}
	}

	//***************************************************************
	//Creation UI
	//***************************************************************
	public void createUI()
	{
		setTitle("Radiative models edition");
		setLayout(new BorderLayout());
		rootNode= new DefaultMutableTreeNode("Scene Graph");
		createTypesTree(currentSpeciesSet);
		//create the tree from root scene node
		tree= new JTree(rootNode);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		//listens to the tree
		tree.addTreeSelectionListener(this);
		//create a treeView to contain the tree
		treeView = new JScrollPane(tree);
		editorPane = new JScrollPane();
		//create a display panel to contain the graphic item panel
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setTopComponent(treeView);
		splitPane.setBottomComponent(editorPane);

		final Dimension minimumSize = new Dimension(180, 60);
		//fixe la taille min du composant en forme reduite
		treeView.setMinimumSize(new Dimension(180, 60));
		splitPane.setResizeWeight(0.5);
		splitPane.setPreferredSize(new Dimension(550,300));

		add(splitPane, BorderLayout.CENTER);

		//ajout des boutons de controle de la sélection
		LinePanel control = new LinePanel();
		validate = new JButton("Validate");
		cancel = new JButton("Cancel");
		control.addGlue();
		control.add(validate);
		control.add(cancel);
		//add the panel to the dialog
		add(control, BorderLayout.SOUTH);
		//register event listener on buttons
		validate.addActionListener(this);
		cancel.addActionListener(this);
	}

	public void createTypesTree(Set<Species> speciesSet)
	{
		DefaultMutableTreeNode speciesNode = null;
		DefaultMutableTreeNode typeNode = null;
		// Walks the field currentSpeciesSet (the copies): one node per species, with one child per
		// type, and the soil leaf is added directly under the root last.
		for(Species species : currentSpeciesSet)
		{
			speciesNode=new DefaultMutableTreeNode(species);
			rootNode.add(speciesNode);
			ArchiType type;
			for(Iterator<ArchiType> it=species.getTypes().iterator();it.hasNext();)
			{
				type=it.next();
				model=species.getRadiativeModel(type);
				currentTypeModel = new TypeModel(type, model);
				typeNode=new DefaultMutableTreeNode(currentTypeModel);
				speciesNode.add(typeNode);
			}
		}
		// The soil model is read from the scene itself, not from a copy.
		model=scene.soil.model;
		currentTypeModel=new TypeModel(Soil.getType(), model);
		typeNode=new DefaultMutableTreeNode(currentTypeModel);
		rootNode.add(typeNode);
	}

	//*****************************************************************
	public void valueChanged(TreeSelectionEvent e)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if(node==null)
		{
			return;
		}

		// Only leaves carry a TypeModel; clicks on the root or on species nodes do nothing.
		if(node.isLeaf())
		{
			System.out.println(node);
			TypeModel tm = (TypeModel) node.getUserObject();
			currentType = tm.type;
			RadiativeModel radModel;
			// The soil leaf hangs off the root, so it has no species parent to read a model from.
			if(currentType.equals(Soil.getType()))
			{
				radModel=scene.soil.model;
			}
			else
			{
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
				currentSpecies = (Species)parent.getUserObject();
				radModel = currentSpecies.getRadiativeModel(currentType);
				System.out.println(currentSpecies+":\t"+currentType+"\t"+radModel);
			}
			// A fresh editor is built on each selection. Only a non-null model is handed to it,
			// and only then does its isOk button route back to actionPerformed.
			radGui = new RadiativeModelGui();
			if(radModel!=null)
			{
				radGui.radModel = radModel;
				radGui.isOk.addActionListener(this);
			}
			JPanel modelPanel = radGui.createPanel();
			editorPane.setViewportView(modelPanel);
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		// Runs for every action, including Validate and Cancel, once any leaf has been opened. The
		// editor's model is written straight into scene.soil or into the current species copy.
		if(radGui!=null)
		{
			RadiativeModel radModel = radGui.getModel();
			if(currentType.equals(Soil.getType()))
			{
				scene.soil.model = radModel;
			}
			else
			{
				currentSpecies.setRadiativeModel(currentType, radModel);
			}

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
			if(node.isLeaf())
			{
				TypeModel tm = (TypeModel) node.getUserObject();
				tm.setModel(radModel);
				node.setUserObject(tm);
				// Forces the tree to redraw, so the leaf shows the new model in its label.
				tree.updateUI();
			}
		}

		//si c'est un clic sur OK enregistrer
		if(evt.getSource().equals(validate))
		{
			//on enregistre dans le objets modifies
			for(Species speciesCopy : currentSpeciesSet)
			{
			System.out.println(speciesCopy.getName()+":\t"+speciesCopy.radiativeModels);
			// Each original species takes over its copy's model map, the very same map object.
			Species species=copySpeciesMap.get(speciesCopy);
			species.setModels(speciesCopy);
			}
			//juste pour verif
			for(Species species : scene.speciesSet)
			{
			System.out.println(species.getName()+":\t"+species.radiativeModels);
			Species copy = species.getCopy();
			System.out.println(copy.getName()+"copy:\t"+copy.radiativeModels);
			}
			
			// Records the outcome for the caller before closing.
			setValidDialog(true);
			dispose();
			setVisible(false);
		}
		else if(evt.getSource().equals(cancel))
		{
			setValidDialog(false);
			dispose();
			setVisible(false);
		}
	}
}
