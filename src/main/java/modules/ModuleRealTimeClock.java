package modules;

import core.Alarm;
import core.ModuleWithToolBar;
import core.RunningEvent;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;

/**
 * A clock paced by wall-clock milliseconds. Its transitions come from a separate daemon thread
 * through clockWentUp and clockWentDown.
 */
public class ModuleRealTimeClock extends ModuleAbstractClock {
	
	/****************************** Fields ******************************/
	
	private static final String MODULE_REAL_TIME_CLOCK_NAME = "Real-time clock";
	private static final int DEFAULT_REAL_TIME_CLOCK_PERIOD = 1000;
	private static final int MIN_REAL_TIME_CLOCK_PERIOD = 100;
	
	
	/**
	 * This {@link RunningEvent} marks the module as modified and then
	 * schedules itself again after half a clock period.
	 */
	class RTClockEvent extends RunningEvent {
		@Override
		protected void perform() {
			setModified();
			// clockPeriod is read on every reschedule, so a new period applies from the next
			// event. For example, a period of 1000 reschedules every 500 ms.
			Alarm alarm = new Alarm(clockPeriod / 2, this);
			alarm.start();
		}
	}
	
	
	/**
	 * Runs the clock in its own thread, informing the clocked module
	 * of each up and down transition.
	 */
	public class RealTimeClock implements Runnable {
				
		/**
		 * The module being clocked.
		 */
		ModuleWithToolBar module;
		
		/**
		 * This value is the delay in milliseconds that the thread sleeps
		 * after calling clockWentUp().
		 */
		int halfPeriodUp;
		
		/**
		 * This value is the delay in milliseconds that the thread sleeps 
		 * after calling clockWentDown(). This values is equal or one
		 * millisecond greater than {@link #halfPeriodUp}.
		 */
		int halfPeriodDown;
		
		/**
		 * This flag is turned on when the thread is clocking
		 * continuously, and it is turned off to finish clocking
		 * after one up-down cycle.
		 */
		boolean keepGoing;
		
		/**
		 * A <code>boolean</code> that indicates whether the clock
		 * is paused.
		 */
		boolean paused;
		
		/**
		 * This is a flag that indicates that the clock has gone down
		 * and the method clockWentDown() has already been called.
		 */
		boolean clockDown;
		
		/**
		 * The thread that executes the clock functionality.
		 */
		protected volatile Thread clockThread;
		
		
		/**
		 * The constructor receives the component to be clocked and the period.
		 * @param mod		The clocked component.
		 * @param period	The clock period (2 x half-period), in milliseconds.
		 */
		public RealTimeClock(ModuleWithToolBar mod, int period) {
			module = mod;
			setPeriod(period);
			clockThread = null;
			paused = false;
			clockDown = true;
		}	
		
		
		/**
		 * This method informs the clocked module that the clock input went
		 * true (e.g., for an edge triggered component, usually when clock went 
		 * from 0 to 1). It waits for {@link #halfPeriodUp} milliseconds and 
		 * informs the clocked module that the clock input went false (e.g. for 
		 * an edge triggered component, usually when clock went from 1 to 0). 
		 * It then waits for {@link #halfPeriodDown} milliseconds. These operations
		 * are repeated until {@link #keepGoing} become false.
		 */
		public void run() {
			
			do {
				try {
					// clockDown is cleared before clockWentUp, so an interruption at any point is
					// followed by a clockWentDown call after the loop.
					clockDown = false;
					module.clockWentUp();
					// Thread.interrupted also clears the flag. This catches an interrupt raised
					// during the callback before the thread goes to sleep.
					if (Thread.interrupted())
						break;
					Thread.sleep(halfPeriodUp);
					clockDown = true;
					module.clockWentDown();
					if (Thread.interrupted())
						break;
					Thread.sleep(halfPeriodDown);
				}
				catch (InterruptedException e) {
					// Terminate the thread.
					break;
				}
			} while (keepGoing);
			// The exit path always leaves the clock low, whether the loop ended by a step, a halt
			// or an interrupt.
			keepGoing = false;
			if (!clockDown) {
				module.clockWentDown();
				clockDown = true;
			}
			// Clearing the reference lets begin start a new thread.
			clockThread = null;
		}
		
		
		/**
		 * Allows to set the clock period.
		 */
		public void setPeriod(int period) {
			halfPeriodUp = period / 2;
			// The two halves always add up to the period. For example, a period of 1001 gives 500
			// ms up and 501 ms down.
			halfPeriodDown = (int) Math.ceil(((double) period) / 2.);
		}
		
		
		/**
		 * When <code>continuous</code> is
		 * set to <code>true</code> this method allows the clock to run
		 * continuously. Otherwise, it allows a single up-down (high-to-low)
		 * transition on the clock signal.
		 * 
		 * @param continuous A flag that indicates whether the clock will be 
		 * continuously clocking or will just clock once.
		 */
		private void begin(boolean continuous) {
			// A call made while a thread is still running is ignored, including a step during
			// continuous running.
			if (clockThread == null) {
				keepGoing = continuous;
				paused = false;
				clockThread = new Thread(this);
				// A daemon thread does not keep the JVM alive on exit.
				clockThread.setDaemon(true);
				clockThread.start();
			}		
		}
		
		
		/**
		 * This method halts the simulation.
		 */
		private void halt() {
			keepGoing = false;
			// The clock thread clears clockThread when it ends, so it is read once.
			Thread clockThread = this.clockThread;
			if (clockThread != null) {
				clockThread.interrupt();
				// Wait for no more than 50 milliseconds
				// for the thread to die.
				try {
					// halt waits at most 50 ms. If the thread has not finished by then,
					// clockThread stays non-null and the next begin is ignored.
					clockThread.join(50);
				} catch (InterruptedException exc) {}
			}		
		}
		
		
		/**
		 * This method starts the clock simulation.
		 */
		public synchronized void start() {
			begin(true /* continuous */);
		}
		
		
		/**
		 * This method stops (pauses) the clock simulation.
		 */
		public synchronized void pause() {
			halt();
			paused = true;
		}
		
		
		/**
		 * This method runs the clock for a single clock cycle.
		 */
		public synchronized void step() {
			begin(false /* continuous */);
		}
		
		
		/**
		 * This method terminates the clock simulation.
		 */
		public synchronized void terminate() {
			halt();
			paused = false;
		}
		
		
		/**
		 * This method returns whether the clock simulation
		 * is paused.
		 * 
		 * @return		<code>true</code> if the simulation is
		 * 				paused, <code>false</code> otherwise.
		 */
		public synchronized boolean isPaused() {
			return paused;
		}
	}
	
	
	private RunningEvent clockEvent;


