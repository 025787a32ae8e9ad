package modules.MicroPepe;

/**
 * A wire of the micro-machine: its value is read when needed, from the state of the block that
 * drives it.
 */
public interface IValue {
    public int get();
}
