/*
 * Builds a Swing panel that adds new nodes to an architecture model next to the nodes selected in
 * it, and lets the user create or rename node types. The constructor registers the panel as a
 * model listener, builds the widgets, fills the relation-pattern combo and binds three keypad
 * shortcuts that preset a type and a pattern. The add button, or Enter in the count field, runs
 * execute, which goes through addElement and getAddInfo to build entries for the selected nodes
 * and hand them to an add command. Model events drive update, which shows the pattern settings
 * only while something is selected, and refreshTypeComboBox, which rebuilds the type list. The
 * type to add is kept in itemType, which the type combo, the shortcuts and the type-editing
 * buttons all set.
 */
package jeeb.xplo.gui.adder;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.kernel.ArchiAddInfo;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.sketch.util.EditableComboBoxModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.Command;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.sketch.kernel.undo.UndoableAddItems;

/**
  * 
  * The AddTopology.java is used to add elements to archimodel.
  * This class is used to add some element respect with a selection
  * from edit selection  
  */ 


public class AddTopologyPanel extends JPanel implements Command, ActionListener, KeyListener, SketchController, SketchListener
{
  
	  /** The component containing the adders */
	  private JSplitPane split;
	  
	  /** The model of the editable combo box */
	  private EditableComboBoxModel patternModel; 
	  
	  /** The scroll pane containing the class chooser */
	  private JScrollPane chooserScroll; 
	  /** The scroll pane containing the adder */
	  private JScrollPane adderScroll;
	  /** The panel containing the item pattern settings */
	  private JPanel where;
	  
	  /** The button to add generated child group */
	  private JButton add;
	  /** The button for help */
	  private JButton help;	  
	  
	  /** The editEntitieName test Field */
	  private JTextField editEntitieName;
	  /**
	   * Scale of the type being created or edited, typed as text; it must parse as an int, and
	   * addEntityType and editEntityType then narrow it to a short.
	   */
	  private JTextField editScaleName;
	  
	  
	  /** The edit button  */
	  private JButton editEntity;
	  /** The add button  */
	  private JButton addEntity;
	  
	  /** The combo box for the archiType of the new Element*/
	  private JComboBox typeCombo;

	  /** The ArchiType to add */
	  private ArchiType itemType; 
	 
 	  /** The combo box for the relation pattern*/
	  private JComboBox patternCombo;

	  /** The amount of items to add */
	  private JTextField numberOfItems;
	  
	  /**
	   * The model passed to the constructor, cast to ArchiModel; the selection, the type list and
	   * the id dispenser all come from it.
	   */
	  public ArchiModel sketchModel;

	  
	  /** The constructor, creates the model of editable choice combo, creates the frame and registers the keyboard shortcuts
	   * @param model The model containing the items
	   */
	  public AddTopologyPanel (SketchModel model)
	  {
		  // The cast needs an ArchiModel; any other SketchModel fails here with a
		  // ClassCastException.
		  sketchModel = (ArchiModel) model;
		  // Registering makes sketchHappening receive selection and item events, which keep the
		  // adder view and the type list current.
		  sketchModel.addSketchListener (this);
		  
		  // The pattern model must exist before createUI, which installs it on patternCombo;
		  // sketchModel must also be set first, because createUI ends by filling the type combo
		  // from it.
		  patternModel = new EditableComboBoxModel ();
		  createUI ();
		  
		  // Because patternCombo shares this model, these entries appear in it at once; they are
		  // RELATION_TYPES values whose mode getAddInfo reads.
		  patternModel.addElement (RELATION_TYPES.SUCCESSION);
		  patternModel.addElement (RELATION_TYPES.RAMIFICATION);
		  patternModel.addElement (RELATION_TYPES.DECOMPOSITION);
		  patternModel.addElement (RELATION_TYPES.PLANTATION);
		  
		  
		  // Shortcuts are only registered when the facade has a top window, and that window must
		  // be a RootPaneContainer for the cast below.
		  Window topWindow = model.getFacade().getTopWindow ();
		  if (topWindow != null)
		  {
		      ActionListener ctrlPlus = new ActionListener ()
		      {
		        public void actionPerformed (ActionEvent actionEvent)
		        {
		          ctrlPlusPressed ();
		        }
		      };
		      ActionListener ctrlSlash = new ActionListener ()
		      {
		        public void actionPerformed (ActionEvent actionEvent)
		        {
		          ctrlSlashPressed ();
		        }
		      };
		      ActionListener ctrlStar = new ActionListener ()
		      {
		        public void actionPerformed (ActionEvent actionEvent)
		        {
		          ctrlStarPressed ();
		        }
		      };
		      // Bindings on the root pane with WHEN_IN_FOCUSED_WINDOW fire whichever component in
		      // the window has focus, so the keypad plus, divide and multiply keys also work
		      // outside this panel.
		      JRootPane rootPane = ((RootPaneContainer) topWindow).getRootPane ();
		      KeyStroke k = KeyStroke.getKeyStroke (KeyEvent.VK_ADD, JComponent.WHEN_IN_FOCUSED_WINDOW);
		      rootPane.registerKeyboardAction (ctrlPlus, k, JComponent.WHEN_IN_FOCUSED_WINDOW);
		      k = KeyStroke.getKeyStroke (KeyEvent.VK_DIVIDE, JComponent.WHEN_IN_FOCUSED_WINDOW);
		      rootPane.registerKeyboardAction (ctrlSlash, k, JComponent.WHEN_IN_FOCUSED_WINDOW);
		      k = KeyStroke.getKeyStroke (KeyEvent.VK_MULTIPLY, JComponent.WHEN_IN_FOCUSED_WINDOW);
		      rootPane.registerKeyboardAction (ctrlStar, k, JComponent.WHEN_IN_FOCUSED_WINDOW);
		    }
	  }
	  
	  
	  /**
	   * Always accepts, so the check in execute never returns 3.
	   */
	  public boolean isCorrect (){return true;}
	  
