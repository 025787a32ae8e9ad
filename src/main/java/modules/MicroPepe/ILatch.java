package modules.MicroPepe;

/**
 * A flag a block raises and the exception unit clears, one per exception.
 */
public interface ILatch {
    public void set();

    public void reset();
}
