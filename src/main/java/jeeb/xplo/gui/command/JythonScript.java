/*
 * Opens an interactive Jython console bound to the current sketch model. execute starts an
 * interpreter and loads the console's main from a directory added to sys.path. It exposes the
 * model, its tree, its scene and this object, as "controler", then defines helper functions with
 * createClosures and hands the interpreter's locals to main. The NodeList helper calls back into
 * nodesListWrapper, which gathers nodes from every tree of the split scene, filtered by a Python
 * function when one is given.
 */
package jeeb.xplo.gui.command;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.conditions.ArchiCondition;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;

import org.python.core.Py;
import org.python.core.PyFunction;
import org.python.core.PyObject;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

/**
 * Shows the Jython console
 */
public class JythonScript extends AbstractAction implements ActionCommand, SketchController {

	private static String name = Translator.swap("JythonScript.jythonScript");
	private static Icon icon = IconLoader.getIcon("script_16x16.gif");

	private MainFrame frame;
	private ArchiModel sketchModel;

	/**
	 * Constructor
	 */
	public JythonScript(MainFrame mainFrame, ArchiModel sketchModel_) {
		super(name, icon);
		this.sketchModel = sketchModel_;
	}

	/**
	 * Action of this command
	 */
	public void actionPerformed(ActionEvent e) {
		execute();
	}

	/**
	 * Execution of this command
	 */
	public int execute() {

		try {
			// The Jython system state is initialised before the interpreter is created.
			PySystemState.initialize();
			PythonInterpreter pyi = new PythonInterpreter();
			pyi.exec("import sys");
			pyi.exec("import java");
			// The path is relative, so it is resolved against the process working directory.
			pyi.exec("sys.path.append(r'./ext/jython/Tools/jythonconsole-0.0.7')");
			pyi.exec("from console import main");
			PyObject main = pyi.get("main");

			// These names must be bound before createClosures, because the helpers it defines
			// refer to model and controler.
			pyi.set("model", sketchModel);
			pyi.set("tree", sketchModel.getArchiTree());
			pyi.set("scene", sketchModel.getScene());
			pyi.set("controler", this);

			createClosures(pyi);

			// main receives the locals, so the console sees every binding made above.
			main.__call__(pyi.getLocals());

		} catch (Throwable e) {
			Log.println(Log.ERROR, "JythonScript.execute ()", "An Exception/Error occured", e);
			StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
			MessageDialog.print(this, Translator.swap("Shared.commandFailed"), e);
		}
		// Returns 0 whether or not the console started.
		return 0;

	}

	/**
	 * Defines helper functions in the interpreter: one accessor per cached
	 * attribute key, plus Select, Update and NodeList
	 */
	public void createClosures(PythonInterpreter pyi) {
		pyi.exec("from jeeb.lib.structure import ArchiNode");
		pyi.exec("from jeeb.lib.structure import ArchiScaleType");
		// One function per key: for a key "Length", Length(node) returns node.get("Length"). The
		// key is used verbatim as a Python name, so a key that is not a valid identifier makes
		// exec throw into execute's handler.
		for (String keys : sketchModel.getCache().getAttributeKeys()) {
			pyi.exec("def " + keys + "(node):\r\n  return node.get(\"" + keys + "\")");

		}
		// Select keeps the model's current selection as the third argument of changeSelection.
		pyi.exec("def Select(nodes):\r\n\tmodel.changeSelection(controler, nodes, model.getSelection())");
		pyi.exec("def Update():\r\n\tmodel.notifyStructureChanged(controler)");
		pyi.exec("def NodeList(closure):\r\n\treturn controler.nodesListWrapper(closure)");
	}

	/**
	 * return this ArchiScene Nodes
	 */
	public Collection<ArchiNode> nodesListWrapper() {
		ArrayList<ArchiNode> nodes = new ArrayList<ArchiNode>();
		for (ArchiTree tree : sketchModel.getSplittedScene()) {
			nodes.addAll(tree.getNodes());
		}
		return nodes;
	}

	/**
	 * return ArchiNodes with a given Closure
	 */
	public Collection<ArchiNode> nodesListWrapper(final PyFunction function) {
		final ArrayList<ArchiNode> nodes = new ArrayList<ArchiNode>();
		if (function != null) {
			// Each node is wrapped for Python, passed to the function, and the result's truthiness
			// decides whether the node is kept.
			ArchiCondition condition = new ArchiCondition() {

				@Override
				public boolean isCorrect(ArchiNode node) {
					return Py.py2boolean(function.__call__(Py.java2py(node)));
				}
			};
			for (ArchiTree tree : sketchModel.getSplittedScene()) {
				nodes.addAll(tree.getNodes(condition));
			}
			return nodes;
		} else {
			// A null function returns every node, the same as the no-argument overload.
			for (ArchiTree tree : sketchModel.getSplittedScene()) {
				nodes.addAll(tree.getNodes());
			}
			return nodes;
		}
	}
}
