// A small replacement of the platform's ProjectManager class, written for this project.
package capsis.commongui.projectmanager;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import capsis.kernel.Project;
import capsis.kernel.Step;

import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.lib.util.Translator;

/**
 * The panel of the open projects and their steps. A chain of steps is shown as one list (one
 * step in the project's visibility frequency, plus its ends, its branching steps and the
 * current step); the other branches of a step are shown under it. Selecting a step makes it
 * current; a right click opens its StepPopup. The panel follows the Current step and adds the
 * projects it does not know yet.
 */
public class ProjectManager extends JPanel implements Listener {

	static {
		Translator.addBundle("capsis.commongui.Labels");
	}

	private static ProjectManager instance;

	private JFrame frame;
	private List<Project> projects = new ArrayList<Project>();
	private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
	private DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
	private JTree tree = new JTree(treeModel);
	private boolean updating;

	public ProjectManager(JFrame frame) {
		super(new BorderLayout());
		instance = this;
		this.frame = frame;
		setName(Translator.swap("ProjectManager.title"));

		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		add(new JScrollPane(tree), BorderLayout.CENTER);

		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				if (updating) {
					return;
				}
				Step s = getStep(e.getNewLeadSelectionPath());
				if (s != null && s != Current.getInstance().getStep()) {
					Current.getInstance().setStep(s);
				}
			}
		});
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}
		});

		Current.getInstance().addListener(this);
	}

	/** The last ProjectManager built, null if none. */
	public static ProjectManager getInstance() {
		return instance;
	}

	public List<Project> getProjects() {
		return projects;
	}

	/** Removes the project; another open project becomes current, if any. */
	public void closeProject(Project p) {
		projects.remove(p);
		if (Current.getInstance().getProject() == p) {
			Current.getInstance().setStep(projects.isEmpty() ? null : projects.get(projects.size() - 1).getLastStep());
		} else {
			update();
		}
	}

	@Override
	public void somethingHappened(ListenedTo source, Object param) {
		Project p = Current.getInstance().getProject();
		if (p != null && !projects.contains(p)) {
			projects.add(p);
		}
		if (SwingUtilities.isEventDispatchThread()) {
			update();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					update();
				}
			});
		}
	}

	/** Builds the tree again from the projects and selects the current step. */
	public void update() {
		updating = true;
		try {
			rootNode.removeAllChildren();
			Step current = Current.getInstance().getStep();
			DefaultMutableTreeNode[] currentNode = new DefaultMutableTreeNode[1];
			for (Project p : projects) {
				DefaultMutableTreeNode pn = new DefaultMutableTreeNode(p);
				rootNode.add(pn);
				if (p.getRoot() != null) {
					addChain(pn, p.getRoot(), p.getVisibilityFrequency(), current, currentNode);
				}
			}
			treeModel.reload();
			for (int i = 0; i < tree.getRowCount(); i++) {
				tree.expandRow(i);
			}
			if (currentNode[0] != null) {
				TreePath path = new TreePath(currentNode[0].getPath());
				tree.setSelectionPath(path);
				tree.scrollPathToVisible(path);
			} else {
				tree.clearSelection();
			}
		} finally {
			updating = false;
		}
	}

	/** Adds under parent the chain of steps starting at first, following the first sons. */
	private void addChain(DefaultMutableTreeNode parent, Step first, int frequency, Step current,
			DefaultMutableTreeNode[] currentNode) {
		int i = 0;
		for (Step s = first; s != null; i++) {
			List<Step> sons = s.getSons();
			boolean visible = i % frequency == 0 || sons.size() != 1 || s == current;
			if (visible) {
				DefaultMutableTreeNode n = new DefaultMutableTreeNode(s);
				parent.add(n);
				if (s == current) {
					currentNode[0] = n;
				}
				for (int k = 1; k < sons.size(); k++) {
					addChain(n, sons.get(k), frequency, current, currentNode);
				}
			}
			s = sons.isEmpty() ? null : sons.get(0);
		}
	}

	private Step getStep(TreePath path) {
		if (path == null) {
			return null;
		}
		Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		return o instanceof Step ? (Step) o : null;
	}

	private void maybeShowPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		Step s = getStep(path);
		if (s == null) {
			return;
		}
		tree.setSelectionPath(path);
		new StepPopup(s, frame).show(tree, e.getX(), e.getY());
	}

}
