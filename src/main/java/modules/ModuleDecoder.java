/*
 * Simulates a binary decoder with active-low outputs. The nInputs one-bit address pins select one
 * of 1 << nInputs outputs, which is driven to 0 while the others are driven to 1. When ENABLE is
 * not 1, every output is 1. activeOutPin remembers which output is low, or -1 when none is, so
 * update rewrites only the outputs that change. changeNInputs resizes the output array to match a
 * new address width.
 */
package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiDecoder;

import core.ModuleNInputs;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;
import pins.Pin;

public class ModuleDecoder extends ModuleNInputs {

    private static final String FIELD_OUT_PINS_ARRAY = "outPinsArray";
    private static final String FIELD_EN_PIN = "enPin";

    private static final String MODULE_DECODER_NAME = "Decoder";
    private static final String ADDRESS_PIN_NAME_PREFIX = "A";
    private static final String ENABLE_PIN_NAME = "ENABLE";

    /**
     * Length is 1 << nInputs; the output at index i is named OUT followed by i.
     */
    protected OutPin[] outPinsArray;
    protected InPin enPin;

    /**
     * Index of the output currently driven low, or -1 when all outputs are treated as 1.
     */
    int activeOutPin;

    public ModuleDecoder(String name, int defaultNInputs) {
        super(name, 1, Pin.Side.LEFT, defaultNInputs);
        // The default of three address inputs gives 1 << 3 = 8 outputs, OUT0 to OUT7.
        outPinsArray = new OutPin[(1 << defaultNInputs)];
        for (int i=0; i<outPinsArray.length; i++) {
            outPinsArray[i] = new OutPin(this, "OUT" + i, 1, Pin.Shape.CIRCLE);
        }
        enPin = new InPin(this, ENABLE_PIN_NAME, 1);
    }

    public ModuleDecoder() {
        this(MODULE_DECODER_NAME, 3);
    }

    public ModuleDecoder(SJsonParser jParser) throws IOException, SJsonParserException {
        super(jParser);
        // The output count is derived from the input count the superclass has just read, so the
        // saved array must hold exactly that many pins.
        outPinsArray = new OutPin[(1 << getNInputs())];
        jParser.consumeArrayHeader(FIELD_OUT_PINS_ARRAY);
        for (int i=0; i<outPinsArray.length; i++) {
            outPinsArray[i] = (OutPin) createAndLoadComponent(this, jParser);
        }
        jParser.consumeArrayTail();

        enPin = (InPin) createAndLoadComponent(this, jParser, FIELD_EN_PIN);
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);

        // Written as a JSON array in index order, which the parser constructor reads back with the
        // same loop.
        jGen.writeFieldName(FIELD_OUT_PINS_ARRAY);
        jGen.writeStartArray();

        for (int i=0; i<outPinsArray.length; i++) {
            outPinsArray[i].save(jGen);
        }
        jGen.writeEndArray(); //end array

        enPin.save(jGen, FIELD_EN_PIN);
    }

    @Override
    protected void initTransientData() {
        super.initTransientData();
        activeOutPin = -1;
    }

    @Override
    public void resetSim() {
        super.resetSim();
        activeOutPin = -1;
        // Forces every output to the inactive level 1 at time zero, to match activeOutPin = -1. It
        // is skipped while outPinsArray is null.
        if (outPinsArray != null) {
            for (int i=0; i<outPinsArray.length; i++) {
                outPinsArray[i].forceDelayedSignalValue(1, 0);
            }
        }
    }

    @Override
    public String getInPinNamePrefix() {
        return ADDRESS_PIN_NAME_PREFIX;
    }

    @Override
    protected ConfGuiDecoder getNewConfigGui() {
        return new ConfGuiDecoder(this);
    }

    @Override
    public ConfGuiDecoder getConfigGui() {
        return (ConfGuiDecoder) super.getConfigGui();
    }

    @Override
    public boolean canChangeElementNBits() {
        // All pins here are one bit wide; only the number of address inputs can change.
        return false;
    }

    @Override
    public void changeNInputs(int newNAddressInputs) {
        if (newNAddressInputs != nInputs) {
            int newNOutputs = 1 << newNAddressInputs;
            int oldNOutputs = 1 << nInputs;
            OutPin[] newOutPinsArray = new OutPin[newNOutputs];
            // Outputs present in both sizes keep the same OutPin objects. For example, going from
            // 3 to 2 inputs keeps OUT0 to OUT3 and deletes OUT4 to OUT7.
            for (int i=0; i<Math.min(oldNOutputs, newNOutputs); i++) {
                newOutPinsArray[i] = outPinsArray[i];
            }
            for (int i=oldNOutputs; i<newNOutputs; i++) {
                newOutPinsArray[i] = new OutPin(this, "OUT" + i, 1, Pin.Shape.CIRCLE);
            }
            for (int i=newNOutputs; i<oldNOutputs; i++) {
                outPinsArray[i].delete();
            }
            outPinsArray = newOutPinsArray;
            // The superclass call comes last because the loops above still need the old nInputs to
            // size the old array.
            super.changeNInputs(newNAddressInputs);
        }
    }

    @Override
    public void update() throws SException {
        if (enPin.getSignalValue() == 1) {
            int value = 0;
            for (int i=0; i<nInputPinsArray.length; i++) {
                // Input i supplies bit i. For example, A0=1, A1=0, A2=1 gives 1 | 4 = 5, so OUT5
                // goes low.
                value = value | (nInputPinsArray[i].getSignalValue() << i);
            }
            // With no known active output, every output is written once.
            if (activeOutPin < 0) {
                for (int i=0; i<outPinsArray.length; i++) {
                    if (i == value) {
                        outPinsArray[i].setDelayedSignalValue(0, moduleDelay);
                    } else {
                        outPinsArray[i].setDelayedSignalValue(1, moduleDelay);
                    }
                }
            } else if (activeOutPin != value) {
                // Otherwise only the old and new selected outputs change; an unchanged address
                // writes nothing.
                outPinsArray[activeOutPin].setDelayedSignalValue(1, moduleDelay);
                outPinsArray[value].setDelayedSignalValue(0, moduleDelay);
            }
            activeOutPin = value;
        } else if (activeOutPin < 0) {
            for (int i=0; i<outPinsArray.length; i++) {
                outPinsArray[i].setDelayedSignalValue(1, moduleDelay);
            }
        } else {
            // Disabled after an output was low: only that output is raised, and -1 records that
            // all outputs are now 1.
            outPinsArray[activeOutPin].setDelayedSignalValue(1, moduleDelay);
            activeOutPin = -1;
        }
    }
}
