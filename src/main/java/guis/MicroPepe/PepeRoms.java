/*
 * Shows two tables side by side. One is the mapping ROM, with one row per opcode giving the
 * micro-address it maps to and that microword's name. The other is the 16-entry label memory,
 * whose address column takes hexadecimal input. Both models read the module on every call, so
 * updateSimGui only has to fire data changes. It also scrolls to the row of the opcode in RI and
 * marks that row through the colour tables that reset creates.
 */
package guis.MicroPepe;

import java.awt.GridLayout;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import modules.MicroPepe.PepeMappingMem;
import modules.ModuleMicroPEPE;

import cynoTor.ColorRenderer;

/**
 * The mapping ROM (opcode to first micro-address, the row of the instruction in RI marked) and the
 * label memory (whose addresses can be edited).
 */
public class PepeRoms extends JPanel {

    protected ModuleMicroPEPE mp;
    protected AbstractTableModel mapModel, labelModel;
    /**
     * Two row tables handed to ColorRenderer; only index 1 is filled here, with the row of the
     * current opcode.
     */
    protected Hashtable[] fColoredRows;
    protected JTable mapTable;

    public PepeRoms(ModuleMicroPEPE mp) {
        this.mp = mp;
        setLayout(new GridLayout(1, 2));
        mapModel = new AbstractTableModel() {
            public int getRowCount() { return PepeMappingMem.SIZE; }
            public int getColumnCount() { return 3; }
            public String getColumnName(int c) { return new String[] { "Opcode", "Addr", "Name" }[c]; }
            public Object getValueAt(int r, int c) {
                int a = mp.getMappingRom().get(r);
                return c == 0 ? String.format("%02X", r) : c == 1 ? String.format("%02X", a)
                        : mp.getMicrocode().getNamefor(a);
            }
        };
        labelModel = new AbstractTableModel() {
            public int getRowCount() { return 16; }
            public int getColumnCount() { return 3; }
            public String getColumnName(int c) { return new String[] { "Label", "Addr", "Name" }[c]; }
            public Object getValueAt(int r, int c) {
                int a = mp.getLabelMem(r);
                return c == 0 ? Integer.toString(r) : c == 1 ? String.format("%02X", a)
                        : mp.getMicrocode().getNamefor(a);
            }
            public boolean isCellEditable(int r, int c) { return c == 1; }
            public void setValueAt(Object v, int r, int c) {
                try {
                    // Input is read as hexadecimal, so "1f" sets the label to 0x1F; the row is
                    // redrawn whether or not the text parsed.
                    mp.setLabelMem(r, Integer.parseInt(v.toString().trim(), 16));
                } catch (NumberFormatException e) {
                    // not a hexadecimal address: the label keeps its address
                }
                // The whole row is redrawn, so the Name column follows the new address.
                fireTableRowsUpdated(r, r);
            }
        };
        mapTable = new JTable(mapModel);
        JScrollPane map = new JScrollPane(mapTable);
        map.setBorder(BorderFactory.createTitledBorder("Mapping ROM"));
        JScrollPane labels = new JScrollPane(new JTable(labelModel));
        labels.setBorder(BorderFactory.createTitledBorder("Labels"));
        add(map);
        add(labels);
        // Must run after mapTable is built, because reset installs the renderer on it.
        reset();
    }

    public void reset() {
        fColoredRows = new Hashtable[] { new Hashtable(), new Hashtable() };
        // A new renderer is built with the array that was just created, so that the renderer and
        // updateSimGui use the same tables.
        mapTable.setDefaultRenderer(Object.class, new ColorRenderer(fColoredRows));
    }

    public void updateSimGui() {
        // The opcode is the upper byte of RI; for example, an instruction word 0x2A05 gives row
        // 0x2A.
        int row = mp.mpBusca.getRI().get() >> 8;
        mapTable.scrollRectToVisible(mapTable.getCellRect(row, 0, true));
        fColoredRows[1].clear();
        // The previous mark is cleared first, so only the current opcode's row is marked.
        fColoredRows[1].put(row, row);
        mapModel.fireTableDataChanged();
        labelModel.fireTableDataChanged();
    }
}
