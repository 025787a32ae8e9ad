package modules.MicroPepe;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.Reader;

/**
 * The mapping ROM: the first micro-address of each primary opcode, the instruction's bits 15..8
 * (codop1:codop2).
 * <p>
 * File form (.map): lines "opcode address" or "first-last address", opcodes in hexadecimal, the
 * address a micro-address name or a hexadecimal number; "*" as opcode sets every
 * entry. Lines starting with # are comments.
 */
public class PepeMappingMem {

    public static final int SIZE = 256;

    protected int[] map = new int[SIZE];

    public int get(int opcode) {
        return map[opcode & (SIZE - 1)];
    }

    public void load(Reader in, PepeMicroCode mcode) throws Exception {
        map = new int[SIZE];
        for (String line : (Iterable<String>) new BufferedReader(in).lines()::iterator) {
            String[] t = line.trim().split("\\s+");
            if (t[0].isEmpty() || t[0].startsWith("#"))
                continue;
            if (t.length != 2)
                throw new Exception("bad mapping line '" + line + "'");
            int addr = mcode.parse(PepeMicroCode.ADDR, t[1]);
            String[] range = t[0].equals("*") ? new String[] { "0", "FF" } : t[0].split("-");
            int first = Integer.parseInt(range[0], 16);
            int last = Integer.parseInt(range[range.length - 1], 16);
            for (int op = first; op <= last; op++)
                map[op & (SIZE - 1)] = addr;
        }
    }

    public void save(PrintWriter out) {
        for (int op = 0; op < SIZE; op++)
            out.printf("%02X 0x%02X%n", op, map[op]);
    }
}
