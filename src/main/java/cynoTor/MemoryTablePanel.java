package cynoTor;

import application.ISimulatorOrchestrator;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import modules.ModuleExtensionMemory;

/**
 * Scrollable panel around a MemoryTable for one memory module; reset and refresh go straight to
 * the table.
 */
public class MemoryTablePanel extends JPanel {

    protected ISimulatorOrchestrator simulator = null;
    private JScrollPane jScrollPane;
    private MemoryTable memTable;

    /** Creates new MemoryTablePanel
     * @param addrMemory addresable memory to be displayed and edited by this MemoryTablePanel
     * @param simulator simulator container to relay some actions to (i.e. show messages)
     */
    public MemoryTablePanel(ModuleExtensionMemory addrMemory, ISimulatorOrchestrator simulator) {
        this.simulator = simulator;
        // Registers this panel with the memory so the memory can reach it.
        addrMemory.setMemoryTablePanel(this);
        jScrollPane = new JScrollPane();
        setLayout(new BorderLayout());
        memTable = new MemoryTable(addrMemory);
        jScrollPane.setViewportView(memTable);
        add(jScrollPane, BorderLayout.CENTER);
    } // MemoryTablePanel constructor

    // Public actions:
    //

    /**
    * Method to reset the state of this panel.
    */
    public void reset(){
        memTable.reset();
    } // reset

    /**
     * Method to refresh the memTable
     */
    public void refresh(){
        memTable.refresh();
    } // refresh

} // MemoryTablePanel
