/*
 * Checks one bus transfer between two peripherals. A two-digit hexadecimal input feeds the input
 * peripheral's port, and the two peripherals share DATA. The output peripheral's port lights eight
 * leds once a switch moves WR.
 */
package modules;

import static application.AppTestSupport.*;

import application.AppSimulator;
import application.AppTestSupport;

import core.Module;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PeripheralsTest {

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
	void aWriteCycleCopiesTheInputPortReadOnTheBusToTheOutputPort() {
		Module value = place(app, "ModuleHexaInput", 20, 20);
		onEdt(() -> ((ModuleHexaInput) value).changeNHexaDigits(2));
		Module input = place(app, "ModuleInputPeripheral", 250, 20);
		Module output = place(app, "ModuleOutputPeripheral", 250, 250);
		Module control = place(app, "ModuleSwitch", 20, 250);
		Module leds = place(app, "ModuleLeds", 500, 250);
		onEdt(() -> leds.changeElementNBits(8));
		wire(app, value.getPinByName("OUT"), input.getPinByName("IN_PORT"));
		wire(app, input.getPinByName("DATA"), output.getPinByName("DATA"));
		// CS of both, RD of the input and WR of the output, all active at 0
		wire(app, control.getPinByName("OUT0"), input.getPinByName("CS"));
		wire(app, control.getPinByName("OUT0"), output.getPinByName("CS"));
		wire(app, control.getPinByName("OUT1"), input.getPinByName("RD"));
		wire(app, control.getPinByName("OUT2"), output.getPinByName("WR"));
		wire(app, output.getPinByName("OUT_PORT"), leds.getPinByName("IN"));
		onEdt(app::startSimulation);

		JDialog valueWindow = simulationWindow(value);
		onEdt(() -> all(valueWindow.getContentPane(), JTextField.class).get(0).setText("5A"));
		// The value reaching the output's DATA shows the input peripheral already drives the bus,
		// with CS and RD at their active 0 from the start.
		waitFor("value on the data bus", () -> value(output, "DATA") == 0x5A);
		// Flipping OUT2 moves WR, and the output peripheral passes the bus value to its port, so
		// 0x5A appears on the leds.
		flip(control, 2);
		waitFor("value on the output port", () -> value(leds, "IN") == 0x5A);
	}
}
