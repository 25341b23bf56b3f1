package jeeb.lib.sketch.archi.kernel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.kernel.ArchiAddInfo.Entry;
import jeeb.lib.sketch.archi.kernel.ArchiAddInfo.Mode;
import jeeb.lib.sketch.kernel.AccessoryManager;
import jeeb.lib.sketch.kernel.AddInfo;
import jeeb.lib.sketch.kernel.SimpleAddInfo;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchFacade;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.sketch.util.SketchTools;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiTreeCache;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.NodeAttribute.AttributeType;
import jeeb.lib.structure.conditions.EqualScaleCondition;
import jeeb.lib.structure.geometry.builder.ArchiGeomBuilder;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.GeometryAttributeType;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.util.Log;
import jeeb.lib.util.SetMap;
import jeeb.lib.util.StatusDispatcher;
import jeeb.xplo.kernel.GeometryAdapter;
import jeeb.lib.sketch.kernel.undo.UndoableAddItems;
import jeeb.lib.sketch.kernel.undo.UndoableRemoveItems;

/**
 * The ArchiModel.
 * 
 */
public class ArchiModel extends SketchModel implements SketchController {

  /** Event type sent when an attribute is added. */
  public static final String ATTRIBUTE_ADDED = "attribute.add";

  /** Event type sent when an attribute is removed. */
  public static final String ATTRIBUTE_REMOVED = "attribute.remove";

  /** Event type sent when an attribute is edited. */
  public static final String ATTRIBUTE_EDITED = "attribute.edit";

  /** Event type sent when an attribute value of a node is updated. */
  public static final String ATTRIBUTE_UPDATED = "attribute.update";

  /** Event type sent when the types are updated. */
  public static final String TYPE_UPDATED = "type.update";

  /** Split scene flag. */
  private int splitScale = 1;

  /** List of individual trees contained into the File scene. */
  private ArrayList<ArchiTree> subjects;

  /**
   * Current subject which is the main object on which will do operations (usually that correspond to
   * the single node selected).
   */
  private ArchiTree currentSubject;

  /** The architecture. */
  public ArchiTree archiTree;

  /** Current subject cache about the types, the scale and the nodes by itemId. */
  protected ArchiTreeCache currentSubjectCache;

  /** copied selection. */
  private Collection<Item> copiedSelection;

  /** Cut mode or not. */
  private boolean cut;

  /** The geometry adapter in charge to manage the geometry building in the model. */
  private GeometryAdapter geomBuilder;

  /** The map of the items by type that are not architectural components like geometry (faces). */
  private SetMap<Type, Item> technicalItems;

  /** Flag of scene initialization. */
  private boolean initialized;

  /** Set of already used architype, to prevent double occurrences. */
  private LinkedHashSet<ArchiType> knownArchiTypes;

  /** Set of active architypes in the architecture. */
  private LinkedHashSet<ArchiType> usedArchiTypes;

  /** Attributes linked to the architecture used in this model. */
  private LinkedHashMap<String, NodeAttribute.AttributeType> attributeMap;

  /**
   * The sort for the attributes in the set.
   * 
   */
  public class CaseInsensitiveComparator implements Comparator {

    /**
     * Compare two objects.
     * 
     * @return A value for sorting
     * @param o1 The first object.
     * @param o2 The second Object.
     */
    @Override
    public int compare(Object o1, Object o2) {
      // The upper-cased string forms are compared, so "a" and "A" are equal. A null argument
      // throws NullPointerException.
      String s1 = o1.toString().toUpperCase();
      String s2 = o2.toString().toUpperCase();
      return s1.compareTo(s2);
    }
  }

  /**
   * Default constructor.
   * 
   * @throws Exception If something goes wrong.
   */
  protected ArchiModel(SketchFacade facade) throws Exception {
    super(facade);

    currentSubject = null;

    technicalItems = new SetMap<Type, Item>();
    accessoryManager = new AccessoryManager("jeeb/lib/sketch/scenemodel.accessories");
    subjects = new ArrayList<ArchiTree>();
    copiedSelection = new ArrayList<Item>();
    initialized = false;
    editable = false;
    knownArchiTypes = new LinkedHashSet<ArchiType>();
    usedArchiTypes = new LinkedHashSet<ArchiType>();
    attributeMap = new LinkedHashMap<String, NodeAttribute.AttributeType>();

    // The adapter starts with no geometry or mesh builder, so the builder getters return null
    // until setGeometryBuilder is called.
    geomBuilder = new GeometryAdapter(this, null, null);

    // These names go into the static list shared by every SketchEvent, once per constructed model.
    SketchEvent.validTypes.add(ATTRIBUTE_ADDED);
    SketchEvent.validTypes.add(ATTRIBUTE_REMOVED);
    SketchEvent.validTypes.add(ATTRIBUTE_EDITED);
    SketchEvent.validTypes.add(ATTRIBUTE_UPDATED);
    SketchEvent.validTypes.add(TYPE_UPDATED);
  }

  /**
   * Returns the attributeMap.
   * 
   * @return the attributeMap.
   */
  public LinkedHashMap<String, NodeAttribute.AttributeType> getAttributeMap() {
    return attributeMap;
  }

