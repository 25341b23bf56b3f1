package jeeb.xplo.module.gl5.sketch;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchFacade;
import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.gui.XploSketchLinker;
import jeeb.xplo.module.gl5.model.GLModel;
import jeeb.xplo.module.gl5.model.GLScene;

/**
 * A linker is responsible for synchronizing the sketch with the user scene. It is written for the linked model as well as for the sketch.
 * 
 * 
 */
public class GLSketchLinker extends XploSketchLinker<GLScene, ArchiModel> {

        /**
         * Set by init so that the first-time setup runs on the first updateSketch only.
         */
        private boolean initialized;
        private Set<Type> availableTypes;

        private GLModel userModel;
        private GLScene userScene;
        private ArchiModel archiModel;

        private Collection updatedUserObjects;
        private Collection updatedItems;

        // Construction.
        public GLSketchLinker(GLModel userModel) {
                this.userModel = userModel;
        }

        /**
         * Returns the available types.
         */
        @Override
        public Set<Type> getAvailableTypes() {
                return availableTypes;
        }

        /**
         * First time initialization tasks.
         */
        private void init(SketchFacade facade) {
                // availableTypes stays null until the first updateSketch and is an empty set after
                // it.
                availableTypes = new HashSet<Type>();

                initialized = true;

        }

        /**
         * Synchronizes the sketch with the Model. The sketch is set with the argument.
         */
        @Override
        public void updateSketch(GLScene userScene, ArchiModel archiModel) throws Exception {

                // Kept so the getters return the scene and model of the last sync.
                this.userScene = userScene;
                this.archiModel = archiModel;

                if (!this.initialized)
                        init(archiModel.getFacade());

                // 0. Set the structured sketch linker
                archiModel.setSketchLinker(this, null);

                System.out.println();
                System.out.println("GL Linker - update Sketch");

                System.out.println("GLScene...   " + userScene);
                System.out.println("ArchiModel... " + archiModel);

                // 1. Build the architecture from the tree in the scene
                ArchiTree tree = userScene.getScene();
                archiModel.setGeometryBuilder(userModel.getGeomBuilder(), null);


                // The whole architecture is rebuilt from the scene's tree on every call, not
                // updated incrementally.
                archiModel.initializeArchitecture(tree);
                System.out.println("Added the ArchiTree");

                // Clear undo memory
                archiModel.getUndoManager().undoableResetSelection(this);
                // Cleared after the rebuild so undo cannot step back into the previous scene's
                // sketch.
                archiModel.getUndoManager().clearMemory();

                // 2. Update the sketch linker
                archiModel.setSketchLinker(this, this);

        }

        @Override
        public void updateSketch(final GLScene userScene,
                        final Collection userObjects, final ArchiModel sketchModel)
                        throws Exception {
                // Partial updates are not supported; callers must use the full updateSketch.
                throw new Exception(
                                "updateSketch (Collection userObjects, ArchiModel sketchModel)"
                                                + " is not yet implemented in GLSketchLinker");
        }

        @Override
        public Collection getUpdatedUserObjects() {
                return this.updatedUserObjects;
        }

        @Override
        public Collection getUpdatedItems() {
                return this.updatedItems;
        }

        /**
         * Convenient method to react to modifs in the sketch.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void sketchHappening(SketchEvent e) {
                // Only records which model sent the event; nothing is written back to the user
                // scene.
                archiModel = (ArchiModel) e.getModel();
        }

        private void itemsAdded(ArchiModel archiModel, Set<Item> items) {
        }

        private void itemsRemoved(ArchiModel sketchModel, Set<Item> items) {
        }

        private void itemsUpdated(ArchiModel sketchModel, Set<Item> items) {
        }

        /**
         * Convenient method to react to selection modifs in the sketch.
         */
        @SuppressWarnings({ "unused", "rawtypes" })
        private void selectionChanged(ArchiModel sketchModel, Set selectedItems,
                        Set deselectedItems) {
        }

        // ============================Getters/Setters===================================

        /**
         * Gets the userModel value.
         */
        @Override
        public GLModel getUserModel() {
                return userModel;
        }

        /**
         * Gets the userScene value.
         */
        @Override
        public GLScene getUserScene() {
                return userScene;
        }

        /**
         * Gets the sketchModel value.
         */
        @Override
        public ArchiModel getSketchModel() {
                return archiModel;
        }

        /**
         * Breaks the link betweeen user model and sketch. Nothing to do in this
         * linker.
         */
        @Override
        public void destroy() {
                // The linker holds nothing that needs releasing.
                return;
        }

}
