/*
 * Exercises modules whose output depends on earlier inputs and on time: a counter clocked from a
 * switch, and a real-time and a simulation-time clock run from their own windows and from the
 * toolbar. shown joins a clock window's status label and cycle field into one string such as
 * "Running 3", and most waits compare against that string. The tests therefore follow what the
 * window displays. The last test pushes a counting event queue to measure how many events a
 * running clock posts while the Swing thread is blocked.
 */
package modules;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import application.AppSimulator;
import application.AppTestSupport;

import core.Module;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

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
		// The counter moves on the rising edge; the falling edge returns CLOCK_IN to 0 for the
		// next call.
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
		// ENABLE fixed at 1 lets every clock edge count.
		onEdt(() -> ((InPin) counter.getPinByName("ENABLE")).changeFixedToStatus(InPin.FIXED_1));
		onEdt(app::startSimulation);
		flipTo(control, 1, counter, "UP", 1);
		for (int count = 1; count <= 3; count++)
			clockAndExpect(control, counter, count);
		// With UP at 0 the next edge counts down, from 3 to 2.
		flipTo(control, 1, counter, "UP", 0);
		clockAndExpect(control, counter, 2);
		JDialog dataWindow = simulationWindow(data);
		onEdt(() -> all(dataWindow.getContentPane(), JTextField.class).get(0).setText("9"));
		// With LOAD at 1 the next edge takes 9 from DATA instead of counting.
		flipTo(control, 2, counter, "LOAD", 1);
		clockAndExpect(control, counter, 9);
	}

	/** The status and the cycles a clock's window shows, as "Running 3". */
	private static String shown(JDialog window) {
		// The status label is the one with that tool tip, and the cycle count is the first text
		// field that cannot be edited.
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
			// Each round first waits for at least one cycle, so every Reset hits a running clock,
			// and twenty rounds repeat that case.
			waitFor("running", () -> shown(window).matches("Running [1-9][0-9]*"));
			onEdt(button(app.getContentPane(), "Reset")::doClick);
			waitFor("reset", () -> shown(window).equals("Suspended 0"));
			onEdt(button(app.getContentPane(), "Run")::doClick);
		}
	}

	/** Stopped with its output low after cycles cycles, the counter at count. */
	private static boolean stoppedAfter(int cycles, int count, JDialog window, Module clock, Module counter) {
		// The counter is compared on its low four bits, so count 17 shows as 1; no pending event
		// means the clock has stopped.
		return shown(window).equals("Paused " + cycles) && wired(counter, "OUT") == (count & 15)
				&& wired(clock, "CLOCK_OUT") == 0 && !clock.getSimulator().isEvent();
	}

	@Test
	void simulationTimeClockRunsPausesAndStepsFromItsWindow() {
		ModuleSimulationTimeClock clock = (ModuleSimulationTimeClock) place(app, "ModuleSimulationTimeClock", 20, 20);
		Module counter = place(app, "ModuleCounter", 300, 20);
		wire(app, clock.getPinByName("CLOCK_OUT"), counter.getPinByName("CLOCK_IN"));
		wire(app, clock.getPinByName("CLOCK_OUT"), place(app, "ModuleLeds", 300, 250).getPinByName("IN"));
		wire(app, counter.getPinByName("OUT"), place(app, "ModuleHexaOutput", 600, 20).getPinByName("IN"));
		onEdt(() -> {
			clock.setClockPeriod(20);
			((InPin) counter.getPinByName("ENABLE")).changeFixedToStatus(InPin.FIXED_1);
			((InPin) counter.getPinByName("UP")).changeFixedToStatus(InPin.FIXED_1);
			((InPin) counter.getPinByName("LOAD")).changeFixedToStatus(InPin.FIXED_0);
		});
		onEdt(app::startSimulation);
		JDialog window = simulationWindow(clock);
		// The start time is read only once nothing is pending, so it is the time the run begins
		// from.
		waitFor("ready", () -> shown(window).equals("Ready 0") && !clock.getSimulator().isEvent());
		long start = clock.getSimulator().getTime();
		onEdt(button(window.getContentPane(), "run")::doClick);
		// The pattern asks for at least three cycles before pausing.
		waitFor("running", () -> shown(window).matches("Running ([3-9]|[1-9][0-9]+)"));
		onEdt(button(window.getContentPane(), "pause")::doClick);
		waitFor("paused", () -> !clock.getSimulator().isEvent());
		int cycles = clock.getCycles(), count = wired(counter, "OUT");
		// a cycle every 20 time units: time ends at the last falling edge, or at the rising edge pause cancelled
		assertEquals(start + cycles * 20 - 5, clock.getSimulator().getTime(), 5);
		waitFor("paused shown", () -> stoppedAfter(cycles, count, window, clock, counter));
		for (int step = 1; step <= 2; step++) {
			// step is copied because the lambda needs a variable that does not change.
			int after = step;
			onEdt(button(window.getContentPane(), "step")::doClick);
			waitFor("one more cycle", () -> stoppedAfter(cycles + after, count + after, window, clock, counter));
		}
		onEdt(button(app.getContentPane(), "Reset")::doClick);
		waitFor("reset", () -> shown(window).equals("Suspended 0"));
		// With automatic start set, the toolbar's Run alone must start the clock again.
		onEdt(() -> clock.setStartAutomatically(true));
		onEdt(button(app.getContentPane(), "Run")::doClick);
		waitFor("running by itself", () -> shown(window).matches("Running [1-9][0-9]*"));
	}

	/** Counts the events posted to the Swing thread while it is pushed. */
	private static class CountingQueue extends EventQueue {
		/**
		 * Atomic because the count is incremented on posting threads and read from the test
		 * thread.
		 */
		final AtomicInteger posted = new AtomicInteger();

		@Override
		public void postEvent(AWTEvent event) {
			posted.incrementAndGet();
			super.postEvent(event);
		}

		/**
		 * Exposes EventQueue's protected pop so the test can restore the original queue.
		 */
		void remove() {
			pop();
		}
	}

	@Test
	void runningSimulationTimeClockLeavesOneRefreshPendingAndWindowsMove() throws Exception {
		ModuleSimulationTimeClock clock = (ModuleSimulationTimeClock) place(app, "ModuleSimulationTimeClock", 20, 20);
		Module led = place(app, "ModuleLeds", 300, 20);
		wire(app, clock.getPinByName("CLOCK_OUT"), led.getPinByName("IN"));
		onEdt(() -> clock.setClockPeriod(20));
		onEdt(app::startSimulation);
		JDialog window = simulationWindow(clock), ledWindow = simulationWindow(led);
		onEdt(button(window.getContentPane(), "run")::doClick);
		waitFor("running", () -> shown(window).matches("Running [1-9][0-9]*"));
		CountingQueue queue = new CountingQueue();
		// From here on, events posted for the Swing thread go through queue and are counted.
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
		CountDownLatch release = new CountDownLatch(1);
		// This task blocks the Swing thread until release, so events posted meanwhile wait instead
		// of being handled.
		SwingUtilities.invokeLater(() -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		int start = clock.getCycles();
		// The clock keeps cycling while the Swing thread is blocked, and the test waits for 2000
		// more cycles.
		while (clock.getCycles() < start + 2000)
			Thread.sleep(10);
		int posted = queue.posted.get();
		// The latch is released first so the blocked task ends, and then the original queue is put
		// back.
		release.countDown();
		queue.remove();
		// Fewer than 50 posts over 2000 cycles means the clock does not queue a refresh for every
		// cycle.
		assertTrue(posted < 50, posted + " events posted in 2000 cycles");
		// the windows refreshed on every cycle stay where they are moved
		onEdt(() -> {
			window.setLocation(100, 400);
			ledWindow.setLocation(600, 400);
		});
		// The short wait lets further refreshes run before the positions are checked.
		Thread.sleep(200);
		assertEquals(new Point(100, 400), onEdtGet(window::getLocation));
		assertEquals(new Point(600, 400), onEdtGet(ledWindow::getLocation));
		onEdt(button(app.getContentPane(), "Pause")::doClick);
		// After Pause, the window must show exactly the clock's own cycle count.
		waitFor("suspended and shown exactly", () -> shown(window).equals("Suspended " + clock.getCycles()));
	}
}
