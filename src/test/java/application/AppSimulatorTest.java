/*
 * Exercises the main window end to end through AppTestSupport: each test opens a fresh window,
 * builds a circuit by dropping palette modules and dragging wires on the canvas, then runs,
 * pauses, steps, saves, loads or closes it. The checks read the canvas model, the message area,
 * the labels under it, the breakpoint list and pin values. All Swing work goes through onEdt, and
 * results that arrive later, such as simulation values or dialogs, are polled with waitFor.
 * Dialogs that block their caller are opened with invokeLater so the test thread stays free to
 * find and answer them.
 */
package application;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import connections.Connection;

import core.AbstractGui;
import core.Module;


import gef.FigConnectionSegment;
import gef.GraphModule;
import gef.SimulatorController;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import modules.ModuleSwitch;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pins.Pin;

class AppSimulatorTest {

	/**
	 * The window under test, opened before each test and closed after it, so no circuit, window or
	 * save prompt carries over into the next test.
	 */
	private AppSimulator app;

	@BeforeEach
	void start() {
		app = startApp();
	}

	@AfterEach
	void close() {
		AppTestSupport.close(app);
	}

	/**
	 * Builds switch OUT0 into a NOT into the LEDs and returns the modules in placement order, the
	 * order the reloaded circuit is compared against; the first wait of the simulation test
	 * expects the LEDs lit before any switch is flipped.
	 */
	private Module[] switchNotLeds() {
		Module switches = place(app, "ModuleSwitch", 40, 40);
		Module not = place(app, "ModuleNOT", 250, 40);
		Module leds = place(app, "ModuleLeds", 450, 40);
		wire(app, switches.getPinByName("OUT0"), not.getPinByName("IN"));
		wire(app, not.getPinByName("OUT"), leds.getPinByName("IN"));
		return new Module[] { switches, not, leds };
	}

	/**
	 * The figure of a connection's first segment, where the tests aim clicks and tooltips.
	 */
	private FigConnectionSegment segment(Connection connection) {
		return connection.getSegments()[0].getGraphConnectionSegment().getFigConnectionSegment();
	}

	/**
	 * Midpoint of the segment's two end points, e.g. (100, 40) and (301, 40) give (200, 40), the
	 * integer division dropping the half pixel.
	 */
	private Point middle(FigConnectionSegment fig) {
		Point a = fig.getPoint(0), b = fig.getPoint(1);
		return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
	}

	@Test
	void startShowsPaletteCanvasAndMessages() {
		ModuleTree tree = all(app.getContentPane(), ModuleTree.class).get(0);
		// More than one row means the palette groups were loaded under the root.
		assertTrue(tree.getRowCount() > 1, "palette groups shown");
		assertSame(app.getSimulatorController(), all(app.getContentPane(), SimulatorController.class).get(0));
		app.getMessager().dbgMsg("hello");
		JTextArea messages = all(app.getContentPane(), JTextArea.class).get(0);
		// Polled because the logged line, with its "LOG: " prefix, need not be in the text area as
		// soon as dbgMsg returns.
		waitFor("message", () -> messages.getText().contains("LOG: hello"));
	}

