package modules.MicroPepe;

import java.awt.FontMetrics;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.Reader;

/**
 * The microprogram store. A microword is split in families of fields (one table per family in the
 * window); the field of family f number n is read through key f*16+n. Each micro-address also has
 * a name and the RTL text of what it does.
 * <p>
 * File form (.mic): one line per micro-address, from address 0:
 * <pre>
 * name  FIELD=value FIELD=value ...  ; RTL
 * </pre>
 * Fields left out are 0. A value is one of the field's names or a number; ADDR takes the name of a
 * micro-address or a hexadecimal number. Lines starting with # are comments.
 */
public class PepeMicroCode {

    /** Number of micro-addresses. */
    protected static final int N_ADDRESSES = 256;

    protected static final String[] FAMILIES = { "Datapath", "Control" };

    protected static final String[][] FIELDS = {
        { "A", "B", "ALU", "C" },
        { "MEM", "SIZE", "REM", "CBUS", "WREG", "WAUX", "WRE", "SALTO", "SEQ", "EXC", "ADDR", "MAP" } };

    /**
     * Sources of the buses A and B (and, up to RO2, destinations C). SP is SSP or USP as RE.NP
     * says; RC2, RO1 and RO2 are the registers named by the instruction's codop2, oper1 and oper2;
     * AUX the auxiliary register named by oper2; PC the address of the next instruction and EIS
     * the address of the instruction; the rest are constants made from the instruction's fields.
     */
    public static final String[] SOURCES = { "R0", "R1", "R2", "R3", "R4", "R5", "R6", "R7", "R8",
        "R9", "R10", "RL", "SP", "RE", "BTE", "TEMP", "USP", "T", "RC2", "RO1", "RO2", "AUX", "PC",
        "EIS", "K4", "N4", "K8", "J8", "J12", "D4", "H8", "BIT", "TRAP", "EXC", "0", "2", "MSK" };
    protected static final String[] DESTINATIONS = new String[21];

    public static final String[] OPERATIONS = { "A", "B", "ADD", "ADDC", "SUB", "SUBB", "MUL", "DIV",
        "MOD", "SHRA", "SHLA", "AND", "OR", "NOT", "XOR", "ANDN", "SHR", "SHL", "ROR", "ROL", "RORC",
        "ROLC", "MRGH" };

    protected static final String[] NO_YES = { "-", "1" };

    /** Names of the values of each field; null for the numeric field ADDR. */
    protected static final String[][][] VALUES = {
        { SOURCES, SOURCES, OPERATIONS, DESTINATIONS },
        { { "-", "RD", "WR" }, { "W", "B", "SB" }, NO_YES, { "ALU", "MEM" }, NO_YES, NO_YES, NO_YES,
            { "-", "YES", "COND" }, { "NEXT", "JUMP", "END" }, NO_YES, null, NO_YES } };

    // keys of the fields the blocks read
    public static final int A = 0, B = 1, ALU = 2, C = 3;
    public static final int MEM = 16, SIZE = 17, REM = 18, CBUS = 19, WREG = 20, WAUX = 21,
        WRE = 22, SALTO = 23, SEQ = 24, EXC = 25, ADDR = 26, MAP = 27;

    static {
        System.arraycopy(SOURCES, 0, DESTINATIONS, 0, DESTINATIONS.length);
    }

    /** Column widths in pixels, set by setFieldSizes. */
    protected static int[][] widths = new int[FAMILIES.length][16];

    protected String[] names = new String[N_ADDRESSES];
    protected String[] rtl = new String[N_ADDRESSES];
    protected int[][] words = new int[N_ADDRESSES][FAMILIES.length * 16];

    public PepeMicroCode() {
        clear();
    }

    protected void clear() {
        for (int i = 0; i < N_ADDRESSES; i++) {
            names[i] = "";
            rtl[i] = "";
            words[i] = new int[FAMILIES.length * 16];
        }
    }

    public static int getNFamilies() {
        return FAMILIES.length;
    }

    public static String getFamilyName(int family) {
        return FAMILIES[family];
    }

    public static int getSize() {
        return N_ADDRESSES;
    }

    public static int getNFields(int family) {
        return FIELDS[family].length;
    }

    public static String getFieldName(int field, int family) {
        return FIELDS[family][field];
    }

    public static String getFieldName(int key) {
        return getFieldName(key & 0xF, key >> 4);
    }

    public static String value2string(int v, int field, int family) {
        String[] names = VALUES[family][field];
        if (names == null)
            return String.format("%02X", v);
        return (v >= 0 && v < names.length) ? names[v] : Integer.toString(v);
    }

