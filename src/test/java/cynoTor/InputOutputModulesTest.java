package cynoTor;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;
import application.AppTestSupport;

import core.Module;

import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JRadioButton;

import modules.ModuleHexaInput;
import modules.ModuleSevenSegmentsDisplays;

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

	/** Clicks, in a buttons' window, the buttons whose bits differ between from and to. */
	private static void press(SimGuiPushButtons buttons, int from, int to) {
		for (int bit = 0; (from ^ to) >> bit != 0; bit++)
			if (((from ^ to) >> bit & 1) == 1)
				onEdt(((SimGuiPushButtons.PushButtonPanel) buttons.labelComponentPanels[bit]).getButton()::doClick);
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

	/** The number of lit segments of each display. */
	private static String lit(SimGuiSevenSegments gui) {
		return Arrays.stream(gui.labelComponentPanels).map(panel -> all(((SimGuiHexaDisplays.HexaDisplayPanel) panel)
				.getHexaDisplay(), JRadioButton.class).stream().filter(JRadioButton::isSelected).count()).toList().toString();
	}

	@Test
	void twoSevenSegmentDisplaysShowTheirOwnBitsAndKeepThemAcrossPause() {
		Module buttons = place(app, "ModuleToggleButtons", 20, 20);
		Module displays = place(app, "ModuleSevenSegmentsDisplays", 300, 20);
		onEdt(() -> {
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
}
