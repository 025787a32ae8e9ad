/*
 * Adds three things to a module with a simulation window: a persisted auto-start flag, a persisted
 * clock period and a transient run status. The parser constructor and savePersistentData handle
 * the superclass fields first and these two after them, so both must keep that same order. run,
 * pause, step and terminate all change the status through setModuleStatus, which reports it to the
 * toolbar window only while that window is showing.
 */
package core;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiModuleWithToolBar;

import java.io.IOException;

import cynoTor.SimGuiModuleToolBar;

public abstract class ModuleWithToolBar extends ModuleWithSimGui {
	private final static String			FIELD_START_AUTOMATICALLY	= "startAutomatically";
	private final static String			FIELD_CLOCK_PERIOD			= "clockPeriod";

	protected final static String		REAL_TIME_UNITS				= "milliseconds";
	protected final static String		SIMULATION_TIME_UNITS		= "simulation time units";

	private final static String			NOT_READY_TEXT				= "Not Ready";
	private final static String			READY_TEXT					= "Ready";
	private final static String			RUNNING_TEXT				= "Running";
	private final static String			PAUSED_TEXT					= "Paused";
	private final static String			SUSPENDED_TEXT				= "Suspended";

	protected boolean					startAutomatically;			// If true,
																	// starts
																	// automatically
	protected int						clockPeriod;
	protected ModuleStatus				moduleStatus;				// Reported
																	// to its
																	// SimGui
																	// when
																	// visible

	public static enum ModuleStatus {
		/**
		 * Each status carries the label that getText returns.
		 */
		NOT_READY(NOT_READY_TEXT), READY(READY_TEXT), RUNNING(RUNNING_TEXT), PAUSED(PAUSED_TEXT), SUSPENDED(SUSPENDED_TEXT);

		private final String	statusText;

		private ModuleStatus(String statusText) {
			this.statusText = statusText;
		}

		public String getText() {
			return statusText;
		}
	}

	public ModuleWithToolBar(String name, int nBits, boolean autoStart, int period) {
		super(name, nBits);

		// These setters can be overridden, so an override in a subclass runs here too, before that
		// subclass's own field initialisers.
		setStartAutomatically(autoStart);
		setClockPeriod(period);
	}

	public ModuleWithToolBar(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);

		// Both fields are read with the mandatory variants, so a saved module missing either one
		// fails with SJsonParserException rather than taking a default.
		setStartAutomatically(jParser.readBooleanField(FIELD_START_AUTOMATICALLY));
		setClockPeriod(jParser.readIntField(FIELD_CLOCK_PERIOD));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);

		jGen.writeBooleanField(FIELD_START_AUTOMATICALLY, doesStartAutomatically());
		jGen.writeNumberField(FIELD_CLOCK_PERIOD, getClockPeriod());
	}

	@Override
	protected void initTransientData() {
		super.initTransientData();
		// Status starts at NOT_READY, and returns to it whenever transient data is rebuilt; no
		// window is notified, because the superclass has just cleared its window reference.
		setModuleStatus(ModuleStatus.NOT_READY);
	}

	@Override
	protected ConfGuiModuleWithToolBar getNewConfigGui() {
		return new ConfGuiModuleWithToolBar(this);
	}

	@Override
	public ConfGuiModuleWithToolBar getConfigGui() {
		return (ConfGuiModuleWithToolBar) super.getConfigGui();
	}

	@Override
	public SimGuiModuleToolBar getSimGui() {
		// The cast requires getNewSimGui in a subclass to build a SimGuiModuleToolBar; any other
		// kind makes it throw ClassCastException.
		return (SimGuiModuleToolBar) super.getSimGui();
	}

	@Override
	public boolean canChangeElementNBits() {
		return false;
	}

	public int getClockPeriod() {
		return clockPeriod;
	}

	public void setClockPeriod(int period) {
		clockPeriod = period;
	}

	public abstract int getMinimumPeriod();

	public abstract String getPeriodUnits();

	public boolean doesStartAutomatically() {
		return startAutomatically;
	}

	public void setStartAutomatically(boolean autoStart) {
		startAutomatically = autoStart;
	}

	public void run() {
		setModuleStatus(ModuleStatus.RUNNING);
	}

	public void pause() {
		setModuleStatus(ModuleStatus.PAUSED);
	}

	/**
	 * A single step leaves the module paused, the same state that pause sets.
	 */
	public void step() {
		setModuleStatus(ModuleStatus.PAUSED);
	}

	/**
	 * Terminating returns the module to READY, not to NOT_READY.
	 */
	public void terminate() {
		setModuleStatus(ModuleStatus.READY);
	}

	public ModuleStatus getModuleStatus() {
		return moduleStatus;
	}

	public void setModuleStatus(ModuleStatus status) {
		moduleStatus = status;
		// Nothing is forwarded while the window is hidden or not yet built; since isSimGuiVisible
		// has proved that it exists and shows, getSimGui neither creates it nor resets its bounds
		// here.
		if (isSimGuiVisible()) {
			getSimGui().moduleHasChangedStatus(status);
		}
	}

	public boolean isNotReady() {
		if (moduleStatus == ModuleStatus.NOT_READY) {
			return true;
		}
		return false;
	}

	public boolean isReady() {
		if (moduleStatus == ModuleStatus.READY) {
			return true;
		}
		return false;
	}

	public boolean isPaused() {
		if (moduleStatus == ModuleStatus.PAUSED) {
			return true;
		}
		return false;
	}

	public boolean isRunning() {
		if (moduleStatus == ModuleStatus.RUNNING) {
			return true;
		}
		return false;
	}

	public boolean isSuspended() {
		if (moduleStatus == ModuleStatus.SUSPENDED) {
			return true;
		}
		return false;
	}

	/**
	 * These are no-ops by default; a subclass overrides them to act on clock edges.
	 */
	public void clockWentUp() {}

	public void clockWentDown() {}

	/**
	 * These overrides only delegate, so the superclass still refreshes a visible window on each
	 * simulation event.
	 */
	@Override
	public void simulationHasStarted() {
		super.simulationHasStarted();
	}

	@Override
	public void simulationHasPaused() {
		super.simulationHasPaused();
	}

	@Override
	public void simulationHasTerminated() {
		super.simulationHasTerminated();
	}
}
