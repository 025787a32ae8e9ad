package cynoTor;

import java.awt.Dimension;

import javax.swing.JTable;

import modules.ModuleExtensionMemory;

//=========================================================================
/**
 * Memory Monitor
 * 
 * This JTable presents the memory contents in a tabular form, using a
 * MemoryTableModel built for the given memory.
 */
public class MemoryTable extends JTable {

	private ModuleExtensionMemory addressableMemory; // the
																		// memory
																		// class

	private MemoryTableModel memTableModel;


	// ---------------------------------------------------------------------
	/**
	 * Constructor.
	 */
	public MemoryTable(ModuleExtensionMemory addrMemory) {

		super();

		addressableMemory = addrMemory;
		
		this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		this.setCellSelectionEnabled(true);

		this.setIntercellSpacing(new Dimension(0, 0));

		this.setShowHorizontalLines(false);
		this.setShowVerticalLines(false);
		/*
		 * Don't show the grid, unless you want to draw attention to each cell.
		 */

		reset();

	}

	/**
	 * true makes the table as wide as the viewport, so no horizontal scrollbar appears despite
	 * AUTO_RESIZE_OFF.
	 */
	public boolean getScrollableTracksViewportWidth() {

		return true;

	}

	/**
	 * setModel rebuilds the columns, so the widths must be applied after it.
	 */
	public void reset() {
		memTableModel = new MemoryTableModel(addressableMemory);
		this.setModel(memTableModel);
		memTableModel.setColumnsWidth(this);
	}

	// ---------------------------------------------------------------------
	/**
	 * Refresh the table.<br>
	 * This will trigger the table Listener to refresh the contents.
	 */
	public void refresh() {

		// Makes the table redraw every cell from the model.
		memTableModel.fireTableDataChanged();

	} /* refresh() */

	// ---------------------------------------------------------------------
}
