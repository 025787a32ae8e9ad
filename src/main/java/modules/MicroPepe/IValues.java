package modules.MicroPepe;

/**
 * A bundle of wires, such as a microword: the value of field key, where key is
 * family * 16 + field (see PepeMicroCode).
 */
public interface IValues {
    public int get(int key);
}
