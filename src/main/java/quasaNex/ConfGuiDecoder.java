package quasaNex;

import modules.ModuleDecoder;

/**
 * ConfGui class to show and allow to modify a base ModuleDecoder's configurations
 */
@SuppressWarnings("serial")
public class ConfGuiDecoder extends ConfGuiModuleNInputs {

    /**
     * Maximum number of address inputs. The decoder has 1 << n outputs, so 5 gives at most 32,
     * the most inputs the other N-input modules offer.
     */
    private static final int MAX_NUMBER_ADDRESS_INPUTS = 5;

    /**
     * Creates a new {@code ConfGuiDecoder}
     * @param module The base module of this {@code ConfGuiDecoder}
     */
    public ConfGuiDecoder(ModuleDecoder module) {
        super(module);
    }

    @Override
    public ModuleDecoder getBaseModule() {
        return (ModuleDecoder) super.getBaseModule();
    }

    @Override
    public String getInputNameQualifier() {
        return "address";
    }

    @Override
    public int getMaxNInputs() {
        return MAX_NUMBER_ADDRESS_INPUTS;
    }
}