    public static String value2string(int v, int key) {
        return value2string(v, key & 0xF, key >> 4);
    }

    public static boolean hasAllowedFields(int field, int family) {
        return VALUES[family][field] != null;
    }

    public static String[] getFieldAllowedValues(int field, int family) {
        return VALUES[family][field];
    }

    public static int getMaxFieldName(int field, int family) {
        return widths[family][field];
    }

    /**
     * Sets the column widths: the widest of the field's name and its values.
     */
    public void setFieldSizes(FontMetrics fm) {
        for (int f = 0; f < FAMILIES.length; f++)
            for (int i = 0; i < FIELDS[f].length; i++) {
                int w = fm.stringWidth(FIELDS[f][i]);
                String[] v = VALUES[f][i] == null ? new String[] { "FF" } : VALUES[f][i];
                for (String s : v)
                    w = Math.max(w, fm.stringWidth(s));
                widths[f][i] = w;
            }
    }

    /**
     * Value of field key at address addr.
     */
    public int get(int addr, int key) {
        return words[addr & (N_ADDRESSES - 1)][key];
    }

    public void set(int addr, int key, int value) {
        words[addr & (N_ADDRESSES - 1)][key] = value;
    }

    public String getNamefor(int addr) {
        return names[addr & (N_ADDRESSES - 1)];
    }

    public String getRTLfor(int addr) {
        return rtl[addr & (N_ADDRESSES - 1)];
    }

    /**
     * First address with this name, or -1.
     */
    public int addressOf(String name) {
        for (int i = 0; i < N_ADDRESSES; i++)
            if (names[i].equals(name))
                return i;
        return -1;
    }

    /**
     * Parses a value of field key: one of its names or a number; for ADDR a micro-address name or
     * a hexadecimal number.
     */
    public int parse(int key, String s) throws Exception {
        String[] v = VALUES[key >> 4][key & 0xF];
        for (int i = 0; v != null && i < v.length; i++)
            if (v[i].equalsIgnoreCase(s))
                return i;
        if (key == ADDR && addressOf(s) >= 0)
            return addressOf(s);
        try {
            return v == null ? Integer.parseInt(s.replaceFirst("^0[xX]", ""), 16) : Integer.decode(s);
        } catch (NumberFormatException e) {
            throw new Exception("bad value '" + s + "' for " + getFieldName(key));
        }
    }

    protected int key(String field) throws Exception {
        for (int f = 0; f < FAMILIES.length; f++)
            for (int i = 0; i < FIELDS[f].length; i++)
                if (FIELDS[f][i].equalsIgnoreCase(field))
                    return (f << 4) | i;
        throw new Exception("unknown field '" + field + "'");
    }

    public void load(Reader in) throws Exception {
        clear();
        String[] lines = new BufferedReader(in).lines().toArray(String[]::new);
        // names first, so ADDR may name an address further on
        int addr = 0;
        for (String line : lines)
            if (!line.trim().isEmpty() && !line.trim().startsWith("#"))
                names[addr++] = line.trim().split("\\s+")[0];
        addr = 0;
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("#"))
                continue;
            int semi = line.indexOf(';');
            rtl[addr] = semi < 0 ? "" : line.substring(semi + 1).trim();
            String[] tokens = (semi < 0 ? line : line.substring(0, semi)).trim().split("\\s+");
            for (int i = 1; i < tokens.length; i++) {
                String[] kv = tokens[i].split("=");
                if (kv.length != 2)
                    throw new Exception("line of " + names[addr] + ": bad field '" + tokens[i] + "'");
                int key = key(kv[0]);
                words[addr][key] = parse(key, kv[1]);
            }
            addr++;
        }
    }

    public void save(PrintWriter out) {
        int last = N_ADDRESSES - 1;
        while (last > 0 && names[last].isEmpty() && rtl[last].isEmpty()
                && java.util.Arrays.stream(words[last]).allMatch(x -> x == 0))
            last--;
        for (int a = 0; a <= last; a++) {
            StringBuilder s = new StringBuilder(names[a].isEmpty() ? "-" : names[a]);
            for (int f = 0; f < FAMILIES.length; f++)
                for (int i = 0; i < FIELDS[f].length; i++)
                    if (words[a][(f << 4) | i] != 0)
                        s.append(' ').append(FIELDS[f][i]).append('=').append(
                            VALUES[f][i] == null ? "0x" + value2string(words[a][(f << 4) | i], i, f)
                                : value2string(words[a][(f << 4) | i], i, f));
            out.println(s.append(" ; ").append(rtl[a]));
        }
    }
}
