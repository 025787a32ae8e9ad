package application;

import static org.junit.jupiter.api.Assertions.fail;

import core.Module;

import gef.FigPin;
import gef.SimulatorController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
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
	 * Ends any simulation and closes the main window, without asking to save, and every other window.
	 */
	public static void close(AppSimulator app) {
		onEdt(() -> {
			app.stop();
			app.getSimulatorController().clearCircuitChanged();
			app.dispose();
		});
		for (Window window : Window.getWindows()) {
			onEdt(window::dispose);
		}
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

	public static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	/** The button with this text or, for the toolbar buttons, this name. */
	public static AbstractButton button(Container root, String text) {
		return all(root, AbstractButton.class).stream()
				.filter(b -> text.equals(b.getText()) || text.equals(b.getName())).findFirst().get();
	}

	/** A pin's value, or -2 when it can't be read. */
	public static int value(Module module, String pinName) {
		try {
			return module.getPinByName(pinName).getSignalValue();
		} catch (Exception e) {
			return -2;
		}
	}

	/** The value on the wire of a module's pin, -1 when nothing drives it (value() reads a random one). */
	public static int wired(Module module, String pinName) {
		return module.getPinByName(pinName).getSConnection().getLastSignal();
	}

	/** Flips a switch and waits for the new level on the wire of the pin it drives. */
	public static void flipTo(Module switches, int bit, Module module, String pinName, int level) {
		flip(switches, bit);
		waitFor(pinName + " at " + level, () -> wired(module, pinName) == level);
	}

	/** Opens a module's simulation window and returns it. */
	public static JDialog simulationWindow(Module module) {
		return onEdtGet(() -> {
			module.showGui(Globals.ApplicationMode.SIMULATION);
			return ((core.ModuleWithSimGui) module).getTrueSimGui();
		});
	}

	/** Clicks the switch of one bit in a switches' simulation window. */
	public static void flip(Module switches, int bit) {
		JDialog gui = simulationWindow(switches);
		onEdt(() -> all(gui.getContentPane(), AbstractButton.class).stream().filter(b -> b.getMnemonic() == bit)
				.findFirst().get().doClick());
	}

	/** Opens a module's (modal) configuration dialog in design and returns it once it shows. */
	public static JDialog configurationDialog(Module module) {
		SwingUtilities.invokeLater(() -> module.showGui(Globals.ApplicationMode.DESIGN));
		waitFor("configuration dialog", () -> module.getTrueConfigGui() != null && module.getTrueConfigGui().isShowing());
		return module.getTrueConfigGui();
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
