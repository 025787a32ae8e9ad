package cynoTor;

import static application.AppTestSupport.onEdt;
import static application.AppTestSupport.waitFor;

import application.AppSimulator;
import application.AppTestSupport;
import application.Globals;

import core.Module;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Finds the components of the module windows, for the tests of the module dialogs and windows.
 */
public final class Windows {

	private Windows() {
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

	/** Opens a module's simulation window and returns it. */
	public static JDialog simulationWindow(Module module) {
		return AppTestSupport.onEdtGet(() -> {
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

	/** Ends the simulation, closes the main window and every other window. */
	public static void closeAll(AppSimulator app) {
		AppTestSupport.close(app);
		for (Window window : Window.getWindows()) {
			onEdt(window::dispose);
		}
	}
}
