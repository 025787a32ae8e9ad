package quasaNex;

import modules.ModuleGate;

/**
 * ConfGui class to show and allow to modify a base ModuleGate's configurations
 */
@SuppressWarnings("serial")
public class ConfGuiGate extends ConfGuiModuleNInputs {

    /**
     * Creates a new {@code ConfGuiGate}
     * @param module The base module of this {@code ConfGuiGate}
     */
    public ConfGuiGate(ModuleGate module) {
        super(module);
    }

    @Override
    public String getInputNameQualifier() {
        return "gate";
    }
}
