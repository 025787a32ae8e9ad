/*
 * Tests the push-button and toggle-button modules through their simulation windows, each wired to
 * an LED whose IN pin shows the button's output. The tests check that a push button is on only
 * while held, that a toggle switches on each click, and that the main window's Reset releases a
 * toggle. A last test checks that a colour chosen in the configuration dialog appears on the
 * pressed button. buttonsAndLed starts the simulation, so any configuration has to happen before
 * it is called.
 */
package cynoTor;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;
import application.AppTestSupport;

import core.AbstractGui;
import core.Module;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SimGuiPushButtonsTest {

	private AppSimulator app;

	@BeforeEach
	void start() {
		app = startApp();
	}

	@AfterEach
	void close() {
		AppTestSupport.close(app);
	}

	/** The module's buttons wired to a LED, in simulation; returns the LED. */
	private Module buttonsAndLed(Module buttons) {
		// The LED is placed and wired before the simulation starts, because startSimulation is
		// called just after.
		Module led = place(app, "ModuleLeds", 300, 40);
		wire(app, buttons.getPinByName("OUT"), led.getPinByName("IN"));
		onEdt(app::startSimulation);
		return led;
	}

	private static AbstractButton onlyButton(JDialog window) {
		// The test takes the first button in the window.
		return all(window.getContentPane(), AbstractButton.class).get(0);
	}

	@Test
	void pushButtonLightsTheLedWhileHeldDown() {
		Module buttons = place(app, "ModulePushButtons", 40, 40);
		Module led = buttonsAndLed(buttons);
		AbstractButton button = onlyButton(simulationWindow(buttons));
		waitFor("led off", () -> value(led, "IN") == 0);
		onEdt(() -> {
			// Armed plus pressed holds the button down without the release that doClick would add.
			button.getModel().setArmed(true);
			button.getModel().setPressed(true);
		});
		waitFor("led on while pressed", () -> value(led, "IN") == 1);
		// Clearing pressed alone releases the button.
		onEdt(() -> button.getModel().setPressed(false));
		waitFor("led off when released", () -> value(led, "IN") == 0);
	}

	@Test
	void toggleButtonLightsTheLedUntilClickedAgain() {
		Module buttons = place(app, "ModuleToggleButtons", 40, 40);
		Module led = buttonsAndLed(buttons);
		AbstractButton button = onlyButton(simulationWindow(buttons));
		onEdt(button::doClick);
		waitFor("led on", () -> value(led, "IN") == 1);
		onEdt(button::doClick);
		waitFor("led off", () -> value(led, "IN") == 0);
	}

	@Test
	void simulationResetReleasesAToggledButton() {
		Module buttons = place(app, "ModuleToggleButtons", 40, 40);
		Module led = buttonsAndLed(buttons);
		AbstractButton button = onlyButton(simulationWindow(buttons));
		onEdt(button::doClick);
		waitFor("led on", () -> value(led, "IN") == 1);
		// The Reset button in the main window resets the simulation.
		onEdt(() -> button(app.getContentPane(), "Reset").doClick());
		waitFor("led off after reset", () -> value(led, "IN") == 0);
		// The reset also clears the toggle's selected state, so the next click turns it on rather
		// than off.
		assertFalse(button.isSelected());
		// the next click switches it on again
		onEdt(button::doClick);
		waitFor("led on again", () -> value(led, "IN") == 1);
	}

	@Test
	void colourChosenInTheDialogShowsOnThePressedButton() {
		Module buttons = place(app, "ModulePushButtons", 40, 40);
		JDialog dialog = configurationDialog(buttons);
		onEdt(() -> {
			@SuppressWarnings("unchecked")
			JComboBox<String> high = all(dialog.getContentPane(), JComboBox.class).stream()
					.filter(c -> "Red".equals(c.getSelectedItem())).findFirst().get();
			high.setSelectedItem("Green");
			button(dialog.getContentPane(), "Apply & close").doClick();
		});
		// The dialog was applied before this call starts the simulation, so the window is built
		// with Green.
		buttonsAndLed(buttons);
		AbstractButton button = onlyButton(simulationWindow(buttons));
		// assertSame requires the very icon instances that ButtonColorIcons returns, Green when
		// pressed and Black when not.
		assertSame(AbstractGui.ButtonColorIcons.getImageIcon("Green"), button.getPressedIcon());
		assertSame(AbstractGui.ButtonColorIcons.getImageIcon("Black"), button.getIcon());
	}
}
