/*
 * Simulates an elevator panel attached to a bus. It drives the BUTTONSTATE word onto BUTT and
 * SENS. It reads the controller's light, motor, level and door signals and packs them into one
 * word for the simulation window. A slave bus interface and an addressable-control extension are
 * built together and linked both ways. RESET works active-low: while it reads 0 the module clears
 * its flags once and drives nothing more. STOP and RTClock come from flags set by outside calls or
 * by RTClockEvent, which update turns into pin levels.
 */
package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Alarm;
import core.IAlarmable;
import core.ModuleWithToolBar;
import core.RunningEvent;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.EnPin;
import pins.OutPin;
import pins.Pin;
import pins.PullDownInPin;

import cynoTor.SimGuiElevator;

public class ModuleElevator extends ModuleWithToolBar {

    /**
     * Delay passed to an Alarm by setDelayedSensor; INLEVELDELAY below is the one
     * resetDelayedSensor uses.
     */
    protected static final int ELEVATORDELAY = 3000;
    protected static final int INLEVELDELAY = 1000;
    private static final String FIELD_CALL_BUTTONS_PIN = "callButtonsPin";
    private static final String FIELD_CABIN_BUTTONS_SENSORS_PIN = "cabinButtonsSensorsPin";
    private static final String FIELD_CALL_LIGHTS_PIN = "callLightsPin";
    private static final String FIELD_CABIN_LIGHTS_PIN = "cabinLightsPin";
    private static final String FIELD_MOTOR_SIGNALS_PIN = "motorSignalsPin";
    private static final String FIELD_LEVEL_SIGNALS_PIN = "levelSignalsPin";
    private static final String FIELD_DOOR_SIGNAL_PIN = "doorSignalPin";
    private static final String FIELD_RESET_SIGNAL_PIN = "resetSignalPin";
    private static final String FIELD_INT_PIN = "intPin";
    private static final String FIELD_RTCLOCK_PIN = "rtClockPin";
    private static final String MODULE_ELEVATOR_NAME = "Elevator";
    private static final int MIN_CONTROL_WORD_PART_WIDTH = 8;
    /**
     * Delay after which the RTClockEvent scheduled by startRTClock sets rtClockEventTrue.
     */
    protected static final int RTCLOCKPERIOD = 3000;
    private static final int DEFAULT_ELEVATOR_CLOCK_PERIOD = 500;
    private static final int MIN_ELEVATOR_CLOCK_PERIOD = 100;

    protected OutPin callButtonsPin;
    protected OutPin cabinButtonsSensorsPin;
    protected PullDownInPin callLightsPin;
    protected PullDownInPin cabinLightsPin;
    protected PullDownInPin motorSignalsPin;
    protected PullDownInPin levelSignalsPin;
    protected PullDownInPin doorSignalPin;
    protected EnPin resetSignalPin;
    protected OutPin intPin;
    protected OutPin rtClockPin;

    protected ModuleExtensionSlaveBusReadWrite busInterface;
    protected ModuleExtensionElevator addressableControl;

    protected boolean stopElevatorActive;
    protected boolean startRTClock;
    protected boolean rtClockEventTrue;
    protected RunningEvent clockEvent;
    /**
     * Button word set through setOutState. Bits 1..6 feed BUTT and bits 8..15 feed SENS; bit 0 and
     * bit 7 are not read here.
     */
    protected int BUTTONSTATE;
    /**
     * True after clear or resetSim. update uses it so that clear runs only once while RESET stays
     * 0, and sets it back to false once RESET is 1.
     */
    protected boolean reseted;

