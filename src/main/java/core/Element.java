package core;

import application.Globals;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import gef.SimulatorController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Comparator;

/**
 * Class used to represent any element in a timebench. An element is typically a component, a gate, a pin or anything that involves
 * value within the design. Each element must have
 * an identification number unique with regard to the other elements inserted in the
 * timebench. Both the ID and the elements class name is saved in the serialization and used to reconstruct the appropriate
 * element.
 */
public abstract class Element implements Globals {








    /*
     * Serialization fields (serialization is similar to JSON object serialization and deserialization).
     */

    /**
     * Json name field name for identifying the Java class name of a given deserialized element.
     */
    protected static final String FIELD_CLASS_NAME = "className";

    /**
     * Json name field name for obtaining the correct name of a deserialized element.
     */
    private static final String FIELD_NAME = "name";

    /**
     * Json name field name for obtaining the correct ID of a deserialized element.
     */
    private static final String FIELD_ELEMENT_ID = "elementID";

    /**
     * Json name field name for obtaining the correct number of bits of a deserialized value-able element.
     */
    private static final String FIELD_NUMBER_OF_BITS = "numberOfBits";

    /**
     * High impedance signal value.
     */
    public static final int Z = -1;                   // high impedance

    /**
     * Maximum number of bits allowed for creating a value-able element such as a pin.
     */
    public static final int MAX_ELEMENT_N_BITS = 32;

    /**
     * Constants for assigning the event dispatching precedence that elements with behaviour should have so that it is
     * guaranteed that events are propagated always in the correct time order.
     */
    protected static final int LOW_PRECEDENCE = 0;
    /**
     * Higher numbers mean higher precedence: setModified(Element) needs the caller strictly above
     * the target, and comparePrecedence sorts the higher values first.
     */
    protected static final int MEDIUM_PRECEDENCE = 1;
    protected static final int HIGH_PRECEDENCE = 2;

    /**
     * Numeric ID of an element used to uniquely identify the object.
     */
    private int elementID;

    /**
     * Alphanumeric name of the element. This name is useful when logging the element log trace.
     */
    private String elementName;

    /**
     * Number of used bits to represent the element value.
     */
    private int elementNBits;

    /**
     * Static ID of last element created during an execution instance. This value is constantly incremented with the
     * creation of a new element.
     */
    protected static int lastElementID = -1;

    /**
     * Simulator instance where the element instance is inserted in a circuit.
     */
    protected static Simulator fSimulator = null;

    /**
     * Simulator controller instance which is controlling the current running simulator. This may be also used for changing
     * the current simulator status from a given element along the simulation run.
     */
    public static SimulatorController simulatorController = null;

    /**
     * Indicates if the element's state was modified or not by events during the current simulation cycle.
     */
    protected boolean fModified;

    /*
     **************************************************************************************
     * The next section has to do with the serialization process of Element instances.    *
     **************************************************************************************
     */

    /**
     * Basic constructor for an Element object which defines the element's automatically generated ID, its name and
     * its number of bits.
     * @param name Name of this element, that is typically displayed near the element.
     * @param nBits Number of bits that is used to represent the value of this element.
     */
    public Element (String name, int nBits) {
        // This call is virtual and runs before any subclass field initializer or constructor body,
        // so subclass overrides must not rely on their own state, and a subclass field with an
        // explicit initializer overwrites what its override set here.
        initTransientData();
        // IDs come from a static counter shared by all elements, so they are unique only until
        // resetLastElementID is called.
        setElementID(getNewElementID());                // get the first unoccupied unique ID number for the new element in a given simulation run (simulation design instance)
        // The name is set before the bit count so that the out-of-range message in setElementNBits
        // can quote it.
        setName(name);                                  // set the name of this element
        // An out-of-range value is only reported, so elementNBits stays at its default 0.
        setElementNBits(nBits);                         // set the number of bits this element will hold
        // simulatorController is static and not checked for null here, so it must be set before
        // any element is built with this constructor; the JSON constructor does not mark the
        // circuit as changed.
        simulatorController.markCircuitChanged();
    }

