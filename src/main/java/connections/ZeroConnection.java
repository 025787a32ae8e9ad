package connections;

import core.SException;
import core.SSignal;

/**
 * Conexión a bajo.
 * <p>
 * {@inheritDoc} 
 */
public final class ZeroConnection extends Connection {
	
	public ZeroConnection(ConnectionSegment sConnectionSegment) {
		super(sConnectionSegment);
        // Created already flagged as modified. The inherited resetSim clears the flag.
        setFModified(true);
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetSim() {
        super.resetSim();
        setModified();
    }

	/**
	 * A ZeroConnection broadcasts a strong SSignal with value 0 and mask -1.
	 * @throws SException if there is an error in the propagation process.
	 */
	@Override
    public void update() throws SException {
		// A mask of -1 marks every bit as driven.
		updateStartingWithSignal(new SSignal(2, 0, -1));
    }

}
