package modules;

import static application.AppTestSupport.*;

import application.AppSimulator;
import application.AppTestSupport;

import core.Module;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pins.InPin;

class SequentialModulesTest {

	private AppSimulator app;

	@BeforeEach
	void start() {
		app = startApp();
	}

	@AfterEach
	void close() {
		AppTestSupport.close(app);
	}

	/** A rising and a falling edge on CLOCK_IN, then the count on OUT. */
	private void clockAndExpect(Module control, Module counter, int count) {
		flipTo(control, 0, counter, "CLOCK_IN", 1);
		flipTo(control, 0, counter, "CLOCK_IN", 0);
		waitFor("count " + count, () -> wired(counter, "OUT") == count);
	}

	@Test
	void counterCountsUpAndDownOnRisingEdgesAndLoads() {
		Module control = place(app, "ModuleSwitch", 20, 20);
		Module data = place(app, "ModuleHexaInput", 20, 250);
		Module counter = place(app, "ModuleCounter", 300, 20);
		String[] controls = { "CLOCK_IN", "UP", "LOAD" };
		for (int i = 0; i < controls.length; i++)
			wire(app, control.getPinByName("OUT" + i), counter.getPinByName(controls[i]));
		wire(app, data.getPinByName("OUT"), counter.getPinByName("DATA"));
		wire(app, counter.getPinByName("OUT"), place(app, "ModuleHexaOutput", 600, 20).getPinByName("IN"));
		onEdt(() -> ((InPin) counter.getPinByName("ENABLE")).changeFixedToStatus(InPin.FIXED_1));
		onEdt(app::startSimulation);
		flipTo(control, 1, counter, "UP", 1);
		for (int count = 1; count <= 3; count++)
			clockAndExpect(control, counter, count);
		flipTo(control, 1, counter, "UP", 0);
		clockAndExpect(control, counter, 2);
		JDialog dataWindow = simulationWindow(data);
		onEdt(() -> all(dataWindow.getContentPane(), JTextField.class).get(0).setText("9"));
		flipTo(control, 2, counter, "LOAD", 1);
		clockAndExpect(control, counter, 9);
	}

	/** The status and the cycles a clock's window shows, as "Running 3". */
	private static String shown(JDialog window) {
		JLabel status = all(window.getContentPane(), JLabel.class).stream()
				.filter(l -> "Execution status".equals(l.getToolTipText())).findFirst().get();
		JTextField cycles = all(window.getContentPane(), JTextField.class).stream().filter(f -> !f.isEditable())
				.findFirst().get();
		return status.getText() + " " + cycles.getText();
	}

	@Test
	void toolbarResetResetsARunningRealTimeClockEveryTime() {
		ModuleRealTimeClock clock = (ModuleRealTimeClock) place(app, "ModuleRealTimeClock", 20, 20);
		wire(app, clock.getPinByName("CLOCK_OUT"), place(app, "ModuleLeds", 300, 20).getPinByName("IN"));
		onEdt(() -> {
			clock.setStartAutomatically(true);
			clock.setClockPeriod(100);
		});
		onEdt(app::startSimulation);
		JDialog window = simulationWindow(clock);
		// the fault hit about one Reset in eight
		for (int i = 0; i < 20; i++) {
			waitFor("running", () -> shown(window).matches("Running [1-9][0-9]*"));
			onEdt(button(app.getContentPane(), "Reset")::doClick);
			waitFor("reset", () -> shown(window).equals("Suspended 0"));
			onEdt(button(app.getContentPane(), "Run")::doClick);
		}
	}
}