    /**
     * Loads an element from a JSON stringified format so that the element can be deserialized.
     * @param jParser JSON parser that is used to load data from a serialization stringified block of this element.
     * @throws IOException Operation of serialization could not be performed.
     * @throws SJsonParserException Incorrect mapping between Java field and JSON element field data format.
     */
    public Element(SJsonParser jParser) throws IOException, SJsonParserException {
        initTransientData();                                    // reset to initial values for preparing the object to be used again
        // Extract the fields for this instance by using the correct field and data types
        setElementID(jParser.readIntField(FIELD_ELEMENT_ID));                   // load the ID number of the persistent element
        setName(jParser.readStringField(FIELD_NAME));                           // load the name of the persistent element
        // Goes through the same range check as a new element, so a bad stored value leaves the bit
        // count at 0.
        setElementNBits(jParser.readIntField(FIELD_NUMBER_OF_BITS));            // load the number of bits of the persistent element
    }

    /**
     * Method for writing a stringified generic element data by using JSON format. Any subclass may override this method so that anything
     * that is needed inside the element is saved. However, instead of overriding the method from
     * scratch remember to call this super method for getting the basic element fields store.
     * @param jGen JSON object generator (writer) used to write the object data.
     * @throws IOException Problems occurred when trying to serialize data into the file.
     */
    public void savePersistentData (JsonGenerator jGen) throws IOException {
        // The fields are written in the same order the Element(SJsonParser) constructor reads
        // them: ID, name, then bits.
        jGen.writeNumberField(FIELD_ELEMENT_ID, getElementID());        // write the element unique identifier (ID) to a file
        jGen.writeStringField(FIELD_NAME, getName());                   // write the name of the object at the current pointer position in the JSON file
        jGen.writeNumberField(FIELD_NUMBER_OF_BITS, getElementNBits()); // write the number of bits of the element
    }

    /**
     * Initializes everything that should be reset when the state of the circuit has to be reset in order to start a
     * new simulation or a cycle in the simulation.
     * <br /><b>IMPORTANT</b>: All the fields in this method instance <b>have to be transient</b>, never saved in
     * the JSON stringified format. In addition, do not make this function
     * private because it must be visible from the subclasses.
     */
    protected void initTransientData() {
        setFModified(false);                // indicates that the element must read and process any new event to be received
    }

    /**
     * Resets the state of this element by initializing the transient data structures, e.g., events,
     * that may have been initialized during a previous simulation. A subclass may override this method if additional
     * steps for resetting the state of this element are needed.
     */
    public void resetSim() {
        // The flag records membership in the simulator's set of modified elements, so removal is
        // only attempted when the element was added.
        if (fSimulator!=null && getFModified())
            fSimulator.removeModifiedElement(this);     // remove this element from the set of modified elements which
        // should be processed at an event modification simulation phase
        setFModified(false);                            // the next modifications on the element will add this
    }

    /**
     * Resets the element by clearing every state that it has calculated before during an elaborated case simulation run.
     * A subclass may override this method if additional resetting state operations need to be implemented in order to
     * provide the expected functionality. This method is called when a new simulation run has to be initiated.
     */
    public void resetElement() {
        resetSim();
    }

    /**
     * Creation builder for a new element given its class name without any additional construction parameters.
     * @param className Binary name of the class represented by this object.
     * @return Newly created element, which may also be null indicating that any error occurred when attempting to
     * instantiate that class.
     * @throws IllegalArgumentException The class name could not be created because no correct set of parameters was provided.
     * @throws InvocationTargetException The constructor of the class threw an exception.
     */
    public static Element createNew(String className) throws IllegalArgumentException, InvocationTargetException {
        // Null class and argument arrays select the public no-argument constructor in
        // createInstance.
        return createInstance(className, null, null);       // simply return the newly element instance without any additional parameterized field
    }

