package cynoTor;

import application.ISimulatorOrchestrator;

import assembler.IParser;
import assembler.pepe.Instruction;

import core.IBreakpoint;
import core.ModuleWithToolBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import modules.ModulePEPE16;

/**
 * Simulation window of the PEPE-16: named tabs with the code (disassembled, the next instruction
 * marked, breakpoint rows coloured) and its symbols, and the registers, stack pointers, flags and
 * auxiliary registers, which can be edited. A program is assembled with the CPU's parser and
 * written into memory by the CPU itself. Double-clicking a code row sets or clears a breakpoint in
 * the main window's breakpoint list. The toolbar acts through the simulation: Step runs one
 * instruction.
 * <p>
 * AbstractGui's constructor runs initComponents before any subclass field is set, so no field
 * here has an initializer and the constructor calls nothing that a subclass overrides with its
 * own fields.
 */
public class SimGuiPEPE16 extends SimGuiModuleToolBar {

	/** Names of R0..R15 as the assembler writes them */
	protected static final String[] REGISTER_NAMES = { "R0", "R1", "R2", "R3", "R4", "R5", "R6", "R7",
			"R8", "R9", "R10", "RL", "SP", "RE", "BTE", "TEMP" };

	/** Names of the RE bits, bit 0 first */
	protected static final String[] FLAG_NAMES = { "Z", "N", "C", "V", "A", "B", "TV", "TD", "IE", "IE0",
			"IE1", "IE2", "IE3", "DE", "NP", "R" };

	/** Names of the auxiliary registers */
	protected static final String[] AUX_NAMES = { "RCN", "RCCD", "RCCI", "RCMV", "RTP", "RPID", "RGCD",
			"RGCI", "RGTD", "RGTI", "RP1", "RP2" };

	/** Size of the tab area when the window opens */
	protected static final int TABBED_WIDTH = 460;
	protected static final int TABBED_HEIGHT = 440;

	/** The main window's breakpoint list, where the code breakpoints go */
	protected DefaultListModel fBreakpoints;

	protected JTabbedPane tabbedPane;

	protected CpuCodeModel codeModel;
	protected JTable codeTable;
	/** Rows to colour: [0] breakpoints, [1] the next instruction */
	protected Hashtable[] fColoredRows;

	protected SymbolListModel symbolModel;
	protected JLabel programLabel;

	protected JTextField[] registerFields;
	protected JTextField pcField;
	protected JTextField eisField;
	protected JTextField sspField;
	protected JTextField uspField;
	protected JCheckBox[] flagBoxes;
	protected JTextField[] auxFields;

	/** The last program assembled, where the file chooser opens */
	protected File programFile;

	public SimGuiPEPE16(ModulePEPE16 module) {
		super(module);
	}

	@Override
	public ModulePEPE16 getBaseModule() {
		return (ModulePEPE16) super.getBaseModule();
	}

