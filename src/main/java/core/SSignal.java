package core;

import java.io.Serializable;

/**
 * Holds the strength, value and mask of a signal. Strengths are ordered NULL < WEAK < STRONG.
 */
public final class SSignal implements Serializable {
	/**
	 * The no-argument constructor builds a NULL signal with value -1 and mask 0.
	 */
	public final static int	NULL	= 0;	// null signal;
	public final static int	WEAK	= 1;	// it can overwrite just NULL
											// signals;
	public final static int	STRONG	= 2;	// it can overwrite both WEAK and
											// NULL signals;

	private int				fStrength;
	private int				fValue;
	private int				fMask;

	/** construct a NULL signal */
	public SSignal() {
		set(NULL, -1, 0);
	}

	/** construct a signal with specified strength and value */
	public SSignal(int strength, int value, int mask) {
		set(strength, value, mask);
	}

	/**
	 * Copies the three fields, so the two signals share no state afterwards.
	 */
	public void set(SSignal signal) {
		fStrength = signal.getStrength();
		fValue = signal.getValue();
		fMask = signal.getMask();
	}

	public void set(int strength, int value, int mask) {
		fStrength = strength;
		fValue = value;
		fMask = mask;
	}

	public int getStrength() {
		return fStrength;
	}

	public int getValue() {
		return fValue;
	}

	public int getMask() {
		return fMask;
	}

	/**
	 * Equality ignores the mask, so signals that differ only in mask are equal.
	 */
	public boolean equals(Object o) {
		if (o instanceof SSignal) {
			SSignal s = (SSignal) o;
			if ((fStrength == s.fStrength) && (fValue == s.fValue)) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	public int hashCode() {
		return 31 * fStrength + fValue;
	}

	public String toString() {
		return "Signal <" + "S:" + fStrength + " V:" + fValue + " M:" + fMask + ">";
	}
}