    /**
     * Creates a new element from a JSON stringified format. This is an auxiliary method that includes all the fields
     * that are common to any instance of this class in order that they can be loaded at the
     * <code>Element(SJsonParser jParser)</code> constructor which must be overridden by the subclasses which extend this
     * <code>Element</code> class.
     * @param jParser JSON parser used to de-serialize the element replicating all the field prefixed by an object name.
     * @param objectName Object name prefix field that comes previously to the object header fields and tail.
     * @return Newly generated element object at class runtime target.
     * @throws IOException Problems occurred when trying to serialize data into the file.
     * @throws SJsonParserException Incorrect mapping between Java field and JSON element field data format.
     */
    public static Element createAndLoad(SJsonParser jParser, String objectName) throws IOException, SJsonParserException {
        jParser.consumeFieldName(objectName, true); // consume object name and a start object token
        return (createAndLoad(jParser));            // consume the object java name, the field data and the end object token
    }

    /**
     * Creates a new element from a JSON stringified format. This is an auxiliary method that includes all the fields
     * that are common to any instance of this class in order that they can be loaded in the
     * <code>Element(SJsonParser jParser)</code> constructor which should be overridden by the subclasses which extend this
     * <code>Element</code> class.
     * @param jParser De-serializing JSON tracker to consume the current analyzed JSON object.
     * @return Newly generated element object at class runtime target with persistent data (information) already extracted.
     * @throws SJsonParserException Incorrect mapping between Java field and JSON element field data format.
     * @throws IOException Problems occurred when trying to serialize data into the file.
     */
    public static Element createAndLoad(SJsonParser jParser) throws IOException, SJsonParserException {
        jParser.consumeObjectHeader();                      // consume the start object token from the JSON parser
        Element element = null;                             // useful for initializing the element that should be created
        // The class name must be the first field after the start token, because save writes it
        // ahead of the persistent data and the constructor chosen from it reads the rest.
        String className = jParser.readStringField(FIELD_CLASS_NAME);     // read the element className for getting the runtime class target in order to create the appropriate instance
        try {
            // Only a public constructor taking exactly one SJsonParser is found; it reads the
            // remaining fields of this object from the same parser.
            element = createInstance(className, new Class<?>[]{SJsonParser.class}, new Object[]{jParser});      // create a new de-serializable element and assign its ID to the result variable holder
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so that the caller receives the parser's own
            // exception.
            if (e.getCause() instanceof SJsonParserException)
                throw (SJsonParserException)e.getCause();   // throw the undelying Json Parser Exception that wrapped this exception
            if (e.getCause() instanceof IOException)
                throw (IOException)e.getCause();
            throw new IOException(e.getCause());
        }
        if (element == null)
            throw new IOException("Element class \"" + className + "\" could not be instantiated");
        // The end token is consumed here rather than in the constructors, so subclasses read only
        // their fields.
        jParser.consumeObjectTail();                        // consume the end object token from the JSON parser
        return (element);                                   // return the newly de-serialized element
    }

    /**
     * JSON serialization of this element in a stringified format, which includes the beginning of the object. This is
     * an auxiliary method that includes preliminarily all the JSON fields that are common to any instance of this class
     * in order that they can be saved. Subclasses should override <code>savePersistentData</code> method in order to
     * include their additional fields together with the fields of the superclass.
     * @param jGen Object generator used to write the object data.
     * @param objectName Name of the object to be serialized.
     * @throws IOException Problems occurred when trying to serialize data into the file.
     */
    public void save(JsonGenerator jGen, String objectName) throws IOException {
        jGen.writeFieldName(objectName);        // write the object name
        save(jGen);                             // continue with the call for the generic object saver, which will serialize potentially nested generic objects
    }

