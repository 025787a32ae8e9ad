package gef;

import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetPort;

import pins.Pin;

/**
 * This class represents a graphical pin in the Graph (graph likes Vision gef implementation)
 * which is a pin in the MVC pattern - they mediate communications between presentation and the
 * controller
 */

public class GraphPin extends NetPort {
    /**
     * Protected so subclasses can cast it. GraphInPin casts it to InPin, so setSPin on such a pin
     * must keep an InPin.
     */
    protected Pin sPin;                                            //associated sPin
    protected FigPin figPin;                                      //associated FigPin
    protected GraphModule graphModuleContainer;          //reference to related GraphModule

    /**
     * Constructor
     * Associates the simulation pin and creates the figure of the pin
     *
     * @param graphModuleContainer the graphical module containing the pin
     * @param sPin                 the simulator pin (GraphPin assosiates to a Pin)
     * @see pins.Pin
     */
    public GraphPin(GraphModule graphModuleContainer, Pin sPin) {

        // The module becomes the parent node of this port.
        super(graphModuleContainer);

        // Associate to Pin
        this.sPin = sPin;

        this.graphModuleContainer = graphModuleContainer;

        // Create associated FigPin and register it to the figModule
        figPin = new FigPin(this);
        // The module's figure must exist before any pin is built. The figure is added to the
        // module, then bound to this port.
        graphModuleContainer.getFigModule().addFigPin(figPin);
        graphModuleContainer.getFigModule().bindPort(this, figPin);

    }

    /**
     * Set sPin
     *
     * @param sPin sPin
     */
    public void setSPin(Pin sPin) {
        this.sPin = sPin;
    }

    /**
     * Return sPin
     *
     * @return sPin
     */
    public Pin getSPin() {
        return sPin;
    }

    /**
     * Set figPin
     *
     * @param figPin figPin
     */
    public void setFigPin(FigPin figPin) {
        this.figPin = figPin;
    }

    /**
     * Return figPin
     *
     * @return figPin
     */
    public FigPin getFigPin() {
        return figPin;
    }

    /**
     * Return name of the sPin
     *
     * @return name
     */
    public String getName() {
        return sPin.getName();
    }

    public Pin.Side getSide() {
        return sPin.getSide();
    }

    public Pin.Shape getShape() {
        return sPin.getShape();
    }

    /**
     * specifies the kind of edge to create when creating an edge
     *
     * @param otherPin Another GraphPin
     * @return spefied graph edge
     */
    @Override
    protected Class defaultEdgeClass(NetPort otherPin) {
        try {
            // Looked up by fully qualified name, so renaming or moving GraphConnectionSegment
            // requires changing this string. If the class is missing, the exception is swallowed
            // and null is returned.
            return (Class.forName("gef.GraphConnectionSegment"));
        } catch (ClassNotFoundException ignore) {
        }

        return (null);
    }

    /**
     * Specifies if it can connect to another gef pin
     *
     * @param anotherPin gef pin
     * @return true if it can connect
     */
    @Override
    public boolean canConnectTo(GraphModel gm, Object anotherPin) {

        // Only a self-connection is refused here; subclasses add their own rules.
        if (anotherPin != this) {
            return (true);
        }

        return (false);
    }

    /**
     * Delete from the model and remove the associated figure
     */
    @Override
    public void deleteFromModel() {
        // Removed from the graph first, then its figure is taken off the module figure.
        super.deleteFromModel();
        graphModuleContainer.getFigModule().removeFigPin(figPin);
    }

}
