/*
 * Tests memory breakpoints on a RAM. The first test adds one from the memory window of a running
 * simulation and checks that a write cycle storing the chosen value pauses the run. The second
 * builds MemBreakpoint objects directly on the RAM's memory, one per comparison of the dialog,
 * writes a sequence of words and checks on which writes each one reports true: only when its
 * condition changes to true, or is already true at the first write.
 */
package cynoTor;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;
import application.AppTestSupport;

import core.Module;

import java.awt.Window;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;

import modules.ModuleExtensionMemory;
import modules.ModuleHexaInput;
import modules.ModuleRAM;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pins.InPin;

class MemBreakpointTest {

	private AppSimulator app;

	@BeforeEach
	void start() {
		app = startApp();
	}

	@AfterEach
	void close() {
		AppTestSupport.close(app);
	}

	@Test
	void breakpointSetOnAWordOfTheMemoryWindowPausesTheRunWhenItIsWritten() {
		Module ram = place(app, "ModuleRAM", 300, 20);
		Module data = place(app, "ModuleHexaInput", 20, 20);
		// Four digits give a whole 16-bit word on DATA.
		onEdt(() -> ((ModuleHexaInput) data).changeNHexaDigits(4));
		Module control = place(app, "ModuleSwitch", 20, 250);
		wire(app, data.getPinByName("OUT"), ram.getPinByName("DATA"));
		wire(app, control.getPinByName("OUT0"), ram.getPinByName("WR"));
		// whole words at address 0 (the pins set as the dialog's "Fixed to" does)
		onEdt(() -> {
			((InPin) ram.getPinByName("ADDRESS")).changeFixedToStatus(InPin.FIXED_0);
			((InPin) ram.getPinByName("SWA")).changeFixedToStatus(InPin.FIXED_1);
			((InPin) ram.getPinByName("CS")).changeFixedToStatus(InPin.FIXED_0);
			((InPin) ram.getPinByName("RD")).changeFixedToStatus(InPin.FIXED_1);
		});
		onEdt(app::startSimulation);

		// break when the low byte of the word, address 1, becomes 5A
		JDialog memory = simulationWindow(ram);
		onEdt(() -> {
			// Row 0, column 2 selects the cell the breakpoint below reports as address 1; the menu
			// item then opens the breakpoint dialog on it.
			all(memory.getContentPane(), JTable.class).get(0).changeSelection(0, 2, false, false);
			((JMenuItem) memory.getJMenuBar().getMenu(1).getMenuComponent(0)).doClick();
		});
		SimGuiMemBreakpoint dialog = onEdtGet(() -> (SimGuiMemBreakpoint) List.of(Window.getWindows()).stream()
				.filter(w -> w instanceof SimGuiMemBreakpoint && w.isShowing()).findFirst().get());
		onEdt(() -> {
			JTextField value = all(dialog.getContentPane(), JTextField.class).stream().filter(JTextField::isShowing)
					.findFirst().get();
			value.setText("5A");
			// Posting the action event acts as Enter in the field and adds the breakpoint, whose
			// text shows the value in lower case.
			value.postActionEvent();
		});
		assertEquals(1, app.getBreakPointListModel().size());
		assertEquals("Break when [1]==5a", app.getBreakPointListModel().get(0).toString());

		AbstractButton run = button(app.getContentPane(), "Run"), pause = button(app.getContentPane(), "Pause");
		waitFor("running", pause::isEnabled);
		// WR at 1 first, so that the write cycle below is the only one with the new value
		flip(control, 0);
		waitFor("WR at 1", () -> value(ram, "WR") == 1);
		JDialog dataWindow = simulationWindow(data);
		// Four digits, matching the data input's width.
		onEdt(() -> all(dataWindow.getContentPane(), JTextField.class).get(0).setText("005A"));
		waitFor("data on the bus", () -> value(ram, "DATA") == 0x5A);
		flip(control, 0);
		waitFor("WR at 0", () -> value(ram, "WR") == 0);
		// Lowering WR does not pause the run yet; the pause comes only once WR is raised again,
		// ending the write cycle.
		assertTrue(onEdtGet(pause::isEnabled));
		flip(control, 0);
		waitFor("paused at the breakpoint", () -> run.isEnabled() && !pause.isEnabled());
		// The word's low byte, at address 1, then holds 5A.
		assertEquals(0x5A, ((ModuleRAM) ram).getAddressableData().getValue(1, 1, true));
	}

	@Test
	void everyComparisonOfTheDialogFiresOnceEachTimeItComesTrue() {
		ModuleExtensionMemory memory = ((ModuleRAM) place(app, "ModuleRAM", 20, 20)).getAddressableData();
		// the dialog's list, in its order, and when each fires as the word goes 5, 10, 10, 20, 5
		String[] signs = { "==", "!=", ">", "<", ">=", "<=" };
		// Each breakpoint compares the word at address 0 with 10 hexadecimal and reports true only
		// on a change to true, e.g. "==" fires at the first 10 but not the second, and "!=" fires
		// at the first 5 and at 20 but not at the last 5, where it is still true.
		String[] fires = { "01000", "10010", "00010", "10001", "01000", "10001" };
		int[] words = { 0x05, 0x10, 0x10, 0x20, 0x05 };
		for (int sign = 0; sign < signs.length; sign++) {
			// The breakpoint takes address 0, value 0x10 and the comparison's index in the
			// dialog's list, as its text shows.
			MemBreakpoint breakpoint = new MemBreakpoint(memory, 0, 0x10, sign);
			assertEquals("Break when [0]" + signs[sign] + "10", breakpoint.toString());
			StringBuilder fired = new StringBuilder();
			for (int word : words) {
				memory.setValue(0, 1, word, true);
				// Checked once after each write, so each character records one write.
				fired.append(breakpoint.isActive() ? '1' : '0');
			}
			assertEquals(fires[sign], fired.toString(), signs[sign]);
		}
	}
}
