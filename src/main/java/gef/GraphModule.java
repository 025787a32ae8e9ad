package gef;

import core.Element;
import core.Module;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.NetNode;

import pins.Pin;

/**
 * This class represents modules in the Graph (graph likes Vision GEF implementation)
 */

public class GraphModule extends NetNode {
    private Module sModule;                   //associated model module
    private FigModule figModule;              //associated presentation module

    /**
     * Constructor: creates a graphical module for a given simulation module
     * and the graphical pins of that module
     *
     * @param sModule associated simulation module
     */
    public GraphModule(Module sModule) {
        // No owner or initialization arguments are passed.
        super(null, null);

        this.sModule = sModule;
        // The model module links back to this node before pins are created, and the pins receive
        // this node.
        sModule.setGraphModule(this);

        // Create presentation module
        figModule = new FigModule(this, sModule.getName(), sModule.getPositionX(), sModule.getPositionY());

        // Create pins (figures and graph)
        ArrayList<GraphPin> ports = new ArrayList<GraphPin>();            // gef pins
        // figModule must already exist here: each GraphPin constructor registers its figure with
        // getFigModule().
        Pin[] sPinsArray = sModule.getPins();                               // model pins

        for (int i = 0; i < sPinsArray.length; i++) {

            ports.add(sPinsArray[i].getNewGraphPin(this));
        }

        // Pins are attached before adjustDimensions, which sizes the module from them.
        setPorts(ports);

        // adjust dimensions, now all pins have been created
        figModule.adjustDimensions();
    }

    @Override
    public FigModule makePresentation(Layer lay) {
        return (figModule);
    }

    /**
     * Nothing to initialize; all state is set in the constructor.
     */
    @Override
    public void initialize(Hashtable args) {
    }

    @Override
    public String getId() {
        // Every module reports the same empty id.
        return ("");
    }

    /**
     * Return associated figure module
     *
     * @return figure module
     */
    public FigModule getFigModule() {
        return (figModule);
    }

    /**
     * Return associated simulator module
     *
     * @return simulator module
     */
    public Module getSModule() {
        return (sModule);
    }

    /**
     * Get list with gef pins
     *
     * @return list
     */
    @Override
    public List<GraphPin> getPorts() {
        // Narrowed to GraphPin; only GraphPin instances are ever added to this list.
        return (super.getPorts());
    }

    /**
     * Add a new graphical pin.
     * Used whenever an pin is added to the module
     *
     * @param pin new simulation pin
     */
    public void newGraphPin(Pin pin) {
        // add a new gef pin to the ports
        getPorts().add(pin.getNewGraphPin(this));

        // Update module dimension
        figModule.adjustDimensions();
    }

    /**
     * Delete a graph pin from module
     * Used whenever an pin is deleted from the module
     *
     * @param graphPin associated gef pin
     */
    public void removeGraphPin(GraphPin graphPin) {
        graphPin.deleteFromModel();

        // Update module dimension
        figModule.adjustDimensions();
    }

    /**
     * Delete all gef pins associated with module
     */
    public void removeAllGraphPins() {
        // delete all graphical pins in the module
        List<GraphPin> ports = getPorts();                          // gef pins

        // The list is cleared only after every port has been deleted from the model.
        for (GraphPin port : ports) {
            port.deleteFromModel();
        }

        ports.clear();
    }

    /**
     * Delete from both presentation and simulation model.
     */
    @Override
    public void deleteFromModel() {

        // delete only if it is in design mode

        SimulatorController simulatorctrl = getSModule().getSimulatorController();
        // Deletion only happens in design mode; otherwise the call is ignored.
        if (simulatorctrl.isApplicationModeDesign()) {

            super.deleteFromModel();

            // delete module in simulation model
            sModule.deleteFromSimulationModel();

            // Update attributes of simulator controller - the circuit has changed
            Element.simulatorController.markCircuitChanged();
        }
    }

    /**
     * Place the existing graphical pins again and create the missing ones.
     */
    public void refreshGraphPins() {
        // get graphic pins from module in list
        List<GraphPin> ports = getPorts();
        // Pin figure placement data is reset first, so existing figures are placed again from
        // scratch in model pin order.
        Pin[] sPinsArray = sModule.getPins();

        // reset placement data of the pin figures
        figModule.resetFigPinData();

        // create new pins and their respective figures or use current ones
        for (int i = 0; i < sPinsArray.length; i++) {

            // Existing graph pins are kept and re-placed; a model pin without one gets a new graph
            // pin.
            FigPin figPin = getFigPin(sPinsArray[i]);

            if (figPin != null) {

                // update figure
                figModule.placeFigPin(figPin);
            } else {

                ports.add(sPinsArray[i].getNewGraphPin(this));
            }
        }

        // update figure dimensions
        figModule.adjustDimensions();
    }

    /**
     * Return the figure associated to a given model pin
     *
     * @param pin model pin
     * @return associated figure
     */
    public FigPin getFigPin(Pin pin) {
        List<GraphPin> ports = getPorts();                          // gef pins

        for (GraphPin graphPin : ports) {

            // Matched by identity, not equals.
            if (graphPin.getSPin() == pin) {
                return ((FigPin) graphPin.getFigPin());
            }
        }

        // Null means the model pin has no graph pin yet.
        return (null);
    }
}
