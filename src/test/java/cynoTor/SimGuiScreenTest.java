package cynoTor;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;
import application.AppTestSupport;

import core.Module;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import modules.ModuleHexaInput;
import modules.ModuleMUART;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pins.InPin;

/**
 * The text screen and the MUART screen in a circuit, driven over their buses from a switch (CS, RD, WR and,
 * for the text screen, ADDRESS) and hexadecimal inputs, and MUARTs driven from their windows.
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

	private static void fix(Module module, String pin, String value) {
		onEdt(() -> ((InPin) module.getPinByName(pin)).changeFixedToStatus(value));
	}

	/** Clicks a switch of a control line, when the line is not at the value yet. */
	private static void set(Module control, int bit, Module target, String pin, int value) {
		if (wired(target, pin) != value) {
			flip(control, bit);
			waitFor(pin + " at " + value, () -> wired(target, pin) == value);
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

	/** A hexadecimal value entered in a MUART window's register field (0 RCU, 1 REP, 2 RDU1, 3 RDU2). */
	private static void enter(JDialog window, int register, int value) {
		onEdt(() -> {
			JTextField field = all(window.getContentPane(), JTextField.class).get(register);
			field.setText(Integer.toHexString(value));
			field.postActionEvent();
		});
	}

	private static String field(JDialog window, int register) {
		return all(window.getContentPane(), JTextField.class).get(register).getText();
	}

	/** A read cycle with CS at 0 (switch bits: 0 CS, 1 RD, 2 WR): the word the module drives on DATA. */
	private static int read(Module control, Module target) {
		set(control, 1, target, "RD", 0);
		waitFor("the word", () -> wired(target, "DATA") != -1);
		int word = wired(target, "DATA");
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
			waitFor("the word on DATA", () -> wired(screen, "DATA") == word);
			set(control, 2, screen, "WR", 0);
			set(control, 2, screen, "WR", 1);
		}
		JTextArea text = all(window.getContentPane(), JTextArea.class).get(0);
		waitFor("the text at line 1, column 2", () -> text.getText().equals(" ".repeat(82) + "Hi"));

		type(window, 'k');
		onEdt(() -> data.setTristate(true));
		waitFor("DATA released", () -> wired(screen, "DATA") == -1);
		assertEquals('k', read(control, screen));
	}

	@Test
	void aKeyTypedInTheMuartScreenReachesAnotherMuartReadOverItsBus() {
		Module terminal = place(app, "ModuleMUARTScreen", 40, 40);
		Module sender = place(app, "ModuleMUART", 300, 40);
		Module receiver = place(app, "ModuleMUART", 620, 40);
		ModuleHexaInput address = (ModuleHexaInput) place(app, "ModuleHexaInput", 620, 400);
		Module control = place(app, "ModuleSwitch", 380, 400);
		for (String pin : new String[] { "DATA", "ADDRESS", "RD", "WR" })
			wire(app, terminal.getPinByName(pin), sender.getPinByName(pin));
		wire(app, sender.getPinByName("INT0"), terminal.getPinByName("RD_INT"));
		wire(app, sender.getPinByName("INT1"), terminal.getPinByName("WR_INT"));
		wire(app, sender.getPinByName("TX2"), receiver.getPinByName("RX1"));
		wire(app, address.getPinByName("OUT"), receiver.getPinByName("ADDRESS"));
		// LEDs on the receiver's DATA show the word read
		Module leds = place(app, "ModuleLeds", 900, 400);
		onEdt(() -> leds.changeElementNBits(8));
		wire(app, receiver.getPinByName("DATA"), leds.getPinByName("IN"));
		String[] lines = { "CS", "RD", "WR" };
		for (int i = 0; i < lines.length; i++)
			wire(app, control.getPinByName("OUT" + i), receiver.getPinByName(lines[i]));
		wire(app, control.getPinByName("OUT3"), terminal.getPinByName("CS"));
		fix(sender, "CS", InPin.FIXED_0);
		for (String rx : new String[] { "RX1", "RX2" })
			fix(sender, rx, InPin.FIXED_1);
		fix(receiver, "RX2", InPin.FIXED_1);
		onEdt(app::startSimulation);
		set(control, 1, receiver, "RD", 1);
		set(control, 2, receiver, "WR", 1);

		// a key typed while the terminal is not selected goes out once it is
		set(control, 3, terminal, "CS", 1);
		type(simulationWindow(terminal), 'm');
		set(control, 3, terminal, "CS", 0);
		waitFor("a byte received",
				() -> (((ModuleMUART) receiver).readReg(ModuleMUART.REP) & ModuleMUART.ERX1) != 0);
		onEdt(() -> address.setValue(ModuleMUART.RDU1));
		waitFor("ADDRESS", () -> wired(receiver, "ADDRESS") == ModuleMUART.RDU1);
		assertEquals('m', read(control, receiver));
	}

	@Test
	void twoMuartsExchangeTwoBytesInARow() {
		ModuleMUART a = (ModuleMUART) place(app, "ModuleMUART", 60, 60);
		ModuleMUART b = (ModuleMUART) place(app, "ModuleMUART", 400, 60);
		wire(app, a.getPinByName("TX1"), b.getPinByName("RX2"));
		wire(app, b.getPinByName("TX2"), a.getPinByName("RX1"));
		for (ModuleMUART muart : new ModuleMUART[] { a, b })
			fix(muart, "CS", InPin.FIXED_1);
		fix(a, "RX2", InPin.FIXED_1);
		fix(b, "RX1", InPin.FIXED_1);
		onEdt(app::startSimulation);
		JDialog windowA = simulationWindow(a), windowB = simulationWindow(b);
		// each byte shows in the other window, with no later write there
		for (int value : new int[] { 0x41, 0x42 }) {
			enter(windowA, ModuleMUART.RDU1, value);
			waitFor("the byte in B's RDU2", () -> field(windowB, ModuleMUART.RDU2).equals(String.format("%02X", value)));
			enter(windowB, ModuleMUART.RDU2, value + 0x20);
			waitFor("the answer in A's RDU1",
					() -> field(windowA, ModuleMUART.RDU1).equals(String.format("%02X", value + 0x20)));
		}
	}

	@Test
	void charactersArrivingAtTheMuartScreensMuartShowInItsWindow() {
		Module terminal = place(app, "ModuleMUARTScreen", 40, 40);
		ModuleMUART muart = (ModuleMUART) place(app, "ModuleMUART", 300, 40);
		ModuleMUART sender = (ModuleMUART) place(app, "ModuleMUART", 620, 40);
		for (String pin : new String[] { "DATA", "ADDRESS", "RD", "WR" })
			wire(app, terminal.getPinByName(pin), muart.getPinByName(pin));
		wire(app, muart.getPinByName("INT0"), terminal.getPinByName("RD_INT"));
		wire(app, muart.getPinByName("INT1"), terminal.getPinByName("WR_INT"));
		wire(app, sender.getPinByName("TX1"), muart.getPinByName("RX1"));
		fix(terminal, "CS", InPin.FIXED_0);
		fix(muart, "CS", InPin.FIXED_0);
		fix(muart, "RX2", InPin.FIXED_1);
		fix(sender, "CS", InPin.FIXED_1);
		for (String rx : new String[] { "RX1", "RX2" })
			fix(sender, rx, InPin.FIXED_1);
		onEdt(app::startSimulation);
		JDialog window = simulationWindow(terminal), senderWindow = simulationWindow(sender);
		JTextArea text = all(window.getContentPane(), JTextArea.class).get(0);
		// a byte sent on the terminal MUART's TX1 raises RD_INT with no received flag
		enter(simulationWindow(muart), ModuleMUART.RDU1, '-');
		waitFor("TX1 done", () -> (muart.readReg(ModuleMUART.REP) & ModuleMUART.ETX1) != 0);
		// each byte written in the sender's window shows after the ones before it
		for (String shown : new String[] { "O", "Ok", "Ok!" }) {
			waitFor("the sender free", () -> (sender.readReg(ModuleMUART.REP) & ModuleMUART.ETX1) != 0);
			enter(senderWindow, ModuleMUART.RDU1, shown.charAt(shown.length() - 1));
			waitFor(shown + " in the MUART screen", () -> text.getText().equals(shown));
		}
	}

	private static boolean received(ModuleMUART muart) {
		return (muart.readReg(ModuleMUART.REP) & ModuleMUART.ERX2) != 0;
	}

	/** Steps the paused simulation until the MUART's UART 2 has a byte, and returns the time since from. */
	private long stepUntilReceived(ModuleMUART muart, long from) {
		return onEdtGet(() -> {
			while (!received(muart))
				button(app.getContentPane(), "Step").doClick(0);
			return muart.getSimulator().getTime() - from;
		});
	}

	/** UART 2 starts sending to UART 1 in the middle of UART 1's frame to it: both bytes arrive whole. */
	@Test
	void aMuartsUartsSendToEachOtherAtOnce() {
		ModuleMUART muart = (ModuleMUART) place(app, "ModuleMUART", 40, 40);
		wire(app, muart.getPinByName("TX1"), muart.getPinByName("RX2"));
		wire(app, muart.getPinByName("TX2"), muart.getPinByName("RX1"));
		fix(muart, "CS", InPin.FIXED_1);
		onEdt(app::startSimulation);
		JDialog window = simulationWindow(muart);
		onEdt(button(app.getContentPane(), "Pause")::doClick);
		enter(window, ModuleMUART.RDU1, 0x4B);
		for (int steps : new int[] { 45, 3000 }) {
			onEdt(() -> {
				for (int i = 0; i < steps; i++)
					button(app.getContentPane(), "Step").doClick(0);
			});
			if (steps == 45)
				enter(window, ModuleMUART.RDU2, 0x35);
		}
		assertEquals(0x4B, muart.readReg(ModuleMUART.RDU2));
		assertEquals(0x35, muart.readReg(ModuleMUART.RDU1));
	}

	/**
	 * MUARTs sending 4BH from UART 1 to UART 2, saved and opened: at period 400 the byte takes twice the
	 * time it takes at period 200; with the external clock it moves only on CLOCK_IN's edges.
	 */
	@Test
	void aMuartsUartsRunOnTheClockPeriodAndSourceSavedWithIt(@TempDir Path dir) {
		Module control = place(app, "ModuleSwitch", 40, 400);
		for (int period : new int[] { 200, 400, 600 }) {
			ModuleMUART muart = (ModuleMUART) place(app, "ModuleMUART", period + 40, 40);
			wire(app, muart.getPinByName("TX1"), muart.getPinByName("RX2"));
			fix(muart, "CS", InPin.FIXED_1);
			fix(muart, "RX1", InPin.FIXED_1);
			onEdt(() -> {
				muart.setClockPeriod(period);
				muart.setClockExternal(period == 600);
			});
			if (period == 600)
				wire(app, control.getPinByName("OUT0"), muart.getPinByName("CLOCK_IN"));
		}
		File file = dir.resolve("muarts").toFile();
		onEdt(() -> app.save(file));
		onEdt(() -> app.load(new File(file.getPath() + ".cir")));
		List<Module> modules = Collections.list(app.getSimulatorController().getModules());
		List<ModuleMUART> muarts = modules.stream().filter(m -> m instanceof ModuleMUART).map(m -> (ModuleMUART) m)
				.sorted((a, b) -> a.getClockPeriod() - b.getClockPeriod()).collect(Collectors.toList());
		ModuleMUART fast = muarts.get(0), slow = muarts.get(1), external = muarts.get(2);
		Module switches = modules.stream().filter(m -> !(m instanceof ModuleMUART)).findFirst().get();
		assertTrue(external.isClockExternal() && !slow.isClockExternal());

		onEdt(app::startSimulation);
		JDialog externalWindow = simulationWindow(external);
		// a sample on every edge of the external clock
		enter(externalWindow, ModuleMUART.RCU, 0x11);
		onEdt(button(app.getContentPane(), "Pause")::doClick);
		for (ModuleMUART muart : muarts)
			enter(simulationWindow(muart), ModuleMUART.RDU1, 0x4B);
		long start = onEdtGet(fast.getSimulator()::getTime);
		long fastTime = stepUntilReceived(fast, start), slowTime = stepUntilReceived(slow, start);
		// within a bit time (16 clocks) of the 11 bits of a frame
		assertEquals(2, slowTime / (double) fastTime, 0.2);
		assertEquals(0x4B, slow.readReg(ModuleMUART.RDU2));
		assertFalse(received(external));

		onEdt(button(app.getContentPane(), "Run")::doClick);
		int edges = 0;
		while (!onEdtGet(() -> received(external)) && edges++ < 20) {
			flipTo(switches, 0, external, "CLOCK_IN", 1);
			flipTo(switches, 0, external, "CLOCK_IN", 0);
		}
		assertEquals(0x4B, external.readReg(ModuleMUART.RDU2));
	}
}