	  public void actionPerformed (ActionEvent e)
	  {
	    System.out.println("ActionPerformed");  
	    // execute reports errors from addElement itself, through a log entry and a dialog.
	    if (e.getSource ().equals (add))
	    {
	      try
	      {
	        execute ();
	      }
	      catch (Exception e1)
	      {
	      }
	    }
	    else if (e.getSource ()==editEntity)
	    {
	      // Both type buttons need a non-empty name and an integer scale; otherwise the click does
	      // nothing.
	      if (!Check.isEmpty(editEntitieName.getText ()) && Check.isInt(editScaleName.getText()))
	      {
	        this.editEntityType(editEntitieName.getText (),Integer.parseInt(editScaleName.getText()));
	      }
	    }
	    else if (e.getSource ()==addEntity)
	    {
	      if (!Check.isEmpty(editEntitieName.getText ()) && Check.isInt(editScaleName.getText()))
	      {
	        this.addEntityType(editEntitieName.getText (),Integer.parseInt(editScaleName.getText()));
	      }
	      
	    }
	    else if (e.getSource ().equals (typeCombo))
	    {
	      // Index 0 is the translated new-type placeholder that refreshTypeComboBox puts first, so
	      // choosing it clears the current type and switches the buttons to creating a type.
	      if (typeCombo.getSelectedIndex ()==0)
	      {
	        itemType = null;
	        addEntity.setEnabled(true);
	        editEntity.setEnabled(false);
	        editEntitieName.setText("");
	        editScaleName.setText("");
	        return;
	      }
	      // A real type entry can be edited in place but not added again; its name and scale are
	      // copied into the fields for editing.
	      addEntity.setEnabled(false);
	      editEntity.setEnabled(true);
	      Type currentItemType = (Type) typeCombo.getSelectedItem ();
	      itemType = (ArchiType) currentItemType;
	      editEntitieName.setText (itemType.getTranslatedName());
	      editScaleName.setText (""+itemType.getScale());
	    }
	    else if (e.getSource ().equals (patternCombo))
	    {
	      // Choosing a pattern moves focus to the count field, where Enter then runs the add.
	      numberOfItems.requestFocus();
	    }
	  }
	  
	  public void ctrlStarPressed ()
	  {
	    System.out.println("MainFrame.ctrlStarPressed ()");
	    // Does nothing when nothing is selected. Otherwise the first element must be an Item with
	    // an ArchiType type, or the cast fails.
	    Collection<Item> selection = sketchModel.getSelection ();
	    if (selection == null || selection.isEmpty ()) return;
	    ArchiType actualType = (ArchiType)selection.iterator ().next().getType ();
	    // Keypad multiply presets the first selected item's type with the succession pattern; the
	    // nodes are only added on the add button or Enter.
	    setEntityType(actualType);
	    patternCombo.setSelectedItem(RELATION_TYPES.SUCCESSION);
	  }
	  
	  public void ctrlSlashPressed ()
	  {
	    System.out.println("MainFrame.ctrlSlashPressed ()");
	    // Keypad divide presets the internode type with the decomposition pattern.
	    setEntityType(ArchiType.INTERNODE);
	    patternCombo.setSelectedItem(RELATION_TYPES.DECOMPOSITION);
	  }
	  
