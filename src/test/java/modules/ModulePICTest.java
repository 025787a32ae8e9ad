/*
 * Tests a placed PIC through a switch that drives its request, acknowledge and bus control lines,
 * with a hexadecimal input on its data bus and a hexadecimal output on VECTOR. circuit builds the
 * wiring and drive runs a fixed sequence on it through interruptAndAcknowledge. The
 * saved-and-opened test reuses both, so the reloaded circuit must pass the same steps. Two more
 * tests build their own smaller circuits: one checks a Reset while a line is served, the other a
 * request or table write that comes before INTA.
 */
package modules;

import static application.AppTestSupport.*;

import application.AppSimulator;
import application.AppTestSupport;

import core.Module;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pins.InPin;

class ModulePICTest {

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
	 * A PIC with lines 2 and 5 on the switch's OUT0 and INTA, WR and RD on OUT1 to OUT3, its data
	 * bus on a hexadecimal input, INT on a led and VECTOR on a hexadecimal output; the other lines
	 * are fixed at 0 and CS at 0.
	 */
	private void circuit() {
		// The placement order (PIC, switch, data input) matters, because drive takes the modules
		// back by position from the controller's list.
		Module pic = place(app, "ModulePIC", 300, 20);
		Module control = place(app, "ModuleSwitch", 20, 20);
		Module data = place(app, "ModuleHexaInput", 20, 300);
		Module vector = place(app, "ModuleHexaOutput", 600, 20);
		Module led = place(app, "ModuleLeds", 600, 300);
		onEdt(() -> {
			((ModuleHexaInput) data).changeNHexaDigits(2);
			((ModuleHexaOutput) vector).changeNHexaDigits(2);
			for (int line : new int[] { 0, 1, 3, 4, 6, 7 })
				((InPin) pic.getPinByName("INT" + line)).changeFixedToStatus(InPin.FIXED_0);
			((InPin) pic.getPinByName("CS")).changeFixedToStatus(InPin.FIXED_0);
		});
		String[] controls = { "INT2", "INTA", "WR", "RD" };
		for (int i = 0; i < controls.length; i++)
			wire(app, control.getPinByName("OUT" + i), pic.getPinByName(controls[i]));
		wire(app, control.getPinByName("OUT0"), pic.getPinByName("INT5"));
		wire(app, data.getPinByName("OUT"), pic.getPinByName("DATA"));
		wire(app, pic.getPinByName("VECTOR"), vector.getPinByName("IN"));
		wire(app, pic.getPinByName("INT"), led.getPinByName("IN"));
	}

	/** Raises lines 2 and 5 together and acknowledges: the vector is the table address plus 2. */
	private void interruptAndAcknowledge(Module pic, Module control, int tableAddress) {
		flipTo(control, 0, pic, "INT2", 1);
		waitFor("INT raised", () -> wired(pic, "INT") == 1);
		flipTo(control, 1, pic, "INTA", 1);
		waitFor("vector of line 2 and INT lowered",
				() -> wired(pic, "VECTOR") == tableAddress + 2 && wired(pic, "INT") == 0);
		// Releasing INTA lets VECTOR float; lowering the line at the end makes the next call start
		// from a fresh request.
		flipTo(control, 1, pic, "INTA", 0);
		waitFor("vector floating", () -> wired(pic, "VECTOR") == -1);
		flipTo(control, 0, pic, "INT2", 0);
	}

	/**
	 * Relies on m holding the PIC, the switch and the data input at indexes 0 to 2. WR and RD
	 * start at their idle 1, and the first acknowledge sees table address 0, so the vector is 2.
	 */
	private void drive(Module[] m) {
		Module pic = m[0], control = m[1], data = m[2];
		onEdt(app::startSimulation);
		flipTo(control, 2, pic, "WR", 1);
		flipTo(control, 3, pic, "RD", 1);
		interruptAndAcknowledge(pic, control, 0);

		JDialog dataWindow = simulationWindow(data);
		onEdt(() -> all(dataWindow.getContentPane(), JTextField.class).get(0).setText("40"));
		waitFor("0x40 on the data bus", () -> wired(pic, "DATA") == 0x40);
		// A WR pulse from 0 back to 1, with CS fixed at 0, loads 0x40 from the data bus as the
		// table address, so the next acknowledge gives 0x42.
		flipTo(control, 2, pic, "WR", 0);
		flipTo(control, 2, pic, "WR", 1);
		interruptAndAcknowledge(pic, control, 0x40);

		// the data bus released by the input, RD reads the table address back
		onEdt(() -> all(dataWindow.getContentPane(), JButton.class).stream().filter(JButton::isSelected).findFirst()
				.get().doClick());
		waitFor("data bus floating", () -> wired(pic, "DATA") == -1);
		// RD was at 1, so this flip brings it to 0 and the PIC drives its table address onto the
		// now free DATA.
		flip(control, 3);
		waitFor("table address read", () -> wired(pic, "DATA") == 0x40);
	}

	private Module[] modules() {
		return Collections.list(app.getSimulatorController().getModules()).toArray(new Module[0]);
	}

