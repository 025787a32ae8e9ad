package cynoTor;

import application.Globals;

import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import modules.ModuleExtensionMemory;

/**
 * Model for table that displays the content of a ModuleExtensionMemory
 */
public class MemoryTableModel extends AbstractTableModel {

    // Constants:
    //
    private static final String MIDDLE_DOT = "\u00B7";
    // number of columns with data
    private static final int DATA_N_COLUMNS = 16;
    // number of pixels for address column
    private static final int ADDRESS_WIDTH_PIXELS = 70;
    // number of pixels per hex-digit
    private static final int HEX_DIGIT_WIDTH_PIXELS = 10;
    // number of pixels per character
    private static final int CHAR_WIDTH_PIXELS = 10;
    // minimum width of a column (in pixels)
    private static final int MIN_COLUMN_WIDTH_PIXELS = 10;
    // number of pixels per line
    private static final int LINE_HEIGTH_PIXELS = 16;
    // maximum number of visible lines in scrollable area of memory table
    private static final int MAX_VISIBLE_LINES = 32;

    // Instance variables:
    //
    private ModuleExtensionMemory addressableMemory;
    private String[] columnNames;
    // number of rows in table
    private int nRows;
    // maximum address
    private int maxAddress;
    // number of hex digits for the address field
    private int addressColumnNHexDigits;
    // number of hex digits for column with values
    private int dataColumnNHexDigits;
    // number of characters to render per word
    private int dataColumnNChars;

