package quasaNex;

import modules.ModuleOutputPeripheral;

/**
 * Configuration panel of the output peripheral: one output per port, the port count chosen among
 * the powers of 2 its address bits can reach.
 */
public class ConfGuiOutputPeripheral extends ConfGuiModuleNOutputs {

	/**
	 * Maximum number of address bits of the peripheral, as in the module.
	 */
	private final static int MAX_ADDRESS_N_BITS = 6;

	public ConfGuiOutputPeripheral(ModuleOutputPeripheral baseModule) {

		super(baseModule);

	}

	public ModuleOutputPeripheral getBaseModule() {

		return (ModuleOutputPeripheral) super.getBaseModule();

	}

	public String getOutputNameQualifier() {

		return "port";

	}

	/**
	 * Only powers of 2 (1, 2, 4 ... 64): the address width is log2 of the port count, so any other
	 * count would leave ports no address reaches.
	 */
	public Integer[] getIntegerNOutputs() {

		return getIntegerPowerOf2Array(0, MAX_ADDRESS_N_BITS);

	}

}