	protected RealTimeClock realTimeClock;
	
	
	/****************************** Constructors ******************************/
	
	public ModuleRealTimeClock(String name, boolean autoStart, int period) {
		super(name, autoStart, period);
	}


	public ModuleRealTimeClock() {
		this(MODULE_REAL_TIME_CLOCK_NAME, false, DEFAULT_REAL_TIME_CLOCK_PERIOD);
	}
	
	
	public ModuleRealTimeClock(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
	}
	
	
	/****************************** Behaviour: simulation (preliminary) ******************************/
	
	@Override
	protected void initTransientData() {
		super.initTransientData();
		clockEvent = null;
		realTimeClock = null;
	}


	/****************************** Behaviour: simulation ******************************/

	
	@Override
	public void resetSim() {
		super.resetSim();
		// Reset discards the clock object, so the next run or step builds a new one with the
		// current period.
		if (realTimeClock != null) {
			realTimeClock.terminate();
			realTimeClock = null;
		}
		clockEvent = null;
	}


	@Override
	public int getMinimumPeriod() {
		return MIN_REAL_TIME_CLOCK_PERIOD;
	}


	@Override
	public String getPeriodUnits() {
		return "milliseconds";
	}

	
	@Override
	public void setClockPeriod(int period) {
		super.setClockPeriod(period);
		// A running clock picks up the new halves at its next sleep.
		if (realTimeClock != null)
			realTimeClock.setPeriod(period);		
	}


	@Override
	public void run() {
		super.run();
		// An existing clock is reused so that a paused clock resumes instead of being duplicated.
		if (realTimeClock == null)
			realTimeClock = new RealTimeClock(this, clockPeriod);
		realTimeClock.start();
		setModuleStatus(ModuleStatus.RUNNING);
	}


	@Override
	public void pause() {
		super.pause();
		if (realTimeClock != null) {
			realTimeClock.pause();
		}
	}


	@Override
	public void step() {
		super.step();
		if (realTimeClock == null)
			realTimeClock = new RealTimeClock(this, clockPeriod);
		realTimeClock.step();
	}


	@Override
	public void terminate() {
		super.terminate();
		if (realTimeClock != null) {
			realTimeClock.terminate();
		}
	}


	@Override
	public void simulationHasStarted() {
		if (doesStartAutomatically()) {
			// A paused clock is resumed here. Otherwise run creates or starts the clock.
			if (realTimeClock != null && realTimeClock.isPaused()) {
				realTimeClock.start();
				setModuleStatus(ModuleStatus.RUNNING);
			}
			else run();
		}
		else {
			setModuleStatus(ModuleStatus.READY);
		}
		super.simulationHasStarted();
	}


	@Override
	public void simulationHasTerminated() {
		terminate();
		setModuleStatus(ModuleStatus.NOT_READY);
		super.simulationHasTerminated();
	}

	
	@Override
	public void clockWentUp() {
		// This is called from the clock thread. setModified makes the simulation run update and
		// drive the new level.
		value = 1;
		setModified();
	}
	
	
	@Override
	public void clockWentDown() {
		value = 0;
		setModified();
	}


	@Override
	public void update() throws SSignalConflictException {
		// Any non-positive value drives 0. Each update that drives 1 adds one to cycles.
		if (value <= 0)
			clockOutPin.setDelayedSignalValue(0, 0);
		else {
			clockOutPin.setDelayedSignalValue(1, 0);
			cycles++;
			getSimGui().updateCycles();
		}
	}

}
