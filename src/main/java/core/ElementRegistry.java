package core;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Provides a dynamically growing hash map object where only one element instance can be inserted by a given
 * element ID.
 * <br /><b>IMPORTANT</b>: this class is not thread safe and therefore accesses to the element of this structure should
 * be synchronized by the calling classes so that they are thread safe.
 */
public final class ElementRegistry implements Serializable {

    /**
     * Hash map where the element objects should be stored so that they are easily accessed by using a given ID.
     */
    private HashMap<Integer, Element> fElements = null;

    /**
     * Basic constructor that instantiates a new hash map ready to store elements.
     */
    public ElementRegistry() {
        fElements = new HashMap<>();
    }

    /**
     * Adds an element instance to the hash map of elements only if no similar element with the same ID number was
     * introduced before.
     * @param element Element with ID not set before in the register map.
     * @throws DuplicateElementException Element with duplicated element ID number was provided.
     */
    public void addElement (Element element) throws DuplicateElementException {
        if (element != null) {
            int id = element.getElementID();
            // The check comes before put, so an existing entry is never replaced; a null element
            // is ignored without error.
            if (fElements.containsKey(id))
                throw (new DuplicateElementException(id));
            fElements.put(element.getElementID(), element);
        }
    }

    /**
     * Returns the array of the configuration set at the register map at this moment.
     * @return Array list containing the elements stored in the register.
     */
    public Element[] getConfig() {
        // HashMap gives no defined order, so the order of the array can differ from the order in
        // which elements were added.
        return (fElements.values().toArray(new Element[fElements.values().size()]));
    }

    /**
     * Resets the state of all elements to the initial condition.
     */
    public void reset() {
        // The values are copied first, so a resetElement that changes the map does not disturb the
        // loop.
        Element[] aElements = fElements.values().toArray(new Element[fElements.values().size()]);
        for(int i = 0; i < aElements.length; i ++)
            aElements[i].resetElement();
    }

} // End of ElementRegistry class
