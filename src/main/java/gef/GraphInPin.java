package gef;

import java.awt.Color;

import org.tigris.gef.graph.GraphModel;

import pins.InPin;

/**
 * This class represents in pins in the Graph (graph likes Vision GEF implementation)
 */

public class GraphInPin extends GraphPin {

    /**
     * Constructor
     *
     * @param graphModuleContainer associated presentation module
     * @param sPin                 associated model module
     */
    public GraphInPin(GraphModule graphModuleContainer, InPin sPin) {
        super(graphModuleContainer, sPin);
        // The colour must match the model pin's fixed status as soon as the pin is shown.
        changeFixedToStatus(sPin.getFixedToStatus());
    }

    /**
     * Return associated in pin
     *
     * @return in pin
     */
    @Override
    public InPin getSPin() {
        return (InPin) sPin;
    }

    /**
     * Set pin color according to fixed to status
     *
     * @param fixedToString fixed to status
     */
    public void changeFixedToStatus(String fixedToString) {

        // "-" is white, "0" black, "1" red; any other string leaves the colour unchanged. The
        // argument must not be null.
        if (fixedToString.equals("-")) {
            figPin.setColor(Color.WHITE);
        } else if (fixedToString.equals("0")) {
            figPin.setColor(Color.black);
        } else if (fixedToString.equals("1")) {
            figPin.setColor(Color.red);
        }
    }



    /**
     * specifies if it can connect to another gef pin
     *
     * @param anotherPin gef pin
     * @return true if it can connect
     */
    @Override
    public boolean canConnectTo(GraphModel gm, Object anotherPin) {

        if (super.canConnectTo(gm, anotherPin)) {

            // On top of the base self check, a pin with a fixed value, or any pin outside design
            // mode, refuses connections.
            if (!(getSPin()).isPinValueFixed() && getSPin().getSimulatorController().isApplicationModeDesign()) {
                return(true);
            }
        }

        return(false);
    }

}