	@Override
	protected void initComponents() {
		super.initComponents();

		JMenuBar menuBar = new JMenuBar();
		JMenu menuFile = new JMenu("File");
		JMenuItem menuItemLoad = new JMenuItem("Load program...");
		menuItemLoad.addActionListener(e -> chooseAndLoad());
		menuFile.add(menuItemLoad);
		menuBar.add(menuFile);
		setJMenuBar(menuBar);

		tabbedPane = new JTabbedPane();
		tabbedPane.setPreferredSize(new Dimension(TABBED_WIDTH, TABBED_HEIGHT));

		// Code: the disassembly beside the symbols, the program's name below
		codeModel = new CpuCodeModel(16, 16, new Instruction());
		codeTable = new JTable(codeModel);
		codeTable.setTableHeader(null);
		codeTable.setShowGrid(false);
		codeTable.setToolTipText("Double-click a row to set or clear a breakpoint");
		codeTable.getColumnModel().getColumn(0).setPreferredWidth(50);
		codeTable.getColumnModel().getColumn(1).setPreferredWidth(90);
		codeTable.getColumnModel().getColumn(2).setPreferredWidth(200);
		fColoredRows = new Hashtable[2];
		fColoredRows[0] = new Hashtable();
		fColoredRows[1] = new Hashtable();
		codeTable.setDefaultRenderer(Object.class, new ColorRenderer(fColoredRows));
		codeTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = codeTable.rowAtPoint(e.getPoint());
				if ((e.getClickCount() == 2) && (row >= 0))
					toggleBreakpoint(Integer.parseInt((String) codeModel.getValueAt(row, 0), 16));
			}
		});
		symbolModel = new SymbolListModel(16, 16);
		JTable symbolTable = new JTable(symbolModel);
		symbolTable.setTableHeader(null);
		symbolTable.setShowGrid(false);
		JSplitPane codePane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(codeTable),
				new JScrollPane(symbolTable));
		codePane.setResizeWeight(0.75);
		programLabel = new JLabel("No program: File > Load program...");
		JPanel codePanel = new JPanel(new BorderLayout());
		codePanel.add(codePane, BorderLayout.CENTER);
		codePanel.add(programLabel, BorderLayout.SOUTH);
		tabbedPane.addTab("Code", codePanel);

		// Registers: R0..R15, then pc, the executing instruction's address and both stack pointers
		JPanel registerPanel = new JPanel(new GridLayout(0, 4, 4, 2));
		registerFields = new JTextField[REGISTER_NAMES.length];
		for (int i = 0; i < REGISTER_NAMES.length; i++) {
			final int r = i;
			registerFields[i] = addField(registerPanel, REGISTER_NAMES[i], v -> getBaseModule().setREG(r, v));
		}
		pcField = addField(registerPanel, "PC", v -> getBaseModule().setIP(v));
		eisField = addField(registerPanel, "EIS", null);
		sspField = addField(registerPanel, "SSP", v -> getBaseModule().setSSP(v));
		uspField = addField(registerPanel, "USP", v -> getBaseModule().setUSP(v));

		JPanel flagPanel = new JPanel(new GridLayout(2, 8));
		flagPanel.setBorder(BorderFactory.createTitledBorder("Flags (RE)"));
		flagBoxes = new JCheckBox[FLAG_NAMES.length];
		for (int i = 0; i < FLAG_NAMES.length; i++) {
			final int flag = 1 << i;
			flagBoxes[i] = new JCheckBox(FLAG_NAMES[i]);
			flagBoxes[i].addActionListener(e -> {
				if (((JCheckBox) e.getSource()).isSelected())
					getBaseModule().setFlag(flag);
				else
					getBaseModule().resetFlag(flag);
				wakeUserInterface();
			});
			flagPanel.add(flagBoxes[i]);
		}

		JPanel auxPanel = new JPanel(new GridLayout(0, 6, 4, 2));
		auxPanel.setBorder(BorderFactory.createTitledBorder("Auxiliary registers"));
		auxFields = new JTextField[AUX_NAMES.length];
		for (int i = 0; i < AUX_NAMES.length; i++) {
			final int a = i;
			auxFields[i] = addField(auxPanel, AUX_NAMES[i], v -> getBaseModule().setAuxReg(a, v));
		}

		JPanel registersTab = new JPanel();
		registersTab.setLayout(new BoxLayout(registersTab, BoxLayout.Y_AXIS));
		registersTab.add(registerPanel);
		registersTab.add(flagPanel);
		registersTab.add(auxPanel);
		tabbedPane.addTab("Registers", registersTab);

		getMainPanel().setBorderPadding(false);
		getMainPanel().addComponent(tabbedPane);
	}

	/**
	 * Sets a value in the CPU.
	 */
	protected interface Setter {
		void set(int value);
	}

	/**
	 * Adds a label and a 4-digit hexadecimal field; Enter writes the field through setter, or
	 * the field is read-only when setter is null.
	 */
	protected JTextField addField(JPanel panel, String name, final Setter setter) {
		final NumberField field = new NumberField(0, 16, 4, SwingConstants.RIGHT);
		field.setEditable(setter != null);
		if (setter != null)
			field.addActionListener(e -> {
				try {
					setter.set(Integer.parseInt(field.getText().trim(), 16));
				} catch (NumberFormatException ex) {
					errorWithBeep("Invalid hexadecimal value: " + field.getText());
				}
				wakeUserInterface();
			});
		panel.add(new JLabel(name, SwingConstants.RIGHT));
		panel.add(field);
		return field;
	}

	@Override
	protected void initToolBar() {
		super.initToolBar();
		stepButton.setToolTipText("Execute one instruction");
	}

	/**
	 * Assembles a program with the CPU's parser, resets the CPU and hands it each block, which it
	 * writes into memory over the bus. Errors go to the messages, one per line with its number.
	 *
	 * @return true when the program assembled.
	 */
	public boolean compileAndLoad(File file) {
		IParser parser = getBaseModule().getParser();
		if (!parser.assemble(file)) {
			for (Object error : parser.getErrors())
				reportMsg(file.getName() + ": " + error);
			programLabel.setText(file.getName() + ": " + parser.getErrors().size() + " error(s), see the messages");
			return false;
		}
		programFile = file;
		int[] addresses = parser.getBlockAddresses();
		int[][] blocks = parser.getBlocks();
		codeModel.reset();
		symbolModel.reset();
		// a new program starts from a reset CPU, with nothing of the old one in its cache, between two
		// simulation cycles
		synchronized (getBaseModule().getSimulatorController().getAppSimulator().getCycleLock()) {
			getBaseModule().resetCpu();
			for (int i = 0; i < blocks.length; i++) {
				getBaseModule().writeThisCode(blocks[i], addresses[i]);
				codeModel.update(addresses[i], addresses[i], addresses[i] + 2 * (blocks[i].length - 1), blocks[i],
						parser.getSymbolTable(), parser.getInstrTable(), parser.getUsageTable());
			}
		}
		symbolModel.update(parser.getSymbolTable());
		programLabel.setText("Program: " + file.getName());
		if (getBaseModule().isNotReady())
			getBaseModule().setModuleStatus(ModuleWithToolBar.ModuleStatus.READY);
		wakeUserInterface();
		return true;
	}

	/**
	 * Asks for an .asm file and loads it.
	 */
	protected void chooseAndLoad() {
		File start = (programFile != null) ? programFile
				: new File(getBaseModule().getAssemblyFilePathName());
		JFileChooser chooser = new JFileChooser(start.getParentFile());
		chooser.setFileFilter(new FileNameExtensionFilter("Assembly Files", "asm"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			compileAndLoad(chooser.getSelectedFile());
	}

	/**
	 * Adds a tab, or replaces the component of the tab with the same title.
	 */
	public void addPane(String title, Component component) {
		int index = tabbedPane.indexOfTab(title);
		if (index >= 0)
			tabbedPane.setComponentAt(index, component);
		else
			tabbedPane.addTab(title, component);
	}

	/**
	 * Removes the tab with this title, if there is one.
	 */
	public void removePane(String title) {
		int index = tabbedPane.indexOfTab(title);
		if (index >= 0)
			tabbedPane.removeTabAt(index);
	}

	/**
	 * Sets the preferred size of the tab area; pack follows.
	 */
	public void setTabbedSize(int width, int height) {
		tabbedPane.setPreferredSize(new Dimension(width, height));
		tabbedPane.invalidate();
	}

	/**
	 * Sizes the window to the tab area when it is shown.
	 */
	protected void setUserWindowSize() {
		setTabbedSize(TABBED_WIDTH, TABBED_HEIGHT);
		pack();
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		if (b)
			setUserWindowSize();
	}

	@Override
	public void setParent(ISimulatorOrchestrator simul) {
		super.setParent(simul);
		simulator.registerSimGui(this);
		fBreakpoints = simulator.getBreakPointListModel();
	}

	@Override
	public void reset() {
		super.reset();
		resetUserInterface();
	}

	/**
	 * Clears the mark of the next instruction; the code, symbols and breakpoints stay.
	 */
	protected void resetUserInterface() {
		fColoredRows[1].clear();
		codeTable.clearSelection();
		codeTable.repaint();
	}

	/**
	 * Reloads the shown values from the CPU and marks the next instruction and the breakpoints.
	 */
	protected void wakeUserInterface() {
		ModulePEPE16 cpu = getBaseModule();
		for (int i = 0; i < registerFields.length; i++)
			registerFields[i].setText(hex(cpu.getREG(i)));
		pcField.setText(hex(cpu.getIP()));
		eisField.setText(hex(cpu.getEIS()));
		sspField.setText(hex(cpu.getSSP()));
		uspField.setText(hex(cpu.getUSP()));
		int flags = cpu.getFlags();
		for (int i = 0; i < flagBoxes.length; i++)
			flagBoxes[i].setSelected((flags & (1 << i)) != 0);
		for (int i = 0; i < auxFields.length; i++)
			auxFields[i].setText(hex(cpu.getAuxReg(i)));

		fColoredRows[0].clear();
		if (fBreakpoints != null)
			for (Object breakpoint : fBreakpoints.toArray())
				if ((breakpoint instanceof CodeBreakpoint) && ((CodeBreakpoint) breakpoint).getGui() == this) {
					int row = codeModel.getRowForAddress(((CodeBreakpoint) breakpoint).address);
					if (row >= 0)
						fColoredRows[0].put(row, row);
				}
		fColoredRows[1].clear();
		int row = codeModel.getRowForAddress(cpu.getPointer());
		if (row >= 0) {
			fColoredRows[1].put(row, row);
			codeTable.scrollRectToVisible(codeTable.getCellRect(row, 0, true));
		}
		codeTable.repaint();
	}

	private static String hex(int value) {
		return String.format("%04X", value & 0xFFFF);
	}

	@Override
	public void updateGui() {
		wakeUserInterface();
		super.updateGui();
	}

	/**
	 * Sets a breakpoint at the instruction at address, or clears the one there.
	 */
	public void toggleBreakpoint(int address) {
		if (fBreakpoints == null)
			fBreakpoints = simulator.getBreakPointListModel();
		for (Object breakpoint : fBreakpoints.toArray())
			if ((breakpoint instanceof CodeBreakpoint) && ((CodeBreakpoint) breakpoint).getGui() == this
					&& (((CodeBreakpoint) breakpoint).address == address)) {
				fBreakpoints.removeElement(breakpoint);
				wakeUserInterface();
				return;
			}
		fBreakpoints.addElement(new CodeBreakpoint(address));
		wakeUserInterface();
	}

	@Override
	protected void bStartActionPerformed(ActionEvent evt) {
		getBaseModule().run();
	}

	@Override
	protected void bPauseActionPerformed(ActionEvent evt) {
		simulator.pause();
	}

	/**
	 * Runs until the CPU is about to fetch its next instruction.
	 */
	@Override
	protected void bStepActionPerformed(ActionEvent evt) {
		if (fBreakpoints == null)
			fBreakpoints = simulator.getBreakPointListModel();
		fBreakpoints.addElement(new CodeBreakpoint(-1));
		simulator.runSimulation();
	}

	/**
	 * Stops the simulation and resets the CPU, so that Run starts the program again.
	 */
	@Override
	protected void bTerminateActionPerformed(ActionEvent evt) {
		simulator.stop();
		getBaseModule().resetCpu();
		updateGui();
	}

	/**
	 * Stops the simulation when the CPU is about to fetch the instruction at address; an address
	 * of -1 stops at the next instruction once, and then leaves the list. It fires once per
	 * simulation time, and not at the time it was made, so that running on from a stop goes on.
	 */
	protected class CodeBreakpoint implements IBreakpoint {

		protected final int address;
		private long lastTime;
		private boolean fired;

		public CodeBreakpoint(int address) {
			this.address = address;
			this.lastTime = (getBaseModule().getSimulator() == null) ? -1
					: getBaseModule().getSimulator().getTime();
		}

		SimGuiPEPE16 getGui() {
			return SimGuiPEPE16.this;
		}

		@Override
		public boolean isActive() {
			if (fired || !getBaseModule().isOn(address))
				return false;
			long time = getBaseModule().getSimulator().getTime();
			if (time == lastTime)
				return false;
			lastTime = time;
			if (address == -1) {
				fired = true;
				SwingUtilities.invokeLater(() -> fBreakpoints.removeElement(this));
			}
			return true;
		}

		@Override
		public String toString() {
			return getBaseModule().getName() + (address == -1 ? ": step" : String.format(": code at %04X", address));
		}
	}

}
