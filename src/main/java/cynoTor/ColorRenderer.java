package cynoTor;

import java.awt.Color;
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Colours the rows of the code and microcode tables. Each Hashtable holds the rows to colour as
 * Integer keys: rows[0] the breakpoint rows, rows[1] the current row. A row in both shows as
 * current.
 */
public class ColorRenderer extends DefaultTableCellRenderer {

	/** Colour of a breakpoint row */
	private static final Color BREAKPOINT_COLOR = new Color(255, 170, 170);

	/** Colour of the current row */
	private static final Color CURRENT_COLOR = new Color(140, 255, 140);

	private Hashtable[] rows;

	public ColorRenderer(Hashtable[] rows) {
		this.rows = rows;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		Integer key = Integer.valueOf(row);
		if ((rows.length > 1) && rows[1].containsKey(key))
			setBackground(CURRENT_COLOR);
		else if ((rows.length > 0) && rows[0].containsKey(key))
			setBackground(BREAKPOINT_COLOR);
		else
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return this;
	}

}
