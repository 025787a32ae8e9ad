/*
 * Tests the elevator module's simulation window in a running circuit. A switch module drives the
 * RESET, DOOR and MOTOR pins, and each test watches the module's pins (SENS, BUTT, STOP, RTClock)
 * or the window's labels and buttons. The order in start matters: the wires are placed before the
 * simulation starts, the window is fetched after it, and then RESET is raised and the ground floor
 * awaited, so each test begins with the cabin at rest on floor 0.
 */
package cynoTor;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;
import application.AppTestSupport;

import core.Module;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SimGuiElevatorTest {

	/**
	 * Switch output indexes: OUTn of the switch module is wired to the elevator pin named after n,
	 * so flip(control, DOOR) toggles OUT1, which drives DOOR.
	 */
	private static final int RESET = 0, DOOR = 1, MOTOR_UP = 2;

	private AppSimulator app;
	private Module elevator;
	private Module control;
	private SimGuiElevator window;

	/** An elevator whose RESET, DOOR and motor-up pins are switches; in simulation, RESET at 1. */
	@BeforeEach
	void start() {
		app = startApp();
		elevator = place(app, "ModuleElevator", 300, 20);
		control = place(app, "ModuleSwitch", 20, 20);
		wire(app, control.getPinByName("OUT" + RESET), elevator.getPinByName("RESET"));
		wire(app, control.getPinByName("OUT" + DOOR), elevator.getPinByName("DOOR"));
		wire(app, control.getPinByName("OUT" + MOTOR_UP), elevator.getPinByName("MOTOR"));
		onEdt(app::startSimulation);
		window = (SimGuiElevator) simulationWindow(elevator);
		// RESET is wired before the simulation starts; this flip is what brings it to 1, and the
		// wait below keeps the tests from running before the cabin settles.
		flip(control, RESET);
		waitFor("on the ground floor", () -> floorSensors() == 1);
	}

	@AfterEach
	void close() {
		AppTestSupport.close(app);
	}

	/** The floor sensors, floor 0 in bit 0. */
	private int floorSensors() {
		// SENS keeps the floor sensors above bit 3 and the cabin buttons below it; for example,
		// 0x14 >> 4 gives 1, the ground floor, and drops the cabin-button bit 0x04.
		return value(elevator, "SENS") >> 4;
	}

	/** Turns the motor on and waits for the window to show it going up. */
	private void motorUp() {
		flip(control, MOTOR_UP);
		// The up-arrow label is the only shown sign that the window has taken in the motor change,
		// so the paused tests wait for it before they step.
		waitFor("motor shown going up", () -> all(window.getContentPane(), JLabel.class).stream()
				.anyMatch(l -> "\u25B2".equals(l.getText())));
	}

	private void click(String toolBarButton) {
		onEdt(() -> button(window.getContentPane(), toolBarButton).doClick());
	}

	@Test
	void cabinGoesUpAFloorWhileTheMotorPinIsOn() throws InterruptedException {
		flip(control, MOTOR_UP);
		waitFor("left the ground floor", () -> floorSensors() == 0);
		waitFor("on floor 1", () -> floorSensors() == 2);
		flip(control, MOTOR_UP);
		// A fixed wait rather than waitFor, because the check is that nothing changes: the cabin
		// must still read floor 1 after the motor is switched off.
		Thread.sleep(1500);
		assertEquals(2, floorSensors(), "stopped on floor 1");
	}

	@Test
	void pausedElevatorMovesOnlyByStepsAndStopsAtTheTopFloor() throws InterruptedException {
		assertEquals("Running", onEdtGet(window.statusLabel::getText));
		click("pause");
		assertEquals("Paused", onEdtGet(window.statusLabel::getText));
		motorUp();
		Thread.sleep(1500);
		assertEquals(1, floorSensors(), "held on the ground floor");
		// leaving a floor and reaching the next are a step each
		int[] sensors = { 0, 2, 0, 4, 0, 8, 8 };
		for (int s : sensors) {
			click("step");
			waitFor("sensors " + s, () -> floorSensors() == s);
		}
		click("run");
		assertEquals("Running", onEdtGet(window.statusLabel::getText));
		Thread.sleep(1500);
		assertEquals(8, floorSensors(), "still on the top floor");
	}

	@Test
	void resetPinAtZeroPutsTheCabinBackOnTheGroundFloor() {
		click("pause");
		motorUp();
		// Two steps, one to leave the ground floor and one to reach floor 1.
		click("step");
		click("step");
		waitFor("on floor 1", () -> floorSensors() == 2);
		// This second flip brings RESET back to 0.
		flip(control, RESET);
		waitFor("back on the ground floor", () -> floorSensors() == 1);
	}

	private void hold(AbstractButton button, boolean pressed) {
		onEdt(() -> {
			// Setting armed and pressed without releasing holds the button down; doClick would
			// press and release it at once, so the pin could never be seen high.
			button.getModel().setArmed(pressed);
			button.getModel().setPressed(pressed);
		});
	}

	@Test
	void buttonsDriveTheirPinsWhileHeldAndStopUntilReleased() {
		List<AbstractButton> up = onEdtGet(() -> all(window.getContentPane(), AbstractButton.class).stream()
				.filter(b -> "\u25B2".equals(b.getText())).collect(Collectors.toList()));
		// The test takes the last up-arrow button as the ground-floor call, which BUTT reports in
		// bit 0.
		AbstractButton groundFloorUp = up.get(up.size() - 1);
		hold(groundFloorUp, true);
		waitFor("ground floor call", () -> value(elevator, "BUTT") == 1);
		hold(groundFloorUp, false);
		waitFor("call released", () -> value(elevator, "BUTT") == 0);
		AbstractButton cabinTwo = button(window.getContentPane(), "2");
		hold(cabinTwo, true);
		// 0x14 is 0x10 for the ground-floor sensor plus 0x04 for cabin button 2, held while the
		// cabin stands still.
		waitFor("cabin button 2 beside the ground floor sensor", () -> value(elevator, "SENS") == 0x14);
		hold(cabinTwo, false);
		waitFor("cabin button released", () -> value(elevator, "SENS") == 0x10);
		// STOP latches: one click sets the pin and the next click clears it.
		onEdt(() -> button(window.getContentPane(), "STOP").doClick());
		waitFor("STOP on", () -> value(elevator, "STOP") == 1);
		onEdt(() -> button(window.getContentPane(), "STOP").doClick());
		waitFor("STOP off", () -> value(elevator, "STOP") == 0);
	}

	@Test
	void openingTheDoorStartsTheRealTimeClock() {
		assertEquals(0, value(elevator, "RTClock"));
		flip(control, DOOR);
		// RTClock starts at 0 as the door is still shut, and it reaches 1 only once the door has
		// been opened and a period has passed.
		waitFor("RTClock at 1 after its period", () -> value(elevator, "RTClock") == 1);
	}
}
