/*
 * Table model with two columns, an address and a symbol name, filled from a Hashtable that maps
 * Integer addresses to symbols. Addresses are shown in upper-case hex, zero-padded to the number
 * of hex digits needed for the highest address. update appends the table's entries and notifies
 * listeners. reset replaces the list with an empty one.
 */
package cynoTor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class SymbolListModel extends AbstractTableModel {
	private Vector<SymbolPair> code = null;
	/**
	 * Number of hex digits each address is padded to; worked out once in the constructor from the
	 * address bit count.
	 */
	private int maxcharperaddress = 0;
	private int memsize = 0;
	// constructor
	public SymbolListModel(int nAddressBits, int dataNBits) {
		// One address more than the highest one, e.g. 65536 for 16 address bits.
		memsize = 1 << nAddressBits;
		// Width of an address in hex digits. For example, 16 address bits
		// give ceil(log 65535 / log 16) = ceil(3.99996) = 4.
		maxcharperaddress = (int) Math.ceil( Math.log(memsize - 1) / Math.log(16) );
		code = new Vector<SymbolPair>();
	}
	
	
	public void reset() {
		code = new Vector<SymbolPair>();
	}
	
	
	private class SymbolPair {
		int address;
		String symbol;

		public SymbolPair(int address, String symbol) {
			this.address = address;
			this.symbol = symbol;
		}

		public String getAddress() {
			return rightJustify(Integer.toHexString(address), maxcharperaddress);
		}

		public String getSymbol() {
			return symbol;
		}
	}

	
	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	

	@Override
	public String getColumnName(int col) {
		return "";
	}

	
	@Override
	public Object getValueAt(int row, int col) {
		// Rows past the end and columns other than 0 and 1 read as empty strings.
		if (row >= getRowCount())
			return "";
		switch (col) {
			case 0: return code.get(row).getAddress();
			case 1: return code.get(row).getSymbol();
		}
		return "";
	}

	
	@Override
	public int getRowCount() {
		int x = code.size();
		return (x);
	}

	
	@Override
	public int getColumnCount() {
		return (2);
	}

	
	private String rightJustify(String str, int width) {
		// Adds leading zeros up to width and upper-cases the result: 0x1a at width 4 becomes 001A.
		// A longer string is left as is.
		for (int i = width - str.length(); i > 0; i--)
			str = "0" + str;
		return (str.toUpperCase());
	}

	
	public void update(Hashtable symbolTable) {
		Enumeration symbols = symbolTable.elements();
		Enumeration keys = symbolTable.keys();
		// Pairs each key with its value by walking keys() and elements() side by side, which needs
		// both to visit the table in the same order; keys must be Integer. Rows are appended, not
		// replaced.
		while (symbols.hasMoreElements())
			code.add(new SymbolPair(((Integer) keys.nextElement()).intValue(), symbols.nextElement().toString()));
		// Fires data, structure and row-insert events, so any attached table redraws its rows.
		fireTableDataChanged();
		fireTableStructureChanged();
		fireTableRowsInserted(0, getRowCount());
	}
	
	
	/**
	 * Runs the same steps as update: entries are appended, and the same three events follow.
	 */
	public void updateNew(Hashtable symbolTable) {
		Enumeration symbols = symbolTable.elements();
		Enumeration keys = symbolTable.keys();
		while (symbols.hasMoreElements())
			code.add(new SymbolPair(((Integer) keys.nextElement()).intValue(), symbols.nextElement().toString()));
		fireTableDataChanged();
		fireTableStructureChanged();
		fireTableRowsInserted(0, getRowCount());
	}
	
}