	  public void ctrlPlusPressed ()
	  {
	    System.out.println("MainFrame.ctrlPlusPressed ()");
	    // Keypad plus presets the axis type with the ramification pattern.
	    setEntityType(ArchiType.AXIS);
	    patternCombo.setSelectedItem(RELATION_TYPES.RAMIFICATION);
	  }
	  
	  
	  /** Executes the caller, i.e. adds the items
	   * @exception Exception Thrown in case of severe problem 
	   */
	  public int execute () throws Exception
	  {
	    System.out.println("AddTopologyPanel.execute ()");
	    
	    // Return codes are 1 when no type is chosen, for example while the new-type placeholder is
	    // selected, 3 when isCorrect refuses, and 0 otherwise, including when adding failed and
	    // was reported below.
	    if (itemType == null ) return 1;
	    if (!isCorrect ()) return 3;
	    
	    // Errors from addElement are logged with their cause and shown in a dialog, so callers of
	    // execute get no exception from the adding itself.
	    try {this.addElement();}
	    catch (Exception exc)
	    {
	      Log.println (Log.ERROR, "AddTopologyPanel.execute ()", "exception during caller.execute () [1]", exc);
	      MessageDialog.print (this, Translator.swap ("AddTopologyPanel.couldNotAddTheItemsDueToAnErrorSeeLogForDetails") + "\n" + exc);
	    }
	    return 0;
	  }
	  
	  /** Returns the title of the frame
	   * @return The title of the frame
	   */
	  public String getName () {return Translator.swap ("AddTopologyPanel.title");}
	  