    public ModuleElevator(String name, int dataNBits, int addrNBits, boolean swaSupport, int nParts, String endian, boolean autoStart, int period) {
        super(name, dataNBits, autoStart, period);
        callButtonsPin = new OutPin(this, "BUTT", 6);
        cabinButtonsSensorsPin = new OutPin(this, "SENS", 8);
        callLightsPin = new PullDownInPin(this, "BLEDS", 6);
        cabinLightsPin = new PullDownInPin(this, "CLEDS", 4);
        motorSignalsPin = new PullDownInPin(this, "MOTOR", 2);
        levelSignalsPin = new PullDownInPin(this, "LEVEL", 2);
        doorSignalPin = new PullDownInPin(this, "DOOR", 1);
        resetSignalPin = new EnPin(this, "RESET", 1);
        intPin = new OutPin(this, "STOP", 1);
        rtClockPin = new OutPin(this, "RTClock", 1);
        // The control extension is created first with no bus, then handed to the bus interface,
        // and the back link is set on the next line.
        addressableControl = new ModuleExtensionElevator(this, null, "addressable data", dataNBits, addrNBits, swaSupport, nParts, MIN_CONTROL_WORD_PART_WIDTH, endian);
        // With swaSupport off, the bus interface gets a single part whatever nParts is.
        busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, "bus interface", dataNBits, addrNBits, swaSupport ? nParts : 1, Pin.Side.RIGHT);
        addressableControl.setSlaveBus(busInterface);
    }

    public ModuleElevator() {
        this(MODULE_ELEVATOR_NAME, 8, 2, false, 1, "Big-Endian", true, DEFAULT_ELEVATOR_CLOCK_PERIOD);
    }

    public ModuleElevator(SJsonParser jParser) throws IOException, SJsonParserException {
        super(jParser);
        callButtonsPin = (OutPin) createAndLoadComponent(this, jParser, FIELD_CALL_BUTTONS_PIN);
        cabinButtonsSensorsPin = (OutPin) createAndLoadComponent(this, jParser, FIELD_CABIN_BUTTONS_SENSORS_PIN);
        callLightsPin = (PullDownInPin) createAndLoadComponent(this, jParser, FIELD_CALL_LIGHTS_PIN);
        cabinLightsPin = (PullDownInPin) createAndLoadComponent(this, jParser, FIELD_CABIN_LIGHTS_PIN);
        motorSignalsPin = (PullDownInPin) createAndLoadComponent(this, jParser, FIELD_MOTOR_SIGNALS_PIN);
        levelSignalsPin = (PullDownInPin) createAndLoadComponent(this, jParser, FIELD_LEVEL_SIGNALS_PIN);
        doorSignalPin = (PullDownInPin) createAndLoadComponent(this, jParser, FIELD_DOOR_SIGNAL_PIN);
        resetSignalPin = (EnPin) createAndLoadComponent(this, jParser, FIELD_RESET_SIGNAL_PIN);
        intPin = (OutPin) createAndLoadComponent(this, jParser, FIELD_INT_PIN);
        rtClockPin = (OutPin) createAndLoadComponent(this, jParser, FIELD_RTCLOCK_PIN);
        // The extensions are read in the order savePersistentData writes them. The links between
        // them are set afterwards, once both objects exist.
        addressableControl = (ModuleExtensionElevator) createAndLoadComponent(this, jParser, "addressable control");
        busInterface = (ModuleExtensionSlaveBusReadWrite) createAndLoadComponent(this, jParser, "bus interface");
        busInterface.setAddressableWords(addressableControl);
        addressableControl.setSlaveBus(busInterface);
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        callButtonsPin.save(jGen, FIELD_CALL_BUTTONS_PIN);
        cabinButtonsSensorsPin.save(jGen, FIELD_CABIN_BUTTONS_SENSORS_PIN);
        callLightsPin.save(jGen, FIELD_CALL_LIGHTS_PIN);
        cabinLightsPin.save(jGen, FIELD_CABIN_LIGHTS_PIN);
        motorSignalsPin.save(jGen, FIELD_MOTOR_SIGNALS_PIN);
        levelSignalsPin.save(jGen, FIELD_LEVEL_SIGNALS_PIN);
        doorSignalPin.save(jGen, FIELD_DOOR_SIGNAL_PIN);
        resetSignalPin.save(jGen, FIELD_RESET_SIGNAL_PIN);
        intPin.save(jGen, FIELD_INT_PIN);
        rtClockPin.save(jGen, FIELD_RTCLOCK_PIN);
        addressableControl.save(jGen, "addressable control");
        busInterface.save(jGen, "bus interface");
    }

    @Override
    protected void initTransientData() {
        super.initTransientData();
        stopElevatorActive = false;
        startRTClock = false;
        rtClockEventTrue = false;
        clockEvent = null;
        BUTTONSTATE = 0;
        reseted = false;
    }

    @Override
    public void resetSim() {
        super.resetSim();
        stopElevatorActive = false;
        startRTClock = false;
        rtClockEventTrue = false;
        // Disables any pending clock event before dropping the reference, as startRTClock and
        // stopRTClock do.
        if (clockEvent != null) {
            clockEvent.disable();
        }
        clockEvent = null;
        reseted = true;
        // The outputs start at 0 at time zero; BUTTONSTATE itself is not cleared here, so BUTT and
        // SENS go back to it at the next update.
        callButtonsPin.forceDelayedSignalValue(0, 0);
        cabinButtonsSensorsPin.forceDelayedSignalValue(0, 0);
        intPin.forceDelayedSignalValue(0, 0);
        rtClockPin.forceDelayedSignalValue(0, 0);
    }

    @Override
    protected SimGuiElevator getNewSimGui() {
        return new SimGuiElevator(this);
    }

    @Override
    public SimGuiElevator getSimGui() {
        return (SimGuiElevator) super.getSimGui();
    }

    @Override
    public int getMinimumPeriod() {
        return MIN_ELEVATOR_CLOCK_PERIOD;
    }

    @Override
    public String getPeriodUnits() {
        return "milliseconds";
    }

    /**
     * The status is what the window follows: the cabin moves only while the module runs.
     */
    @Override
    public void run() {
        super.run();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void step() {
        super.step();
    }

    @Override
    public void terminate() {
        super.terminate();
    }

    @Override
    public void simulationHasStarted() {
        // As the clocks: running at once when it starts automatically, else ready for Run.
        setModuleStatus(doesStartAutomatically() ? ModuleStatus.RUNNING : ModuleStatus.READY);
        super.simulationHasStarted();
    }

    @Override
    public void simulationHasPaused() {
        setModuleStatus(ModuleStatus.SUSPENDED);
        super.simulationHasPaused();
    }

    @Override
    public void simulationHasTerminated() {
        setModuleStatus(ModuleStatus.NOT_READY);
        super.simulationHasTerminated();
    }

    /**
     * Clears the same runtime flags as resetSim and empties the window, but leaves the pins and
     * BUTTONSTATE alone. update calls it when RESET reads 0.
     */
    public void clear() {
        stopElevatorActive = false;
        startRTClock = false;
        rtClockEventTrue = false;
        if (getTrueSimGui() != null) {
            getSimGui().clear();
        }
        if (clockEvent != null) {
            clockEvent.disable();
        }
        clockEvent = null;
        reseted = true;
    }

    public int getOutState() {
        return BUTTONSTATE;
    }

    /**
     * The new word reaches BUTT and SENS at the next update.
     */
    public void setOutState(int buttonState) {
        BUTTONSTATE = buttonState;
        setModified();
    }

    /**
     * Each call creates and starts its own Alarm, which performs obj after delay.
     */
    private void rtOnTime(IAlarmable obj, int delay) {
        Alarm alarm = new Alarm(delay, obj);
        alarm.start();
    }

    public void setDelayedSensor(RunningEvent obj) {
        rtOnTime(obj, ELEVATORDELAY);
    }

    public void resetDelayedSensor(RunningEvent obj) {
        rtOnTime(obj, INLEVELDELAY);
    }

    /**
     * Scheduled by startRTClock. It only sets a flag; signalRTClock turns the flag into a high
     * RTClock level at the next update with RESET at 1.
     */
    class RTClockEvent extends RunningEvent {

        @Override
        protected void perform() {
            rtClockEventTrue = true;
            setModified();
        }
    }

    public void stopElevator(boolean state) {
        stopElevatorActive = state;
        setModified();
    }

    /**
     * Disables any earlier event, flags that RTClock must drop to 0, and schedules a fresh
     * RTClockEvent after RTCLOCKPERIOD.
     */
    public void startRTClock() {
        if (clockEvent != null) {
            clockEvent.disable();
        }
        startRTClock = true;
        setModified();
        clockEvent = new RTClockEvent();
        rtOnTime(clockEvent, RTCLOCKPERIOD);
    }

    /**
     * Only the pending event is disabled; startRTClock, rtClockEventTrue and the pin level are
     * left as they are.
     */
    public void stopRTClock() {
        if (clockEvent != null) {
            clockEvent.disable();
            clockEvent = null;
        }
    }

    private void signalRTClock() throws SException {
        // A start pulls RTClock to 0 first. Each fired event then raises it to 1 at one update,
        // after which the flag is cleared.
        if (startRTClock) {
            startRTClock = false;
            rtClockPin.setDelayedSignalValue(0, 0);
        }
        if (rtClockEventTrue == false) {
            return;
        }
        rtClockEventTrue = false;
        rtClockPin.setDelayedSignalValue(1, 0);
    }

    private void signalStopElevator() throws SException {
        // STOP mirrors stopElevatorActive at every update with RESET at 1.
        intPin.setDelayedSignalValue((stopElevatorActive ? 1 : 0), 0);
    }

    private int getCallButtons() {
        // For example, BUTTONSTATE 0x0A05 shifted right by 1 is 0x502, which masks to 0x02 for
        // BUTT.
        return (BUTTONSTATE >> 1) & 0x3F;
    }

    private int getSensorsAndButtons() {
        // The same 0x0A05 shifted right by 8 gives 0x0A for SENS.
        return (BUTTONSTATE >> 8) & 0xFF;
    }

    /**
     * Layout: bit 0 door, bits 1..6 call lights, 8..11 cabin lights, 12..13 motor, 14..15 level.
     * For example, door 1, call lights 3, cabin lights 1, motor 2, level 1 give 0x1 | 0x6 | 0x100
     * | 0x2000 | 0x4000 = 0x6107.
     */
    private int buildElevatorWord(int lightsCall, int lights, int motor, int level, int door) {
        int value;
        value = door & 0x01;
        value |= (lightsCall << 1) & 0x7E;
        value |= (lights << 8) & 0xF00;
        value |= (motor << 12) & 0x3000;
        value |= (level << 14) & 0xC000;
        return value;
    }

    public int executeReadCommand(int commandIndex) {
        int result = 0;
        return result;
    }

    public void executeWriteCommand(int commandIndex, int value) {
    }

    @Override
    protected boolean getStabilityCondition() {
        return true;
    }

    @Override
    public void update() throws SException {
        // The bus interface is updated first on every call, even while RESET is 0.
        busInterface.update();
        try {
            // BUTT and SENS are driven before the RESET check, so they follow BUTTONSTATE during
            // reset too.
            callButtonsPin.setDelayedSignalValue(getCallButtons(), moduleDelay);
            cabinButtonsSensorsPin.setDelayedSignalValue(getSensorsAndButtons(), moduleDelay);
            // While RESET is 0, STOP, RTClock and the window are left untouched after the single
            // clear.
            if (resetSignalPin.getSignalValue() == 0) {
                if (reseted == false) {
                    clear();
                }
                return;
            }
            reseted = false;
            signalRTClock();
            signalStopElevator();
            callButtonsPin.setDelayedSignalValue(getCallButtons(), moduleDelay);
            cabinButtonsSensorsPin.setDelayedSignalValue(getSensorsAndButtons(), moduleDelay);
            // The packed word goes to the window only when one exists.
            if (getTrueSimGui() != null) {
                int data = buildElevatorWord(callLightsPin.getSignalValue(),
                        cabinLightsPin.getSignalValue(), motorSignalsPin.getSignalValue(), levelSignalsPin.getSignalValue(), doorSignalPin.getSignalValue());
                getSimGui().getUpdateMsg(data).execute();
            }
        } catch (SException ex) {
            // Logs the failure and rethrows it, so the caller still receives it.
            fSimulator.dbgErrorMsg("error on update elevator");
            throw ex;
        }
    }
}
