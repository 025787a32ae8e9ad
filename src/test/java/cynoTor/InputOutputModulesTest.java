/*
 * Tests input and output modules in running circuits: a hexadecimal input, seven-segment displays,
 * an output peripheral, a variable light, a switch and a pixel screen. Each test places modules,
 * sizes them as their configuration dialogs would, wires them with mouse drags and starts the
 * simulation. Inputs are driven from the modules' simulation windows through press, type and flip,
 * and the results are polled on pins, wires or widgets with waitFor. busMaster stands in for a
 * processor on a slave's bus, returning the data input, address buttons and control switches in
 * that order.
 */
package cynoTor;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;
import application.AppTestSupport;

import core.Module;

import java.awt.Button;
import java.awt.Color;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

import modules.ModuleHexaInput;
import modules.ModuleOutputPeripheral;
import modules.ModulePixelScreen;
import modules.ModuleSevenSegmentsDisplays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pins.InPin;

class InputOutputModulesTest {

	private AppSimulator app;

	@BeforeEach
	void start() {
		app = startApp();
	}

	@AfterEach
	void close() {
		AppTestSupport.close(app);
	}

	/** Clicks, in a buttons' window, the buttons whose bits differ between from and to. */
	private static void press(SimGuiPushButtons buttons, int from, int to) {
		// Loops while the differing bits have any set bit left and clicks the toggle button of
		// each one, e.g. from 1 to 2 the difference 3 clicks bits 0 and 1; equal values click
		// nothing.
		for (int bit = 0; (from ^ to) >> bit != 0; bit++)
			if (((from ^ to) >> bit & 1) == 1)
				onEdt(((SimGuiPushButtons.PushButtonPanel) buttons.labelComponentPanels[bit]).getButton()::doClick);
	}

	/** Types a value in a hexadecimal input's window. */
	private static void type(Module input, String hex) {
		// Setting the field's text is how the tests enter a value; the module's value is checked
		// through its pins.
		SimGuiInput gui = (SimGuiInput) simulationWindow(input);
		onEdt(() -> gui.valueHexField.setText(hex));
	}

	@Test
	void typedHexadecimalValueSurvivesPauseRunAndReopeningAndTristateShowsZ() {
		Module input = place(app, "ModuleHexaInput", 20, 20);
		Module leds = place(app, "ModuleLeds", 300, 20);
		onEdt(() -> {
			((ModuleHexaInput) input).changeNHexaDigits(2);
			leds.changeElementNBits(8);
		});
		wire(app, input.getPinByName("OUT"), leds.getPinByName("IN"));
		onEdt(app::startSimulation);
		type(input, "81");
		waitFor("81 on the leds", () -> value(leds, "IN") == 0x81);
		// Pausing, running again, hiding and reopening the window must all keep both the field and
		// the module's value.
		onEdt(app::pause);
		onEdt(app::runSimulation);
		SimGuiInput gui = (SimGuiInput) simulationWindow(input);
		onEdt(() -> gui.setVisible(false));
		simulationWindow(input);
		assertEquals("81", onEdtGet(gui.valueHexField::getText));
		assertEquals(0x81, ((ModuleHexaInput) input).getValue());

		// The window's first JButton switches the output to high impedance, shown as Z; switching
		// it back shows 00 rather than the earlier 81.
		JButton outputEnable = all(gui.getContentPane(), JButton.class).get(0);
		onEdt(outputEnable::doClick);
		assertEquals("Z", onEdtGet(gui.valueHexField::getText));
		onEdt(outputEnable::doClick);
		assertEquals("00", onEdtGet(gui.valueHexField::getText));
	}

	/** The number of lit segments of each display. */
	private static String lit(SimGuiSevenSegments gui) {
		// For each display, the number of selected radio buttons, i.e. lit segments, rendered as a
		// list such as "[1, 2]".
		return Arrays.stream(gui.labelComponentPanels).map(panel -> all(((SimGuiHexaDisplays.HexaDisplayPanel) panel)
				.getHexaDisplay(), JRadioButton.class).stream().filter(JRadioButton::isSelected).count()).toList().toString();
	}

