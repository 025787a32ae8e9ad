/*
 * Computes the ALU output and the new flags on demand: each read of the wires from getSAIDA_ALU
 * and getENTR_RE runs calculate again on the present buses A and B, RE and the microword's ALU
 * field. calculate starts from RE and changes only the flags the operation sets, keeping the
 * result to 16 bits. write raises DIV0 for DIV or MOD by zero, and EXCESSO for an overflow when
 * WRE is on and RE.TV is set. setValues must be called before any wire is read.
 */
package modules.MicroPepe;

/**
 * The ALU: the operation the microword names (PepeMicroCode.OPERATIONS) on buses A and B, and RE
 * with the flags that operation sets, as the PEPE-16 sets them. A division by zero leaves A and
 * the flags unchanged and raises DIV0; an overflow with RE.TV set raises EXCESSO.
 */
public class PepeAlu {

    /**
     * Masks for RE: Z, N, C and V in bits 0 to 3, and TV in bit 6.
     */
    protected static final int fZ = 1, fN = 2, fC = 4, fV = 8, fTV = 0x40;

    // These are (re)set by our clients
    protected IValue a, b, re;
    protected ILatch excesso, div0;
    protected IValues control;
    protected IConfiguration config;

    // results of the last calculation
    protected int result, flags;

    public void setValues(IValue a, IValue b, IValue re, ILatch excesso, ILatch div0,
            IValues control, IConfiguration config) {
        this.a = a;
        this.b = b;
        this.re = re;
        this.excesso = excesso;
        this.div0 = div0;
        this.control = control;
        this.config = config;
    }

    public void reset() {
    }

    public IValue getSAIDA_ALU() {
        // Recomputed on every read, so it follows the present inputs; result and flags are shared
        // with the other wire.
        return () -> {
            calculate();
            return result;
        };
    }

    public IValue getENTR_RE() {
        return () -> {
            calculate();
            return flags;
        };
    }

    public void write() {
        int op = control.get(PepeMicroCode.ALU);
        // Operation 7 (DIV) or 8 (MOD) with B equal to 0 raises DIV0.
        if ((op == 7 || op == 8) && b.get() == 0)
            div0.set();
        calculate();
        // EXCESSO is raised only when RE is written, V and TV are both set, and the operation is
        // ADD to SHLA (2 to 10).
        if (control.get(PepeMicroCode.WRE) != 0 && (flags & fV) != 0 && (flags & fTV) != 0
                && op >= 2 && op <= 10)
            excesso.set();
    }

    public void update() {
    }

    protected static int signed(int x) {
        // The cast sign-extends the low 16 bits, so 0xFFFF becomes -1.
        return (short) x;
    }

    protected void flag(int f, boolean on) {
        flags = on ? flags | f : flags & ~f;
    }

    /** Z and N of a 16-bit result. */
    protected int logical(int r) {
        flag(fZ, r == 0);
        flag(fN, (r & 0x8000) != 0);
        return r;
    }

    /** C and V of a sum (and of the product and quotient). */
    protected int arithmetic(int x, int y, int r) {
        flag(fC, (r & 0x10000) != 0);
        // V is set when both operands share a sign bit that the result lacks, as in 0x7FFF + 1 =
        // 0x8000; C comes from bit 16 of the untruncated sum.
        flag(fV, (((x & y & ~r) | (~x & ~y & r)) & 0x8000) != 0);
        return logical(r & 0xFFFF);
    }

    protected int difference(int x, int y, int r) {
        // C is the borrow out of bit 15: 0 - 1 sets it. V is set as in 0x8000 - 1 = 0x7FFF.
        flag(fC, (((~x & y) | ((~x | y) & r)) & 0x8000) != 0);
        flag(fV, (((x & ~y & ~r) | (~x & y & r)) & 0x8000) != 0);
        return logical(r & 0xFFFF);
    }

    /** C of a shift or rotation by n, when n is not 0. */
    protected int carry(int n, boolean c, int r) {
        // A shift by 0 keeps the C taken from RE.
        if (n > 0)
            flag(fC, c);
        return r;
    }

