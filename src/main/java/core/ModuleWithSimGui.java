package core;

import application.Globals;
import application.ISimulatorOrchestrator;

import com.fasterxml.jackson.core.JsonGenerator;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;

import cynoTor.SimGuiModule;

/**
 * Adds a simulation window that is created lazily. Its visibility and bounds are saved with the
 * module and restored when simulation is entered.
 */
public abstract class ModuleWithSimGui extends Module {
	private final static String	FIELD_SIM_GUI_VISIBLE_IN_SIMULATION	= "simGuiVisibleInSimulation";
	private final static String	FIELD_SIM_GUI_X						= "simGuiX";
	private final static String	FIELD_SIM_GUI_Y						= "simGuiY";
	private final static String	FIELD_SIM_GUI_WIDTH					= "simGuiWidth";
	private final static String	FIELD_SIM_GUI_HEIGHT				= "simGuiHeight";

	private final static int	DEFAULT_SIM_GUI_WIDTH				= 200;
	private final static int	DEFAULT_SIM_GUI_HEIGHT				= 100;

	protected boolean			simGuiVisibleInSimulation;
	protected int				simGuiX;
	protected int				simGuiY;
	protected int				simGuiWidth;
	protected int				simGuiHeight;

	private SimGuiModule		simGui;

	public ModuleWithSimGui(String name, int nBits) {
		super(name, nBits);
		simGuiVisibleInSimulation = false;
		simGuiX = 0;
		simGuiY = 0;
		simGuiWidth = DEFAULT_SIM_GUI_WIDTH;
		simGuiHeight = DEFAULT_SIM_GUI_HEIGHT;
	}

	public ModuleWithSimGui(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);

		// Fields are read in the order savePersistentData writes them, after the superclass
		// fields, because the parser only moves forward.
		simGuiVisibleInSimulation = jParser.readBooleanField(FIELD_SIM_GUI_VISIBLE_IN_SIMULATION);
		simGuiWidth = DEFAULT_SIM_GUI_WIDTH;
		simGuiHeight = DEFAULT_SIM_GUI_HEIGHT;

