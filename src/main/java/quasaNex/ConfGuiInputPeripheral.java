package quasaNex;

import modules.ModuleInputPeripheral;

/**
 * ConfGui class to show and allow to modify a base ModuleInputPeripheral's configurations
 */
@SuppressWarnings("serial")
public class ConfGuiInputPeripheral extends ConfGuiModuleNInputs {

    /**
     * Maximum number of address bits of the peripheral, as in the module. Each port has its own
     * address, so the number of ports is a power of 2 up to 1 << 6.
     */
    private static final int MAX_ADDRESS_N_BITS = 6;

    /**
     * Creates a new {@code ConfGuiInputPeripheral}
     * @param module The base module of this {@code ConfGuiInputPeripheral}
     */
    public ConfGuiInputPeripheral(ModuleInputPeripheral module) {
        super(module);
    }

    @Override
    public ModuleInputPeripheral getBaseModule() {
        return (ModuleInputPeripheral) super.getBaseModule();
    }

    @Override
    public String getInputNameQualifier() {
        return "port";
    }

    /**
     * Only powers of 2 (1, 2, 4 ... 64): the address width is log2 of the port count, so any other
     * count would leave ports no address reaches.
     */
    @Override
    public Integer[] getIntegerNInputs() {
        return getIntegerPowerOf2Array(0, MAX_ADDRESS_N_BITS);
    }
}
