/*
 * A small dialog that collects a comparison and a hex value for one memory address and appends the
 * resulting MemBreakpoint to a list model shared with the caller. Typing the value and pressing
 * Enter adds the entry and closes the dialog, while closing the window adds nothing.
 */
package cynoTor;

import core.AbstractGui;

import javax.swing.DefaultListModel;

import modules.ModuleExtensionAddressableWords;
import modules.ModuleExtensionMemory;

public class SimGuiMemBreakpoint extends AbstractGui {

    ModuleExtensionAddressableWords element;
    int address;

    public SimGuiMemBreakpoint(ModuleExtensionMemory mem, boolean modal, DefaultListModel<MemBreakpoint> fBreakpoints, ModuleExtensionAddressableWords element, int address) {
        // AbstractGui's constructor builds the components (initComponents) once.
        super(mem, modal, false);
        // The address is shown in lower-case hex without padding, so 0x1F appears as "[1f]".
        MemText.setText("["+Integer.toHexString(address)+"]");
        this.element = element;
        this.address = address;
        // fBreakpoints has an initializer of null, which runs after the super constructor and
        // before this body, so the list has to be assigned here.
        this.fBreakpoints = fBreakpoints;
    }


    private DefaultListModel<MemBreakpoint> fBreakpoints=null;

    private String rightJustify(String s,int n) {
        for (;n-s.length() >0; s ="0"+s);
        return s.toUpperCase();
    }

    protected void initComponents() {
        compValue = new javax.swing.JTextField();
        jPanel1 = new javax.swing.JPanel();
        MemText = new javax.swing.JLabel();
        // The order of these six operators defines the index stored in each MemBreakpoint: 0 is
        // ==, 2 is > and 5 is <=.
        compSign = getNewCenteredComboBox(new String[] { "==", "!=", ">",  "<", ">=", "<=" });

        setTitle("Break when");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        compValue.setText("0");
        compValue.setPreferredSize(new java.awt.Dimension(100, 21));
        compValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                compValueActionPerformed(evt);
            }
        });

        getContentPane().add(compValue, java.awt.BorderLayout.CENTER);

        MemText.setText("[0000]");
        jPanel1.add(MemText);

        jPanel1.add(compSign);

        getContentPane().add(jPanel1, java.awt.BorderLayout.WEST);

        pack();
    }

    // the value is entered in hexadecimal; the selected index picks the comparison
    private void compValueActionPerformed(java.awt.event.ActionEvent evt) {
        // For example, the text "ff" with >= selected adds a breakpoint comparing against 255 with
        // index 4. Text that is not hex throws NumberFormatException, so nothing is added and the
        // dialog stays open.
        fBreakpoints.addElement(new MemBreakpoint(element,address,Integer.parseInt(compValue.getText(),16),compSign.getSelectedIndex()));
        setVisible(false);
        dispose();
    }

    private void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private javax.swing.JLabel MemText;
    private javax.swing.JComboBox compSign;
    private javax.swing.JTextField compValue;
    private javax.swing.JPanel jPanel1;

}
