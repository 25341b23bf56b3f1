/*
 * Builds the editing actions for an ArchiModel and lays them out as a toolbar. The constructor
 * creates the remove, prune, undo, redo, add and animate actions once. It keeps them in a list and
 * registers each with the CommandManager at project level. getToolBar places buttons for five
 * project commands fetched from that manager, followed by these actions, in groups split by
 * separators. Undo, redo and animate receive this object and call getModel on it whenever they
 * run. The class also holds the active HandlerTool and disposes the previous one when it is
 * replaced.
 */
package jeeb.xplo.gui.toolbar;

import capsis.commongui.command.CloseProject;
import capsis.commongui.command.CommandManager;
import capsis.commongui.command.NewProject;
import capsis.commongui.command.OpenProject;
import capsis.commongui.command.SaveProject;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.gui.HandlerTool;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.command.Import;

/**
 * Create the EditionToolbar with standard swing methods
 * 
 * 
 */

public class EditionToolBar {

	/**
	 * Filled in creation order: remove, prune, undo, redo, add, animate; getActions returns this
	 * same list, not a copy.
	 */
	private Collection<Action> actions;
	private Action pruneAction;
	private Action removeAction;
	private Action undoAction;
	private Action redoAction;
	private Action addAction;
	private Action animateAction;

	/**
	 * Undo, redo and animate read this through getModel each time they run, so reassigning it
	 * changes the model they act on.
	 */
	public ArchiModel model;
	private HandlerTool handlerTool; // to keep a reference on the tool clicked
	private CommandManager cmdManager;

	/**
	 * Leaves every field null, so getToolBar and getActions need the two-argument constructor.
	 */
	public EditionToolBar() {

	}

	/**
	 * Constructor
	 */
	public EditionToolBar(ArchiModel referent, CommandManager cmdManager) {
		model = referent;
		this.cmdManager = cmdManager;

		actions = new ArrayList<Action>();
		// create and keep a reference of all actions

		removeAction = new RemoveAction(Translator.swap("EditionToolBar.remove"), null,
				Translator
						.swap("EditionToolBar.removeTheSelectedItemsFromThescene"),
				null, model);
		actions.add(removeAction);
		pruneAction = new PruneAction(Translator.swap("EditionToolBar.prune"), null,
				Translator
						.swap("EditionToolBar.pruneTheSelectedItemsFromThescene"),
				null, model);
		actions.add(pruneAction);

		undoAction = new UndoAction(Translator.swap("EditionToolBar.undo"), null,
				Translator.swap("EditionToolBar.undoTheLastUndoableAction"),
				null, this, model);
		actions.add(undoAction);

		redoAction = new RedoAction(Translator.swap("EditionToolBar.redo"), null, Translator
				.swap("EditionToolBar.redoTheLastUndoableAction"), null, this,
				model);
		actions.add(redoAction);

		addAction = new AdderPopupAction(Translator.swap("EditionToolBar.add"), null,
				Translator.swap("EditionToolBar.addAction"), null, model, true);
		actions.add(addAction);

		// The same translated string serves as both the button text and the tooltip.
		animateAction = new AnimateAction(Translator.swap("EditionToolBar.animate"), null,
				Translator.swap("EditionToolBar.animate"), null, this, model);
		actions.add(animateAction);

		// Each cast holds because every one of these action classes implements ActionCommand.
		cmdManager.addCommand((ActionCommand) removeAction,
				CommandManager.Level.PROJECT);
		cmdManager.addCommand((ActionCommand) pruneAction,
				CommandManager.Level.PROJECT);
		cmdManager.addCommand((ActionCommand) undoAction,
				CommandManager.Level.PROJECT);
		cmdManager.addCommand((ActionCommand) redoAction,
				CommandManager.Level.PROJECT);
		cmdManager.addCommand((ActionCommand) addAction,
				CommandManager.Level.PROJECT);
		cmdManager.addCommand((ActionCommand) animateAction,
				CommandManager.Level.PROJECT);
	}

	/**
	 * Getter for the model stored in the handler
	 * 
	 */
	public ArchiModel getModel() {
		return model;
	}

	/**
	 * Create the ToolBar with standard swing methods
	 * 
	 */
	public JToolBar getToolBar() {
		// Each call builds a new JToolBar with new buttons, but they share the same Action
		// objects, so enabling an action changes it on every toolbar built here. The five project
		// commands are looked up by class and must already be registered in cmdManager.
		JToolBar toolBar = new JToolBar();
		JButton b;

		// JToolBar.add(Action) returns the JButton it creates. Zero margins
		// keep the icon buttons tight.
		b = toolBar.add(cmdManager.getCommand(NewProject.class));
		b.setMargin(new Insets(0, 0, 0, 0));

		b = toolBar.add(cmdManager.getCommand(OpenProject.class));
		b.setMargin(new Insets(0, 0, 0, 0));

		b = toolBar.add(cmdManager.getCommand(Import.class));
		b.setMargin(new Insets(0, 0, 0, 0));

		b = toolBar.add(cmdManager.getCommand(CloseProject.class));
		b.setMargin(new Insets(0, 0, 0, 0));

		b = toolBar.add(cmdManager.getCommand(SaveProject.class));
		b.setMargin(new Insets(0, 0, 0, 0));
		
		/* Edition */

		toolBar.addSeparator();

		// Edition group: remove and prune, then undo and redo, then add, then animate, each group
		// split by a separator.
		b = toolBar.add(removeAction);
		b.setMargin(new Insets(0, 0, 0, 0));

		b = toolBar.add(pruneAction);
		b.setMargin(new Insets(0, 0, 0, 0));

		toolBar.addSeparator();

		b = toolBar.add(undoAction);
		b.setMargin(new Insets(0, 0, 0, 0));

		b = toolBar.add(redoAction);
		b.setMargin(new Insets(0, 0, 0, 0));

		toolBar.addSeparator();

		b = toolBar.add(addAction);
		b.setMargin(new Insets(0, 0, 0, 0));

		toolBar.addSeparator();

		b = toolBar.add(animateAction);
		b.setMargin(new Insets(0, 0, 0, 0));

		return toolBar;
	}

	/**
	 * Getter for the name of a ToolBar
	 * 
	 */
	public String getName() {
		// Returns the translated name under the key "EditionToolbar".
		return Translator.swap("EditionToolbar");
	}

	/**
	 * Getter for the actions accessible from the ToolBar
	 * 
	 */
	public Collection<Action> getActions() {
		return actions;
	}

	/**
	 * Set the active handlerTool
	 * 
	 */
	public void setHandlerTool(HandlerTool handlerTool) {

		// Disposes the tool being replaced. Passing null disposes the current tool and clears it,
		// and passing the same tool again disposes it but keeps it.
		if (this.handlerTool != null) {
			this.handlerTool.dispose();
		}
		this.handlerTool = handlerTool;
	}

	/**
	 * Getter for the active handlerTool
	 * 
	 */
	public HandlerTool getHandlerTool() {
		return handlerTool;
	}

}