	@Test
	void twoSevenSegmentDisplaysShowTheirOwnBitsAndKeepThemAcrossPause() {
		Module buttons = place(app, "ModuleToggleButtons", 20, 20);
		Module displays = place(app, "ModuleSevenSegmentsDisplays", 300, 20);
		onEdt(() -> {
			// Fourteen bits give seven segment bits to each of the two displays.
			buttons.changeElementNBits(14);
			((ModuleSevenSegmentsDisplays) displays).changeNHexaDigits(2);
		});
		wire(app, buttons.getPinByName("OUT"), displays.getPinByName("IN"));
		onEdt(app::startSimulation);
		SimGuiSevenSegments gui = (SimGuiSevenSegments) simulationWindow(displays);
		// one segment of display 0, two of display 1
		press((SimGuiPushButtons) simulationWindow(buttons), 0, 0b0110000_0000001);
		waitFor("the segments lit", () -> lit(gui).equals("[1, 2]"));
		onEdt(app::pause);
		assertEquals("[1, 2]", onEdtGet(() -> lit(gui)));
	}

	/**
	 * Drives a slave's bus by hand: a hexadecimal input on DATA, toggle buttons on ADDRESS and
	 * switches for the control lines, returned in that order.
	 */
	private Module[] busMaster(Module slave, int dataDigits) {
		Module[] master = { place(app, "ModuleHexaInput", 20, 20), place(app, "ModuleToggleButtons", 20, 150),
				place(app, "ModuleSwitch", 20, 280) };
		onEdt(() -> {
			((ModuleHexaInput) master[0]).changeNHexaDigits(dataDigits);
			// The address buttons take the slave's address width, so every address is reachable.
			master[1].changeElementNBits(slave.getPinByName("ADDRESS").getElementNBits());
		});
		wire(app, master[0].getPinByName("OUT"), slave.getPinByName("DATA"));
		wire(app, master[1].getPinByName("OUT"), slave.getPinByName("ADDRESS"));
		return master;
	}

	@Test
	void outputPeripheralWithFourPortsIsWrittenOnEachPortOverItsBus() {
		Module output = place(app, "ModuleOutputPeripheral", 300, 20);
		// Four ports, 2 address bits; the data input gets 2 digits, i.e. 8 bits.
		onEdt(() -> ((ModuleOutputPeripheral) output).changeNOutputs(4));
		Module[] master = busMaster(output, 2);
		Module data = master[0], control = master[2];
		Module leds = place(app, "ModuleLeds", 550, 20);
		onEdt(() -> leds.changeElementNBits(8));
		// CS and WR active at 0: each write ends when WR goes back to 1
		wire(app, control.getPinByName("OUT0"), output.getPinByName("CS"));
		wire(app, control.getPinByName("OUT1"), output.getPinByName("WR"));
		wire(app, output.getPinByName("OUT_PORT3"), leds.getPinByName("IN"));
		onEdt(app::startSimulation);
		SimGuiPushButtons addressButtons = (SimGuiPushButtons) simulationWindow(master[1]);
		for (int port = 0; port < 4; port++) {
			// Each port gets its own value, 0x11, 0x22, 0x33 and 0x44.
			int p = port, v = 0x11 * (port + 1);
			// Only the bits that differ from the previous port's address are clicked, e.g. port 2
			// after port 1 clicks bits 0 and 1; for port 0 both sides are 0 and nothing is
			// clicked.
			press(addressButtons, Math.max(0, port - 1), port);
			type(data, Integer.toHexString(v));
			waitFor("address and data of port " + p, () -> value(output, "ADDRESS") == p && value(output, "DATA") == v);
			// Two flips per port leave WR at the level it had before the write, so each port gets
			// a cycle of its own.
			flip(control, 1);
			waitFor("port " + p + " written", () -> value(output, "OUT_PORT" + p) == v);
			flip(control, 1);
		}
		waitFor("port 3 on the leds", () -> value(leds, "IN") == 0x44);
		// Ports written earlier keep their values after later writes to other ports.
		for (int port = 0; port < 3; port++)
			assertEquals(0x11 * (port + 1), value(output, "OUT_PORT" + port));
	}