	  /** Creates the UI */
	  private void createUI ()
	  {
	    // type chooser panel  
	    JPanel what = new JPanel (new BorderLayout ());
	    // The upper half holds the type chooser: the type combo, the name and scale fields, and
	    // the edit and add buttons.
	    what.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder (), Translator.swap ("AddTopologyPanel.typeChooser")));
	    this.chooserScroll = new JScrollPane ();
	    chooserScroll.setBorder (null);
	    ColumnPanel c = new ColumnPanel ();
	    LinePanel l0 = new LinePanel ();
	    l0.add (new JLabel (Translator.swap ("AddTopologyPanel.chooseTheType")));
	    typeCombo = new JComboBox ();
	    typeCombo.addActionListener(this);
	    l0.add (typeCombo);
	    c.add (l0);
	    LinePanel ledit1 = new LinePanel();
	    ledit1.add(new JWidthLabel (Translator.swap ("AddTopologyPanel.editTypeName") + " : ", 150));
	    editEntitieName = new JTextField();
	    ledit1.add(editEntitieName);
	    c.add (ledit1);
	    LinePanel ledit2 = new LinePanel();
	    ledit2.add(new JWidthLabel (Translator.swap ("AddTopologyPanel.editScaleName") + " : ", 150));
	    editScaleName = new JTextField();
	    ledit2.add(editScaleName);
	    c.add (ledit2);
	    c.addStrut0 ();
	    LinePanel ledit3 = new LinePanel();
	    this.editEntity = new JButton (Translator.swap ("AddTopologyPanel.editType"));
	    this.addEntity = new JButton (Translator.swap ("AddTopologyPanel.addType"));
	    editEntity.addActionListener (this);
	    addEntity.addActionListener (this);
	    ledit3.add(editEntity);
	    ledit3.add(addEntity);
	    c.add(ledit3);
	    // Both type buttons start disabled; choosing an entry in typeCombo enables the one that
	    // fits it.
	    addEntity.setEnabled(false);
	    editEntity.setEnabled(false);  
	        
	    chooserScroll.setViewportView (c);
	    what.add (c, BorderLayout.NORTH);
	    
	    // adderScroll starts empty; update and couldNotEdit swap its view between the pattern
	    // panel where and a message.
	    this.adderScroll = new JScrollPane ();
	    adderScroll.setBorder (null);
	    where = new JPanel (new BorderLayout ());
	    where.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder (), Translator.swap ("AddTopologyPanel.itemPattern")));
	    LinePanel l6 = new LinePanel ();
	    l6.add (new JWidthLabel (Translator.swap ("AddTopologyPanel.patternMethod") + " : ", 80));
	    this.patternCombo = new JComboBox ();
	    this.patternCombo.addActionListener (this);
	    this.patternCombo.setModel (patternModel);
	    l6.add (patternCombo);
	    l6.addStrut0 ();	
	    where.add(l6,BorderLayout.NORTH);
	   
	  
	    LinePanel lp1 = new LinePanel ();
	    lp1.add (new JWidthLabel (Translator.swap ("BranchingPatternPanel.numberOfItems") + " : ", 150));
	    numberOfItems = new JTextField ();
	    // The count starts at 1; the key listener lets Enter in this field run execute.
	    numberOfItems.setText ("1");
	    numberOfItems.addKeyListener (this);
	    lp1.add (numberOfItems);
	    where.add (lp1,BorderLayout.SOUTH);
	
	    // The split puts the chooser above the adder; a resize weight of 0.5 shares extra height
	    // equally between them.
	    split = new JSplitPane (JSplitPane.VERTICAL_SPLIT,what,adderScroll);
	    split.setResizeWeight(0.5);
	    split.setContinuousLayout(true);
	
	    LinePanel controlPanel = new LinePanel ();
	    add = new JButton (Translator.swap ("AddTopologyPanel.add"));
	    add.setFocusable (true);
	    help = new JButton (Translator.swap ("Shared.help"));
	    add.addActionListener (this);
	    help.addActionListener (this);
	    controlPanel.addGlue ();
	    controlPanel.add (add);
	    controlPanel.add (help);
	    controlPanel.addStrut0 ();

	    setLayout (new BorderLayout ());
	    add (split,BorderLayout.CENTER);
	    add (controlPanel, BorderLayout.SOUTH);
	    // The type list is filled once the combo exists, and the adder starts on the
	    // need-selection message with add disabled until a selection arrives.
	    refreshTypeComboBox((ArchiType)null);
	    couldNotEdit (Translator.swap ("AddTopologyPanel.needSelection"));
	  }
	  
	  //=====================================================================
	  // KEY EVENTS
	  //=====================================================================
	  public void keyPressed (KeyEvent e)
	  {
	    // Only Enter triggers adding; exceptions from execute are printed to the console, not
	    // shown.
	    if (e.getKeyCode ()==KeyEvent.VK_ENTER)
	    {
	      try { this.execute ();}catch (Exception e1){e1.printStackTrace();}
	    }
	  }
	  public void keyReleased (KeyEvent e) {}
	  public void keyTyped (KeyEvent e) {}
	  
	  //=====================================================================
	  // ADDING NEW ITEMS
	  //=====================================================================

	  /** ajoute des élément au modèle
	   * 
	   * @throws Exception
	   */
	  public void addElement() throws Exception{
		// getAddInfo fills previousNode and mode; the loop gives each entry a fresh node with the
		// next id from the model's dispenser and the current itemType, so every added node is
		// distinct even when several share one parent.
		try
		{
		    ArchiAddInfo addInfos =  getAddInfo();
		    for (ArchiAddInfo.Entry entry: addInfos.getEntries()){
		    	ArchiNode currentNode = new ArchiNode(this.sketchModel.getItemIdDispenser().getNext(), this.itemType);
		    	currentNode.setType(this.itemType);
		    	entry.node = currentNode;
		    }
		    // The filled entries go to the UndoableAddItems command; any failure is logged and
		    // rethrown wrapped, for execute to report.
		    new UndoableAddItems (this,sketchModel,addInfos).execute();
		}
		catch (Exception e)
		  {
		    Log.println (Log.ERROR, "AddTopology.addElement (1)", "Exception", e);
		    throw new Exception ("AddTopology.addElement, exception", e);
		  }
	  }
	  
	  public void setEntityType (ArchiType entityType){
		  // Storing the type before the refresh makes it the type to add; the refresh then selects
		  // it in typeCombo.
		  this.itemType = entityType;
		  refreshTypeComboBox(this.itemType);
	  }
	  
	  public ArchiType addEntityType(String name, int scale){
		// The scale is narrowed to a short, so values outside -32768..32767 wrap; for example,
		// 40000 becomes -25536.
		ArchiType newType = new ArchiType(name, (short)scale);
		System.out.println("addEntityType() : Type  : " + newType);
		// The new type is registered in the model's architecture tree and then selected in the
		// rebuilt combo.
		sketchModel.getArchiTree().addTypes(newType);
		System.out.println("addEntityType() : Type size at : " + this.sketchModel.getArchiTree().getTypes().size());
		this.refreshTypeComboBox(newType);
		return newType;
	  }
	  
	  public void editEntityType(String name, int scale){
		  // The selected type object is changed in place, so anything holding that same object
		  // sees the new name and scale.
		  this.itemType.setTranslatedName(name);
		  this.itemType.setScale((short)scale);
		  refreshTypeComboBox(this.itemType);
		  try {this.sketchModel.getArchiTree().getNodes();} 
		  catch (Exception e){System.err.println(e.getMessage());}

	  }

	  public void refreshTypeComboBox(ArchiType type){
		  // The list is rebuilt from scratch each time, with the translated new-type placeholder
		  // at index 0 and then the model's used types, in a new model so that stale entries
		  // vanish.
		  ArrayList<Object>typesList = new ArrayList<Object>();
		  typesList.add(Translator.swap("AddTopologyPanel.newType"));
		  typesList.addAll(this.sketchModel.getUsedTypes());
		  jeeb.lib.sketch.util.EditableComboBoxModel typeComboModel = new EditableComboBoxModel(typesList.toArray());
		  typeCombo.setModel(typeComboModel);
		  typeCombo.revalidate();
		  // Selecting an entry fires typeCombo's action event, so actionPerformed brings itemType,
		  // the edit fields and the buttons into line with the selection.
		  if (type!=null){typeCombo.setSelectedItem(type);}
		  else {typeCombo.setSelectedIndex(0);}
		  typeCombo.repaint();
	  }
	  
	  /**
	  * Returns informations about the nodes to be added.
	   * @return The ArchiAddInfo containing the informations
	   * @exception Exception Thrown in case of severe error
	   */
	  public ArchiAddInfo getAddInfo () throws Exception
	  {
	    // Each ArchiNode in the selection gets nbItems entries, each with that node as
	    // previousNode and the mode of the chosen pattern. For example, two selected nodes and a
	    // count of 3 give six entries, three per node. Items that are not nodes are skipped, and a
	    // count of 0 or less gives no entries.
	    ArchiAddInfo addInfo = new ArchiAddInfo ();
	    Collection<Item> selection = sketchModel.getSelection ();
	    // A count that is not an integer throws NumberFormatException, which addElement wraps and
	    // execute reports.
	    int nbItems = Integer.parseInt(numberOfItems.getText());
	    Iterator<Item> it = selection.iterator ();
	    while (it.hasNext ())
	    {
	      Item item = it.next ();
	      if (!(item instanceof ArchiNode)) continue;
	      ArchiNode node = (ArchiNode) item;
	      for (int i=0;i<nbItems;i++){
	        ArchiAddInfo.Entry entry = new ArchiAddInfo.Entry ();
	        entry.previousNode = node;
	        entry.mode = ((RELATION_TYPES) patternCombo.getSelectedItem ()).mode;
	        addInfo.addEntry (entry);
	      }
	    }

	    return addInfo;
	  }
	  
	  
	  //=====================================================================
	  // SKETCH EVENTS
	  //=====================================================================

	  public void sketchHappening (SketchEvent evt)
	  {
	    // Selection changes and editable-state messages refresh the adder view. Item updates and
	    // model initialization, tested separately, rebuild the type list and reset it to the
	    // placeholder.
	    if (evt.getType ().equals ("selection.changed"))
	    {
	      update ();
	    }
	    else if (evt.getType ().equals ("service.message") && evt.getParameter ().equals ("editable.changed"))
	    {
	      update ();
	    }
	    
	    if (evt.getType().equals("items.updated") || evt.getType().equals("model.initialized")){
	    	this.refreshTypeComboBox(null);
	    }
	  }
	  
	  
	  public void update ()
	  {
	    // here we check whether what is selected can be added or not
	    Collection<Item> selection = sketchModel.getSelection ();
	    // The pattern panel and the add button are offered only while something is selected;
	    // otherwise the message view replaces them.
	    if (selection != null && !selection.isEmpty ())
	    {
	      adderScroll.getViewport ().setView (where);
	      add.setEnabled (true);
	    }
	    else couldNotEdit (Translator.swap ("AddTopologyPanel.needSelection"));
	  }
	  
	  
	  
	  /**
	   * Generate a message (text) and set de chooser and adder to let the user know to
	   * update the selection. Disable the adder button
	   * @param reason The message to render
	   */
	  private void couldNotEdit (String reason)
	  {
	    // Glue on both sides centres the message in the adder area, and disabling add keeps the
	    // button in step with the hidden pattern panel.
	    LinePanel l1 = new LinePanel ();
	    l1.addGlue ();
	    JLabel text = new JLabel (reason);
	    l1.add (text);
	    l1.addGlue ();
	    adderScroll.getViewport ().setView (l1);
	    add.setEnabled (false);
	  }

}
