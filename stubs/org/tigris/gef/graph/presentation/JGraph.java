/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.graph.presentation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import org.tigris.gef.base.Editor;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.presentation.Fig;

/**
 * The canvas: shows the figures of its graph model and lets its editor handle the mouse. The model,
 * the editor and its layer exist once the constructor is done; the layer listens to the model
 * before anyone else can.
 */
public class JGraph extends JPanel {
	private static final int MARGIN = 50;

	private final DefaultGraphModel graphModel = new DefaultGraphModel();
	private final Editor editor = new Editor(this);

	public JGraph() {
		setBackground(Color.white);
		graphModel.addGraphEventListener(editor.getLayerManager().getActiveLayer());
		addMouseListener(editor);
		addMouseMotionListener(editor);
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	public GraphModel getGraphModel() {
		return graphModel;
	}

	public Editor getEditor() {
		return editor;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		editor.paint(g);
	}

	/** Large enough for every figure, so the canvas can sit in a scroll pane. */
	@Override
	public Dimension getPreferredSize() {
		Rectangle r = editor.getLayerManager().getActiveLayer().getBounds();
		return (r == null) ? new Dimension(MARGIN, MARGIN) : new Dimension(r.x + r.width + MARGIN, r.y + r.height + MARGIN);
	}

	/** The id of the owner of the figure under the pointer, e.g. the value carried by a wire. */
	@Override
	public String getToolTipText(MouseEvent me) {
		Fig fig = editor.getLayerManager().getActiveLayer().hit(me.getX(), me.getY());
		Object owner = (fig == null) ? null : fig.getOwner();
		String id = null;
		if (owner instanceof NetNode)
			id = ((NetNode) owner).getId();
		else if (owner instanceof NetEdge)
			id = ((NetEdge) owner).getId();
		return (id == null || id.isEmpty()) ? null : id;
	}
}
