/*
 * A tree of module entries grouped into named levels and built from the top down. enterLevel adds
 * a child under the current level and descends into it, addNode appends a leaf holding a
 * ModuleTreeNode, and exitLevel climbs back up. Leaves are drawn with their own icon and tooltip.
 * Double-clicking a leaf opens its help page, and dragging a leaf exports the module's qualified
 * class name as a string. Only single selection is allowed, so getSelectedNode sees at most one
 * path.
 */
package application;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ModuleTree extends JTree implements MouseListener {

	/**
	 * The cursor used while building the tree; enterLevel and exitLevel calls must pair up,
	 * because exitLevel at the root sets this to null and the next add then throws.
	 */
	DefaultMutableTreeNode currentLevelNode;

	public ModuleTree(DefaultMutableTreeNode rootTreeNode) {
		super(rootTreeNode);

		currentLevelNode = rootTreeNode;

		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		setShowsRootHandles(true);

		setEditable(false);

		setRootVisible(true);

		setCellRenderer(new ModuleTreeNodeRenderer());

		addMouseListener(this);

		// enables drag 'n drop...
		setDragEnabled(true);
		setTransferHandler(new ModuleTreeDragAndDropExporter());
	}

	public ModuleTree(String rootLevelName, String toolTipText) {
		this(new DefaultMutableTreeNode(rootLevelName));
		setToolTipText(toolTipText);
	}

	public void enterLevel(String levelName) {
		DefaultMutableTreeNode newLevelNode = new DefaultMutableTreeNode(levelName);
		// Nodes are added to the nodes directly, not through the tree model, so no model events
		// fire; rows added after the tree is shown stay hidden until the model is reloaded.
		currentLevelNode.add(newLevelNode);
		currentLevelNode = newLevelNode;
	}

	public void exitLevel() {
		currentLevelNode = (DefaultMutableTreeNode) currentLevelNode.getParent();
	}

	public void addNode(String simpleClassName, String iconFileName, String description, String toolTip) {
		currentLevelNode
				.add(new DefaultMutableTreeNode(new ModuleTreeNode(simpleClassName, iconFileName, description, toolTip)));
	}

	public void expandTopLevel() {
		// The root is visible, so row 0 is the root; expanding it shows the first-level groups.
		expandPath(getPathForRow(0));
	}

	public ModuleTreeNode getSelectedNode() {
		TreePath path = getSelectionPath();
		if (path != null) {
			Object nodeObject = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			// Level nodes carry a String, so this returns null for them as well as when nothing is
			// selected.
			if (nodeObject != null && ModuleTreeNode.class.isAssignableFrom(nodeObject.getClass())) {
				return ((ModuleTreeNode) nodeObject);
			}
		}
		return null;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// By the second click of a double-click, the first click has already selected the row that
		// getSelectedNode reads.
		if (e.getClickCount() == 2) {
			ModuleTreeNode node = getSelectedNode();
			if (node != null) {
				new AHelpScreen(node.getHelpFileName()).setVisible(true);
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	private class ModuleTreeNodeRenderer extends DefaultTreeCellRenderer {

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {

			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			// One renderer draws every cell, so the tooltip is cleared first; otherwise level rows
			// would keep the tooltip of the last leaf drawn.
			setToolTipText(null);

			if (value != null && DefaultMutableTreeNode.class.isAssignableFrom(value.getClass())) {
				Object obj = ((DefaultMutableTreeNode) value).getUserObject();
				if (ModuleTreeNode.class.isAssignableFrom(obj.getClass())) {
					setIcon(((ModuleTreeNode) obj).getIcon());
					setToolTipText(((ModuleTreeNode) obj).getToolTip() + " (Double click for Help page)");
				}
			}
			return this;
		}

	}

	private class ModuleTreeDragAndDropExporter extends TransferHandler {

		@Override
		protected Transferable createTransferable(JComponent comp) {
			ModuleTreeNode moduleTreeNode = ((ModuleTree) comp).getSelectedNode();

			// Returning null when a level node is selected means no drag starts.
			if (moduleTreeNode != null) {
				setDragImage(moduleTreeNode.getIcon().getImage());
				// Places the icon 15 pixels off the cursor on each axis.
				setDragImageOffset(new Point(15, 15));
				// Drop targets receive this text, for example the module package name followed by
				// ".ModuleAND".
				return new StringSelection(moduleTreeNode.getQualifiedClassName());
			}
			return null;
		}

		public int getSourceActions(JComponent comp) {
			// importData is not overridden, so the tree only exports and accepts no drops.
			return TransferHandler.COPY_OR_MOVE;
		}

	}

}
