package modules;

/**
 * Running this on a thread returns at once.
 */
public class RealTimeClock implements Runnable {

    @Override
    public void run() {
        // Este método não faz nada.
    }

}
