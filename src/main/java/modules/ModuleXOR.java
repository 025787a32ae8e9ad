/*
 * XOR gate module that inherits everything from ModuleOR except the pairwise operation, which it
 * replaces with bitwise exclusive or. The no-argument constructor builds a 1-bit, 2-input gate
 * named XOR.
 */
package modules;

import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

public class ModuleXOR extends ModuleOR {

    // Module's name
    private static final String MODULE_XOR_NAME = "XOR";

    /* ====================================================================== *\
     * Constructors
    \* ====================================================================== */
    public ModuleXOR(String name, int nBits, int defaultNInputs) {
        super(name, nBits, defaultNInputs);
    }

    public ModuleXOR() {
        this(MODULE_XOR_NAME, 1, 2);
    }

    public ModuleXOR(SJsonParser jParser)
            throws IOException, SJsonParserException {
        super(jParser);
    }

    /* ====================================================================== *\
     * Xor specific (override)
    \* ====================================================================== */
    @Override
    protected int operation(int a, int b) {
        // Works bit by bit: a = 0b1100 and b = 0b1010 give 0b0110.
        return (a ^ b);
    }

}