    /**
     * JSON serialization method of this complete element in a stringified format, which includes the beginning of
     * the object, the class name, the persistent data and finally the end of the object.
     * @param jGen Object generator used to write the object data.
     * @throws IOException Problems occurred when trying to serialize data into the file.
     */
    public void save(JsonGenerator jGen) throws IOException {
        jGen.writeStartObject();                                    // write the start of the current analyzed element object
        // The binary class name is what Class.forName accepts when loading, so renaming or moving
        // a subclass makes files saved before that unreadable.
        jGen.writeStringField(FIELD_CLASS_NAME, getClass().getName());    // set the serializable class name that should be handled in a consequent automatic de-serialization phase
        savePersistentData(jGen);                                   // write the persistent fields of the element
        jGen.writeEndObject();                                      // write the end of the current analyzed element object
    }

    /**
     * Creates a new buildable element object given the binary name of its class.
     * @param className Binary name of the class represented by this object.
     * @param classArray Array of classes that the constructor of this element requires.
     * @param objectArray Array class parameters that the constructor of this element requires.
     * @return Newly created element, which may also be null indicating that any error occurred when attempting to
     * instantiate that class.
     */
    protected static Element createInstance(String className, Class<?>[] classArray, Object[] objectArray) throws IllegalArgumentException, InvocationTargetException {
        Constructor<?> classConstructor = null;
        try {
            // Class.forName raises ClassNotFoundException for unknown names, which is reported
            // below and ends in a null result.
            Class<?> instanceClass = Class.forName(className);                              // get the correct class object to be instantiated corresponding to the persistent read class
            if (classArray == null) {
                // getConstructor finds only public constructors, so element classes need a public
                // one with exactly these parameter types.
                classConstructor = instanceClass.getConstructor();                          // get the empty constructor
            } else {
                classConstructor = instanceClass.getConstructor(classArray);                // get the default constructor with the given argument
            }
            // A loaded class that is not an Element fails at this cast with ClassCastException,
            // which is not among the caught exceptions.
            if (classArray == null)
                return ((Element) classConstructor.newInstance());                      // creates a new instance from a constructor which does not includes any parameter
            else
                return ((Element) classConstructor.newInstance(objectArray));           // creates a new instance from a constructor which includes the read persistent argument
        } catch (java.lang.ClassNotFoundException e) {
            System.err.println("ClassNotFoundException" + e.getCause());
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            System.err.println("NoSuchMethodException" + e.getCause());
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            System.err.println("InstantiationException" + e.getCause());
            e.printStackTrace();
        } catch (java.lang.IllegalAccessException e) {
            System.err.println("IllegalAccessException" + e.getCause());
            e.printStackTrace();
        }
        // Reached only after one of the reflection failures above; an exception thrown inside the
        // constructor instead propagates as InvocationTargetException.
        return (null);
    }

    /**
     * Generates the default name of an element by using its type followed by the numeric ID element representation.
     * @return Name generated with the element type followed by its unique element number.
     */
    public String getDefaultName() {
        // For example, an instance of class Wire with ID 5 is named "Wire_ID:5".
        return (getClass().getSimpleName() + "_ID:" + getElementID());     // common name for an element followed by its element unique ID number
    }

    /**
     * Gets a new ID number for setting the element.
     * This functionality is useful for automatically generating an ID for new elements.
     * @return New unique ID for newly created element in the simulation design session.
     */
    private int getNewElementID() {
        // Pre-increment: the counter starts at -1, so the first ID generated after a reset is 0.
        return (++lastElementID);           // get the ID after incrementing the counter value
    }

    /**
     * Gets the 0-based element' ID number (ratherthan its index) which is used to uniquely identify this element object within the containing element container.
     */
    public int getElementID() {
        return (elementID);
    }

    /**
     * Resets the last element ID counter number to its initial state. This value will be initialized to -1
     * so that the next generated element will be set to the default initial element ID.
     */
    public static final void resetLastElementID() {
        // The next generated ID will be 0, even if elements with higher IDs still exist.
        lastElementID = -1;
    }