    protected void calculate() {
        // n is the low four bits of B, so shifts go from 0 to 15; cin is RE's carry.
        int x = a.get(), y = b.get(), n = y & 0xF, cin = (re.get() & fC) != 0 ? 1 : 0;
        long w;
        // Starting from RE means each operation changes only the flags it sets, and TV is carried
        // through.
        flags = re.get();
        switch (control.get(PepeMicroCode.ALU)) {
            case 0: result = x; break;                                      // A
            case 1: result = y; break;                                      // B
            case 2: result = arithmetic(x, y, x + y); break;                // ADD
            case 3: result = arithmetic(x, y, x + y + cin); break;          // ADDC
            case 4: result = difference(x, y, x - y); break;                // SUB
            case 5: result = difference(x, y, x - y - cin); break;          // SUBB
            case 6:                                                         // MUL
                int p = signed(x) * signed(y);
                arithmetic(signed(x), signed(y), p);
                result = logical(p & 0xFFFF);
                break;
            case 7:                                                         // DIV
                // A division by zero returns A, and since flags were just set to RE's value, the
                // flags are kept as well.
                result = y == 0 ? x : arithmetic(x, y, x / y);
                break;
            case 8: result = y == 0 ? x : logical((x % y) & 0xFFFF); break; // MOD
            // C is bit n-1 of A, the last bit shifted out; for example, 0x8003 shifted by 1 gives
            // 0xC001 with C set.
            case 9: result = carry(n, (x & (1 << (n - 1))) != 0, logical((signed(x) >> n) & 0xFFFF)); break; // SHRA
            case 10:                                                        // SHLA
                int s = x << n, m = (1 << n) - 1;
                result = carry(n, (s & 0x10000) != 0, logical(s & 0xFFFF));
                // V is set when the bits shifted out are not all copies of the new bit 15; for
                // example, 0x4000 shifted by 1 gives 0x8000 and sets V.
                flag(fV, (s & 0x8000) != 0 ? ((s >> 16) & m) != m : (s >> 16) != 0);
                break;
            case 11: result = logical(x & y); break;                        // AND
            case 12: result = logical(x | y); break;                        // OR
            case 13: result = logical(~x & 0xFFFF); break;                  // NOT
            case 14: result = logical(x ^ y); break;                        // XOR
            case 15: result = logical(x & ~y & 0xFFFF); break;              // ANDN
            case 16:                                                        // SHR, sign copied in
                // A is sign-extended into the upper half of a long, so bit 15 of w holds the last
                // bit shifted out.
                w = ((long) signed(x) << 16) >> n;
                result = carry(n, (w & 0x8000L) != 0, logical((int) (w >> 16) & 0xFFFF));
                break;
            case 17:                                                        // SHL
                w = (long) x << n;
                result = carry(n, (w & 0x10000L) != 0, logical((int) w & 0xFFFF));
                break;
            case 18:                                                        // ROR
                // A is doubled into 32 bits so that bits leaving the bottom come back at the top:
                // 0x0001 rotated by 1 gives 0x8000 with C set.
                w = (((long) x << 16) + x) >> n;
                result = carry(n, (w & 0x8000L) != 0, logical((int) w & 0xFFFF));
                break;
            case 19:                                                        // ROL
                w = (((long) x << 16) + x) >> (16 - n);
                result = carry(n, (w & 1L) != 0, logical((int) w & 0xFFFF));
                break;
            case 20:                                                        // RORC
                // The carry sits between two copies of A, so the rotation is over 17 bits; for
                // example, A = 0x0001 with cin = 0 and n = 1 gives 0x0000 with C set.
                w = ((((long) x << 17) + x) | ((long) cin << 16)) >> n;
                result = carry(n, (w & 0x10000L) != 0, logical((int) w & 0xFFFF));
                break;
            case 21:                                                        // ROLC
                // For example, A = 0x8000 with cin = 0 and n = 1 gives 0x0000, and bit 32 sets C.
                w = ((((long) x << 16) + (x >> 1)) | ((long) cin << 15)) << n;
                result = carry(n, (w & 0x100000000L) != 0, logical((int) (w >> 16) & 0xFFFF));
                break;
            // Any other value (MRGH) ORs B onto A's low byte and leaves the flags unchanged.
            default: result = (x & 0xFF) | y;                               // MRGH
        }
        // Trims the results that were not masked before, such as A, B and MRGH.
        result &= 0xFFFF;
    }
}
