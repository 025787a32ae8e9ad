/*
 * Lets the user inspect and drive a ModuleMUART's four registers and two UART states.
 * wakeUserInterface reads registers 0 to 3 into the RCU, REP, RDU1 and RDU2 fields as upper-case
 * hex and copies both states into labels. updateGui calls it first, and every edit handler and RDU
 * button calls updateGui afterwards, so the fields show the module's values after that action.
 * Pressing Enter in a field writes its hex text to the matching register, and the RDU buttons
 * trigger reads of registers 2 and 3. The start, pause, step and terminate toolbar buttons pass
 * straight to the module, and the window registers itself with the simulator when its parent is
 * set.
 */
package cynoTor;

import application.ISimulatorOrchestrator;

import modules.ModuleMUART;

public class SimGuiMUART extends SimGuiModuleToolBar {

    /** Creates new form SimGuiMUART */
    public SimGuiMUART(ModuleMUART simMdl) {
        super(simMdl);
    }

    @Override
    public ModuleMUART getBaseModule() { return (ModuleMUART) super.getBaseModule(); }

    @Override
    public void updateGui() {
        wakeUserInterface();
        super.updateGui();       
    }

    public void wakeUserInterface() {
        // Fields map to registers as rep 0x01, rcu 0x00, rdu1 0x02 and rdu2 0x03, the same indexes
        // the write handlers use. A register value of 10 becomes "a" and then "0A"; values wider
        // than two hex digits are shown whole, so 0x1A3 appears as "1A3".
        rep.setText(rightJustify(Integer.toHexString(getBaseModule().readReg(0x01)),2));
        rcu.setText(rightJustify(Integer.toHexString(getBaseModule().readReg(0x00)),2));
        rdu1.setText(rightJustify(Integer.toHexString(getBaseModule().readReg(0x02)),2));
        rdu2.setText(rightJustify(Integer.toHexString(getBaseModule().readReg(0x03)),2));

        // Index 0 is shown as UART1 and index 1 as UART2, and each state label sits above its
        // caption in the layout.
        uart1_state.setText(getBaseModule().getState(0x00));
        uart2_state.setText(getBaseModule().getState(0x01));
    }

    private String rightJustify(String s,int n) {
        // Prepends zeros until the string reaches n characters, then upper-cases it. A string
        // already n characters or longer comes back unpadded, only upper-cased.
        for (;n-s.length() >0; s ="0"+s);
        return s.toUpperCase();
    }