    // Constructor
    //
    public MemoryTableModel(ModuleExtensionMemory addrMemory) {
        // Cells whose address is above maxAddress show a blank and ignore edits, since the last
        // row can run past the end of memory.
        int addressNBits = addrMemory.getAddressNBits();
        maxAddress = Globals.maxValueNBits(addressNBits);
        addressableMemory = addrMemory;
        // Rounded up to whole hex digits, e.g. 10 address bits give 3 digits and a 12-bit word
        // part gives 3 digits.
        addressColumnNHexDigits = (int)Math.ceil(addressNBits / 4.0);
        dataColumnNHexDigits = (int)Math.ceil(addrMemory.getWordPartNBits() / 4.0);
        // One character per byte, rounded up, e.g. 3 hex digits give 2 characters.
        dataColumnNChars = (int)Math.ceil(dataColumnNHexDigits / 2.0);
        // number of rows must be a power of 2:
        nRows = 1 << Math.max(0, addressNBits - Globals.log2floor(DATA_N_COLUMNS));
        // add dummy ' ' columns to separate hex columns from char columns:
        columnNames = new String[1 + DATA_N_COLUMNS + 1 + DATA_N_COLUMNS];
        // Layout: column 0 is the address, 1..16 are hex values, 17 is the blank separator and
        // 18..33 are the characters of the same 16 words.
        columnNames[0] = "Address";
        for (int i = 1; i <= DATA_N_COLUMNS; i++){
            columnNames[i] = Integer.toHexString(i-1).toUpperCase();
        }
        columnNames[DATA_N_COLUMNS+1] = " ";
        for (int i = DATA_N_COLUMNS+2; i < columnNames.length; i++){
            columnNames[i] = Integer.toHexString(i-DATA_N_COLUMNS-2).toUpperCase();
        }
    } // MemoryTableModel

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    } // getColumnName

    @Override
    public int getRowCount() {
        return nRows;
    } // getRowCount

    @Override
    public int getColumnCount() {
        return 1 + DATA_N_COLUMNS + 1 + DATA_N_COLUMNS;
    } // getColumnCount

    @Override
    public Object getValueAt(int row, int col) {
        // The address shown is that of the row's first word, e.g. row 2 shows "20" padded to
        // addressColumnNHexDigits.
        if (col == 0){
            // return address
            return rightJustify(Integer.toHexString(row*DATA_N_COLUMNS), addressColumnNHexDigits);
        } else if (col <= DATA_N_COLUMNS){
            // return value Mem[addr]
            if (addressOf(row, col) > maxAddress){
                return " ";
            } else {
                return rightJustify(Integer.toHexString(addressableMemory.getValue(addressOf(row, col), 1, true)).trim(), dataColumnNHexDigits);
            }
        } else if (col == DATA_N_COLUMNS + 1){
            // dummy column ' '
            return " ";
        } else {
            // return character representation
            col -= DATA_N_COLUMNS+1;  // convert to addressable memory only column index
            // After subtracting 17 the column runs 1..16, like the hex column for the same word,
            // e.g. column 18 maps to hex column 1.
            if (addressOf(row, col) > maxAddress){
                return " ";
            } else {
                int value = addressableMemory.getValue(addressOf(row, col), 1, true);
                String str = "";
                // Bytes are taken from the low end and prepended, so the most significant byte is
                // shown first, e.g. 0x4142 with 2 chars gives "AB".
                for (int i = 0; i < dataColumnNChars; i++){
                    char c = (char)(value & 0xFF);
                    str = (isPrintableAscii(c)?c:MIDDLE_DOT) + str;
                    value >>= 8;
                }
                return str;
            }
        }
    } // getValueAt

    /**
     * @return address of position (row, col) (valid only for columns with address)
     */
    public int addressOf(int row, int col){
        // Valid only for columns 1..16, e.g. row 2, column 1 gives address 32.
        return row*DATA_N_COLUMNS + col - 1; // -1 because col = 0 is address
    } // addressOf

    @Override
    public boolean isCellEditable(int row, int col) {
        return !(col == 0 || col == DATA_N_COLUMNS + 1); // column 0 (address) and dummy ' ' not editable
    } // isCellEditable

    @Override
    public void setValueAt(Object value, int row, int col) {
        if (col > DATA_N_COLUMNS){ // editing character
            if (addressOf(row, col - (DATA_N_COLUMNS+1)) > maxAddress){ // too large address
                return;
            }
            // convert String to integer value:
            String str = value.toString();
            // Packs the first dataColumnNChars characters with the first one in the highest byte,
            // e.g. "AB" gives 0x4142; str must be at least that long.
            int hexValue = 0;
            for (int i = 0; i < dataColumnNChars; i++){
                hexValue <<= 8;
                hexValue += (str.charAt(i));
            }
            addressableMemory.setValue(addressOf(row, col-(DATA_N_COLUMNS+1)), 1, hexValue, true);
        } else {  // editing hex value
            if (addressOf(row, col) > maxAddress){ // too large address
                return;
            }
            // Text that is not hex leaves memory unchanged, but the cells below are still
            // refreshed.
            try {
                addressableMemory.setValue(addressOf(row, col), 1, Integer.parseInt(value.toString(), 16), true);
            } catch (NumberFormatException nfe){
                // ignore
            }
        }
        fireTableCellUpdated(row, col);
        // This index is the matching column of the other view, so both views of the word
        // repaint.
        fireTableCellUpdated(row, col > DATA_N_COLUMNS ? col-(DATA_N_COLUMNS+1) : col+(DATA_N_COLUMNS+1));
    } // setValueAt

    /**
     * @return number of hex digits for memory values
     */
    public int getDataColumnNHexDigits() {
        return dataColumnNHexDigits;
    } // getDataColumnNHexDigits

    /**
     * Utility method to right justify a string
     */
    protected String rightJustify(String str, int width){
        // Pads with leading zeros up to width and never truncates, e.g. "a" at width 3 gives
        // "00A".
        for (int i = width-str.length(); i > 0; i--){
            str = "0" + str;
        }
        return str.toUpperCase();
    } // rightJustify

    /**
     * @return true if c is a char that can be printed
     */
    protected boolean isPrintableAscii(char c) {
        // ISO control characters (0x00-0x1F and 0x7F-0x9F) are shown as a middle dot.
        return !Character.isISOControl(c);
    } // isPrintableAscii

    /**
     * Method to setup a column of a MemoryTable
     */
    public int setupColumn(MemoryTable memTable, int i, int preferredWidth, int minWidth, TableCellEditor cellEditor, TableCellRenderer cellRenderer){
        TableColumn column = memTable.getColumnModel().getColumn(i);
        column.setCellRenderer(cellRenderer);
        column.setPreferredWidth(preferredWidth);
        column.setMinWidth(minWidth);
        if (cellEditor != null){
            column.setCellEditor(cellEditor);
        }
        // The caller sums these return values to size the viewport.
        return preferredWidth + 5; // 5 pixels extra gap between columns
    } // setupColumn

    /**
     * Auxiliary method to set columns width for the JTable.
     */
    public void setColumnsWidth(MemoryTable memTable){
        // One editor of each kind is shared by all 16 columns of that kind.
        NumberField hexField = new NumberField(0, 16, dataColumnNHexDigits, 0);
        CharField charField = new CharField(dataColumnNChars, 0);
        DefaultCellEditor hexEditor = new DefaultCellEditor(hexField);
        DefaultCellEditor charEditor = new DefaultCellEditor(charField);
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment( SwingConstants.CENTER );
        // setup column widths for memTable
        int viewWidth = 0;
        viewWidth += setupColumn(memTable, 0, ADDRESS_WIDTH_PIXELS, MIN_COLUMN_WIDTH_PIXELS, null, centerRenderer);
        for (int i = 1; i <= DATA_N_COLUMNS; i++){
            viewWidth += setupColumn(memTable, i, dataColumnNHexDigits*HEX_DIGIT_WIDTH_PIXELS, MIN_COLUMN_WIDTH_PIXELS, hexEditor, centerRenderer);
        }
        viewWidth += setupColumn(memTable, DATA_N_COLUMNS + 1, 2 * CHAR_WIDTH_PIXELS, MIN_COLUMN_WIDTH_PIXELS, null, centerRenderer);
        for (int i = DATA_N_COLUMNS + 2; i < 1 + DATA_N_COLUMNS + 1 + DATA_N_COLUMNS; i++){
            viewWidth += setupColumn(memTable, i, dataColumnNChars*CHAR_WIDTH_PIXELS, MIN_COLUMN_WIDTH_PIXELS, charEditor, centerRenderer);
        }
        // At most 32 lines are visible, e.g. 1024 rows give 512 pixels and the rest scrolls.
        int viewHeight = LINE_HEIGTH_PIXELS * Math.min(MAX_VISIBLE_LINES, getRowCount());
        memTable.setPreferredScrollableViewportSize(new Dimension(viewWidth, viewHeight));
    }
} // MemoryTableModel
