package connections;

import core.SException;
import core.SSignal;

/**
 * Conexión a alto. El valor que entrega será una combinación de unos. La cantidad de unos
 * dependerá de la cantidad de bits de la conexión.
 * <p>
 * {@inheritDoc} 
 */
public final class OneConnection extends Connection {
	
	public OneConnection(ConnectionSegment sConnectionSegment) {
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
	 * An OneConnection broadcasts a strong SSignal whose value and mask are
	 * maxValueNBits().
	 * @throws SException if there is an error in the propagation process.
	 */
	@Override
    public void update() throws SException {
		// Value and mask are both maxValueNBits(), so every bit of the width is one.
		updateStartingWithSignal(
			new SSignal(2, maxValueNBits(), maxValueNBits())
		);
    }

}
