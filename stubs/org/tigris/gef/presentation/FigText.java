/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * One line of text. Its size follows the text and margins at once, before the figure is shown, as
 * callers read the width right after setText.
 */
public class FigText extends Fig {
	private static final int JUSTIFY_LEFT = 0;
	private static final int JUSTIFY_RIGHT = 1;
	private static final int JUSTIFY_CENTER = 2;

	private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

	private final Font font;
	private String text = "";
	private int leftMargin, rightMargin;
	private int justification = JUSTIFY_LEFT;

	/** The text is drawn in the given colour, which is also the border colour. */
	public FigText(int x, int y, int width, int height, Color color, Font font) {
		super(x, y, width, height);
		this.font = font;
		setLineColor(color);
	}

	public void setText(String text) {
		this.text = (text == null) ? "" : text;
		resize();
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
		resize();
	}

	public void setRightMargin(int rightMargin) {
		this.rightMargin = rightMargin;
		resize();
	}

	/** 0 left, 1 right, 2 centre. */
	public void setJustification(int justification) {
		this.justification = justification;
	}

	public void setJustificationByName(String name) {
		if ("Right".equalsIgnoreCase(name))
			justification = JUSTIFY_RIGHT;
		else if ("Center".equalsIgnoreCase(name))
			justification = JUSTIFY_CENTER;
		else
			justification = JUSTIFY_LEFT;
	}

	private FontMetrics metrics() {
		return MEASURE.getFontMetrics(font);
	}

	private void resize() {
		FontMetrics fm = metrics();
		setWidth(fm.stringWidth(text) + leftMargin + rightMargin);
		setHeight(fm.getHeight());
	}

	@Override
	public void paint(Graphics g) {
		FontMetrics fm = metrics();
		int textWidth = fm.stringWidth(text);
		int tx = getX() + leftMargin;
		if (justification == JUSTIFY_RIGHT)
			tx = getX() + getWidth() - rightMargin - textWidth;
		else if (justification == JUSTIFY_CENTER)
			tx = getX() + (getWidth() - textWidth) / 2;
		g.setColor(getLineColor());
		g.setFont(font);
		g.drawString(text, tx, getY() + fm.getAscent());
		if (getLineWidth() > 0) {
			Graphics2D g2 = lineGraphics(g);
			g2.drawRect(getX(), getY(), getWidth(), getHeight());
			g2.dispose();
		}
	}
}
