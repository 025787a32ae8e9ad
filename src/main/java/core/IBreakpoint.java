package core;

/**
 * Defines the minimum interface that a breakpoint should support for determining if the simulation should be
 * halted or not.
 */
public interface IBreakpoint {

    /**
     * Returns if the breakpoint is activated and therefore the simulation should be halted.
     * @return True if the breakpoint is activated, false otherwise.
     */
    boolean isActive();

} // End of IBreakpoint interface
