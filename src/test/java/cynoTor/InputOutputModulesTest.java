package cynoTor;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;
import application.AppTestSupport;

import core.Module;

import javax.swing.JButton;

import modules.ModuleHexaInput;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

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

	/** Types a value in a hexadecimal input's window. */
	private static void type(Module input, String hex) {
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
		onEdt(app::pause);
		onEdt(app::runSimulation);
		SimGuiInput gui = (SimGuiInput) simulationWindow(input);
		onEdt(() -> gui.setVisible(false));
		simulationWindow(input);
		assertEquals("81", onEdtGet(gui.valueHexField::getText));
		assertEquals(0x81, ((ModuleHexaInput) input).getValue());

		JButton outputEnable = all(gui.getContentPane(), JButton.class).get(0);
		onEdt(outputEnable::doClick);
		assertEquals("Z", onEdtGet(gui.valueHexField::getText));
		onEdt(outputEnable::doClick);
		assertEquals("00", onEdtGet(gui.valueHexField::getText));
	}
}
