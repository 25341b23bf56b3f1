package jeeb.workspace.sunrapp.gui.toolbar;

import capsis.commongui.command.CommandManager;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JToolBar;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.gui.HandlerTool;
import jeeb.lib.util.Translator;

/**
 * Holds the model, command manager and handler tool used by edition actions, but builds only an
 * empty toolbar.
 */
public class EditionToolBar {

	private Collection<Action> actions;

	public ArchiModel model;
	private HandlerTool handlerTool;

	private CommandManager cmdManager;

	/**
	 * With this constructor, actions stays null, so getActions returns null.
	 */
	public EditionToolBar() {
	};

	public EditionToolBar(ArchiModel referent, CommandManager cmdManager) {
		this.model = referent;
		this.cmdManager = cmdManager;

		actions = new ArrayList<Action>();
	}

	public ArchiModel getModel() {
		return this.model;
	}

	/** Create and return an empty toolbar. */
	public JToolBar getToolBar() {
		return new JToolBar();
	}

	/** Short name for this module. */
	public String getName() {
		return Translator.swap("EditionToolbar");
	}

	/**
	 * Return the created actions.
	 */
	public Collection<Action> getActions() {
		return actions;
	}

	/**
	 * Set the handler tool, disposing the previous one if any.
	 */
	public void setHandlerTool(HandlerTool handlerTool) {
		// Only one handler tool is kept, and the previous one is disposed before it is replaced.
		// Passing null disposes the current tool and leaves none.
		if (this.handlerTool != null) {
			this.handlerTool.dispose();
		}
		this.handlerTool = handlerTool;
	}

	public HandlerTool getHandlerTool() {
		return handlerTool;
	}

}
