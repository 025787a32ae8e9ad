/*
 * Draws one seven-segment hex digit as seven JRadioButtons with image icons, placed by absolute
 * bounds. setState maps the low four bits of a value through a segment pattern table, and
 * setSegmentsState applies such a bit pattern, enabling every segment and selecting those whose
 * bit is set. clear deselects and disables all segments so their disabled icons show. changeColor
 * swaps the disabled and selected icons, while enabled unselected segments keep the neutral icon.
 */
package cynoTor;

import application.Globals;

import core.AbstractGui;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultButtonModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class HexaDisplay extends JPanel implements Globals
{
	private JRadioButton[] segments;
	private JRadioButton top;
	private JRadioButton topRight;
	private JRadioButton bottomRight;
	private JRadioButton bottom;
	private JRadioButton bottomLeft;
	private JRadioButton topLeft;
	private JRadioButton middle;

	private int lastValue=-1;
	private int[] hexaDisplaySegments;

	public HexaDisplay(String zColor, String onColor) {

		//		=== DEFINING DISPLAY LAYOUT ===
		setLayout(null);
		// With setLayout(null), these x, y, width and height bounds place each segment; segments
		// on the same side share an icon name.
		top = createSegment("top",0,0,64,10);
		topRight = createSegment("right",54,0,10,64);
		bottomRight = createSegment("right",54,64,10,64);
		bottom = createSegment("bottom",0,118,64,10);
		bottomLeft = createSegment("left",0,64,10,64);
		topLeft = createSegment("left",0,0,10,64);
		middle = createSegment("middle",0,57,64,14);

		this.add(top);
		this.add(topRight);
		this.add(bottomRight);
		this.add(bottom);
		this.add(bottomLeft);
		this.add(topLeft);
		this.add(middle);
		this.setPreferredSize(new Dimension(65, 129));

		//		=== STATIC SEGMENT CONFIGURATIONS ===
		// bit 6 top, 5 top right, 4 bottom right, 3 bottom, 2 bottom left, 1 top left, 0 middle
		hexaDisplaySegments = new int[] {
			126	,// _0_
			48	,// _1_
			109	,// _2_
			121	,// _3_
			51	,// _4_
			91	,// _5_
			95	,// _6_
			112	,// _7_
			127	,// _8_
			123	,// _9_
			119	,// _a_
			31	,// _b_
			78	,// _c_
			61	,// _d_
			79	,// _e_
			71	,// _f_
		};

		// Each index equals its bit position in a pattern, so setSegmentsState can shift through
		// the pattern from bit 0.
		segments = new JRadioButton[7];
		segments[6] = top;
		segments[5] = topRight;
		segments[4] = bottomRight;
		segments[3] = bottom;
		segments[2] = bottomLeft;
		segments[1] = topLeft;
		segments[0] = middle;

		// Applies the colors and starts with every segment off.
		reset(zColor, onColor);
	}

	public HexaDisplay() {
		// The default color names become part of the icon file names.
		this("Black_White", "Red");
	}

	public void reset(String zColor, String onColor) {
		changeColor(zColor, onColor);
		clear();
	}

	private void clear() {
		lastValue=-1;

		for (int i=0; i<7;i++) {
			segments[i].setSelected(false);
			segments[i].setEnabled(false);
		}
	}

	public void setState(int value) {
		// -1 blanks the digit; any other value keeps only its low four bits, e.g. 0x1A shows as A.
		if (value == -1) clear();
		else {
			setSegmentsState(hexaDisplaySegments[value & 15]);
		}
	}

	public void setSegmentsState(int value) {
		if (value == -1) clear();
		else {
			// Bit 0 goes to segments[0] (middle) and so on upward; e.g. 3 selects middle and top
			// left and leaves the rest enabled but unselected.
			for (int i=0; i<segments.length;i++) {
				segments[i].setEnabled(true);
				if ((value & 1) == 1) segments[i].setSelected(true);
				else segments[i].setSelected(false);
				value = value>>1;
			}
		}
	}

	private JRadioButton createSegment(String position,int x,int y,int width,int height) {
		final JRadioButton segment = new JRadioButton();

		// A plain DefaultButtonModel does not flip selection on a click, unlike the toggle model a
		// JRadioButton normally has, so only setSegmentsState changes what is lit.
		segment.setModel(new DefaultButtonModel());
		segment.setBounds(x, y, width, height);

		segment.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		segment.setContentAreaFilled(false);
		segment.setFocusPainted(false);
		segment.setFocusable(false);
		segment.setHorizontalAlignment(SwingConstants.CENTER);
		segment.setMargin(new Insets(0, 0, 0, 0));
		segment.setRequestFocusEnabled(false);
		segment.setVerifyInputWhenFocusTarget(false);

		segment.setIcon(AbstractGui.getFileImageIcon("bars", "bar_neutral_"+position.toLowerCase()+".png"));

		segment.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				if (segment.isEnabled()) { // Safety. Avoid disabled segments to dispay state when clicked.
					if (segment.isSelected()) {
						// The pressed icon follows the segment's current look, so a press does not
						// flash a different icon.
						segment.setPressedIcon(segment.getSelectedIcon());
					}
					else {
						segment.setPressedIcon(segment.getIcon());
					}
				}
			}
		});

		return segment;
	}

	public void changeColor(String zColor, String onColor) {
		changeSegmentColor(top,"top",zColor,onColor);
		changeSegmentColor(topRight,"right",zColor,onColor);
		changeSegmentColor(bottomRight,"right",zColor,onColor);
		changeSegmentColor(bottom,"bottom",zColor,onColor);
		changeSegmentColor(bottomLeft,"left",zColor,onColor);
		changeSegmentColor(topLeft,"left",zColor,onColor);
		changeSegmentColor(middle,"middle",zColor,onColor);
	}

	private void changeSegmentColor(JRadioButton segment,String position, String zColor, String onColor) {
		// The disabled icon shows the off color after clear, and the selected icon shows the on
		// color for lit segments.
		segment.setDisabledIcon(AbstractGui.getFileImageIcon("bars", "bar_"+zColor.toLowerCase()+"_"+position+".png"));
		segment.setSelectedIcon(AbstractGui.getFileImageIcon("bars", "bar_"+onColor.toLowerCase()+"_"+position+".png"));
	}
}