		// Position and size were saved only for a visible window, so they are read only in that
		// case.
		if (simGuiVisibleInSimulation) {
			int x = jParser.readIntField(FIELD_SIM_GUI_X);
			int y = jParser.readIntField(FIELD_SIM_GUI_Y);
			int width = jParser.readIntField(FIELD_SIM_GUI_WIDTH, DEFAULT_SIM_GUI_WIDTH);
			int height = jParser.readIntField(FIELD_SIM_GUI_HEIGHT, DEFAULT_SIM_GUI_HEIGHT);

			// Saved coordinates are corrected against the screens, so the window is placed by the
			// screens now present.
			simGuiX = AbstractGui.screensCorrectedX(x, width);
			simGuiY = AbstractGui.screensCorrectedY(y, height);

			simGuiWidth = width;
			simGuiHeight = height;
		}
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);

		jGen.writeBooleanField(FIELD_SIM_GUI_VISIBLE_IN_SIMULATION, simGuiVisibleInSimulation);
		if (simGuiVisibleInSimulation) {
			// The live window's bounds replace the stored ones, so moves since loading get saved.
			// A window never created keeps the loaded values.
			if (simGui != null) { // It may be that this guy was loaded and
									// wasn't first show, yet
				simGuiX = simGui.getX();
				simGuiY = simGui.getY();
				simGuiWidth = simGui.getWidth();
				simGuiHeight = simGui.getHeight();
			}
			jGen.writeNumberField(FIELD_SIM_GUI_X, simGuiX);
			jGen.writeNumberField(FIELD_SIM_GUI_Y, simGuiY);
			jGen.writeNumberField(FIELD_SIM_GUI_WIDTH, simGuiWidth);
			jGen.writeNumberField(FIELD_SIM_GUI_HEIGHT, simGuiHeight);
		}
	}

	@Override
	protected void initTransientData() {
		super.initTransientData();
		simGui = null;
	}

	@Override
	public void resetElement() {
		resetSim();
		if (getTrueSimGui() != null) { // If simGui is no (yet) instantiated, no
										// need for reset
			getSimGui().reset();
			if (getSimGui().isVisible()) {
				getSimGui().updateGui();
			}
		}
	}

	@Override
	public void setGuiParent(ISimulatorOrchestrator simul) {
		// This creates the window if it does not exist yet.
		getSimGui().setParent(simul);
	}

	@Override
	public void showGui(Globals.ApplicationMode applicationMode) {
		// In simulation mode the simGui is shown and remembered as visible
		switch (applicationMode) {
			case SIMULATION:
				getSimGui().setVisible(true);
				simGuiVisibleInSimulation = true;
				break;
		}

		super.showGui(applicationMode);
	}

	@Override
	public void applicationModeChanged(Globals.ApplicationMode newApplicationMode) {
		super.applicationModeChanged(newApplicationMode);

		// Leaving simulation records the simGui visibility and hides it;
		// entering simulation shows it again if it was visible
		switch (newApplicationMode) {
			case DESIGN:
				// getTrueSimGui is checked first so that leaving simulation never creates a window
				// just to ask whether it is visible.
				boolean simGuiWasVisible = ((getTrueSimGui() != null) && getSimGui().isVisible());
				// Only an actual change marks the circuit changed, so the new visibility gets
				// saved.
				if (simGuiWasVisible != simGuiVisibleInSimulation) {
					simGuiVisibleInSimulation = simGuiWasVisible;
					simulatorController.markCircuitChanged();
				}
				if (getTrueSimGui() != null) {
					getSimGui().setVisible(false);
				}
				break;

			case SIMULATION:
				if (simGuiVisibleInSimulation) {
					getSimGui().setVisible(true);
				}
				break;
		}
	}

	/**
	 * Subclasses that use getSimGui must override this. The null returned here makes getSimGui
	 * throw a NullPointerException.
	 */
	protected SimGuiModule getNewSimGui() {
		return null;
	}

	/**
	 * A call while the window is hidden resets it to the stored, screen-corrected bounds. A visible
	 * window keeps its place, so a move that the listeners have not recorded yet is not undone by a
	 * module that calls this on every update.
	 */
	public SimGuiModule getSimGui() {
		// So we don't have always to check if the gui has been instantiated
		// at every call when we must use it
		if (simGui == null) {
			simGui = getNewSimGui();

			simGui.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentMoved(ComponentEvent e) {
					simGuiY = simGui.getY();
					if (simGui.getX() < 0) {
						/*
						 * A gui moved to the left of x=0 is put back at a
						 * screen-corrected position
						 */
						simGuiX = AbstractGui.screensCorrectedX(simGuiX, simGuiWidth);
						simGui.setLocation(simGuiX, simGuiY);
					} else {
						simGuiX = simGui.getX();
					}
				}
			});

			simGui.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					// Resizing can also move the window, so the position is recorded together with
					// the size.
					simGuiX = simGui.getX();
					simGuiY = simGui.getY();
					simGuiWidth = simGui.getWidth();
					simGuiHeight = simGui.getHeight();
				}
			});
		}
		if (!simGui.isVisible())
			simGui.setBounds(AbstractGui.screensCorrectedX(simGuiX, simGuiWidth),
				AbstractGui.screensCorrectedY(simGuiY, simGuiHeight), simGuiWidth, simGuiHeight);
		return simGui;
	}

	/**
	 * Returns the window without creating it. It stays null until getSimGui has run or after
	 * invalidateSimGui.
	 */
	public final SimGuiModule getTrueSimGui() {
		return simGui;
	}

	public boolean isSimGuiVisible() {
		if ((simGui != null) && simGui.isVisible()) {
			return true;
		}
		return false;
	}

	/**
	 * The next getSimGui call builds a new window from the stored bounds.
	 */
	public final void invalidateSimGui() {
		simGui = null;
	}

	@Override
	public boolean canChangeModuleDelay() {
		return false;
	}

	@Override
	public void simulationHasStarted() {
		super.simulationHasStarted();
		// Only an existing, visible window is refreshed. None is created here.
		if (isSimGuiVisible()) {
			simGui.updateGui();
		}
	}

	@Override
	public void simulationHasPaused() {
		super.simulationHasPaused();
		if (isSimGuiVisible()) {
			simGui.updateGui();
		}
	}

	@Override
	public void simulationHasTerminated() {
		super.simulationHasTerminated();
		if (isSimGuiVisible()) {
			simGui.updateGui();
		}
	}
}
