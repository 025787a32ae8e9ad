package cynoTor;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;
import application.AppTestSupport;

import core.Module;

import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import modules.ModuleHexaInput;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The text screen in a circuit, driven over its bus from a switch (CS, RD, WR and ADDRESS) and a hexadecimal
 * input.
 */
class SimGuiScreenTest {

	private AppSimulator app;

	@BeforeEach
	void start() {
		app = startApp();
	}

	@AfterEach
	void close() {
		AppTestSupport.close(app);
	}

	/** The value on the wire of a pin, -1 when nothing drives it. */
	private static int onWire(Module module, String pin) {
		return module.getPinByName(pin).getSConnection().getLastSignal();
	}

	/** Clicks a switch of a control line, when the line is not at the value yet. */
	private static void set(Module control, int bit, Module target, String pin, int value) {
		if (onWire(target, pin) != value) {
			flip(control, bit);
			waitFor(pin + " at " + value, () -> onWire(target, pin) == value);
		}
	}

	/** A key typed in a screen's window. */
	private static void type(JDialog window, char key) {
		onEdt(() -> {
			JTextArea area = all(window.getContentPane(), JTextArea.class).get(0);
			area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
					KeyEvent.VK_UNDEFINED, key));
		});
	}

	/** A read cycle with CS at 0 (switch bits: 0 CS, 1 RD, 2 WR): the word the module drives on DATA. */
	private static int read(Module control, Module target) {
		set(control, 1, target, "RD", 0);
		waitFor("the word", () -> onWire(target, "DATA") != -1);
		int word = onWire(target, "DATA");
		set(control, 1, target, "RD", 1);
		return word;
	}

	@Test
	void aTextScreenWritesAtTheCursorWordAndReadsTheTypedKey() {
		Module screen = place(app, "ModuleTextScreen", 400, 60);
		ModuleHexaInput data = (ModuleHexaInput) place(app, "ModuleHexaInput", 40, 60);
		onEdt(() -> data.changeNHexaDigits(4));
		Module control = place(app, "ModuleSwitch", 40, 250);
		wire(app, data.getPinByName("OUT"), screen.getPinByName("DATA"));
		String[] lines = { "CS", "RD", "WR", "ADDRESS" };
		for (int i = 0; i < lines.length; i++)
			wire(app, control.getPinByName("OUT" + i), screen.getPinByName(lines[i]));
		onEdt(app::startSimulation);
		JDialog window = simulationWindow(screen);
		set(control, 1, screen, "RD", 1);
		set(control, 2, screen, "WR", 1);
		// the control word at address 1 (line 1, column 2), then two characters at address 0
		for (int word : new int[] { 0x0102, 'H', 'i' }) {
			set(control, 3, screen, "ADDRESS", word > 0xFF ? 1 : 0);
			onEdt(() -> data.setValue(word));
			waitFor("the word on DATA", () -> onWire(screen, "DATA") == word);
			set(control, 2, screen, "WR", 0);
			set(control, 2, screen, "WR", 1);
		}
		JTextArea text = all(window.getContentPane(), JTextArea.class).get(0);
		waitFor("the text at line 1, column 2", () -> text.getText().equals(" ".repeat(82) + "Hi"));

		type(window, 'k');
		onEdt(() -> data.setTristate(true));
		waitFor("DATA released", () -> onWire(screen, "DATA") == -1);
		assertEquals('k', read(control, screen));
	}
}
