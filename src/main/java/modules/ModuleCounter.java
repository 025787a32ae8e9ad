/*
 * Simulates an nBits-wide up/down counter that acts on the rising edge of CLOCK_IN. update works
 * only while ENABLE is 1. On an edge it either loads DATA or steps value up or down by one with
 * wrap-around, then drives the result onto OUT after moduleDelay. value and lastClockValue are
 * transient state, set by initTransientData and resetSim. The pins are persisted by
 * savePersistentData and restored by the parser constructor, which reads the field names in the
 * same order.
 */
package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;

public class ModuleCounter extends Module {

    private static final String FIELD_CLOCK_PIN = "clockInPin";
    private static final String FIELD_UP_PIN = "upPin";
    private static final String FIELD_LOAD_PIN = "loadPin";
    private static final String FIELD_DATA_PIN = "dataPin";
    private static final String FIELD_ENABLE_PIN = "enablePin";
    private static final String FIELD_TERMINAL_COUNT_PIN = "terminalCountPin";

    private static final String MODULE_COUNTER_NAME = "Counter";
    private static final String CLOCK_IN_PIN_NAME = "CLOCK_IN";
    private static final String UP_PIN_NAME = "UP";
    private static final String LOAD_PIN_NAME = "LOAD";
    private static final String DATA_PIN_NAME = "DATA";
    private static final String ENABLE_PIN_NAME = "ENABLE";
    private static final String TERMINAL_COUNT_PIN_NAME = "TERM_COUNT";

    protected InPin clockInPin;

    protected InPin upPin;
    protected InPin loadPin;
    protected InPin dataPin;
    protected InPin enablePin;

    /**
     * TERM_COUNT changes only on a counting step: it becomes 1 when that step wrapped and 0
     * otherwise. A LOAD step leaves it at its old level.
     */
    protected OutPin terminalCountPin;
    protected OutPin outPin;

    /**
     * The current count, kept within 0..maxValueNBits() by update.
     */
    protected int value;
    /**
     * The CLOCK_IN level seen at the previous enabled update. Starting it at 1 means a clock that
     * is already high at start is not taken as a rising edge.
     */
    protected int lastClockValue;

    public ModuleCounter(String name, int nBits) {
        super(name, nBits);
        clockInPin = new InPin(this, CLOCK_IN_PIN_NAME, 1);
        upPin = new InPin(this, UP_PIN_NAME, 1);
        loadPin = new InPin(this, LOAD_PIN_NAME, 1);
        dataPin = new InPin(this, DATA_PIN_NAME, nBits);
        enablePin = new InPin(this, ENABLE_PIN_NAME, 1);
        terminalCountPin = new OutPin(this, TERMINAL_COUNT_PIN_NAME, 1);
        outPin = new OutPin(this, "OUT", nBits);
    }

    public ModuleCounter() {
        // A default counter is 4 bits wide.
        this(MODULE_COUNTER_NAME, 4);
    }

    /**
     * Reads the pins in the order savePersistentData writes them, under the same field names. A
     * pin added to one method must be added to the other at the same place.
     */
    public ModuleCounter(SJsonParser jParser) throws IOException, SJsonParserException {
        super(jParser);
        clockInPin =
                (InPin) createAndLoadComponent(this, jParser, FIELD_CLOCK_PIN);
        upPin =
                (InPin) createAndLoadComponent(this, jParser, FIELD_UP_PIN);
        loadPin =
                (InPin) createAndLoadComponent(this, jParser, FIELD_LOAD_PIN);
        dataPin =
                (InPin) createAndLoadComponent(this, jParser, FIELD_DATA_PIN);
        enablePin =
                (InPin) createAndLoadComponent(this, jParser, FIELD_ENABLE_PIN);
        terminalCountPin =
                (OutPin) createAndLoadComponent(this, jParser,
                        FIELD_TERMINAL_COUNT_PIN);
        outPin =
                (OutPin) createAndLoadComponent(this, jParser, "outPin");
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        clockInPin.save(jGen, FIELD_CLOCK_PIN);
        upPin.save(jGen, FIELD_UP_PIN);
        loadPin.save(jGen, FIELD_LOAD_PIN);
        dataPin.save(jGen, FIELD_DATA_PIN);
        enablePin.save(jGen, FIELD_ENABLE_PIN);
        terminalCountPin.save(jGen, FIELD_TERMINAL_COUNT_PIN);
        outPin.save(jGen, "outPin");
    }

    @Override
    protected void initTransientData() {
        super.initTransientData();
        value = 0;
        lastClockValue = 1;
    }

    @Override
    public void resetSim() {
        super.resetSim();
        value = 0;
        lastClockValue = 1;
    }

    @Override
    public void update() throws SException {
        // While ENABLE is not 1 nothing changes, not even lastClockValue. So if the last recorded
        // level was 0 and the clock rose while disabled, the first enabled update sees a rising
        // edge.
        if (enablePin.getSignalValue() == 1) {
            int clockSignalValue = clockInPin.getSignalValue();
            if ((clockSignalValue == 1) && (lastClockValue == 0)) {
                if (loadPin.getSignalValue() == 1) {
                    // LOAD takes priority over counting, and the value is taken from DATA as it
                    // reads.
                    value = dataPin.getSignalValue();
                } else {
                    boolean overUnderFlow = false;
                    if (upPin.getSignalValue() == 1) {
                        value++;
                        // With 4 bits, if maxValueNBits() gives 15, counting up from 15 reaches
                        // 16, which wraps to 0 and sets TERM_COUNT to 1.
                        if (value > maxValueNBits()) {
                            value = 0;
                            overUnderFlow = true;
                        }
                    } else {
                        value--;
                        if (value < 0) {
                            // Counting down from 0 wraps to the largest nBits value.
                            value = maxValueNBits();
                            overUnderFlow = true;
                        }
                    }
                    terminalCountPin.setDelayedSignalValue(overUnderFlow ? 1 : 0, moduleDelay);
                }
                outPin.setDelayedSignalValue(value, moduleDelay);
            }
            // Recorded whether or not an edge was found, so the next edge needs the clock to drop
            // to 0 first.
            lastClockValue = clockSignalValue;
        }
    }

    @Override
    public void changeElementNBits(int nBits) {
        // Only DATA and OUT follow the new width; the control pins and TERM_COUNT stay 1 bit.
        super.changeElementNBits(nBits);
        dataPin.changeElementNBits(nBits);
        outPin.changeElementNBits(nBits);
    }

}