    /**
     * Sets or changes the ID number of the element. When the element ID is set the last created element ID value is
     * updated accordingly, in order that automatically generated IDs never collide with it. It is recommended only to
     * use manually element IDs when an object is being loaded from a file coming from the system serialization.
     */
    protected final void setElementID(int id) {
        elementID = id;                         // set the new ID number of this element
        // The counter only ever rises, so setting an ID below it leaves it unchanged; two elements
        // with equal IDs are not detected here, only when ElementRegistry.addElement sees them.
        if (lastElementID < elementID)          // keep the last used ID at least as high as this one
            lastElementID = elementID;          // update the new generated element ID with the last one used during the session
    }

    /**
     * Returns the element's alphanumeric name.
     * @return Name of this element.
     */
    public final String getName() {
        return elementName;
    }

    /**
     * Sets the element's name to refer to the element by a string at the simulation interface level  .
     * @param name Name assigned to this element.
     */
    public void setName(String name) {
        elementName = name;
    }

    /**
     * Returns the number of bits to represent the value of this element.
     */
    public int getElementNBits() {
        return (elementNBits);
    }

    /**
     * Sets the number of bits to represent the value of this element.
     * @param nBits Number of bits to represent the value of this element.
     */
    public final void setElementNBits(int nBits) {
        // The limit is overridable, and this runs during the Element constructor, so an override
        // must not depend on subclass fields that are not yet initialized; 0 bits is accepted.
        if (nBits < 0 || nBits > getMaxElementNBits())      // is the new number of bits outside the allowed range
            System.err.println("Error: Illegal number of bits (" + nBits + ") for element \""  + getName() + "\". " +
                "It must be between 0 and " + MAX_ELEMENT_N_BITS + "!");
        else
            elementNBits = nBits;
    }

    /**
     * Indicates whether the number of bits of this element can be further changed or not.
     * @return True if this element can change its number of bits, otherwise false.
     */
    public boolean canChangeElementNBits() {
        return (true);
    }

    /**
     * Changes the element number of bits if it can be changed and differs from the current one.
     * @param nBits Number of bits to assign the element.
     */
    public void changeElementNBits(int nBits) {
        // A refused or unchanged value leaves the element as it is without reporting anything.
        if (canChangeElementNBits() && nBits != elementNBits)
            setElementNBits(nBits);
    }

    /**
     * Return the maximum allowed number of bits that this element could support.
     * This method can be overridden in order to set different allowed maximum element lengths.
     * @return Maximum allowed number of bits.
     */
    public int getMaxElementNBits() {
        return (MAX_ELEMENT_N_BITS);
    }

    /**
     * Returns the maximum value that this element number of bits can represent.
     * @return Maximum number that the element can represent given its number of bits.
     */
    public int maxValueNBits() {
        return (Globals.maxValueNBits(getElementNBits()));
    }

    /**
     * Gets the simulator of the circuit where this element object instance is inserted.
     */
    public Simulator getSimulator() {
        return (fSimulator);
    }

    /**
     * Sets the simulator where this element object instance is inserted.
     * @param simul Simulator of the circuit where this element object instance was inserted.
     */
    public static void setSimulator (Simulator simul) {
        fSimulator = simul;
    }

    /**
     * Gets the current simulator controller instance.
     * @return Simulator controller instance.
     */
    public SimulatorController getSimulatorController() {
        return simulatorController;
    }

    /**
     * Sets the current simulator controller instance.
     * @param simulController Simulator controller to be referenced by each element so that the element can have access
     *                        to the graphical user interface of the simulator (e.g. for changing the simulator status).
     */
    public static void setSimulatorController(SimulatorController simulController) {
        simulatorController = simulController;
    }

    /**
     * Sets the modified flag of the element as modified or not to indicate that its internal state was modified.
     * <br /><b>IMPORTANT</b>: This method does not add the element to the simulator set of modified elements.
     */
    public synchronized void setFModified(boolean newFModified) {
        fModified = newFModified;
    }

