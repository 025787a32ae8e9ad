package modules.MicroPepe;

/**
 * The configuration the auxiliary registers give to the blocks.
 */
public interface IConfiguration {
    /**
     * True when the pipeline registers latch; false (after reset) makes them transparent.
     */
    public boolean pipeline();

    /**
     * The bits of an auxiliary register that field names: {register, lowest bit, number of bits}.
     */
    public int getCfReg(int[] field);
}
