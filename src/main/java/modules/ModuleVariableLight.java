package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Alarm;
import core.IAlarmable;
import core.ModuleWithSimGui;
import core.RunningEvent;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;

import cynoTor.SimGuiLightTriac;

/**
 * Simulated triac-dimmed light. ZERO_CROSSING toggles once per clock event. The time from a rising
 * zero crossing to the first rising edge on TRIAC_CONTROL sets the intensity shown in the GUI.
 */
public class ModuleVariableLight extends ModuleWithSimGui {
    // Module's name
    private static final String MODULE_VARIABLE_LIGHT_NAME = "Variable light";

    // Module's JSON representation fields
    private static final String FIELD_TRIAC_CONTROL_PIN = "triacControlPin";
    private static final String FIELD_ZERO_CROSS_PIN = "zeroCrossPin";
    private static final String FIELD_PERIOD = "period";
    private static final String FIELD_REALTIME = "realTime";

    // Module's pins names
    private static final String TRIAC_CONTROL_PIN_NAME = "TRIAC_CONTROL";
    private static final String ZERO_CROSSING_PIN_NAME = "ZERO_CROSSING";

    // Persistent data
    protected InPin triacControlPin; // Dimmer control
    protected OutPin zeroCrossPin; // Zero crossing

    protected int period;
    protected boolean realTime;

    // Transient data
    private long time;
    private boolean isOnZero;
    private int iIntensityValue;
    /**
     * True once a triac firing has set its delay from the zero crossing. False while a new cycle,
     * or the first one after a reset, waits for the triac to fire.
     */
    private boolean cleantime;
    protected ClockEvent clockEvent;
    protected RTClockEvent rtClockEvent;

    /* ====================================================================== *\
     * Constructors
    \* ====================================================================== */
    public ModuleVariableLight(String name, int nBits) {
        super(name, nBits);

        // Period is in clock ticks. The intensity formula needs it to be at least 5, or the
        // divisor becomes zero.
        setPeriod(50);
        this.realTime = true;

        triacControlPin = new InPin(this, TRIAC_CONTROL_PIN_NAME, 1);
        zeroCrossPin = new OutPin(this, ZERO_CROSSING_PIN_NAME, 1);
    }

    public ModuleVariableLight() {
        this(MODULE_VARIABLE_LIGHT_NAME, 1);
    }

    public ModuleVariableLight(SJsonParser jParser)
            throws IOException, SJsonParserException {
        super(jParser);

        setPeriod(jParser.readIntField(FIELD_PERIOD));
        this.realTime = jParser.readBooleanField(FIELD_REALTIME);

        triacControlPin = (InPin) createAndLoadComponent(this, jParser, FIELD_TRIAC_CONTROL_PIN);
        zeroCrossPin = (OutPin) createAndLoadComponent(this, jParser, FIELD_ZERO_CROSS_PIN);
    }