    /**
     * Gets if the element internal state was already modified or not by a previously event in the current simulation
     * time.
     * @return True if the element's internal state was modified in the current simulation time, false otherwise.
     */
    public synchronized boolean getFModified() {
        return (fModified);
    }

    /**
     * Sets the modification flag of the element to indicate that its internal state was modified for propagation to the
     * other elements attached to the element output pins. This element modification is only performed if the calling
     * element has a higher precedence than the current element.
     * @param caller Element that triggered this event; if null nothing is done.
     * @throws InsufficientPrecedenceException The precedence is not sufficiently high as to modify the internal element state.
     */
    public void setModified (Element caller) throws InsufficientPrecedenceException {
        if (caller != null) {
            // Equal precedences also throw: a MEDIUM caller may mark a LOW element, but a LOW
            // caller may not mark another LOW element.
            if (caller.getEvaluationPrecedence() > getEvaluationPrecedence() == false)      // if the event precedence is of calling element is lower than the current element then this event may occur with in the past and it can compromise the ordering of the processed events
                throw (new InsufficientPrecedenceException());
            // The flag keeps the element from being queued twice within one cycle.
            if (fSimulator != null && getFModified() == false)         // if the current element did not add to the event queue of modified elements then add it
                fSimulator.addModifiedElement(this);
            setFModified(true);
        }
    }

    /**
     * Sets the modification flag of the element to indicate that its internal state was modified for propagation to the
     * other elements attached to the element output pins.
     */
    public void setModified() {
        // Unlike setModified(Element), this applies no precedence check and adds the element even
        // when it is already flagged. The flag is set first: this may run outside the simulation
        // thread, which skips an element it takes from the set while its flag is still clear.
        setFModified(true);
        if (fSimulator != null)           // add this element to the set of modified elements of the simulator
            fSimulator.addModifiedElement(this);
    }

    /**
     * Updates the element if its internal state was modified. If no modification has been detected on the element
     * nothing is done.
     * @throws SException The element has to throw an exception in case of an occurred failure.
     */
    public synchronized void updateCheck() throws SException {
        if (getFModified()) {
            // The flag is cleared before update(), so that update can mark this element modified
            // again and have it queued once more.
            setFModified(false);                // re-initialize the modification event status for the element and allows it to set as modified again and introduced into the modified events queue
            update();
        }
    }

    /**
     * Updates the element after its state was modified. Subclasses implement the element specific behaviour here.
     * @throws SException The element has to throw an exception in case of an occurred failure.
     */
    public abstract void update() throws SException;

    /**
     * Handles a single event. Does nothing by default; subclasses may override it.
     * @param targetBitIndex Value associated with the handled event.
     */
    public void handleEvent(int targetBitIndex) {
    }

    /**
     * Notifies that the circuit where this element is inserted is starting a simulation process. If additional steps
     * has to be made along during this simulation beginning, the subclasses may react for this notification by
     * overriding this method.
     */
    public void simulationHasStarted() {
    }

    /**
     * Notifies that the simulation of this circuit was paused. In such a case other elements may be interested in
     * updating their internal state so that a correct state can be the reference value during the remaining simulation.
     */
    public void simulationHasPaused() {
    }

    /**
     * Notifies that the ongoing simulation that this circuit is is loaded with is terminating. As a result, the
     * element resets its state to the initial status.
     * It is important to mention that this should not be confused with a pause operation.
     */
    public void simulationHasTerminated() {
        resetElement();
    }

    /**
     * Verifies that this element is the same as a given element by comparing their element IDs.
     * @param element Element
     * @return True if both elements have the same element ID, false otherwise or if the given element is null.
     */
    public boolean sameAs(Element element) {
        if (element == null)
            return (false);
        // The 0-based element IDs are checked to be the same so that it is guaranteed the pin refers to the same creation element
        if (getElementID() == element.getElementID())
            return true;
        // Only the IDs are compared, so two distinct objects that share an ID, for example one
        // loaded from a file, count as the same.
        return false;
    }

