/*
 * Builds the main window and drives a Simulator on a background daemon thread while the circuit is
 * in simulation mode. The Simulation toggle calls startSimulation, which commits the circuit and
 * calls runSimulation; that thread runs run, which loops runEvents, where each cycle checks every
 * breakpoint and may call pause. The Swing thread and the simulation thread share the volatile
 * paused and terminated flags, this object's monitor for the pause wait, cycleLock around each
 * cycle and reset, and the simGuis list under its own monitor. File actions load and save through
 * the controller and ask to save changes before the circuit is replaced or the program exits.
 */
package application;

import core.DuplicateElementException;
import core.IBreakpoint;
import core.IMessager;
import core.Simulator;

import cynoTor.SimGuiModule;

import gef.FigConnectionSegment;
import gef.SimulatorController;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The program's main window: the module palette beside the circuit canvas, and below them the
 * messages, the breakpoints and the value of the selected connection. It switches the circuit
 * between design and simulation and drives the {@link Simulator} on a simulation thread.
 */
public class AppSimulator extends JFrame implements ISimulatorOrchestrator, Globals {

	private static final long serialVersionUID = 1L;

	private static final String TITLE = "Simulator";
	private static final String CIRCUIT_EXTENSION = "cir";

	/**
	 * The palette: each group name is followed by the modules it holds, as simple class name and
	 * description.
	 */
	private static final String[][] PALETTE = {
			{ "Gates", "ModuleAND", "AND", "ModuleOR", "OR", "ModuleNOT", "NOT", "ModuleNAND", "NAND", "ModuleNOR",
					"NOR", "ModuleXOR", "XOR", "ModuleBuffer", "Buffer", "ModuleBufferTristate", "Buffer tristate",
					"ModuleNOTTri", "NOT tristate" },
			{ "Combinational", "ModuleAdder", "Adder", "ModuleDecoder", "Decoder", "ModuleMultiplexer", "Multiplexer" },
			{ "Sequential", "ModuleLatch", "Latch", "ModuleFlipFlop", "Flip-Flop", "ModuleCounter", "Counter" },
			{ "Memories", "ModuleRAM", "RAM", "ModuleRAMInOut", "RAM (In + Out)", "ModulePROM", "PROM" },
			{ "Clocks and reset", "ModuleRealTimeClock", "Real-time clock", "ModuleSimulationTimeClock",
					"Simulation-time clock", "ModuleReset", "Reset" },
			{ "Inputs", "ModuleSwitch", "Switch", "ModulePushButtons", "Push buttons", "ModuleToggleButtons",
					"Toggle buttons", "ModuleKeypad", "Keypad", "ModuleHexaInput", "Hexadecimal input",
					"ModuleInputPeripheral", "Input peripheral" },
			{ "Outputs", "ModuleLeds", "Leds", "ModuleHexaOutput", "Hexadecimal output", "ModuleHexaDisplays",
					"Hexadecimal displays", "ModuleSevenSegmentsDisplays", "7-segments displays",
					"ModuleOutputPeripheral", "Output peripheral", "ModuleTextScreen",
					"Text screen", "ModulePixelScreen", "Pixel screen", "ModuleTrafficLight", "Traffic light",
					"ModuleVariableLight", "Variable light",
					"ModuleMUARTScreen", "MUART screen" },
			{ "Processors", "ModulePEPE16", "PEPE-16", "ModulePEPE8", "PEPE-8", "ModuleMicroPEPE", "MicroPEPE-16" },
			{ "Peripherals", "ModulePIC", "Programmable Interrupt Controller", "ModuleMUART", "MUART", "ModuleElevator",
					"Elevator", "ModuleTrainTrack", "Train track" } };

	private final AppConfig config = new AppConfig();
	/**
	 * Written on the Swing thread by the add and remove buttons and read on the simulation thread
	 * by cycle, which loops over a toArray copy.
	 */
	private final DefaultListModel breakPointListModel = new DefaultListModel();
	private final List<SimGuiModule> simGuis = new ArrayList<SimGuiModule>();