  /**
   * Set the attributeMap.
   * 
   * @param map The attributeMap.
   */
  public void setAttributeMap(LinkedHashMap<String, NodeAttribute.AttributeType> map) {
    this.attributeMap = map;
    try {
      // The new map is announced as a model reinitialisation. A failing listener is printed, not
      // thrown.
      notifyListeners(new SketchEvent(this, this, "model.initialized", null));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets the knownArchiTypes.
   * 
   * @param knownArchiTypes The knownArchiTypes.
   */
  public void setKnownArchiTypes(LinkedHashSet<ArchiType> knownArchiTypes) {
    this.knownArchiTypes = knownArchiTypes;
  }

  /**
   * Sets the usedArchiTypes.
   * 
   * @param usedArchiTypes The usedArchiTypes.
   */
  public void setUsedArchiTypes(LinkedHashSet<ArchiType> usedArchiTypes) {
    this.usedArchiTypes = usedArchiTypes;
  }

  /**
   * Returns the usedArchiTypes.
   * 
   * @return the usedArchiTypes.
   */
  public LinkedHashSet<ArchiType> getUsedArchiTypes() {
    return usedArchiTypes;
  }

  /**
   * Returns the knownArchiTypes.
   * 
   * @return the knownArchiTypes.
   */
  public LinkedHashSet<ArchiType> getKnownArchiTypes() {
    return knownArchiTypes;
  }

  /**
   * Returns the currentSubjectCache.
   * 
   * @return the currentSubjectCache.
   */
  public ArchiTreeCache getCache() {
    return currentSubjectCache;
  }

  /**
   * @return the subjects.
   */
  public ArrayList<ArchiTree> getSplittedScene() {
    return subjects;
  }

  /**
   * {@inheritDoc}
   * 
   * @see jeeb.lib.sketch.kernel.SketchModel#addItems(SketchController, AddInfo)
   */
  @Override
  public String addItems(SketchController controller, AddInfo info) throws Exception {

    StringBuffer nfo = new StringBuffer();

    // A model that is not editable adds nothing and returns the warning text instead of throwing.
    if (warn(!editable, "ArchiModel.addItems ()", controller, "this ArchiModel is not editable")) {
      nfo.append("ArchiModel.addItems (): this ArchiModel is not editable");
      return nfo.toString();
    }
    if (info instanceof ArchiAddInfo) {
      ArchiAddInfo ainfo = (ArchiAddInfo) info;
      Collection<Item> items = ainfo.getItems();
      if (warn(items == null, "ArchiModel.addItems ()", controller, "items == null")) {
        nfo.append("ArchiModel.addItems (): items == null");
        return nfo.toString();
      }
      // An empty collection does nothing and is reported as success.
      if (items.isEmpty()) {
        return null;
      }
      // Every item type starts with no representative node. Only types reached through an entry
      // get one, and only those produce an items.added event below.
      HashMap<Type, ArchiNode> typesToAdd = new HashMap<Type, ArchiNode>();
      for (Item item : items) {
        typesToAdd.put(item.getType(), null);
      }
      for (Entry e : ainfo.getEntries()) {
        if (e.mode.equals(ArchiAddInfo.Mode.PLANTATION)) {
          // A plantation is added under the scene root and kept as a new subject. The scene is
          // then rebuilt by merging all subjects, and the merged tree becomes the current subject.
          archiTree.addComponent(archiTree.getRoot(), e.node);
          ArchiTree tree = new ArchiTree(e.node);
          subjects.add(tree);
          mergeSceneInSingleArchiTree(subjects);
          updateCacheOn(archiTree);
        } else if (e.mode.equals(ArchiAddInfo.Mode.SUCCESSION_AFTER)) {
          e.previousNode.insertSuccessor(e.node);
        } else if (e.mode.equals(ArchiAddInfo.Mode.SUCCESSION_BEFORE)) {
          e.previousNode.insertPredecessor(e.node);
        } else if (e.mode.equals(ArchiAddInfo.Mode.RAMIFACTION)) {
          e.previousNode.addRamification(e.node);
        } else if (e.mode.equals(ArchiAddInfo.Mode.COMPOSITION_FIRST)) {
          e.previousNode.insertComponent(e.node);
        } else if (e.mode.equals(ArchiAddInfo.Mode.COMPOSITION_LAST)) {
          e.previousNode.addComponent(e.node);
        }
        Type type = e.node.getType();
        // The first entry of each type is kept as its representative.
        if (typesToAdd.get(type) == null) {
          typesToAdd.put(type, e.node);
        }
      }
      // The cache is rebuilt once, after all insertions, so it sees every new node.
      currentSubjectCache = new ArchiTreeCache(currentSubject);
      // one event per added type, carrying a representative node
      for (Map.Entry<Type, ArchiNode> entry : typesToAdd.entrySet()) {
        if (entry.getValue() != null) {
          Collection<ArchiNode> values = new ArrayList<ArchiNode>();
          values.add(entry.getValue());
          notifyListeners(new SketchEvent(controller, this, "items.added", values));
          // a type new to the model joins the used types
          if (!usedArchiTypes.contains(entry.getKey())) {
            addUsedType((ArchiType) entry.getKey());
          }
        }
      }
    } else {
      if (info instanceof SimpleAddInfo) {
        SimpleAddInfo simpleAddInfo = (SimpleAddInfo) info;
        // Non-architectural items are stored under the declared type and announced together in one
        // event.
        technicalItems.addObjects(simpleAddInfo.getType(), simpleAddInfo.getItems());
        notifyListeners(new SketchEvent(controller, this, "items.added", simpleAddInfo
            .getItems()));
      }
    }

    // null means success; a non-null string tells why nothing was added.
    return nfo.length() != 0 ? nfo.toString() : null;
  }

  /**
   * {@inheritDoc}
   * 
   * @see jeeb.lib.sketch.kernel.SketchModel#changeSelection(jeeb.lib.sketch.kernel.SketchController,
   *      java.util.Collection, java.util.Collection)
   */
  @Override
  public void changeSelection(SketchController controller, Collection selectedItems,
      Collection deselectedItems) throws Exception {
    // While the selection is frozen, every change is dropped without a warning.
    if (selectionFrozen) {
      return;
    }
    if (selectedItems == null) {
      selectedItems = new TreeSet<Item>();
    }
    if (deselectedItems == null) {
      deselectedItems = new TreeSet<Item>();
    }
    if (selectedItems.isEmpty() && deselectedItems.isEmpty()) {
      return;
    }
    if (selection == null) {
      selection = new ArrayList<Item>();
    }
    // make sure selectedItems are Items with non-null type
    selectedItems = new ArrayList<Object>(selectedItems);
    selectedItems.removeAll(Collections.singleton(null));
    deselectedItems = new ArrayList<Object>(deselectedItems);
    deselectedItems.removeAll(Collections.singleton(null));
    selectedItems = new TreeSet<Object>(selectedItems);
    // Copying into TreeSets drops duplicates and detaches these sets from the caller's
    // collections. This matters when the caller passes the current selection itself, as
    // updateCacheOn does. The items must be mutually comparable.
    deselectedItems = new TreeSet<Object>(deselectedItems);
    for (Iterator iterator = selectedItems.iterator(); iterator.hasNext();) {
      Object o = iterator.next();
      if (o == null) {
        iterator.remove();
      } else {
        if (!(o instanceof Item)) {
          warn(true, "ArchiModel.changeSelection ()", controller,
              "selectedItems contained notAnItem:" + o + ", ignored");
          iterator.remove();
          continue;
        }
        Item item = (Item) o;
        if (item.getType() == null) {
          warn(true, "ArchiModel.changeSelection ()", controller, "selectedItem has null type:" + o
              + ", ignored");
          iterator.remove();
        }
      }
    }
    // make sure deselectedItems are Items with non-null type
    for (Iterator iterator = deselectedItems.iterator(); iterator.hasNext();) {
      Object o = iterator.next();
      if (o == null) {
        iterator.remove();
      } else {
        if (!(o instanceof Item)) {
          warn(true, "SceneModel.changeSelection ()", controller,
              "deselectedItems contained notAnItem:" + o + ", ignored");
          iterator.remove();
          continue;
        }
        Item item = (Item) o;
        if (item.getType() == null) {
          warn(true, "SceneModel.changeSelection ()", controller, "deselectedItem has null type:"
              + o + ", ignored");
          iterator.remove();
        }
      }
    }
    // apply change
    LinkedHashSet<Item> newSelection = new LinkedHashSet<Item>();
    // The previous selection order is kept, deselected items are removed, then selected items are
    // appended. An item found in both sets therefore ends up selected.
    newSelection.addAll(selection);
    newSelection.removeAll(deselectedItems);
    newSelection.addAll(selectedItems);
    selection = new ArrayList<Item>(newSelection);
    // Listeners receive the filtered sets, selected first, then deselected.
    Set[] params = new Set[2];
    params[0] = (Set) selectedItems;
    params[1] = (Set) deselectedItems;
    notifyListeners(new SketchEvent(controller, this, "selection.changed", params));
  }

  /**
   * {@inheritDoc}
   * 
   * @see jeeb.lib.sketch.kernel.SketchModel#clearModel(SketchController)
   */
  @Override
  public void clearModel(SketchController controller) {
    subjects.clear();
    if (selection != null) {
      selection.clear();
    }
    // Known types are kept across clears; only the used ones are reset.
    usedArchiTypes.clear();
    if (attributeMap != null) {
      attributeMap.clear();
    }
    currentSubject = null;
    currentSubjectCache = null;
    archiTree = null;
    super.clearModel(controller);
  }

  /**
   * Copy the current selection in memory.
   */
  public void copySelectedItems() {
    Collection<Item> selection = getSelection();
    // Only ArchiNodes are copied. Each is followed by its compositions and ramifications, and
    // paste relies on that order to link copies to copies.
    copiedSelection.clear();
    // nodes already reached as descendants of another selected node are copied with it
    Set<ArchiNode> covered = new HashSet<ArchiNode>();
    for (Item item : selection) {
      if (item instanceof ArchiNode) {
        covered.addAll(((ArchiNode) item).getCompositionsAndRamifications());
      }
    }
    for (Item item : selection) {
      // add the descendants to the copied selections as well
      if (item instanceof ArchiNode && !covered.contains(item)) {
        copyWithDescendants((ArchiNode) item, selection);
      }
    }
  }

  /** Adds the node and its compositions and ramifications, with their own when selected. */
  private void copyWithDescendants(ArchiNode node, Collection<Item> selection) {
    copiedSelection.add(node);
    for (ArchiNode cnode : node.getCompositionsAndRamifications()) {
      if (selection.contains(cnode)) {
        copyWithDescendants(cnode, selection);
      } else {
        copiedSelection.add(cnode);
      }
    }
  }

  /**
   * Copies the current selection in memory and marks it to be removed on the next paste.
   * 
   * @throws Exception Error when copying
   */

  public void cutSelectedItems() throws Exception {
    copySelectedItems();
    // The next paste reads this flag and resets it.
    cut = true;
  }

  /**
   * {@inheritDoc}
   * 
   * @see jeeb.lib.sketch.kernel.SketchModel#getAddInfo(Collection)
   */
  @Override
  public AddInfo getAddInfo(Collection<Item> items) {
    if (warn(items == null, "ArchiModel.getAddInfo ()", null, "items == null")) {
      return null;
    }
    if (warn(items.isEmpty(), "ArchiModel.getAddInfo ()", null, "items is empty")) {
      return null;
    }
    try {
      Item repItem = items.iterator().next();
      ArchiAddInfo nfo = new ArchiAddInfo();
      for (Item item : items) {
        if (item == null) {
          continue;
        }
        if (!(item instanceof ArchiNode)) {
          // A single item that is not an ArchiNode turns the whole collection into a simple add
          // info, typed after the first item.
          return new SimpleAddInfo(repItem.getType(), items);
        }
        ArchiNode node = (ArchiNode) item;
        Entry ent = new Entry();
        ent.node = node;
        // Link kinds are tried in this order: root, bearer, predecessor, complex. A node matching
        // none keeps a null mode and a null previousNode.
        if (node.isRoot()) {
          ent.previousNode = null;
          ent.mode = Mode.PLANTATION;
        } else if (node.getLinkedBearer() != null) {
          ent.previousNode = node.getLinkedBearer();
          ent.mode = Mode.RAMIFACTION;
        } else if (node.getLinkedPredecessor() != null) {
          ent.previousNode = node.getLinkedPredecessor();
          ent.mode = Mode.SUCCESSION_AFTER;
        } else if (node.getLinkedComplex() != null) {
          ent.previousNode = node.getComplex();
          ent.mode = Mode.COMPOSITION_FIRST;
        }
        nfo.addEntry(ent);
      }
      return nfo;
    } catch (Exception e) {
      System.err.println("Cannot create add info");
      return null;
    }
  }

  /**
   * Adds an used architype.
   * 
   * @param t The used ArchiType to add.
   */
  public void addUsedType(ArchiType t) {
    usedArchiTypes.add(t);
    try {
      // Listeners get a new node carrying the type, then a TYPE_UPDATED event. A failing listener
      // is printed and does not stop the second event.
      notifyListeners(new SketchEvent(this, this, "items.updated", Collections
          .singletonList(new ArchiNode(t))));
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      notifyListeners(new SketchEvent(this, this, TYPE_UPDATED, null));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds an existing architype.
   * 
   * @param type The known ArchiType to add.
   */
  public void addKnwonType(ArchiType type) {
    knownArchiTypes.add(type);
  }

  /**
   * Gets the knwon ArchiTypes.
   * 
   * @return The list of the ArchiTypes.
   */
  public Collection<ArchiType> getKnwonTypes() {
    return knownArchiTypes;
  }

  /**
   * Gets the used ArchiTypes by the current subject.
   */
  private void retrieveUsedTypes() {
    List<ArchiType> typeList = new ArrayList<ArchiType>();
    typeList.addAll(currentSubject.getTypes());

    // Used types are replaced by the subject's types in sorted order, while known types only grow.
    Collections.sort(typeList);
    usedArchiTypes.clear();
    usedArchiTypes.addAll(typeList);
    knownArchiTypes.addAll(usedArchiTypes);
  }

  /**
   * Returns the set of already used Architypes existing on the AMAP scene.
   * 
   * @return A Collection of ArchiTypes.
   */
  public Collection<ArchiType> getUsedTypes() {
    return usedArchiTypes;
  }

  /**
   * Removes the given used ArchiType from the scene.
   * 
   * @param type The ArchiType to remove.
   */
  public void removeUsedType(ArchiType type) {
    usedArchiTypes.remove(type);
    try {
      notifyListeners(new SketchEvent(this, this, "items.updated", type));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Gets the current ArchiTree.
   * 
   * @return the ArchiTree containing the working node.
   */
  public ArchiTree getArchiTree() {
    return currentSubject;
  }

  /**
   * Gets the copied selection.
   * 
   * @return the copied selection.
   */
  public Collection<Item> getCopiedSelection() {
    return copiedSelection;
  }

  /**
   * Gets the geometryBuilder.
   * 
   * @return the geometryBuilder.
   */
  public ArchiGeomBuilder getGeometryBuilder() {
    if (geomBuilder != null) {
      return geomBuilder.getGeometryBuilder();
    }
    return null;
  }

  /**
   * Gets the meshBuilder.
   * 
   * @return the meshBuilder.
   */
  public MeshBuilder getMeshBuilder() {
    if (geomBuilder != null) {
      return geomBuilder.getMeshBuilder();
    }
    return null;
  }

  /**
   * Gets the geometryAdapter.
   * 
   * @return the geometryAdapter.
   */
  public GeometryAdapter getGeometryAdapter() {
    if (geomBuilder != null) {
      return geomBuilder;
    }
    return null;
  }

  /**
   * Gets the corresponding architecture to the given index.
   * 
   * @param idx The implicit index of the tree in the list.
   * @return The appropriate Archimaid tree.
   */
  public ArchiTree getIndividualTreeNode(int idx) {
    if (subjects != null && !subjects.isEmpty()) {
      // idx must lie in 0..size-1; an empty or null list gives null.
      return subjects.get(idx);
    }
    return null;
  }

  /**
   * Gets the index of the current subject in the scene.
   * 
   * @param tree Not used.
   * @return the index of the current subject in the scene.
   */
  public int getIndexOfIndividuInScene(ArchiTree tree) {
    // Gives -1 when the current subject is the merged scene or any tree not in the list.
    return subjects.indexOf(currentSubject);
  }

  /**
   * Gets the number of individuals in the scene.
   * 
   * @return the number of individus.
   */
  public int getIndivualTreeNumber() {
    if (subjects != null && !subjects.isEmpty()) {
      return subjects.size();
    }
    return 0;
  }

  /**
   * Returns a copy of the items of the given type.
   * 
   * @return a Collection containing the items of the given type.
   * @param type a Type
   */
  @SuppressWarnings("unchecked")
  @Override
  public Collection<Item> getItems(Type type) {
    Collection<Item> items = new ArrayList<Item>();
    // ArchiTypes are looked up in the current subject, any other type in the technical items.
    if (type instanceof ArchiType) {
      if (currentSubject != null) {
        Collection<Item> tmp_items = currentSubject.getItems(type);
        if (tmp_items != null) {
          items.addAll(tmp_items);
        }
      }
    } else {
      items.addAll(technicalItems.getObjects(type));
    }
    return items;
  }

  /**
   * Returns the items in the model.
   * 
   * @return a Collection containing the items in the model.
   */
  @SuppressWarnings("unchecked")
  @Override
  public Collection<Item> getAllItems() {
    Collection<Item> items = new ArrayList<Item>();
    if (archiTree != null) {
      items = archiTree.getItems();
    }
    return items;
  }

  /**
   * Returns the items of the current tree individu.
   * 
   * @return a Collection containing the items in the individual.
   */
  @SuppressWarnings("unchecked")
  public Collection<Item> getCurrentSubjectItems() {
    Collection<Item> items = new ArrayList<Item>();
    if (currentSubject != null) {
      items = currentSubject.getItems();
    }
    return items;
  }

  /**
   * Returns the item for the given id in parameter.
   * 
   * @return the Item previously identified as the given id, or null if id is unknown.
   * @param id an int
   */
  @Override
  public ArchiNode getItem(int id) {
    // Requires the cache built by initializeArchitecture or updateCacheOn.
    return currentSubjectCache.getNode(id);
  }

  /**
   * Gets the nodes of the given type.
   * 
   * @param type The given type to get.
   * @return A collection containing the nodes of the given type.
   */
  public Collection<ArchiNode> getNodes(ArchiType type) {
    Collection<ArchiNode> items = new ArrayList<ArchiNode>();
    if (currentSubject != null) {
      Collection<ArchiNode> tmp_items = currentSubject.getNodes(type);
      if (tmp_items != null) {
        items.addAll(tmp_items);
      }
    }
    return items;
  }

  /**
   * Gets all the nodes of the scene.
   * 
   * @return A collection containing all the nodes of the scene.
   */
  public Collection<ArchiNode> getNodes() {
    return currentSubject.getNodes();
  }

  /**
   * Returns a COPY of the actual Collection of selected items.
   * 
   * @return a mutable Collection containing the selected Items
   */
  @Override
  public Collection<Item> getSelection() {
    // The HashSet copy loses the selection order; getSelectedNodes keeps it for nodes.
    return selection == null ? new HashSet<Item>() : new HashSet<Item>(selection);
  }

  /**
   * Returns the selected nodes.
   * 
   * @return A collection containing the selected nodes.
   */
  public Collection<ArchiNode> getSelectedNodes() {
    ArrayList<ArchiNode> selectedNodes = new ArrayList<ArchiNode>();
    if (selection != null) {
      for (Item item : selection) {
        if (item instanceof ArchiNode) {
          selectedNodes.add((ArchiNode) item);
        }
      }
      return selectedNodes;
    } else {
      return selectedNodes;
    }
  }

  /**
   * {@inheritDoc}
   * 
   * @see jeeb.lib.sketch.kernel.SketchModel#getTypes()
   */
  @Override
  public Set<Type> getTypes() {
    Set<Type> types = new HashSet<Type>();
    types.addAll(technicalItems.getKeys());

    if (currentSubject != null) {
      types.addAll(currentSubject.getTypes());
    }
    return types;
  }

  /**
   * Events to intialize the scene.
   * 
   * @param scene Archimaid File scene to initialize.
   * 
   * @throws Exception if something goes wrong.
   */
  public void initializeArchitecture(ArchiTree scene) throws Exception {
    // initialized stays false for the whole load, and also if any step throws.
    initialized = false;
    StatusDispatcher.print("Loading");
    // clearModel drops archiTree, the subjects and the attribute keys, so the scene must be
    // assigned after it.
    clearModel(this);
    archiTree = scene;

    // Subjects are cut at the stored split scale, yet the whole scene, not a single subject,
    // becomes the current subject.
    splitScaleFromScene(splitScale);
    currentSubject = archiTree;
    currentSubjectCache = new ArchiTreeCache(currentSubject);

    // Right after clearModel the map is empty, so the keys come from the cache. This replaces the
    // map object, whereas updateCacheOn fills the existing one.
    if (attributeMap.isEmpty()) {
      attributeMap = currentSubjectCache.getAttributeKeysMap();
    }
    // New item ids are dispensed from the cache built on this scene.
    itemIdDispenser = currentSubjectCache.getItemIdDispenser();
    retrieveUsedTypes();
    notifyListeners(new SketchEvent(this, this, "model.initialized", null));

    // This is only a hint to the collector. initialized turns true after listeners have been
    // notified.
    System.gc();
    initialized = true;
  }

  /**
   * Sets the splitScale.
   * 
   * @param splitScale The splitScale.
   */
  public void setSplitScale(int splitScale) {
    this.splitScale = splitScale;
  }

  /**
   * Returns the splitScale.
   * 
   * @return the splitScale.
   */
  public int getSplitScale() {
    return splitScale;
  }

  /**
   * Checks if is initialized.
   * 
   * @return the initialized.
   */
  public boolean isInitialized() {
    return initialized;
  }

  /**
   * Splits a scene from the scene scale value.
   * 
   * @param scale Value of scale to split the scene.
   * 
   * @throws Exception if something goes wrong.
   */
  public void splitScaleFromScene(int scale) throws Exception {
    splitScale = scale;
    // Every descendant of the scene root with exactly this scale becomes a subject named after its
    // node; with scale 1, each scale-1 node is one subject. archiTree must be set.
    subjects = new ArrayList<ArchiTree>();
    Collection<ArchiNode> individualTrees =
        archiTree.getRoot().getDescendants(new EqualScaleCondition(scale));
    for (ArchiNode t : individualTrees) {
      ArchiTree ctree = new ArchiTree(t);
      ctree.setName(t.getName());
      subjects.add(ctree);
    }
    // The scale is narrowed to short, and the builder must be a DefaultGeometryBuilder.
    if (getGeometryBuilder() != null) {
      ((DefaultGeometryBuilder) getGeometryBuilder()).setIndividuScale((short) scale);
    }
  }

  /**
   * Merges the scene in single architecture.
   * 
   * @param roots The roots of all the trees to merge.
   */
  public void mergeSceneInSingleArchiTree(ArrayList<ArchiTree> roots) {
    // archiTree is replaced by a new scene rooted at a SCENE node. A failure partway is printed
    // and leaves a partial merge.
    archiTree = new ArchiTree();
    archiTree.setRoot(new ArchiNode(ArchiType.SCENE));
    System.out.println("Merge trees");
    try {
      for (ArchiTree t : roots) {
        // a root at scale 0 is itself a scene: its first component is merged instead
        if (t.getRoot().getScale() == 0) {
          archiTree.getRoot().addComponent(t.getRoot().getFirstComponent(), false);
        } else {
          archiTree.getRoot().addComponent(t.getRoot(), false);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Updates the model cache with a new subject.
   * 
   * @param individual The new subject.
   * @throws Exception if something goes wrong.
   */
  public void updateCacheOn(ArchiTree individual) throws Exception {
    if (individual == null) {
      return;
    }
    currentSubject = individual;
    currentSubjectCache = new ArchiTreeCache(currentSubject);

    // Keys are merged into the existing map only when it is empty, so an edited attribute set
    // survives switching subjects.
    if (attributeMap.isEmpty()) {
      attributeMap.putAll(currentSubjectCache.getAttributeKeysMap());
    }
    itemIdDispenser = currentSubjectCache.getItemIdDispenser();
    notifyListeners(new SketchEvent(this, this, "model.initialized", null));
    // Passing the selection as the deselected set clears the whole selection. changeSelection
    // copies it first, so the list being cleared is not the one iterated.
    changeSelection(this, null, selection);
  }

  /**
   * Indicates if the Item is currently selected.
   * 
   * @param item the item to check
   * @return true or false depending the Item selection
   */
  @Override
  public boolean isSelected(Item item) {
    if (selection != null && selection.contains(item)) {
      return true;
    }
    return false;
  }

  /**
   * Paste the copied selection to the selected item.
   * 
   * @param pasteAttributes Flag to paste or not the attributes.
   * @return the add info of the pasted nodes, or null if nothing was copied.
   * @throws Exception Error when pasting
   */
  public ArchiAddInfo pasteSelectedItems(boolean pasteAttributes) throws Exception {
    if (copiedSelection != null && !copiedSelection.isEmpty()) {
      ArchiAddInfo nfo = new ArchiAddInfo();
      int cpt = 1;
      // Each selected item must be an ArchiNode. The whole copied selection is pasted once per
      // selected node, each time with a fresh original-to-copy map.
      for (Item currentSelectedItem : selection) {
        ArchiNode currentSelectedNode = (ArchiNode) currentSelectedItem;

        Item repItem = copiedSelection.iterator().next();
        // Map between the original node that has been copied and the new one.
        HashMap<ArchiNode, ArchiNode> originalToCopiedNode =
            new HashMap<ArchiNode, ArchiNode>();

        if (repItem instanceof ArchiNode) {
          for (Item item : copiedSelection) {
            if (item instanceof ArchiNode) {
              ArchiNode nodeToCopy = (ArchiNode) item;
              ArchiNode previousNode = null;
              Entry ent = new Entry();
              // The copy takes the type of the original and -1 as id. Attributes are carried over
              // only when pasteAttributes is set.
              ent.node = new ArchiNode(-1, nodeToCopy.getType());
              if (pasteAttributes) {
                currentSubject.copyAttribute(nodeToCopy, ent.node);
              }
              // Adds in the map
              originalToCopiedNode.put(nodeToCopy, ent.node);
              // Determine what is its previous node and its mode
              if (nodeToCopy.getLinkedBearer() != null) {
                // A bearer link wins over a predecessor link, which wins over a complex link.
                ent.mode = Mode.RAMIFACTION;
                previousNode = nodeToCopy.getLinkedBearer();
              } else if (nodeToCopy.getLinkedPredecessor() != null) {
                ent.mode = Mode.SUCCESSION_AFTER;
                previousNode = nodeToCopy.getLinkedPredecessor();
              } else if (nodeToCopy.getLinkedComplex() != null) {
                ent.mode = Mode.COMPOSITION_LAST;
                previousNode = nodeToCopy.getLinkedComplex();
                // A node directly composing the scene is a plantation
                if (nodeToCopy.getComplex().getScale() == ArchiType.SCENE.getScale()) {
                  // The scale checks below leave this mode as it is, and addItems ignores
                  // previousNode for plantations.
                  ent.mode = Mode.PLANTATION;
                }
              }
              if (previousNode != null) {
                // Look for into the orginalToCopiedNode map if it has been copied as well
                ArchiNode originalPreviousNode = originalToCopiedNode.get(previousNode);
                // The lookup only finds a parent copied earlier in this loop. copySelectedItems
                // adds each node before its compositions and ramifications, so those are linked to
                // the new copy rather than to the selected node.
                if (originalPreviousNode != null) {
                  previousNode = originalPreviousNode;
                } else {
                  // not copied, so we must paste it on the current selected node
                  previousNode = currentSelectedNode;
                  // Check if the scale of the new node is compatible with the old one
                  if (ent.mode == Mode.COMPOSITION_LAST
                      && previousNode.getScale() >= ent.node.getScale()) {
                    // Example: a copied component of scale 3 pasted on a selected node of scale 3
                    // becomes its successor. On a node of scale 4 it becomes a ramification. On a
                    // node of scale 2 it stays a component.
                    if (previousNode.getScale() == ent.node.getScale()) {
                      ent.mode = Mode.SUCCESSION_AFTER;
                    } else {
                      ent.mode = Mode.RAMIFACTION;
                    }
                  } else if (ent.mode == Mode.SUCCESSION_AFTER
                      && previousNode.getScale() != ent.node.getScale()) {
                    // Example: a copied successor of scale 3 pasted on a node of scale 2 becomes
                    // its last component, and on a node of scale 4 a ramification. Equal scales
                    // keep the succession.
                    if (previousNode.getScale() < ent.node.getScale()) {
                      ent.mode = Mode.COMPOSITION_LAST;
                    } else {
                      ent.mode = Mode.RAMIFACTION;
                    }
                  }
                }
                ent.previousNode = previousNode;
              }
              nfo.addEntry(ent);
              cpt++;
            }
          }
        }
      }
      // All entries for all targets are added as one undoable step.
      new UndoableAddItems(this, this, nfo).execute();

      // A cut removes the originals only after the copies exist, as a second undoable step, and
      // this paste consumes the cut. The copied selection is kept, so later pastes add further
      // copies.
      if (cut) {
        new UndoableRemoveItems(this, this, copiedSelection).execute();
        cut = false;
      }
      return nfo;
    }
    return null;
  }

  /**
   * Prunes some items (remove links AND the items themselves from model.
   * 
   * @param controller the SketchController causing this method
   * @param items the items
   */
  public void pruneItems(SketchController controller, Collection<Item> items) throws Exception {
    if (warn(!editable, "ArchiModel.pruneItems ()", controller, "!editable")) {
      return;
    }
    if (warn(items == null, "ArchiModel.pruneItems ()", controller, "items == null")) {
      return;
    }
    if (items.isEmpty()) {
      return;
    }
    // copy the input list to avoid java.util.ConcurrentModificationException
    items = new ArrayList<Item>(items);
    Collection<Item> actuallyRemoved = new ArrayList<Item>();
    for (Item item : items) {
      Type type = item.getType();
      if (type == null) {
        jeeb.lib.util.Log
            .println(Log.WARNING, "ArchiModel.pruneItems(items)",
                "item with null type, could not be removed, " + "item=" + item + " type=" + type);
        continue;
      }
      if (item instanceof ArchiNode) {
        try {
          // pruneNode returns every node it detached, so the event lists the descendants too. A
          // failure on one item is printed and the loop goes on.
          Collection<ArchiNode> prunedNodes = currentSubject.pruneNode((ArchiNode) item);
          actuallyRemoved.addAll(prunedNodes);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        jeeb.lib.util.Log.println(Log.WARNING, "ArchiModel.removeItems (items)",
            "item with unknown type, could not be removed, " + "item=" + item + " type=" + type);
      }
    }
    if (actuallyRemoved.isEmpty()) {
      return;
    }
    // Update the cache
    currentSubjectCache = new ArchiTreeCache(currentSubject);
    notifyListeners(new SketchEvent(controller, this, "items.removed", actuallyRemoved));
  }

  /**
   * Removes some items.
   * 
   * @param controller the sketchController causing this method
   * @param items the items
   * @param fireNotification if set to false, no removal event will be sent.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void removeItems(SketchController controller, Collection<Item> items,
      boolean fireNotification) throws Exception {
    if (warn(!editable, "ArchiModel.removeItems ()", controller, "!editable")) {
      return;
    }
    if (warn(items == null, "ArchiModel.removeItems ()", controller, "items == null")) {
      return;
    }
    if (items.isEmpty()) {
      return;
    }
    // copy the input list to avoid java.util.ConcurrentModificationException
    items = new ArrayList<Item>(items);
    Collection<Item> actuallyRemoved = new ArrayList<Item>();
    for (Item item : items) {
      Type type = item.getType();
      if (type == null) {
        jeeb.lib.util.Log.println(Log.WARNING, "ArchiModel.removeItems (items)",
            "item with null type, could not be removed, " + "item=" + item + " type=" + type);
        continue;
      }
      // Technical items are matched first, by their type. An item whose type has a technical set
      // is never treated as a node.
      Set<Item> technicalSet = technicalItems.get(type);
      if (technicalSet != null) {
        if (technicalSet.contains(item)) {
          technicalSet.remove(item);
          actuallyRemoved.add(item);
        } else {
          jeeb.lib.util.Log.println(Log.WARNING, "ArchiModel.removeItems (items)",
              "could not remove technical item, " + "item=" + item + " type=" + type);
        }
      } else if (item instanceof ArchiNode) {
        // Removing the root of the current subject removes the whole subject and moves to the first one
        if (currentSubject.getRoot() == item) {
          // The subject is dropped and the first remaining subject becomes current, so at least
          // one other subject must remain. The root is not added to the removal event, and later
          // items in the loop are removed from the new current subject.
          subjects.remove(currentSubject);
          updateCacheOn(subjects.get(0));
        } else {
          currentSubject.removeNode((ArchiNode) item);
          actuallyRemoved.add(item);
        }
      } else {
        jeeb.lib.util.Log.println(Log.WARNING, "ArchiModel.removeItems (items)",
            "item with unknown type, could not be removed, " + "item=" + item + " type=" + type);
      }
    }
    if (actuallyRemoved.isEmpty()) {
      return;
    }
    // Update the cache
    currentSubjectCache = new ArchiTreeCache(currentSubject);
    // With fireNotification false, the cache is still rebuilt but listeners are not told.
    if (fireNotification) {
      notifyListeners(new SketchEvent(controller, this, "items.removed", actuallyRemoved));
    }
  }

  /**
   * Adds an attribute to the set of known ones and generates the corresponding changed event.
   * 
   * @param key The key of the attribute to add.
   * @param attributeType The type of the attribute.
   */
  public void addAttribute(String key, AttributeType attributeType) {
    // An existing key keeps its position and takes the new type; the event is sent either way.
    attributeMap.put(key, attributeType);
    try {
      notifyListeners(new SketchEvent(this, this, ATTRIBUTE_ADDED, key));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the scene.
   * 
   * @return the scene.
   */
  public ArchiTree getScene() {
    return archiTree;
  }

  /**
   * Gets the AttributeType corresponding to the given key. If the key is unknown, null is returned.
   * 
   * @param key The key of the AttributeType.
   * @return The AttributeType corresponding to the key or null in the contrary.
   */
  public AttributeType getAttributeType(String key) {
    return attributeMap.get(key);
  }

  /**
   * Removes an attribute from the set of known ones and generates the corresponding changed event.
   * 
   * @param key The key of the attribute to remove.
   */
  public void removeAttribute(String key) {
    attributeMap.remove(key);
    // The attribute is also removed from all the nodes of the scene
    Collection<ArchiNode> nodes = archiTree.getNodes();
    // Nodes of the whole scene are stripped, not only those of the current subject, so the
    // geometry refresh below already sees the key gone.
    for (ArchiNode n : nodes) {
      n.removeAttribute(key);
    }
    if (isGeometricalAttribute(key)) {
      updateNodes(this, nodes);
    }
    try {
      notifyListeners(new SketchEvent(this, this, ATTRIBUTE_REMOVED, key));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Edits the given attribute key.
   * 
   * @param originalKey The original key.
   * @param key The new key.
   * @param attributeType The new AttributeType to edit.
   */
  public void editAttribute(String originalKey, String key, AttributeType attributeType) {
    // Removing and then putting moves the key to the end of the map's insertion order, even when
    // the key is unchanged.
    attributeMap.remove(originalKey);
    attributeMap.put(key, attributeType);
    // The edition is also applied to the nodes of the scene using the attribute
    Collection<ArchiNode> nodes = archiTree.getNodes();
    for (ArchiNode node : nodes) {
      Object value = null;
      // Only nodes holding a non-null value under the old key are renamed. Their attribute keeps
      // its value and takes the new type.
      if ((value = node.get(originalKey)) != null) {
        node.removeAttribute(originalKey);
        node.set(key, value);
        // Update the type of the attribute found in the given key
        node.getAttribute(key).setType(attributeType);
      }
    }
    try {
      notifyListeners(new SketchEvent(this, this, ATTRIBUTE_EDITED, new String[] {originalKey, key}));
      // All scene nodes are refreshed, geometrical or not. If the edit event throws, this refresh
      // is skipped.
      updateNodes(this, nodes);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns whether the given attribute key is a geometrical attribute.
   * 
   * @param attributeKey The key of the attribute.
   * @return true if the attribute is geometrical, false otherwise.
   */
  public boolean isGeometricalAttribute(String attributeKey) {
    if (getGeometryBuilder() != null) {
      // Assumes the builder is a DefaultGeometryBuilder.
      DefaultGeometryBuilder builder = (DefaultGeometryBuilder) geomBuilder.getGeometryBuilder();
      return builder.isGeometricalAttribute(attributeKey);
    }
    // If no geometry builder, no attribute is geometrical
    return false;
  }

  /**
   * Returns the corresponding geometric type for the given attribute key.
   * 
   * @param attributeKey The key of the attribute.
   * @return The GeometryAttributeType if it exists, null otherwise.
   */
  public GeometryAttributeType getGeometricalAttribute(String attributeKey) {
    if (getGeometryBuilder() != null) {
      DefaultGeometryBuilder builder = (DefaultGeometryBuilder) geomBuilder.getGeometryBuilder();
      return builder.getGeometricalAttribute(attributeKey);
    }
    // If no geometry builder, no attribute is geometrical
    return null;
  }

  /**
   * Returns the list of the geometrical attributes from the geometry builder.
   * 
   * @return The GeometryAttributeType list.
   */
  public Collection<GeometryAttributeType> getGeometricalAttributeList() {
    if (getGeometryBuilder() != null) {
      DefaultGeometryBuilder builder = (DefaultGeometryBuilder) geomBuilder.getGeometryBuilder();
      return builder.getGeometricalAttributeList();
    }
    // If no geometry builder, no attribute is geometrical
    return null;
  }

  /**
   * Removes the given attribute from the current ArchiNode.
   * 
   * @param fn The concerned Architecture node.
   * @param key The NodeAttribute key.
   */
  public void removeAttributeAt(ArchiNode fn, String key) {
    fn.removeAttribute(key);
    // A geometrical key triggers an immediate items.updated for the node. Other keys only trigger
    // a general ATTRIBUTE_UPDATED with no data.
    if (isGeometricalAttribute(key)) {
      updateNodes(this, Arrays.asList(new ArchiNode[] {fn}));
    } else {
      try {
        notifyListeners(new SketchEvent(this, this, ATTRIBUTE_UPDATED, null));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Adds a new attribute to the node defined in parameter.
   * 
   * @param node The concerned Architecture node to set the attribute.
   * @param attribute The new attribute to set.
   */
  public void setAttributeAt(ArchiNode node, NodeAttribute attribute) {
    node.setAttribute(attribute);
    if (isGeometricalAttribute(attribute.getKey())) {
      updateNodes(this, Arrays.asList(new ArchiNode[] {node}));
    } else {
      try {
        notifyListeners(new SketchEvent(this, this, ATTRIBUTE_UPDATED, null));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Sets the geometryBuilder.
   * 
   * @param gb The geometryBuilder to set.
   * @param mb The related meshBuilder to set.
   */
  public void setGeometryBuilder(ArchiGeomBuilder gb, MeshBuilder mb) {
    setGeometryBuilder(gb, mb, false);
  }

  /**
   * Sets the geometryBuilder.
   * 
   * @param gb The geometryBuilder to set.
   * @param mb The related meshBuilder to set.
   * @param onTheFly The onTheFly brick.
   */
  public void setGeometryBuilder(ArchiGeomBuilder gb, MeshBuilder mb, boolean onTheFly) {
    geomBuilder.setGeometryBuilder(gb);
    geomBuilder.setMeshBuilder(mb);
    geomBuilder.setOnTheFly(onTheFly);
  }

  /**
   * Sets the type to the given selection.
   * 
   * @param nodeSelection The selected ArchiNode.
   * @param type The type to set.
   */
  public void setType(Collection<ArchiNode> nodeSelection, ArchiType type) {
    if (nodeSelection == null || nodeSelection.isEmpty()) {
      return;
    }
    currentSubject.setType(nodeSelection, type);
    try {
      // This model.initialized event carries Boolean false as data, where the other senders pass
      // null.
      notifyListeners(new SketchEvent(this, this, "model.initialized", false));
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      notifyListeners(new SketchEvent(this, this, TYPE_UPDATED, null));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public String toString() {
    return getClass().getName();
  }

  /**
   * Updates the given ArchiNodes by sending the corresponding event.
   * 
   * @param controller the controller that started this update
   * @param nodes the nodes to update
   */
  public void updateNodes(SketchController controller, Collection<ArchiNode> nodes) {
    try {
      SketchEvent e = new SketchEvent(controller, this, "items.updated", nodes);
      // Listeners are asked to update now, outside any ongoing adjustment. Failures become
      // warnings instead of exceptions.
      e.setUpdateNow(true);
      e.setAdjusting(false);
      notifyListeners(e);
    } catch (Exception e) {
      warn(true, "updateNodes", this, e.getMessage());
    }
  }

  /**
   * {@inheritDoc}
   * 
   * @see jeeb.lib.sketch.kernel.SketchModel#updateItem(jeeb.lib.sketch.kernel.SketchController,
   *      jeeb.lib.defaulttype.Item)
   */
  @Override
  public void updateItem(SketchController controller, Item item) throws Exception {
    updateItems(controller, SketchTools.inSet(item), true, false);
  }

  /**
   * {@inheritDoc}
   * 
   * @see jeeb.lib.sketch.kernel.SketchModel#updateItems(jeeb.lib.sketch.kernel.SketchController,
   *      java.util.Collection)
   */
  @Override
  public void updateItems(SketchController controller, Collection<Item> items) throws Exception {
    updateItems(controller, items, true, false);
  }

  /**
   * {@inheritDoc}
   * 
   * @see jeeb.lib.sketch.kernel.SketchModel#updateItems(jeeb.lib.sketch.kernel.SketchController,
   *      java.util.Collection, boolean, boolean)
   */
  @Override
  public void updateItems(SketchController controller, Collection<Item> items, boolean updateNow,
      boolean adjusting) throws Exception {
    SketchEvent e = new SketchEvent(controller, this, "items.updated", items);
    e.setUpdateNow(updateNow);
    e.setAdjusting(adjusting);
    notifyListeners(e);
  }

  /**
   * Returns the expression and logs a warning message if it is true.
   * 
   * @param expression the expression
   * @param methodName the name of the method that warns
   * @param controller the controller concerned, may be null
   * @param message the warning message
   * @return expression
   */
  private boolean warn(boolean expression, String methodName, SketchController controller,
      String message) {
    if (expression) {
      jeeb.lib.util.Log.println(Log.WARNING, methodName, (controller != null ? "From "
          + controller + ": " : "")
          + message);
    }
    // Returning the tested expression lets callers warn and branch in one if.
    return expression;
  }

  /**
   * Gets the attribute keys.
   * 
   * @return The key Attributes.
   */
  public Set<String> getAttributeKeys() {
    // This is the live key view of the map, so removing a key through it removes that attribute
    // type.
    return attributeMap.keySet();
  }

  /**
   * Computes the geometry of the architecture.
   */
  public void computeGeometry() {
    if (getGeometryBuilder() != null) {
      // Geometry is computed on the whole scene, but only the current subject's nodes are sent for
      // refresh.
      getGeometryBuilder().computeGeometry(archiTree);
      updateNodes(this, getNodes());
    }
  }

  /**
   * Computes the mesh of the architecture.
   */
  public void computeMesh() {
    if (getMeshBuilder() != null) {
      getMeshBuilder().computeMesh(archiTree);
      updateNodes(this, getNodes());
    }
  }


  /**
   *{@inheritDoc}
   *
   * @see jeeb.lib.sketch.kernel.SketchModel#getFacade()
   */
  @Override
  public ArchiFacade getFacade() {
    // The facade given to the constructor must be an ArchiFacade.
    return (ArchiFacade) facade;
  }
}