    /**
     * Compares with a given element by using the element ID.
     * @return Difference between the ID of this element and the ID of the given element, which is negative if this
     * element has a lower ID, positive if it is higher and 0 if both elements share the same ID. Returns -1 if the
     * given element is null.
     */
    public int compareTo(Element element) {
        // A null argument orders this element first.
        if (element == null)
            return (-1);
        else
            return (getElementID() - element.getElementID());
    }

    /**
     * Compares a given object with this element by using the element's evaluation precedence.
     */
    private static class CompareElementPrecedence implements Comparator {

        /**
         * Compares two objects' precedence and returns an integer indicating the resulting order mapping.
         * @param o1 First object whose precedence will be compared.
         * @param o2 Second object (element) whose precedence will be compared.
         * @return An integer indicating the order mapping; higher precedence elements come first.
         */
        @Override
        public int compare(Object o1, Object o2) {
            int p1 = ((Element)o1).getEvaluationPrecedence();
            int p2 = ((Element)o2).getEvaluationPrecedence();
            // Descending order: the element with the higher precedence sorts first.
            return (p1 > p2) ? -1 : ((p1 == p2) ? 0 : 1);
        }

    }

    /**
     * Gets a comparison object for comparing the element precedence of two elements.
     * @return Instantiated Comparator object for comparing the element precedence.
     */
    public static Comparator comparePrecedence() {
        return (new CompareElementPrecedence());
    }

    /**
     * Gets this element event processing precedence which is used to process
     * events according to their dispatching precedence so that the time consistence is not broken.
     * @return Event processing precedence level of this element by using one of the unique identifiers
     * <code>LOW_PRECEDENCE</code>, <code>MEDIUM_PRECEDENCE</code> or <code>HIGH_PRECEDENCE</code>.
     */
    public int getEvaluationPrecedence() {
        // With LOW as the default, one element that does not override this cannot mark another
        // such element as modified.
        return LOW_PRECEDENCE;      // the default mode is that a new update should be handled later on than the previously processed objects
    }

    /**
     * Returns the stringified JSON representation of a single element.
     * @return JSON representation of this element, or null if the conversion failed.
     */
    @Override
    public String toString() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();     // create a new in memory buffer
            JsonFactory jfactory = new JsonFactory();
            JsonGenerator jGen = jfactory.createGenerator(stream, JsonEncoding.UTF8);
            jGen.useDefaultPrettyPrinter();
            save(jGen);
            // Closing the generator flushes it, so the buffer holds the complete JSON text only
            // after this call.
            jGen.close();
            return (new String (stream.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            System.err.println("Error on converting element \"" + getName() + "\" to a string. Cause: " + e);
        }
        return (null);
    }

    /**
     *  Prints a informative message at the simulator control panel or at the standard output if the message is attempted
     *  to be displayed before or without the creation of a simulator object.
     *  @param s Notification message to be displayed to the user.
     */
    public void dbgMsg(String s) {
        // Works before any simulator exists, for example while elements are being loaded.
        if (fSimulator == null)                                     // the message cannot be associated with the simulator but it must still be displayed
            System.out.println("> " + s);                                                    // so use the standard output directly
        else
            fSimulator.dbgMsg(s);                              // adds this notification message to simulator
    }

    /**
     *  Prints an error message at the simulator control panel or at the standard output if the message is attempted
     *  to be displayed before or without the creation of a simulator object.
     *  @param s Error message to be displayed to the user.
     */
    public void dbgErrorMsg(String s) {
        if (fSimulator == null)                                     // the message cannot be associated with the simulator but it must still be displayed
            System.out.println("> " + s);                                                          // so use the standard output directly
        else
            fSimulator.dbgErrorMsg(s);                         // adds this message to simulator
    }

} // End of Element class