    /* ====================================================================== *\
     * Persistence data
    \* ====================================================================== */
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);

        // Save period
        jGen.writeNumberField(FIELD_PERIOD, getPeriod());

        // Save clock type
        jGen.writeBooleanField(FIELD_REALTIME, this.realTime);

        // Save components
        triacControlPin.save(jGen, FIELD_TRIAC_CONTROL_PIN);
        zeroCrossPin.save(jGen, FIELD_ZERO_CROSS_PIN);
    }

    /* ====================================================================== *\
     * Init data
    \* ====================================================================== */
    @Override
    protected void initTransientData() {
        super.initTransientData();
        this.time = 0;
        this.isOnZero = false;
        this.iIntensityValue = 0;
        this.cleantime = true;
        this.clockEvent = null;
        this.rtClockEvent = null;
    }

    /* ====================================================================== *\
     * Reset Sim
    \* ====================================================================== */
    @Override
    public void resetSim() {
        super.resetSim();
        this.isOnZero = false;
        this.iIntensityValue = 0;
        if (this.clockEvent != null) {
            this.clockEvent.disable();
        }
        // Each previous event is disabled before it is replaced, so one pending from before the
        // reset stops driving this module.
        this.clockEvent = new ClockEvent();
        if (this.rtClockEvent != null) {
            this.rtClockEvent.disable();
        }
        this.rtClockEvent = new RTClockEvent();
        // The clock is armed before the time is read, so the first triac firing is measured from
        // the reset time.
        this.startClock();

        if(getSimulator() != null) {
            this.time = getSimulator().getTime();
        }
        this.cleantime = false;
    }

    @Override
    protected SimGuiLightTriac getNewSimGui() {
        return new SimGuiLightTriac(this);
    }

    @Override
    public SimGuiLightTriac getSimGui() {
        return (SimGuiLightTriac) super.getSimGui();
    }

    /* ====================================================================== *\
     * Triac light specific
    \* ====================================================================== */
    @Override
    public boolean canChangeElementNBits() {
        return false;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    /* ====================================================================== *\
     * Update
    \* ====================================================================== */
    @Override
    public synchronized void update() throws SException {
        if (hasClockChanged()) {
            // The clock level goes to the pin two ticks late, so the pin change never lands in the
            // same step as the toggle.
            this.zeroCrossPin.setDelayedSignalValue(this.clockEvent.value(), 2);
            if (clockEvent.value() == 1) {
                long currtime = getSimulator().getTime();
                int iNewIntensity;
                if (!cleantime) {
                    // Light was not updated since last cycle... we can assume we are at full power
                    iNewIntensity = 1;
                } else {
                    int dif = (int) this.time;
                    // Integer division. With period 50 the divisor is 2*50/10 = 10, so a triac
                    // fired 30 ticks after the zero crossing gives intensity 3, and the GUI
                    // receives 10 - 3 = 7. Firing at once is full power, as firing within 10 ticks.
                    iNewIntensity = Math.max(1, dif / (2 * period / 10));
                }

                if (iNewIntensity != this.iIntensityValue) {
                    // Power value has changed, update gui
                    this.iIntensityValue = iNewIntensity;
                    getSimGui().getUpdateMsg(10 - this.iIntensityValue).execute();
                }

                // Start dimmer control counter
                cleantime = false;
                this.time = getSimulator().getTime();
            }
        }

        // Triac fired: remember its delay from the zero crossing, for the next intensity calculation
        if (!cleantime && triacControlPin.isChanged() && triacControlPin.getSignalValue() == 1) {
            // Only the first rising edge after a zero crossing counts, because cleantime blocks
            // any later edge until the next crossing.
            time = getSimulator().getTime() - time;
            cleantime = true;
        }
    }

    /**
     * Wall-clock alarm, used only when realTime is set. When it fires, the simulated clock event
     * is scheduled one tick later.
     */
    private void rtOnTime(IAlarmable obj, int delay) {
        Alarm alarm = new Alarm(delay, obj);
        alarm.start();
    }

    class RTClockEvent extends RunningEvent {
        @Override
        protected void perform() {
            onTime(clockEvent, 1);
        }
    }

    /**
     * Toggles value between 0 and 1 on each firing and records the simulation time. isOn() is true
     * only during the step in which it fired.
     */
    class ClockEvent extends RunningEvent {
        /**
         * -1 means the event has never fired.
         */
        long time = -1;
        int value = 0;

        @Override
        protected void perform() {
            setModified();
            this.time = fSimulator.getTime();
            this.value = this.value ^ 0x01;
        }

        public int value() {
            return this.value;
        }

        public boolean isOn() {
            if (this.time == fSimulator.getTime()) {
                return true;
            } else {
                return false;
            }
        }

        public boolean firstTime() {
             if (this.time == -1 ) {
                return true;
            } else {
                return false;
            }
        }
    }

    protected void startClock() {
        if (realTime) {
            rtOnTime(this.rtClockEvent, this.period);
        } else {
            onTime(this.clockEvent, this.period);
        }
    }

    /**
     * Rearms the clock as a side effect. Calling it twice in one step that has a toggle would
     * schedule two clock events.
     */
    public boolean hasClockChanged() {
        if(clockEvent.isOn()) {
            startClock();
            return true;
        } else {
            return false;
        }
    }
}