	private SimulatorController controller;
	private Simulator simulator;
	private IMessager messager;
	private File circuitFile;

	private Thread simulationThread;
	/**
	 * Both flags are set on one thread and read on the other, so they are volatile; a paused
	 * simulation thread sleeps on this object's monitor until runSimulation or stop calls
	 * notifyAll.
	 */
	private volatile boolean paused;
	private volatile boolean terminated;
	/**
	 * Held around each Simulator.cycle and around reset, so a reset never interleaves with a cycle
	 * in progress.
	 */
	private final Object cycleLock = new Object();

	/**
	 * Refreshes the selected connection's value and the registered windows that are visible; runs on
	 * the Swing thread.
	 */
	private final Runnable simGuisUpdater = () -> {
		// The stored selectedSegment is passed back in so that the label text picks up the
		// connection's current value.
		updateConnectionValue(this.selectedSegment);
		synchronized (simGuis) {
			for (SimGuiModule gui : simGuis) {
				if (gui.isVisible()) {
					gui.updateGui();
				}
			}
		}
	};

	private JSplitPane leftRightSplitPane;
	private JSplitPane topBottomSplitPane;
	private JScrollPane canvasScrollPane;
	private ModuleTree moduleTree;
	private JLabel connectionValueLabel;
	private FigConnectionSegment selectedSegment;
	private JComboBox<String> compareComboBox;
	private JTextField breakValueField;
	private JList breakPointList;
	private JToggleButton simulationButton;
	private JButton runButton;
	private JButton pauseButton;
	private JButton stepButton;
	private JButton resetButton;
	private JMenu fileMenu;

	public static void main(String[] args) {
		// The window is built and shown on the Swing thread.
		SwingUtilities.invokeLater(() -> new AppSimulator().setVisible(true));
	}

	public AppSimulator() {
		super(TITLE);
		JTextArea messageArea = new JTextArea(6, 60);
		messageArea.setEditable(false);
		// The messager must exist before newCircuit, which hands it to the new Simulator.
		messager = new ThreadSafeMessager(messageArea);
		initComponents(messageArea);
		// newCircuit puts the controller into canvasScrollPane, so it must run after
		// initComponents.
		newCircuit();
		// The close button goes through exit, so cancelling the save prompt keeps the window open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		setSize(1000, 700);
		setLocationRelativeTo(null);
	}

	private void initComponents(JTextArea messageArea) {
		moduleTree = new ModuleTree("Modules", "Drag a module onto the circuit");
		// Each group row holds the group name at index 0, then class name and description pairs;
		// Gates has 18 entries after its name, so i takes the values 1, 3, … 17 and adds 9
		// modules.
		for (String[] group : PALETTE) {
			moduleTree.enterLevel(group[0]);
			for (int i = 1; i < group.length; i += 2) {
				// The icon file is the class name plus ".png", for example ModuleAND.png; the
				// description is passed as both of the last two arguments.
				moduleTree.addNode(group[i], group[i] + ".png", group[i + 1], group[i + 1]);
			}
			moduleTree.exitLevel();
		}
		moduleTree.expandTopLevel();

		canvasScrollPane = new JScrollPane();
		leftRightSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(moduleTree), canvasScrollPane);
		leftRightSplitPane.setDividerLocation(220);

		JPanel breakPointPanel = new JPanel(new BorderLayout());
		breakPointList = new JList(breakPointListModel);
		breakPointPanel.add(new JLabel("Breakpoints"), BorderLayout.NORTH);
		breakPointPanel.add(new JScrollPane(breakPointList), BorderLayout.CENTER);
		JPanel breakPointButtons = new JPanel(new GridLayout(2, 2));
		compareComboBox = new JComboBox<String>(new String[] { "==", ">", "<", ">=", "<=" });
		breakValueField = new JTextField("0", 6);
		JButton addButton = new JButton("Add on connection");
		addButton.addActionListener(e -> addValueBreakpoint());
		JButton removeButton = new JButton("Remove");
		removeButton.addActionListener(e -> {
			for (Object breakpoint : breakPointList.getSelectedValuesList()) {
				breakPointListModel.removeElement(breakpoint);
			}
		});
		breakPointButtons.add(compareComboBox);
		breakPointButtons.add(breakValueField);
		breakPointButtons.add(addButton);
		breakPointButtons.add(removeButton);
		breakPointPanel.add(breakPointButtons, BorderLayout.SOUTH);