    @Override
    public void setParent(ISimulatorOrchestrator s) {
        // The base class handles the new parent first, and only then is this window registered
        // with simulator.
        super.setParent(s);
        simulator.registerSimGui(this);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        jPanel3 = new javax.swing.JPanel();
        lrcu = new javax.swing.JLabel();
        rcu = new javax.swing.JTextField();
        lrep = new javax.swing.JLabel();
        rep = new javax.swing.JTextField();
        brdu1 = new javax.swing.JButton();
        rdu1 = new javax.swing.JTextField();
        brdu2 = new javax.swing.JButton();
        rdu2 = new javax.swing.JTextField();
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        uart1_state = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        uart2_state = new javax.swing.JLabel();


        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        // With 2 rows fixed, GridLayout derives 4 columns from the 8 components added below. The
        // first row holds the RCU label, rcu, the REP label and rep, and the second holds RDU1,
        // rdu1, RDU2 and rdu2.
        jPanel3.setLayout(new java.awt.GridLayout(2, 1));

        lrcu.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lrcu.setText("RCU");
        lrcu.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        lrcu.setPreferredSize(new java.awt.Dimension(30, 17));
        jPanel3.add(lrcu);

        rcu.setText("00");
        rcu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rcuActionPerformed(evt);
            }
        });

        jPanel3.add(rcu);

        lrep.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lrep.setText("REP");
        lrep.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        lrep.setPreferredSize(new java.awt.Dimension(30, 17));
        jPanel3.add(lrep);

        rep.setText("00");
        rep.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                repActionPerformed(evt);
            }
        });

        jPanel3.add(rep);

        brdu1.setText("RDU1");
        brdu1.setToolTipText("Press to read");
        brdu1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                brdu1ActionPerformed(evt);
            }
        });

        jPanel3.add(brdu1);

        rdu1.setText("00");
        rdu1.setToolTipText("Press <enter> to write");
        rdu1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdu1ActionPerformed(evt);
            }
        });

        jPanel3.add(rdu1);

        brdu2.setText("RDU2");
        brdu2.setToolTipText("Press to read");
        brdu2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                brdu2ActionPerformed(evt);
            }
        });

        jPanel3.add(brdu2);

        rdu2.setText("00");
        rdu2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdu2ActionPerformed(evt);
            }
        });

        jPanel3.add(rdu2);

        getContentPane().add(jPanel3, java.awt.BorderLayout.SOUTH);

        // The layout has two rows, one per UART, and its column count follows from the two panels
        // added.
        jPanel1.setLayout(new java.awt.GridLayout(2, 0));

        jPanel2.setLayout(new java.awt.BorderLayout());

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel1.setText("UART1: ");
        jPanel2.add(jLabel1, java.awt.BorderLayout.CENTER);

        jPanel2.add(uart1_state, java.awt.BorderLayout.PAGE_START);

        jPanel1.add(jPanel2);

        jPanel4.setLayout(new java.awt.BorderLayout());

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel2.setText("UART2: ");
        jLabel2.setMinimumSize(new java.awt.Dimension(30, 16));
        jLabel2.setPreferredSize(new java.awt.Dimension(30, 16));
        jPanel4.add(jLabel2, java.awt.BorderLayout.CENTER);

        jPanel4.add(uart2_state, java.awt.BorderLayout.PAGE_START);

        jPanel1.add(jPanel4);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

    }

    private void rdu2ActionPerformed(java.awt.event.ActionEvent evt) {
        // The text is parsed as hex, so "1f" writes 31. Text that is not hex makes parseInt throw
        // NumberFormatException before updateGui runs, so the field keeps that text. The three
        // handlers below follow the same pattern for registers 2, 0 and 1.
        getBaseModule().writeData(3, Integer.parseInt(rdu2.getText(),16));
        updateGui();
    }

    private void rdu1ActionPerformed(java.awt.event.ActionEvent evt) {
        getBaseModule().writeData(2, Integer.parseInt(rdu1.getText(),16));
        updateGui();
    }

    private void rcuActionPerformed(java.awt.event.ActionEvent evt) {
        getBaseModule().writeData(0, Integer.parseInt(rcu.getText(),16));
        updateGui();
    }

    private void repActionPerformed(java.awt.event.ActionEvent evt) {
        getBaseModule().writeData(1, Integer.parseInt(rep.getText(),16));
        updateGui();
    }

    private void bResetActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /** Hides the window */
    private void exitForm(java.awt.event.WindowEvent evt) {
        setVisible(false);
    }

    private void brdu2ActionPerformed(java.awt.event.ActionEvent evt) {
        // The module is asked to read register 3, then the refresh shows whatever that register
        // holds afterwards in rdu2; brdu1 does the same for register 2.
        getBaseModule().readData(3);
        updateGui();
    }

    private void brdu1ActionPerformed(java.awt.event.ActionEvent evt) {
        getBaseModule().readData(2);
        updateGui();
    }

    @Override
    protected void bStartActionPerformed(java.awt.event.ActionEvent evt) {
        // These toolbar handlers only delegate to the module and do not refresh the fields
        // themselves.
        getBaseModule().run();
    }

    @Override
    protected void bPauseActionPerformed(java.awt.event.ActionEvent evt) {
        getBaseModule().pause();
    }

    @Override
    protected void bStepActionPerformed(java.awt.event.ActionEvent evt) {
        getBaseModule().step();
    }

    @Override
    protected void bTerminateActionPerformed(java.awt.event.ActionEvent evt) {
        getBaseModule().terminate();
    }


    private javax.swing.JButton brdu1;
    private javax.swing.JButton brdu2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JLabel lrcu;
    private javax.swing.JLabel lrep;
    private javax.swing.JTextField rcu;
    private javax.swing.JTextField rdu1;
    private javax.swing.JTextField rdu2;
    private javax.swing.JTextField rep;
    private javax.swing.JLabel uart1_state;
    private javax.swing.JLabel uart2_state;


}
