package guis.MicroPepe;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Hashtable;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import modules.MicroPepe.PepeMicroCode;
import modules.ModuleMicroPEPE;

import cynoTor.ColorRenderer;

/**
 * Internal program represented in the Microcode GUI
 * DO NOT confuse it with the code per se. This class is the panel shown in a tab.
 *
 */
public class MicroCodePanel extends JPanel {

    /** The table model associated to the microcode. A table model provides tabular information to a JTable */
    private AbstractTableModel memModel;
    /** Refers the microcode parent gui */
    private GuiMicroPepe guiMicroPepe;
    /** internal microcode representation */
    protected PepeMicroCode mem;
    /**
     * Selects which microcode family this panel's table shows.
     */
    int family;
    /**The rows selection model used in the simulation*/
    protected ColorRenderer colorR;
    /**Refers module PEPE */
    protected ModuleMicroPEPE mp;
    /** hashtable for the breakpoints and current selected rows */
    protected Hashtable fColoredRows[]=null;
    /**Tentative estimation for size*/
    int windowsize=528;
    /**
     * Panel Constructor
     * 
     */
    public MicroCodePanel(GuiMicroPepe guiMPepe, PepeMicroCode mem, ModuleMicroPEPE mp, int family) {
        this.guiMicroPepe=guiMPepe;
        this.mem=mem;
        this.family=family;
        this.mp=mp;        
        // The fields must be assigned first, and initComponents must create tHexMem before reset
        // uses it.
        initComponents();
        reset();
    }


    /**
     * Rebuilds the table model and the row colouring
     */
    public void reset() {
        // A new model is built on each reset. columnWidth must follow setModel because it reads
        // the new columns.
        tHexMem.setModel(memModel=new MicrocodeTableModel(mem,family));
        columnWidth(tHexMem);

        // Index 1 holds the current MPC row, set in updateSimGui. Index 0 is not filled in this
        // class.
        fColoredRows=new Hashtable[2];
        fColoredRows[0]= new Hashtable();
        fColoredRows[1]= new Hashtable();
        colorR=new ColorRenderer(fColoredRows);
// the renderer is applied to all the column classes
        tHexMem.setDefaultRenderer(Object.class,colorR);
    }

    /**
     * Adjusts the size of the columns according to the dimensions and content of the tables
     */
    private void columnWidth(JTable table) {
        int sep = 2;
        TableColumn column=null;
        // The font comes from tHexMem, not from the table parameter.
        FontMetrics fm=tHexMem.getFontMetrics(tHexMem.getFont());

        // Restart from 20 on each call so repeated resets do not accumulate width.
        windowsize=20; // takes into account the additional scrollpane and the scroll bar
// check first mem
         int maxcharperaddress=(int)Math.ceil(Math.log(PepeMicroCode.getSize())/Math.log(16.0));

        tHexMem.setShowGrid(true);

        // set the first column (opcode_address)
        column = tHexMem.getColumnModel().getColumn(0);
         int x;
        // maxcharperaddress is the number of hex digits in an address. A size of 200 gives
        // ceil(1.91)=2 digits and 300 gives ceil(2.06)=3.
        column.setPreferredWidth(x = maxcharperaddress*fm.charWidth('M'));
        column.setMinWidth(x);
        windowsize += x+sep;

        column = tHexMem.getColumnModel().getColumn(1);
        column.
            setPreferredWidth(x = fm.stringWidth("m_SWAPRM4")+4);
        column.setMinWidth(fm.charWidth('M'));
        windowsize += x+sep;

        column = tHexMem.getColumnModel().getColumn(2);
        column.setPreferredWidth(x = fm.stringWidth("n>0 : C || Rd <-- Rd(15-n+1..0) ||  C || Rd(15..15-n+2)")+2);
        column.setMinWidth(fm.charWidth('M'));
        windowsize +=x+sep;
        
        // Given the font metrics first. The loop then uses getMaxFieldName as a pixel width plus
        // 4.
        mem.setFieldSizes(fm);
        for (int i=0;i<PepeMicroCode.getNFields(family);i++) {
            // Field columns start at index 3, after the address, name and description columns.
            column = tHexMem.getColumnModel().getColumn(i+3);

            int wordsize=PepeMicroCode.getMaxFieldName(i,family);
            // A width of zero hides the column completely and adds nothing to windowsize.
            if (wordsize ==0) {
                 column.setPreferredWidth(0);
                 column.setMinWidth(0);
                 column.setMaxWidth(0);
            }
            else {
                column.setPreferredWidth(x=wordsize+4);
                column.setMinWidth(fm.charWidth('M'));
                windowsize +=x+sep;
            }
        // sets the the combo box is the field has allowed values
            if (PepeMicroCode.hasAllowedFields(i,family)) {
                JComboBox comboBox=guiMicroPepe.getNewCenteredComboBox(PepeMicroCode.getFieldAllowedValues(i,family));
                column.setCellEditor(new DefaultCellEditor(comboBox));
            }
        }
    }

    /**
     * Update the simulated GUI
     */
    public void updateSimGui() {
         // Cleared first so the previous MPC row loses its highlight.
         fColoredRows[1].clear(); // high intensity rows
        Integer Irow=mp.getMPC();
        // The MPC row number is both key and value.
        fColoredRows[1].put(Irow,Irow);
        // the table is rebuilt on every update, so it is brought back to the marked row
        tHexMem.scrollRectToVisible(tHexMem.getCellRect(Irow, 0, true));
        memModel.fireTableDataChanged();
        tHexMem.repaint();
    }

    /**
     * The height is fixed. The width is computed by columnWidth.
     */
    public int getWindowPreferedSizeY() {return 628;}
    public int getWindowPreferedSizeX() {return windowsize;}


    private JScrollPane jScrollPane1;
    private JTable tHexMem;

    /**
     * Just defines the location of the single table
     */
    protected void initComponents() {
        jScrollPane1 = new JScrollPane();
        tHexMem = new JTable();

        setLayout(new BorderLayout());

        // Auto-resize is off so the preferred column widths hold, with horizontal scrolling
        // instead.
        tHexMem.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tHexMem.setCellSelectionEnabled(true);
        tHexMem.setIntercellSpacing(new Dimension(0, 0));
        tHexMem.setPreferredScrollableViewportSize(new Dimension(600, 450));
        tHexMem.setShowHorizontalLines(false);
        tHexMem.setShowVerticalLines(false);
        jScrollPane1.setViewportView(tHexMem);

        add(jScrollPane1, BorderLayout.CENTER);


    }
}