	@Test
	void everyPaletteModuleCanBePlacedOnTheCanvas() {
		ModuleTree tree = all(app.getContentPane(), ModuleTree.class).get(0);
		SimulatorController controller = app.getSimulatorController();
		List<ModuleTreeNode> leaves = new ArrayList<ModuleTreeNode>();
		// The depth-first walk visits every node; only those carrying a ModuleTreeNode are palette
		// modules, so group nodes are skipped.
		for (Object node : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration())) {
			Object user = ((DefaultMutableTreeNode) node).getUserObject();
			if (user instanceof ModuleTreeNode) {
				leaves.add((ModuleTreeNode) user);
			}
		}
		// Guards against an empty or partly loaded palette making the loop below pass trivially.
		assertTrue(leaves.size() > 20);
		for (ModuleTreeNode leaf : leaves) {
			assertNotNull(leaf.getIcon(), leaf.getSimpleClassName());
			int before = controller.getGraphModel().getNodes().size();
			onEdt(() -> controller.createModuleFromDragAndDrop(leaf.getQualifiedClassName(), new Point(20, 20)));
			// Each drop must add exactly one node, appended at the end, so the node at the old
			// size is the module just created.
			assertEquals(before + 1, controller.getGraphModel().getNodes().size(), leaf.getSimpleClassName());
			GraphModule node = (GraphModule) controller.getGraphModel().getNodes().get(before);
			assertEquals(leaf.getSimpleClassName(), node.getSModule().getClass().getSimpleName());
		}
		// Placing modules marks the circuit as changed.
		assertTrue(controller.isCircuitChanged());
	}

	@Test
	void draggingFromPinToPinWiresThem() {
		Module switches = place(app, "ModuleSwitch", 40, 40);
		Module leds = place(app, "ModuleLeds", 300, 40);
		Pin out = switches.getPinByName("OUT0"), in = leds.getPinByName("IN");
		wire(app, out, in);
		List<Connection> connections = Collections.list(app.getSimulatorController().getConnections());
		assertEquals(1, connections.size());
		List<Pin> pins = List.of(connections.get(0).getPins());
		assertTrue(pins.contains(out) && pins.contains(in));
		// the same wire again is not added twice
		wire(app, out, in);
		// Counted on the graph model too, so a second edge drawn without a new connection would
		// also fail.
		assertEquals(1, app.getSimulatorController().getGraphModel().getEdges().size());
	}

	@Test
	void savedCircuitOpensAgainWithItsWindow(@TempDir Path dir) {
		Module[] modules = switchNotLeds();
		// The window's bottom edge ends 50 pixels below the screen, e.g. a screen 1000 high gives
		// y 450 and a bottom at 1050; after reloading, y must be 401, a bottom at 1001.
		int height = 600, y = AbstractGui.SCREEN_HEIGHT - height + 50;
		onEdt(() -> app.setBounds(0, y, 700, height));
		File file = dir.resolve("circuit").toFile();
		onEdt(() -> app.save(file));
		// Saving appends the ".cir" extension to the chosen name.
		File saved = new File(file.getPath() + ".cir");
		assertTrue(saved.isFile());
		// A successful save clears the changed flag.
		assertFalse(app.getSimulatorController().isCircuitChanged());

		onEdt(() -> app.load(saved));
		SimulatorController controller = app.getSimulatorController();
		List<Module> loaded = Collections.list(controller.getModules());
		assertEquals(3, loaded.size());
		for (int i = 0; i < 3; i++) {
			// Modules come back in the order they were placed, with the same classes and names.
			assertEquals(modules[i].getClass(), loaded.get(i).getClass());
			assertEquals(modules[i].getName(), loaded.get(i).getName());
		}
		assertEquals(2, Collections.list(controller.getConnections()).size());
		assertEquals(2, controller.getGraphModel().getEdges().size());
		// The directory of the loaded file becomes the circuit directory.
		assertEquals(dir.toFile().getAbsolutePath(), app.getCircuitFileDirectory());
		// the window comes back corrected to fit the screen's height
		assertEquals(AbstractGui.SCREEN_HEIGHT - height + 1, app.getY());
	}

	@Test
	void switchThroughNotDrivesTheLeds() {
		Module[] m = switchNotLeds();
		// The NOT inverts the switch, so starting lights the LEDs and each flip toggles them.
		onEdt(app::startSimulation);
		waitFor("led on", () -> value(m[2], "IN") == 1);
		flip(m[0], 0);
		waitFor("led off", () -> value(m[2], "IN") == 0);
		flip(m[0], 0);
		waitFor("led on again", () -> value(m[2], "IN") == 1);
		onEdt(app::stopSimulation);
		// Stopping returns the program to design mode.
		assertEquals(Globals.ApplicationMode.DESIGN, app.getSimulatorController().getApplicationMode());
	}

	/**
	 * The first showing dialog holding a JOptionPane, or null while none is open.
	 */
	private JDialog question() {
		return List.of(Window.getWindows()).stream().filter(w -> w instanceof JDialog && w.isShowing()
				&& !all((JDialog) w, JOptionPane.class).isEmpty()).map(w -> (JDialog) w).findFirst().orElse(null);
	}

	/**
	 * Waits for the question, clicks the button with this text and waits for the dialog to close,
	 * so a following answer cannot click the same dialog again.
	 */
	private void answer(String choice) {
		waitFor("a question", () -> question() != null);
		JDialog dialog = question();
		onEdt(button(dialog.getContentPane(), choice)::doClick);
		waitFor("the question closed", () -> !dialog.isShowing());
	}

	@Test
	void closingWithUnsavedChangesKeepsTheRunGoingWhenCancelledOrTheSaveFails() {
		Module[] m = switchNotLeds();
		// Run later because the save's error message is modal; the save is expected to fail, and
		// its message is answered with OK just below.
		SwingUtilities.invokeLater(() -> app.save(new File("/proc/circuit")));
		answer("OK");
		onEdt(app::startSimulation);
		// wired reads the connection's last signal rather than the pin, whose value may not be the
		// driven one.
		waitFor("led on", () -> wired(m[2], "IN") == 1);
		// Cancel keeps the window open; Yes tries to save first, and that save fails too, so the
		// window also stays.
		for (String choice : List.of("Cancel", "Yes")) {
			SwingUtilities.invokeLater(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING)));
			answer(choice);
			if (choice.equals("Yes")) {
				answer("OK"); // the save failed
			}
			// the run goes on
			flipTo(m[0], 0, m[2], "IN", 1 - wired(m[2], "IN"));
		}
		// Still displayable means the window was not disposed by either close attempt.
		assertTrue(app.isDisplayable());
	}

	@Test
	void selectedOrPointedConnectionShowsItsValue() {
		Module switches = place(app, "ModuleSwitch", 40, 40);
		Module leds = place(app, "ModuleLeds", 300, 40);
		wire(app, switches.getPinByName("OUT0"), leds.getPinByName("IN"));
		FigConnectionSegment fig = segment(app.getSimulatorController().getConnections().nextElement());
		// Before any run the connection carries no value and its text is "Z"; no label shows it
		// until the connection is selected by a click on its middle.
		assertEquals("Z", fig.toString());
		assertFalse(all(app.getContentPane(), JLabel.class).stream().anyMatch(l -> l.getText().equals("Z")));
		click(app, middle(fig), 1);
		assertTrue(all(app.getContentPane(), JLabel.class).stream().anyMatch(l -> l.getText().equals("Z")));

		onEdt(app::startSimulation);
		flip(switches, 0);
		Point p = middle(fig);
		// The tooltip at the segment's middle ends with the value the connection now carries.
		waitFor("tooltip with value 1", () -> app.getSimulatorController().getToolTipText(new MouseEvent(
				app.getSimulatorController(), MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false)).endsWith("1"));
		// the selection is off in simulation, and the selected connection's value follows each change
		waitFor("value 1 below the messages", () -> all(app.getContentPane(), JLabel.class).stream()
				.anyMatch(l -> l.getText().equals(fig.toString()) && l.getText().endsWith("1")));
		onEdt(button(app.getContentPane(), "Pause")::doClick);
		flip(switches, 0);
		// Paused, the run advances only by Step; at most ten steps keep the loop bounded, and the
		// wait below fails if the value never reaches 0.
		for (int i = 0; i < 10 && value(leds, "IN") != 0; i++)
			onEdt(button(app.getContentPane(), "Step")::doClick);
		waitFor("value 0 below the messages after the steps", () -> all(app.getContentPane(), JLabel.class).stream()
				.anyMatch(l -> l.getText().equals(fig.toString()) && l.getText().endsWith("0")));
	}

	@Test
	void valueBreakpointPausesTheRunOnceEachTimeItsConditionComesTrue() {
		Module switches = place(app, "ModuleSwitch", 40, 40);
		Module leds = place(app, "ModuleLeds", 300, 40);
		wire(app, switches.getPinByName("OUT0"), leds.getPinByName("IN"));
		// The click selects the connection, so "Add on connection" attaches the condition "== 1"
		// from the first combo box and text field to it.
		click(app, middle(segment(app.getSimulatorController().getConnections().nextElement())), 1);
		onEdt(() -> {
			all(app.getContentPane(), JComboBox.class).get(0).setSelectedItem("==");
			all(app.getContentPane(), JTextField.class).get(0).setText("1");
			button(app.getContentPane(), "Add on connection").doClick();
		});
		assertEquals(1, app.getBreakPointListModel().size());

		onEdt(app::startSimulation);
		AbstractButton run = button(app.getContentPane(), "Run"), pause = button(app.getContentPane(), "Pause");
		waitFor("running", pause::isEnabled);
		flip(switches, 0);
		// Run enabled with Pause disabled is the paused state.
		waitFor("paused at the breakpoint", () -> run.isEnabled() && !pause.isEnabled());
		JTextArea messages = all(app.getContentPane(), JTextArea.class).get(0);
		waitFor("breakpoint message", () -> messages.getText().contains("Breakpoint"));

		// resumed with the value still 1, the run goes on
		onEdt(run::doClick);
		waitFor("running again", pause::isEnabled);
		flip(switches, 0);
		waitFor("value 0", () -> value(leds, "IN") == 0);
		flip(switches, 0);
		// The value staying at 1 after resuming did not pause again; going to 0 and back to 1
		// does, so the breakpoint fires on each change to true, not while it stays true.
		waitFor("paused when the value comes back to 1", () -> run.isEnabled() && !pause.isEnabled());
	}

	@Test
	void doubleClickOnAPaletteModuleOpensItsHelpPage() {
		ModuleTree tree = all(app.getContentPane(), ModuleTree.class).get(0);
		onEdt(() -> {
			// The first group's first leaf, which the page check below expects to be the AND gate.
			DefaultMutableTreeNode gates = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot())
					.getChildAt(0);
			tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) gates.getChildAt(0)).getPath()));
			// A click count of 2 makes this a double click.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		});
		AHelpScreen help = (AHelpScreen) List.of(Frame.getFrames()).stream().filter(f -> f instanceof AHelpScreen)
				.findFirst().get();
		assertTrue(help.isVisible());
		JEditorPane page = all(help.getContentPane(), JEditorPane.class).get(0);
		assertTrue(page.getPage().toString().endsWith("html/ModuleAND.html"));
	}

	@Test
	void configurationDialogWritesTheSettings() {
		// Run later so the test thread is free to wait for the dialog, find it and fill it in.
		JMenuItem item = app.getJMenuBar().getMenu(1).getItem(0);
		javax.swing.SwingUtilities.invokeLater(item::doClick);
		waitFor("dialog", () -> List.of(Window.getWindows()).stream().anyMatch(w -> w instanceof AppConfigDlg && w.isShowing()));
		AppConfigDlg dialog = (AppConfigDlg) List.of(Window.getWindows()).stream().filter(w -> w instanceof AppConfigDlg)
				.findFirst().get();
		onEdt(() -> {
			// The first text field holds the root path the assertion below reads back from the
			// configuration.
			all(dialog.getContentPane(), JTextField.class).get(0).setText("/tmp/circuits");
			button(dialog.getContentPane(), "OK").doClick();
		});
		assertEquals("/tmp/circuits", app.getConfig().get("AppConfig", "RootPath"));
	}
}
