package application;

import static org.junit.jupiter.api.Assertions.fail;

import core.Module;

import gef.FigPin;
import gef.SimulatorController;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import pins.Pin;

/**
 * Drives the program the way a user does, for the tests: the main window, the palette's drop path, mouse
 * wiring on the canvas, and waiting for the simulation.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/**
	 * Runs on the Swing thread, waits for it and returns its result; an exception thrown there is
	 * thrown here.
	 */
	public static <T> T onEdtGet(Callable<T> task) {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(task.call());
				} catch (Throwable t) {
					error.set(t);
				}
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		if (error.get() != null) {
			throw new AssertionError(error.get());
		}
		return result.get();
	}

	public static void onEdt(Runnable task) {
		onEdtGet(() -> {
			task.run();
			return null;
		});
	}

	/**
	 * Opens the main window as main does.
	 */
	public static AppSimulator startApp() {
		return onEdtGet(() -> {
			AppSimulator app = new AppSimulator();
			app.setVisible(true);
			return app;
		});
	}

	/**
	 * Closes the main window, ending any simulation, without asking to save.
	 */
	public static void close(AppSimulator app) {
		onEdt(() -> {
			app.stop();
			app.getSimulatorController().clearCircuitChanged();
			app.dispose();
		});
	}

	/**
	 * Drops a palette module on the canvas, as the canvas' drop target does with the class name the palette
	 * exports, and returns it.
	 */
	public static Module place(AppSimulator app, String simpleClassName, int x, int y) {
		return onEdtGet(() -> {
			SimulatorController controller = app.getSimulatorController();
			controller.createModuleFromDragAndDrop(new ModuleTreeNode(simpleClassName, simpleClassName + ".png",
					simpleClassName, simpleClassName).getQualifiedClassName(), new Point(x, y));
			Module last = null;
			for (Enumeration<Module> e = controller.getModules(); e.hasMoreElements();) {
				last = e.nextElement();
			}
			return last;
		});
	}

	/**
	 * Drags the mouse on the canvas from one pin to another.
	 */
	public static void wire(AppSimulator app, Pin from, Pin to) {
		onEdt(() -> {
			SimulatorController canvas = app.getSimulatorController();
			Point start = center(from.getGraphPin().getFigPin());
			Point end = center(to.getGraphPin().getFigPin());
			mouse(canvas, MouseEvent.MOUSE_PRESSED, start, 1);
			mouse(canvas, MouseEvent.MOUSE_DRAGGED, end, 0);
			mouse(canvas, MouseEvent.MOUSE_RELEASED, end, 1);
		});
	}

	/**
	 * Clicks the mouse on the canvas, clickCount times in a row.
	 */
	public static void click(AppSimulator app, Point point, int clickCount) {
		onEdt(() -> {
			for (int i = 1; i <= clickCount; i++) {
				mouse(app.getSimulatorController(), MouseEvent.MOUSE_PRESSED, point, i);
				mouse(app.getSimulatorController(), MouseEvent.MOUSE_RELEASED, point, i);
				mouse(app.getSimulatorController(), MouseEvent.MOUSE_CLICKED, point, i);
			}
		});
	}

	public static Point center(FigPin fig) {
		Rectangle pin = new Rectangle(fig.getX(), fig.getY(), fig.getWidth(), fig.getHeight());
		return new Point((int) pin.getCenterX(), (int) pin.getCenterY());
	}

	private static void mouse(SimulatorController canvas, int id, Point p, int clickCount) {
		canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(),
				id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0, p.x, p.y, clickCount, false,
				MouseEvent.BUTTON1));
	}

	/**
	 * Waits up to 5 seconds for the condition, then fails.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!onEdtGet(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
