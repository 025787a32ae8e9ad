/*
 * Writes one 16-bit word into the pixel screen over its bus and checks that the screen's memory
 * window shows it. A four-digit hexadecimal input drives DATA, and two switch outputs drive
 * CS_DATA and WR. ADDRESS, SWA, CS_CTRL and RD are fixed through their pins. The memory window is
 * looked up only after the screen's own window is open.
 */
package cynoTor;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;
import application.AppTestSupport;

import core.Module;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import modules.ModuleHexaInput;
import modules.ModulePixelScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pins.InPin;

class SimGuiPixelMemoryTest {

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
	void memoryWindowShowsTheWordWrittenOverTheBus() {
		Module screen = place(app, "ModulePixelScreen", 300, 20);
		Module data = place(app, "ModuleHexaInput", 20, 20);
		// Four hexadecimal digits make the input 16 bits wide, enough for 0x12AB.
		onEdt(() -> ((ModuleHexaInput) data).changeNHexaDigits(4));
		Module control = place(app, "ModuleSwitch", 20, 250);
		wire(app, data.getPinByName("OUT"), screen.getPinByName("DATA"));
		wire(app, control.getPinByName("OUT0"), screen.getPinByName("CS_DATA"));
		wire(app, control.getPinByName("OUT1"), screen.getPinByName("WR"));
		// a whole word at address 0 (the pins set as the dialog's "Fixed to" does)
		onEdt(() -> {
			((InPin) screen.getPinByName("ADDRESS")).changeFixedToStatus(InPin.FIXED_0);
			((InPin) screen.getPinByName("SWA")).changeFixedToStatus(InPin.FIXED_1);
			((InPin) screen.getPinByName("CS_CTRL")).changeFixedToStatus(InPin.FIXED_1);
			((InPin) screen.getPinByName("RD")).changeFixedToStatus(InPin.FIXED_1);
		});
		onEdt(app::startSimulation);
		// the memory window opens with the screen's window already open
		simulationWindow(screen);
		// The first call opens the screen's window; the second call, made while that window is
		// open, opens the memory window.
		simulationWindow(screen);
		SimGuiPixelMemory memory = ((ModulePixelScreen) screen).getTrueSimGuiPixelMemory();
		assertTrue(memory.isVisible());

		JDialog dataWindow = simulationWindow(data);
		// Typing in the input's first text field sets the value it drives on the bus.
		onEdt(() -> all(dataWindow.getContentPane(), JTextField.class).get(0).setText("12AB"));
		waitFor("data on the bus", () -> value(screen, "DATA") == 0x12AB);
		// a write cycle: WR from 1 to 0 and back
		for (int wr : new int[] { 1, 0, 1 }) {
			// Each flip is waited on, so the screen sees every WR level in turn before the next
			// one.
			flip(control, 1);
			waitFor("WR at " + wr, () -> value(screen, "WR") == wr);
		}
		JTable table = all(memory.getContentPane(), JTable.class).get(0);
		// Address 0 holds the high byte 12 in column 1 and the low byte AB in column 2.
		waitFor("word in the memory window", () -> "12".equals(table.getValueAt(0, 1)) && "AB".equals(table.getValueAt(0, 2)));
	}
}
