package guis.MicroPepe;

import javax.swing.table.AbstractTableModel;

import modules.MicroPepe.PepeMicroCode;

/**
 * The microcode as a table of one family's fields: address, name, RTL, then one column per field.
 * Field cells can be edited.
 */
public class MicrocodeTableModel extends AbstractTableModel {

    protected PepeMicroCode mcode;
    protected int family;

    public MicrocodeTableModel(PepeMicroCode mcode, int family) {
        this.mcode = mcode;
        this.family = family;
    }

    public int getRowCount() {
        return PepeMicroCode.getSize();
    }

    public int getColumnCount() {
        return 3 + PepeMicroCode.getNFields(family);
    }

    public String getColumnName(int col) {
        switch (col) {
            case 0: return "Addr";
            case 1: return "Name";
            case 2: return "RTL";
            default: return PepeMicroCode.getFieldName(col - 3, family);
        }
    }

    public Object getValueAt(int row, int col) {
        switch (col) {
            case 0: return String.format("%02X", row);
            case 1: return mcode.getNamefor(row);
            case 2: return mcode.getRTLfor(row);
            default:
                int key = (family << 4) | (col - 3);
                return PepeMicroCode.value2string(mcode.get(row, key), key);
        }
    }

    public boolean isCellEditable(int row, int col) {
        return col >= 3;
    }

    public void setValueAt(Object value, int row, int col) {
        int key = (family << 4) | (col - 3);
        try {
            mcode.set(row, key, mcode.parse(key, value.toString().trim()));
        } catch (Exception e) {
            // not a value of this field: the cell keeps its value
        }
        fireTableCellUpdated(row, col);
    }
}
