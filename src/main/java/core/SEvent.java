package core;

import connections.Connection;

import java.util.Comparator;

import pins.Pin;

/**
 * A simulation event: a signal value to be transported on an element at a
 * given time.
 */
public final class SEvent implements Comparable {
	private long	fTime;
	private int		fSignalValue;
	private Element	fElement;

	/**
	 * Constructs an event.
	 * 
	 * @param time Time in scale units
	 * @param signalValue Signal value to be transported
	 * @param element Element on which the value has to be transported
	 */
	public SEvent(long time, int signalValue, Element element) {
		fTime = time;
		fSignalValue = signalValue;
		fElement = element;
	}

	/**
	 * Returns time in scale units.
	 */
	public long getTime() {
		return fTime;
	}

	/**
	 * Returns signal value to be transported.
	 */
	public int getSignalValue() {
		return fSignalValue;
	}

	/**
	 * Returns the element on which the value has to be transported.
	 */
	public Element getElement() {
		return fElement;
	}

	private static class CompareEventTime implements Comparator {
		/**
		 * Equal times give 0 only when the events are equal, so a sorted collection keeps both
		 * events.
		 */
		public int compare(Object o1, Object o2) {
			if (o1.equals(o2)) {
				return 0;
			}

			long t1 = ((SEvent) o1).getTime();
			long t2 = ((SEvent) o2).getTime();
			return (t1 < t2) ? -1 : +1;
		}
	}

	/**
	 * Returns a comparator ordering events by time.
	 */
	public static Comparator compareTime() {
		return new CompareEventTime();
	}

	/**
	 * Orders by time, then signal value, then element, so events at the same time get a fixed
	 * order.
	 */
	public int compareTo(Object e) {
		SEvent ev = (SEvent) e;

		if (fTime < ev.fTime) {
			return -1;
		} else if (fTime > ev.fTime) {
			return +1;
		}

		if (fSignalValue < ev.fSignalValue) {
			return -1;
		} else if (fSignalValue > ev.fSignalValue) {
			return +1;
		}

		return fElement.compareTo(ev.fElement);
	}

	/**
	 * Elements are compared with sameAs. Two null elements count as equal.
	 */
	public boolean equals(Object o) {
		if (o instanceof SEvent) {
			SEvent ev = (SEvent) o;
			if (fTime != ev.fTime) {
				return false;
			}
			if (fSignalValue != ev.fSignalValue) {
				return false;
			}
			if (fElement == null) {
				if (ev.fElement == null) {
					return true;
				}
				return false;
			}
			return fElement.sameAs(ev.fElement);
		}
		return false;
	}

	/**
	 * Produces, for example, "T<5>: [Z]==>[1A] on ...". The first part is the element's current
	 * signal, then the transported value (here 26) in upper-case hex. A value of -1 is shown as Z.
	 */
	public String toString() {
		String s = new String("T<" + fTime + ">: [");

		if (fElement instanceof Pin) {
			Pin port = (Pin) fElement;
			if (port.getSConnection() != null) {
				if (port.getSConnection().getLastSignal() == -1) { // -1 is
																	// shown as
																	// HiZ
					s += "Z";
				} else {
					s += Integer.toHexString(port.getSConnection().getLastSignal())
						.toUpperCase();
				}
			} else {
				s += "-"; // unconnected pin
			}
		} else

		if (fElement instanceof Connection) {
			Connection c = (Connection) fElement;
			if (c.getLastBroadcastedSignal().getStrength() == SSignal.NULL) { // NULL
																				// strength
																				// is
																				// shown
																				// as
																				// HiZ
				s += "Z";
			} else {
				s += Integer.toHexString(c.getLastSignal()).toUpperCase();
			}
		}

		s += "]==>[";
		if (fSignalValue == -1) {
			s += "Z";
		} else {
			s += Integer.toHexString(fSignalValue).toUpperCase();
		}
		s += "] on " + fElement.toString();
		return s;
	}
}