		JPanel bottomPanel = new JPanel(new BorderLayout());
		connectionValueLabel = new JLabel(" ");
		bottomPanel.add(new JScrollPane(messageArea), BorderLayout.CENTER);
		bottomPanel.add(breakPointPanel, BorderLayout.EAST);
		bottomPanel.add(connectionValueLabel, BorderLayout.SOUTH);

		topBottomSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, leftRightSplitPane, bottomPanel);
		// A resize weight of 1 gives all extra height to the palette and canvas, so the bottom
		// panel keeps its size.
		topBottomSplitPane.setResizeWeight(1);
		topBottomSplitPane.setDividerLocation(500);

		JToolBar toolBar = new JToolBar();
		simulationButton = new JToggleButton("Simulation");
		simulationButton.addActionListener(e -> {
			// The toggle's state is read after the click, so selected means the user has just
			// switched simulation on.
			if (simulationButton.isSelected()) {
				startSimulation();
			} else {
				stopSimulation();
			}
		});
		runButton = new JButton("Run");
		runButton.addActionListener(e -> runSimulation());
		pauseButton = new JButton("Pause");
		pauseButton.addActionListener(e -> pause());
		stepButton = new JButton("Step");
		stepButton.addActionListener(e -> step());
		resetButton = new JButton("Reset");
		resetButton.addActionListener(e -> reset());
		toolBar.add(simulationButton);
		toolBar.addSeparator();
		toolBar.add(runButton);
		toolBar.add(pauseButton);
		toolBar.add(stepButton);
		toolBar.add(resetButton);

		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(topBottomSplitPane, BorderLayout.CENTER);

		JMenuBar menuBar = new JMenuBar();
		fileMenu = new JMenu("File");
		addMenuItem(fileMenu, "New", () -> {
			if (askToSaveChanges()) {
				newCircuit();
			}
		});
		addMenuItem(fileMenu, "Open...", this::open);
		addMenuItem(fileMenu, "Save", () -> save(false));
		addMenuItem(fileMenu, "Save As...", () -> save(true));
		fileMenu.addSeparator();
		addMenuItem(fileMenu, "Exit", this::exit);
		JMenu optionsMenu = new JMenu("Options");
		addMenuItem(optionsMenu, "Configuration...", () -> new AppConfigDlg(this, getConfig()).setVisible(true));
		menuBar.add(fileMenu);
		menuBar.add(optionsMenu);
		setJMenuBar(menuBar);

		// Here controller is still null, so simulation is false and every control starts in its
		// design state.
		updateControls();
	}

	private void addMenuItem(JMenu menu, String text, Runnable action) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(e -> action.run());
		menu.add(item);
	}

	/**
	 * Replaces the circuit by an empty one, with its own controller and simulator.
	 */
	private void newCircuit() {
		// The old controller is cleared before it is replaced.
		if (controller != null) {
			controller.clear();
		}
		controller = new SimulatorController(this);
		simulator = new Simulator(controller);
		simulator.setMessager(messager);
		controller.clear();
		// Registered windows are dropped together with the old circuit.
		simGuis.clear();
		canvasScrollPane.setViewportView(controller);
		setCircuitFile(null);
	}

	private void setCircuitFile(File file) {
		circuitFile = file;
		// For example, the file adder.cir gives the title "Simulator - adder.cir", and null gives
		// plain "Simulator".
		setTitle(file == null ? TITLE : TITLE + " - " + file.getName());
	}

	public SimulatorController getSimulatorController() {
		return controller;
	}

	/**
	 * Loads a circuit file in place of the current circuit, after asking to save its changes.
	 */
	public void load(File file) {
		if (!askToSaveChanges()) {
			return;
		}
		newCircuit();
		// Modules loading portable file paths read the circuit's folder while they load.
		setCircuitFile(file);
		// If load throws, loaded stays false, so the file is forgotten below and the title goes
		// back to plain.
		boolean loaded = false;
		try {
			loaded = controller.load(file);
		} catch (Exception e) {
			messager.dbgErrorMsg("Could not load " + file + ": " + e);
			JOptionPane.showMessageDialog(this, "Could not load " + file + ":\n" + e, "Open",
					JOptionPane.ERROR_MESSAGE);
		}
		if (!loaded) {
			setCircuitFile(null);
		}
	}

	/**
	 * Saves the circuit in the given file, adding the circuit extension when it is missing.
	 */
	public void save(File file) {
		// The match is case sensitive: "adder" becomes "adder.cir", and "adder.CIR" becomes
		// "adder.CIR.cir".
		if (!file.getName().endsWith("." + CIRCUIT_EXTENSION)) {
			file = new File(file.getPath() + "." + CIRCUIT_EXTENSION);
		}
		// Portable paths are written relative to the circuit's folder.
		setCircuitFile(file);
		controller.save(file);
	}

	private JFileChooser getCircuitFileChooser() {
		// A null directory, used while no file is set, opens the chooser in its default folder.
		JFileChooser chooser = new JFileChooser(getCircuitFileDirectory());
		chooser.setFileFilter(new FileNameExtensionFilter("Circuit Files", CIRCUIT_EXTENSION));
		return chooser;
	}

	private void open() {
		JFileChooser chooser = getCircuitFileChooser();
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			load(chooser.getSelectedFile());
		}
	}

	/**
	 * @return false when the user cancelled or the save failed
	 */
	private boolean save(boolean askFile) {
		// Save with no current file acts as Save As.
		if (askFile || circuitFile == null) {
			JFileChooser chooser = getCircuitFileChooser();
			if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
				return false;
			}
			save(chooser.getSelectedFile());
		} else {
			save(circuitFile);
		}
		// A failed save leaves the circuit marked as changed.
		return !controller.isCircuitChanged();
	}

	/**
	 * @return false when the user cancelled
	 */
	private boolean askToSaveChanges() {
		if (controller == null || !controller.isCircuitChanged()) {
			return true;
		}
		int answer = JOptionPane.showConfirmDialog(this, "Save the changes to the circuit?", TITLE,
				JOptionPane.YES_NO_CANCEL_OPTION);
		// The && binds tighter than ||: No gives true, Yes gives true only if the save succeeded,
		// and Cancel or closing the dialog gives false.
		return answer == JOptionPane.NO_OPTION || answer == JOptionPane.YES_OPTION && save(false);
	}

	private void exit() {
		if (askToSaveChanges()) {
			// The simulation thread is stopped and joined before the window is disposed and the
			// JVM exits.
			stop();
			dispose();
			System.exit(0);
		}
	}

	public String getCircuitFileDirectory() {
		// The absolute file still has a parent folder when the file was given by a bare relative
		// name.
		return circuitFile == null ? null : circuitFile.getAbsoluteFile().getParent();
	}

	public String getSimulatorDirectory() {
		// This is the JVM's working directory.
		return System.getProperty("user.dir");
	}

	public int getLeftRightDividerLocation() {
		return leftRightSplitPane.getDividerLocation();
	}

	public void setLeftRightDividerLocation(int location) {
		leftRightSplitPane.setDividerLocation(location);
	}

	public int getTopBottomDividerLocation() {
		return topBottomSplitPane.getDividerLocation();
	}

	public void setTopBottomDividerLocation(int location) {
		topBottomSplitPane.setDividerLocation(location);
	}

	/**
	 * Shows the value of the selected connection segment, or nothing when none is selected.
	 */
	public void updateConnectionValue(FigConnectionSegment segment) {
		selectedSegment = segment;
		// A single space instead of empty text keeps the label's line height when nothing is
		// selected.
		connectionValueLabel.setText(segment == null ? " " : segment.toString());
	}

	private void addValueBreakpoint() {
		if (selectedSegment == null) {
			JOptionPane.showMessageDialog(this, "Select a connection first", "Breakpoint", JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			// Integer.decode accepts "-5", "0x1F" and "#1F", and reads a leading zero as octal, so
			// "010" gives 8.
			int value = Integer.decode(breakValueField.getText().trim());
			// The operator goes in as its index in the combo box (0 "==", 1 ">", 2 "<", 3 ">=", 4
			// "<="), and the breakpoint watches the connection behind the selected segment.
			breakPointListModel.addElement(new ValueBreakpoint(selectedSegment.getGraphConnectionSegment()
					.getSConnectionSegment().getSConnection(), compareComboBox.getSelectedIndex(), value));
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Invalid value", "Breakpoint", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Called by the controller whenever the circuit changes mode.
	 */
	public void applicationModeChanged(ApplicationMode mode) {
		// A switch to design made elsewhere also ends the simulation thread.
		if (mode == ApplicationMode.DESIGN && simulationThread != null) {
			stop();
		}
		updateControls();
	}

	private void updateControls() {
		boolean simulation = controller != null && controller.getApplicationMode() == ApplicationMode.SIMULATION;
		// Running means a thread exists and is not paused; Run and Step are enabled only when this
		// is false, and Pause only when it is true.
		boolean running = simulation && simulationThread != null && !paused;
		simulationButton.setSelected(simulation);
		fileMenu.setEnabled(!simulation);
		moduleTree.setEnabled(!simulation);
		runButton.setEnabled(simulation && !running);
		pauseButton.setEnabled(running);
		stepButton.setEnabled(simulation && !running);
		resetButton.setEnabled(simulation);
	}

	/**
	 * Switches the circuit to simulation and starts running it.
	 */
	public void startSimulation() {
		// The order matters: simulation mode and GUI parent come first, then commitConfig; a
		// DuplicateElementException puts the circuit back into design and nothing starts.
		controller.setSimulationMode();
		controller.initGuiParent(this);
		try {
			simulator.commitConfig();
		} catch (DuplicateElementException e) {
			messager.dbgErrorMsg(e.toString());
			controller.setDesignMode();
			return;
		}
		simulator.simulationHasStarted();
		controller.postSetSimulationMode();
		runSimulation();
	}

	/**
	 * Stops the simulation and switches the circuit back to design.
	 */
	public void stopSimulation() {
		// The thread is stopped before the controller returns to design, so no cycle runs during
		// the switch.
		stop();
		controller.setDesignMode();
		controller.postSetSimulationMode();
	}

	@Override
	public AppConfig getConfig() {
		return config;
	}

	@Override
	public IMessager getMessager() {
		return messager;
	}

	@Override
	public DefaultListModel getBreakPointListModel() {
		return breakPointListModel;
	}

	/**
	 * The lock held during each simulation cycle: what holds it can't interleave with a cycle.
	 */
	public Object getCycleLock() {
		return cycleLock;
	}

	/**
	 * The simulation thread: runs the events while there are any, then waits for new ones, until
	 * the simulation is stopped.
	 */
	@Override
	public void run() {
		while (!terminated) {
			synchronized (this) {
				// wait releases the monitor; the loop ends on notifyAll from runSimulation or
				// stop, and an interrupt from stop ends the thread.
				while (paused && !terminated) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			// A wake-up from stop has to be seen before another round of events runs.
			if (terminated) {
				return;
			}
			runEvents();
			// It waits for new events only while still running, and ends the thread when
			// waitForEvents returns true; when paused, the loop goes back to the wait above.
			if (!terminated && !paused && simulator.waitForEvents(simGuisUpdater)) {
				return;
			}
		}
	}

	/**
	 * Runs simulation cycles until no event is left, the simulation pauses or a breakpoint is hit.
	 */
	@Override
	public void runEvents() {
		// The do-while runs at least one cycle even when no event is pending.
		do {
			cycle();
		} while (simulator.isEvent() && !paused && !terminated);
	}

	private void cycle() {
		// Only the cycle itself holds the lock; breakpoints are checked after it is released.
		synchronized (cycleLock) {
			simulator.cycle();
		}
		boolean hit = false;
		// Every breakpoint is asked on every cycle, so each one sees each change of its condition.
		for (Object breakpoint : breakPointListModel.toArray()) {
			// Every active breakpoint is reported before a single pause, so two hits in one cycle
			// both show up in the messages.
			if (((IBreakpoint) breakpoint).isActive()) {
				messager.dbgMsg("Breakpoint: " + breakpoint);
				hit = true;
			}
		}
		// The !paused test skips a second pause when the simulation is already paused, for example
		// during a Step.
		if (hit && !paused) {
			pause();
		}
	}

	/**
	 * Starts the simulation thread, or resumes it when paused.
	 */
	@Override
	public void runSimulation() {
		// Run does nothing in design mode.
		if (controller.getApplicationMode() != ApplicationMode.SIMULATION) {
			return;
		}
		// A thread that has ended, for example after waitForEvents returned true, is replaced by a
		// new one with fresh flags.
		if (simulationThread == null || !simulationThread.isAlive()) {
			paused = false;
			terminated = false;
			simulationThread = new Thread(this::run, "Simulation");
			// As a daemon, the thread does not keep the JVM alive.
			simulationThread.setDaemon(true);
			simulationThread.start();
		} else if (paused) {
			paused = false;
			// On resume, the simulator is told it has started again before notifyAll wakes the
			// waiting thread.
			simulator.simulationHasStarted();
			synchronized (this) {
				notifyAll();
			}
		}
		// pause and stop also queue this update, because pause can run on the simulation thread
		// through cycle.
		SwingUtilities.invokeLater(this::updateControls);
	}

	/**
	 * Runs one simulation cycle while paused.
	 */
	@Override
	public void step() {
		// Step runs only while paused, and it runs the cycle on the caller's thread; cycleLock
		// keeps it apart from a cycle the simulation thread may still be finishing.
		if (paused) {
			cycle();
			updateSimGuis();
		}
	}

	@Override
	public void pause() {
		// Without a thread there is nothing to pause, and a repeated pause is ignored.
		if (simulationThread == null || paused) {
			return;
		}
		// runEvents reads the flag after each cycle, so the loop stops once the current cycle
		// ends.
		paused = true;
		simulator.simulationHasPaused();
		updateSimGuis();
		SwingUtilities.invokeLater(this::updateControls);
	}

	/**
	 * Ends the simulation thread and tells every element that the simulation has terminated.
	 */
	@Override
	public void stop() {
		if (simulationThread == null) {
			return;
		}
		// terminated is set before notifyAll so that a woken thread sees it and returns; the
		// interrupt also breaks a wait or waitForEvents in progress.
		terminated = true;
		synchronized (this) {
			notifyAll();
		}
		simulationThread.interrupt();
		join();
		simulationThread = null;
		// paused is cleared so that the next runSimulation starts a running thread.
		paused = false;
		simulator.simulationHasTerminated();
		SwingUtilities.invokeLater(this::updateControls);
	}

	@Override
	public void join() {
		Thread thread = simulationThread;
		// If the simulation thread called this itself, joining would never return, so the join is
		// skipped.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				// The interrupt is restored for the caller instead of being lost.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Pauses the simulation and takes it back to time 0, with every element reset.
	 */
	@Override
	public void reset() {
		// With no thread, pause returns at once and the reset still happens.
		pause();
		synchronized (cycleLock) {
			simulator.reset();
		}
		updateSimGuis();
	}

	@Override
	public void registerSimGui(SimGuiModule gui) {
		synchronized (simGuis) {
			// A window registered twice is kept only once, so it is refreshed once per update.
			if (!simGuis.contains(gui)) {
				simGuis.add(gui);
			}
		}
	}

	/**
	 * Refreshes, on the Swing thread, the registered windows that are visible.
	 */
	private void updateSimGuis() {
		// Queued on the Swing thread because callers such as pause can run on the simulation
		// thread.
		SwingUtilities.invokeLater(simGuisUpdater);
	}
}
