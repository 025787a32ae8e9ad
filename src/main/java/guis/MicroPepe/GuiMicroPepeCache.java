/*
 * Shows the code cache as a table with one row per line and, below it, a label for the word last
 * fetched. The table model reads the cache's arrays on every call, so updateSimGui only rewrites
 * the label and fires a data change to make the table read every cell again.
 */
package guis.MicroPepe;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import modules.MicroPepe.PepeCodeCache;

/**
 * The code cache: its lines (address held and word) and the word last fetched.
 */
public class GuiMicroPepeCache extends JPanel {

    protected PepeCodeCache cc;
    protected AbstractTableModel model;
    protected JLabel buffer = new JLabel();

    public GuiMicroPepeCache(PepeCodeCache cc) {
        this.cc = cc;
        model = new AbstractTableModel() {
            public int getRowCount() { return PepeCodeCache.LINES; }
            public int getColumnCount() { return 3; }
            public String getColumnName(int c) { return new String[] { "Line", "Address", "Word" }[c]; }
            public Object getValueAt(int r, int c) {
                if (c == 0)
                    return Integer.toString(r);
                // A negative address marks an empty line, and both its Address and Word cells then
                // show a dash.
                if (cc.lineAddress[r] < 0)
                    return "-";
                // Column 1 holds the cached address and column 2 the word, each as four hex
                // digits; for example, 0x1A2 shows as 01A2.
                return String.format("%04X", c == 1 ? cc.lineAddress[r] : cc.lineWord[r]);
            }
        };
        setLayout(new BorderLayout());
        add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
        add(buffer, BorderLayout.SOUTH);
        updateSimGui();
    }

    public void updateSimGui() {
        buffer.setText(cc.bufferAddress < 0 ? "Last fetched: -"
                : String.format("Last fetched: %04X at %04X", cc.bufferWord, cc.bufferAddress));
        model.fireTableDataChanged();
    }
}