	@Test
	void variableLightIsBrightestWhenFiredAtTheZeroCrossing() {
		Module light = place(app, "ModuleVariableLight", 300, 20);
		Module buffer = place(app, "ModuleBuffer", 20, 20);
		// With no buffer delay the triac control follows the zero-crossing signal at once.
		onEdt(() -> buffer.setModuleDelay(0));
		wire(app, light.getPinByName("ZERO_CROSSING"), buffer.getPinByName("IN"));
		wire(app, buffer.getPinByName("OUT"), light.getPinByName("TRIAC_CONTROL"));
		onEdt(app::startSimulation);
		Button lamp = all(simulationWindow(light).getContentPane(), Button.class).get(0);
		// White is the lamp's brightest level.
		waitFor("the brightest level", () -> lamp.getBackground().equals(Color.WHITE));
	}

	@Test
	void switchSetToEightBitsDrivesEightOutputsAndBackToFourDrivesFour() {
		Module switches = place(app, "ModuleSwitch", 20, 20);
		for (int bits : new int[] { 8, 4 }) {
			// what the dialog's Number of bits does
			onEdt(() -> switches.changeElementNBits(bits));
			assertNotNull(switches.getPinByName("OUT" + (bits - 1)));
			assertNull(switches.getPinByName("OUT" + bits));
			onEdt(app::startSimulation);
			JDialog window = simulationWindow(switches);
			// The simulation window shows one switch per bit.
			assertEquals(bits, all(window.getContentPane(), JRadioButton.class).size());
			flip(switches, bits - 1);
			waitFor("the last switch's output", () -> value(switches, "OUT" + (bits - 1)) == 1);
			// Stopped so the bit count can be changed in design for the next round.
			onEdt(app::stopSimulation);
		}
	}

	@Test
	void pixelSetWithTwoLightsReadsOneAndIsSetInMemory() {
		ModulePixelScreen screen = (ModulePixelScreen) place(app, "ModulePixelScreen", 300, 20);
		Module[] master = busMaster(screen, 4);
		Module data = master[0], control = master[2];
		onEdt(() -> {
			((InPin) screen.getPinByName("SWA")).changeFixedToStatus(InPin.FIXED_1);
			((InPin) screen.getPinByName("CS_DATA")).changeFixedToStatus(InPin.FIXED_1);
		});
		// CS_CTRL, WR and RD active at 0
		wire(app, control.getPinByName("OUT0"), screen.getPinByName("CS_CTRL"));
		wire(app, control.getPinByName("OUT1"), screen.getPinByName("WR"));
		wire(app, control.getPinByName("OUT2"), screen.getPinByName("RD"));
		onEdt(app::startSimulation);
		// The switches start at 0, so these flips raise WR and RD to their inactive level.
		flip(control, 1);
		flip(control, 2);
		// SET_PIXEL (8) with 2 at line 0, column 0: a write cycle, WR from 1 to 0 and back
		press((SimGuiPushButtons) simulationWindow(master[1]), 0, 8);
		type(data, "0002");
		waitFor("the command on the bus", () -> value(screen, "ADDRESS") == 8 && value(screen, "DATA") == 2);
		flip(control, 1);
		waitFor("WR at 0", () -> value(screen, "WR") == 0);
		flip(control, 1);
		waitFor("the pixel set", () -> screen.getAddressableData().getPixelColor(0, 0) != 0);
		// Besides the pixel's color, the screen's memory holds the set bit.
		assertEquals(1, screen.getAddressableData().getValue(0, 1, true) & 1, "the pixel's memory bit");
		// GET_PIXEL, with the data input off the bus
		onEdt(all(simulationWindow(data).getContentPane(), JButton.class).get(0)::doClick);
		flip(control, 2);
		// Read on the wire, since the screen, not the input pin, now drives it.
		waitFor("GET_PIXEL reads 1 on the bus", () -> wired(screen, "DATA") == 1);
	}
}
