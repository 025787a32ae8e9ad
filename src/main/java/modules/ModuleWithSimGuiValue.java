/*
 * Abstract module base holding one integer value for its GUI, with an update() that does nothing.
 * setValue stores the value and marks the module modified.
 */
package modules;

import core.ModuleWithSimGui;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

public abstract class ModuleWithSimGuiValue extends ModuleWithSimGui {

    // Transient data
    protected int value;

    public ModuleWithSimGuiValue(String name, int nBits) {
        super(name, nBits);
    }

    public ModuleWithSimGuiValue(SJsonParser jParser)
            throws IOException, SJsonParserException {
        super(jParser);
    }

    @Override
    protected void initTransientData() {
        super.initTransientData();
        // Set to -1 here and on every simulation reset, so getValue returns -1 until setValue
        // runs.
        this.value = -1;
    }

    @Override
    public void resetSim() {
        super.resetSim();
        this.value = -1;
    }
    
    public void setValue(int value) {
        this.value = value;
        setModified();
    }
    
    public int getValue() {
        return this.value;
    }

    @Override
    public void update() throws SException {
    }
}
