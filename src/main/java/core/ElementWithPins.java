package core;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import pins.Pin;

/**
 * Element which contains pins as internal elements. The pins are kept in a vector and can be obtained as an array
 * sorted by their names.
 */
public abstract class ElementWithPins extends Element {

    /**
     * Vector or pin objects attached to this transition element where connection with other components can be made.
     */
    private Vector<Pin> pinVector;

    /**
     * Array representation of the current registered pins list. This structure is regenerated only when the pin
     * vector has changed.
     */
    private Pin[] pinArray;

    /**
     * Controls if the pin's vector field was changed and thereby the array representation should be regenerated.
     */
    private boolean pinVectorChanged;

    /**
     * Default constructor for a component with pins.
     * @param name Name of the persistent component.
     * @param nBits Number of bits to be used to represent the value of this pin.
     */
    public ElementWithPins(String name, int nBits) {
        // The pin vector is created by initTransientData, which the Element constructor calls
        // before this returns.
        super(name, nBits);
    }

    /**
     * Constructor for a component with pins from a JSON parser.
     * @param jParser JSON parser to de-serialize the component.
     * @throws IOException Problems occurred when trying to serialize data into the file.
     * @throws SJsonParserException Incorrect mapping between Java field and JSON element field data format.
     */
    public ElementWithPins(SJsonParser jParser) throws IOException, SJsonParserException {
        super(jParser);
    }

    /**
     * Initializes everything that should be reset when the state of the circuit should be reset to its initial
     * condition to start a new simulation or a cycle in the simulation.
     * <br /><b>IMPORTANT</b>: Do not make this function private because it must be visible from the subclasses.
     */
    @Override
    protected void initTransientData() {
        super.initTransientData();
        // These fields have no initializers on purpose: this runs inside the Element constructor,
        // and an initializer would overwrite the values set here.
        pinVector = new Vector<>();
        pinArray = null;
        pinVectorChanged = true;
    }

    /**
     * Adds a pin to this element if this pin was previously not added to this element.
     * @param pin Pin to be added to this element (and managed for future updates and displays).
     * @return True if the pin was previously not registered, and therefore it is added to the end of the pins list.
     * If the pin was already registered, this method does not change the current state and returns false.
     */
    public boolean addPin (Pin pin) {
        // indexOf compares with equals, while isPinRegistered compares references.
        boolean notRegisteredYet = pinVector.indexOf(pin) == -1;
        if (notRegisteredYet) {
            pinVector.add(pin);
            pinVectorChanged = true;
        }
        return (notRegisteredYet);
    }

    /**
     * Removes a pin from this element if this pin is attached (registered) to this element.
     * @param pin Pin to be removed from this element.
     */
    public void removePin(Pin pin) {
        // A pin that is not attached is reported and ignored, and the cached array is left as it
        // is.
        if (!pinVector.remove(pin))
            System.err.println("Attempt to remove a pin with name \"" + pin.getName() +
                    "\" from connection \"" + getName() + "\". This pin is not connected to this connection!");
        else
            pinVectorChanged = true;
    }

    /**
     * Gets the number of internal pins that this element component works with.
     * @return Number of current internal pins contained.
     */
    public int getPinCount() {
        return (pinVector.size());
    }

    /**
     * Returns the pin of this element that has a given element id.
     * @param elementID Element ID of the pin to be located.
     * @return Pin located at this connection or null if a pin with this element ID is not registered.
     */
    public Pin getPinByID(int elementID) {
        // The search runs in sorted name order and returns the first match.
        Pin[] pins = getPins();
        for (int i = 0; i < pins.length; i ++) {
            if (pins[i].getElementID() == elementID)
                return (pins [i]);
        }
        return (null);
    }

    /**
     * Returns the pin of this element that has a given name.
     * @param pinName Name of this element whose pin is being referenced.
     * @return First connection element with the given name if such an element exists at this connection, otherwise it
     * returns null.
     */
    public Pin getPinByName(String pinName) {
        Pin[] pins = getPins();
        if (getPins() == null)
            return (null);
        for (int i = 0; i < pins.length; i++) {
            if (pins[i].getName().equals(pinName))
                return (pins [i]);
        }
        return (null);
    }

    /**
     * Returns true if the pin is internally registered with this element.
     * @param pin Pin reference to be located.
     * @return True if the pin is registered at this connection or false otherwise.
     */
    public boolean isPinRegistered(Pin pin) {
        Pin[] pins = getPins();
        for (int i = 0; i < pins.length; i++) {
            // This compares references, so an equal but distinct Pin object is not found.
            if (pins[i] == pin)
                return (true);
        }
        return (false);
    }

    /**
     * Returns the container vector that internally maintains the pins.
     * @return Vector that maintains the pins.
     */
    public Vector<Pin> getPinVector() {
        // This returns the live vector: changing it directly does not set pinVectorChanged, so
        // getPins may keep returning the old array.
        return pinVector;
    }

    /**
     * Sets a new vector with the internal pins nodes of this element.
     * @param pinVector Vector with of pins list.
     */
    public void setPinVector(Vector<Pin> pinVector) {
        this.pinVector = pinVector;
        pinVectorChanged = true;
    }

    /**
     * Returns an iterator for the current pins of this element.
     * @return Pins iterator object.
     */
    public Iterator<Pin> getPinIterator() {
        // Removing through this iterator also bypasses the change flag used by getPins.
        return pinVector.iterator();
    }

    /**
     * Returns an array of all the current internal element's pins, sorted by name with numeric parts compared by
     * their numeric value.
     * @return Sorted array with the pins of this element.
     */
    public Pin[] getPins() {
        if (pinVectorChanged) {
            // The cached array is returned directly to every caller, so changing it reorders the
            // pins for all of them until the next rebuild.
            pinArray = pinVector.toArray(new Pin[pinVector.size()]);
            pinVectorChanged = false;       // the pin vector has been updated accordingly
            // Natural order: names are split at digit and non-digit boundaries, for example "A10B"
            // becomes "A", "10", "B", so "A2" sorts before "A10".
            Arrays.sort(pinArray, new Comparator<Pin>() {
                @Override
                public int compare(Pin pin1, Pin pin2) {
                    // split the names into alternating non-digit and digit parts
                    String[] s1 = pin1.getName().split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
                    String[] s2 = pin2.getName().split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
                    for (int i = 0; i < Math.min(s1.length, s2.length); i++) {
                        if (s1[i].matches("\\d+") && s2[i].matches("\\d+")) {
                            // Digit runs are compared by length first, so "9" < "10", and "01"
                            // sorts after "1".
                            if (s1[i].length() < s2[i].length()) return (-1);
                            if (s1[i].length() > s2[i].length()) return (1);
                            int returnValue = s1[i].compareTo(s2[i]);
                            if (returnValue != 0)
                                return (returnValue);
                        } else {
                            int returnValue = s1[i].compareTo(s2[i]);
                            if (returnValue != 0)
                                return (returnValue);
                        }
                    }
                    // When all shared parts are equal, the shorter name comes first, for example
                    // "in" before "in1".
                    if (s1.length < s2.length) return (-1);
                    if (s1.length > s2.length) return (1);
                    return (0);
                }
            });
        }
        return pinArray;
    }

} // End of ElementWithPins class
