package cynoTor;

import application.ISimulatorOrchestrator;

import assembler.pepe8.Instruction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import modules.ModulePEPE8;

/**
 * Simulation window of the PEPE-8: the accumulator, the flags Z and N, the pc, and the program
 * read back from the instruction ROM, disassembled, with the next instruction marked. The CPU
 * reads the ROM when the simulation is reset; until then the code shows as being read.
 * <p>
 * AbstractGui's constructor runs initComponents before any field initializer here, so the
 * fields have none.
 */
public class SimGuiPEPE8 extends SimGuiModuleToolBar {

	/** Instruction addresses */
	private static final int CODE_SIZE = 256;

	protected JLabel accumulatorLabel;
	protected JLabel pcLabel;
	protected JCheckBox zBox;
	protected JCheckBox nBox;
	protected JLabel codeLabel;

	protected CpuCodeModel codeModel;
	protected JTable codeTable;
	protected Hashtable[] fColoredRows;

	/** The words being read from the ROM, and whether they are shown */
	protected int[] code;
	protected boolean codeShown;

	public SimGuiPEPE8(ModulePEPE8 module) {
		super(module);
	}

	@Override
	public ModulePEPE8 getBaseModule() {
		return (ModulePEPE8) super.getBaseModule();
	}

	@Override
	protected void initComponents() {
		super.initComponents();

		JPanel registerPanel = new JPanel(new GridLayout(1, 6, 6, 0));
		accumulatorLabel = new JLabel("00");
		pcLabel = new JLabel("00");
		zBox = new JCheckBox("Z");
		nBox = new JCheckBox("N");
		zBox.setEnabled(false);
		nBox.setEnabled(false);
		registerPanel.add(new JLabel("A", SwingConstants.RIGHT));
		registerPanel.add(accumulatorLabel);
		registerPanel.add(new JLabel("PC", SwingConstants.RIGHT));
		registerPanel.add(pcLabel);
		registerPanel.add(zBox);
		registerPanel.add(nBox);

		codeModel = new CpuCodeModel(8, 8, new Instruction());
		codeTable = new JTable(codeModel);
		codeTable.setTableHeader(null);
		codeTable.setShowGrid(false);
		fColoredRows = new Hashtable[2];
		fColoredRows[0] = new Hashtable();
		fColoredRows[1] = new Hashtable();
		codeTable.setDefaultRenderer(Object.class, new ColorRenderer(fColoredRows));
		JScrollPane codePane = new JScrollPane(codeTable);
		codePane.setPreferredSize(new Dimension(260, 300));
		codeLabel = new JLabel(" ");

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(registerPanel, BorderLayout.NORTH);
		panel.add(codePane, BorderLayout.CENTER);
		panel.add(codeLabel, BorderLayout.SOUTH);
		getMainPanel().setBorderPadding(false);
		getMainPanel().addComponent(panel);
	}

	@Override
	public void setParent(ISimulatorOrchestrator simul) {
		super.setParent(simul);
		simulator.registerSimGui(this);
	}

	/**
	 * Has the CPU read its program back from the ROM; the CPU starts it again at pc 0 when done.
	 */
	@Override
	public void reset() {
		super.reset();
		code = new int[CODE_SIZE];
		codeShown = false;
		codeModel.reset();
		codeLabel.setText("Reading the code from the ROM...");
		getBaseModule().writeThisCode(code, 0);
	}

	@Override
	public void updateGui() {
		ModulePEPE8 cpu = getBaseModule();
		accumulatorLabel.setText(String.format("%02X", cpu.getREG(0)));
		pcLabel.setText(String.format("%02X", cpu.getIP()));
		zBox.setSelected((cpu.getFlags() & ModulePEPE8.fZ) != 0);
		nBox.setSelected((cpu.getFlags() & ModulePEPE8.fN) != 0);
		if ((code != null) && !codeShown && !cpu.isWritingCode()) {
			Hashtable none = new Hashtable();
			codeModel.update(0, 0, CODE_SIZE - 1, code, none, none, none);
			codeShown = true;
			codeLabel.setText(" ");
		}
		fColoredRows[1].clear();
		int row = codeModel.getRowForAddress(cpu.getPointer());
		if (row >= 0) {
			fColoredRows[1].put(row, row);
			codeTable.scrollRectToVisible(codeTable.getCellRect(row, 0, true));
		}
		codeTable.repaint();
		super.updateGui();
	}

	@Override
	protected void bStartActionPerformed(ActionEvent evt) {
		getBaseModule().run();
	}

	@Override
	protected void bPauseActionPerformed(ActionEvent evt) {
		getBaseModule().pause();
	}

	@Override
	protected void bStepActionPerformed(ActionEvent evt) {
		getBaseModule().step();
	}

	@Override
	protected void bTerminateActionPerformed(ActionEvent evt) {
		getBaseModule().terminate();
	}

}
