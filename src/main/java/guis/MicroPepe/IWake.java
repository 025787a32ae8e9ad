package guis.MicroPepe;

/**
 * A view that refreshes itself from the module when the window is updated.
 */
public interface IWake {
    public void updateSimGui();
}
