package modules;

import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

/**
 * A clock counted in simulation time units rather than milliseconds. It starts no thread, and its
 * run, pause, step, terminate and update do nothing here.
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
		// Does nothing
	}
	
	
	@Override
	public void pause() {
		// Does nothing		
	}
	
	
	@Override
	public void step() {
		// Does nothing		
	}
	
	
	@Override
	public void terminate() {
		// Does nothing		
	}

	
	@Override
	public void update() throws SSignalConflictException {
		// Does nothing			
	}
	

}
