package modules;

import core.RunningEvent;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * A clock counted in simulation time units rather than milliseconds. It starts no thread: each
 * half period is a simulation event that marks it modified, and update toggles the output.
 */
public class ModuleSimulationTimeClock extends ModuleAbstractClock {
	
	/****************************** Fields ******************************/
	
	private static final String MODULE_SIMULATION_TIME_CLOCK_NAME = "Simulation-time clock";
	private static final int DEFAULT_CLOCK_PERIOD = 100;
	/**
	 * The minimum is 10 simulation time units, compared with 100 ms for the real-time clock.
	 */
	private static final int MIN_CLOCK_PERIOD = 10;
	
	private long nextUpdateTime;
	
	/**
	 * True while a refresh of the cycles shown is posted and has not run yet: no other is posted
	 * meanwhile, so a fast clock does not flood the Swing event queue.
	 */
	private volatile boolean cyclesRefreshPending;
	
	private final RunningEvent halfPeriodEvent = new RunningEvent() {
		@Override
		protected void perform() {
			setModified();
		}
	};
	
	
	/****************************** Constructors ******************************/
	
	public ModuleSimulationTimeClock(String name, boolean autoStart, int period) {
		super(name, autoStart, period);
	}


	public ModuleSimulationTimeClock() {
		this(MODULE_SIMULATION_TIME_CLOCK_NAME, false, DEFAULT_CLOCK_PERIOD);
	}
	
	
	public ModuleSimulationTimeClock(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
	}

	
	/****************************** Behaviour: simulation (preliminary) ******************************/

	@Override
	protected void initTransientData() {
		super.initTransientData();
		// Both initTransientData and resetSim set this to 0.
		nextUpdateTime = 0;
	}
	
	
	/****************************** Behaviour: simulation ******************************/


	@Override
	public void resetSim() {
		super.resetSim();
		nextUpdateTime = 0;
		// The clock pin's strong awareness is turned on at every reset.
		clockOutPin.setStrongAwarness(true);
	}
	

	@Override
	public int getMinimumPeriod() {
		return MIN_CLOCK_PERIOD;
	}

	
	@Override
	public String getPeriodUnits() {
		return "simulation time units";
	}


	@Override
	public void run() {
		super.run();
		running = true;
		setModified();
	}
	
	
	@Override
	public void pause() {
		super.pause();
		running = false;
	}
	
	
	@Override
	public void step() {
		super.step();
		clocking = true;
		setModified();
	}
	
	
	@Override
	public void terminate() {
		super.terminate();
		running = false;
		clocking = false;
	}


	@Override
	public void simulationHasStarted() {
		if (doesStartAutomatically())
			run();
		else
			setModuleStatus(ModuleStatus.READY);
		super.simulationHasStarted();
	}

	
	/**
	 * The output toggles while running or stepping, and a cycle that went high always comes back
	 * to 0.
	 */
	private boolean isTicking() {
		return running || clocking || value == 1;
	}

	
	@Override
	public void update() throws SSignalConflictException {
		// An update before nextUpdateTime waits for the pending half period.
		long time = fSimulator.getTime();
		if (time < nextUpdateTime || !isTicking())
			return;
		value = (value == 1) ? 0 : 1;
		clockOutPin.setDelayedSignalValue(value, 0);
		if (value == 1) {
			cycles++;
			clocking = false;
			if (!cyclesRefreshPending) {
				cyclesRefreshPending = true;
				SwingUtilities.invokeLater(() -> {
					cyclesRefreshPending = false;
					getSimGui().updateCycles();
				});
			}
		}
		if (isTicking()) {
			// The two halves add up to the period: 21 gives 10 high and 11 low.
			int halfPeriod = (value == 1) ? clockPeriod / 2 : clockPeriod - clockPeriod / 2;
			nextUpdateTime = time + halfPeriod;
			onTime(halfPeriodEvent, halfPeriod);
		}
	}
	

}
