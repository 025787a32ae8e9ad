package quasaNex;

import modules.ModuleMultiplexer;

/**
 * ConfGui class to show and allow to modify a base ModuleMultiplexer's configurations
 */
@SuppressWarnings("serial")
public class ConfGuiMultiplexer extends ConfGuiModuleNInputs {

    /**
     * Maximum number of selection inputs. The multiplexer has 1 << n data inputs, so 5 gives at
     * most 32, the most inputs the other N-input modules offer.
     */
    private static final int MAX_NUMBER_SELECTION_INPUTS = 5;

    /**
     * Creates a new {@code ConfGuiMultiplexer}
     * @param module The base module of this {@code ConfGuiMultiplexer}
     */
    public ConfGuiMultiplexer(ModuleMultiplexer module) {
        super(module);
    }

    @Override
    public ModuleMultiplexer getBaseModule() {
        return (ModuleMultiplexer) super.getBaseModule();
    }

    @Override
    public String getInputNameQualifier() {
        return "selection";
    }

    @Override
    public int getMaxNInputs() {
        return MAX_NUMBER_SELECTION_INPUTS;
    }
}
