package core;

import java.io.IOException;

/**
 * Represents an entity at the HPSLSimulator design that has a state (or value) at a given simulation instant and is
 * contained in a module.
 */
public abstract class Component extends Element {

    /**
     * Reference to the enclosing entity of this Component.
     */
    protected Module containerModule;


    /**
     * Basic component constructor which uses the given name and an automatically generated ID.
     * @param container Entity at whose boundary this component is inserted.
     * @param name Name of this component.
     * @param nBits Number of bits used to represent the value of this component.
     */
    public Component(Module container, String name, int nBits) {
        super(name, nBits);                                                     // create with the given name and an auto-generated ID
        // Keep this after super(): the Element constructor calls the overridden initTransientData,
        // which clears containerModule, so the container is only kept if it is assigned once super
        // returns.
        setContainerModule(container);                                          // set the module where this element should be inserted
    }

    public Component(Module container, SJsonParser jParser) throws IOException, SJsonParserException {
        super(jParser);
        // Same order as in the other constructor: the container is assigned after the loaded
        // element has already run initTransientData.
        setContainerModule(container);
    }

    /**
     * Initializes everything that should be reset when the state of the circuit should be reset to its initial
     * condition to start a new simulation or a cycle in the simulation.
     * <br /><b>IMPORTANT</b>: Do not make this function private because it must be visible from the subclasses.
     */
    @Override
    protected void initTransientData() {
        super.initTransientData();
        // This runs inside the Element constructor, before the subclass constructor assigns the
        // container, so any component is briefly without a module during construction.
        containerModule = null;                 // there is yet not container for this element because it was not added to any module
    }

    /**
     * Returns the parent entity object at which boundary this element component instance was inserted.
     * @return Parent entity object.
     */
    public Module getContainerModule() {
        return containerModule;
    }

    /**
     * Sets the parent entity at whose boundary this element component instance was inserted.
     * @param container Parent entity object at which boundary this element component instance was inserted.
     */
    public void setContainerModule(Module container) {
        containerModule = container;
    }

} // End of Component class