	@Test
	void placedPicInterruptsAndGivesTheVectorOfItsLowestLine() {
		circuit();
		drive(modules());
	}

	@Test
	void savedAndOpenedPicBehavesTheSame(@TempDir Path dir) {
		circuit();
		// The save is expected to add .cir to the name, and that file is loaded back before the
		// same sequence runs.
		File file = dir.resolve("pic").toFile();
		onEdt(() -> app.save(file));
		onEdt(() -> app.load(new File(file.getPath() + ".cir")));
		drive(modules());
	}

	/** A reset while line 2 is served, the line still high: the next update requests it again. */
	@Test
	void resetWhileServingRequestsTheLineAgain() {
		Module pic = place(app, "ModulePIC", 300, 20);
		Module control = place(app, "ModuleSwitch", 20, 20);
		onEdt(() -> {
			for (int line = 0; line < 8; line++)
				((InPin) pic.getPinByName("INT" + line)).changeFixedToStatus(line == 2 ? InPin.FIXED_1 : InPin.FIXED_0);
			((InPin) pic.getPinByName("INTA")).changeFixedToStatus(InPin.FIXED_0);
			((InPin) pic.getPinByName("RD")).changeFixedToStatus(InPin.FIXED_1);
			((InPin) pic.getPinByName("CS")).changeFixedToStatus(InPin.FIXED_0);
		});
		wire(app, control.getPinByName("OUT0"), pic.getPinByName("WR"));
		wire(app, pic.getPinByName("INT"), place(app, "ModuleLeds", 600, 300).getPinByName("IN"));
		onEdt(app::startSimulation);
		for (int run = 0; run < 2; run++) {
			flipTo(control, 0, pic, "WR", 1);
			waitFor("INT raised", () -> wired(pic, "INT") == 1);
			onEdt(button(app.getContentPane(), "Reset")::doClick);
			onEdt(button(app.getContentPane(), "Run")::doClick);
		}
	}

	/**
	 * Line 0 then line 2 raised before INTA: INTA gives the vector of line 0. Line 2 raised again and the
	 * table address written before INTA: INTA gives the new table address plus 2.
	 */
	@Test
	void secondRequestOrBusWriteBeforeIntaKeepsTheLineServed() {
		Module pic = place(app, "ModulePIC", 300, 20);
		Module control = place(app, "ModuleSwitch", 20, 20);
		Module data = place(app, "ModuleHexaInput", 20, 300);
		Module vector = place(app, "ModuleHexaOutput", 600, 20);
		// RD fixed at 1 keeps reads off the bus, so the PIC sees only writes to its table.
		onEdt(() -> {
			((ModuleHexaInput) data).changeNHexaDigits(2);
			((ModuleHexaOutput) vector).changeNHexaDigits(2);
			for (int line : new int[] { 1, 3, 4, 5, 6, 7 })
				((InPin) pic.getPinByName("INT" + line)).changeFixedToStatus(InPin.FIXED_0);
			((InPin) pic.getPinByName("CS")).changeFixedToStatus(InPin.FIXED_0);
			((InPin) pic.getPinByName("RD")).changeFixedToStatus(InPin.FIXED_1);
		});
		String[] controls = { "INT0", "INT2", "INTA", "WR" };
		for (int i = 0; i < controls.length; i++)
			wire(app, control.getPinByName("OUT" + i), pic.getPinByName(controls[i]));
		wire(app, data.getPinByName("OUT"), pic.getPinByName("DATA"));
		wire(app, pic.getPinByName("VECTOR"), vector.getPinByName("IN"));
		wire(app, pic.getPinByName("INT"), place(app, "ModuleLeds", 600, 300).getPinByName("IN"));
		onEdt(app::startSimulation);
		flipTo(control, 3, pic, "WR", 1);
		flipTo(control, 0, pic, "INT0", 1);
		flipTo(control, 1, pic, "INT2", 1);
		flipTo(control, 2, pic, "INTA", 1);
		waitFor("vector of line 0 and INT lowered", () -> wired(pic, "VECTOR") == 0 && wired(pic, "INT") == 0);
		flipTo(control, 2, pic, "INTA", 0);
		waitFor("vector floating", () -> wired(pic, "VECTOR") == -1);
		flipTo(control, 0, pic, "INT0", 0);
		flipTo(control, 1, pic, "INT2", 0);
		flipTo(control, 1, pic, "INT2", 1);
		waitFor("INT raised", () -> wired(pic, "INT") == 1);
		JDialog dataWindow = simulationWindow(data);
		onEdt(() -> all(dataWindow.getContentPane(), JTextField.class).get(0).setText("40"));
		waitFor("0x40 on the data bus", () -> wired(pic, "DATA") == 0x40);
		flipTo(control, 3, pic, "WR", 0);
		flipTo(control, 3, pic, "WR", 1);
		flipTo(control, 2, pic, "INTA", 1);
		waitFor("vector of line 2 from the new table", () -> wired(pic, "VECTOR") == 0x42);
	}
}
