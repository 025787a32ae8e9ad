package cynoTor;

import core.ModuleWithSimGui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * It implements a Swing GUI with a number of LabelComponentPanel placed one after the other
 * in a single vertical column.
 * <p>
 * The number of components will be {@link #getNComponents()} which is the total number of bits
 * in this register divided in groups of bits.
 *
 */
public abstract class SimGuiNLabelComponentPanels extends SimGuiModule {

    /**
     * It is an array of LabelComponentPanel of size {@link #getNComponents()}.
     * <p>
     * It is used for creating and storing all the distinct label-component groups in lines
     * which will be shown by the SimGui or realize changes in the GUI.
     *
     * @see #resetComponents() 
     */
    protected LabelComponentPanel[] labelComponentPanels = null;


    /**
     * It has the same functionality as in SimGuiModule.
     *
     * @param module ModuleWithSimGui implementation.
     */
    public SimGuiNLabelComponentPanels (ModuleWithSimGui module) {
        super(module);
    }


    /**
     * Constructs a new LabelComponentPanel corresponding to this implementation for a single
     * element of the group of n elements.
     * <p>
     * Each row has a Swing component to show data (a JTextField,
     * JComboBox, JToggleButton, etc...) implemented in the subclass.
     * When updating or initializing data, this method is called.
     *
     * @param componentNumber Number of the component in the group, starting to count from the
     *          last bit (Less Significant Bit, LSB) which starts counting from least to higher.
     * @return The corresponding LabelComponentPanel implementation.
     */
    protected abstract LabelComponentPanel getNewLabelComponentPanel (int componentNumber);


    /**
     * Calculates and returns the total number of components that will have the panel.
     * <p>
     * In the case that label-components separated in groups represent different data of the
     * module, this method will return the size of this group.
     *
     * @return Total number of components.
     */
    protected int getNComponents () {
        // By default there is one component per bit.
        return getBaseModule().getElementNBits();
    }

    /**
     * Resets the components to it as in the beginning.
     */
    @Override
    public void reset () {
        super.reset();
        resetComponents();
    }

    /**
     * Resets the components (and the {@link LabelComponentPanel}s) to its state
     * as in the beginning.
     * <p>
     * It calls each LabelComponentPanel implementation resetState method.
     *
     */
    public void resetComponents () {
        // Before the first updateLabelComponentPanels the array is null and this does nothing.
        // Panels hidden by a shrink are reset too.
        if (labelComponentPanels != null) {
            for (int i=0; i<labelComponentPanels.length ; i++) {
                labelComponentPanels[i].resetState();
            }
        }
    }

    /**
     * Called for updating the GUI LabelComponentPanels.
     * <p>
     * Tries to keep the old fields unless there is a resize of the module, in which case
     * we move the old panels to suit its new size.
     * If the last updateGui was done with the same data and the new one will be too,
     * this method will avoid instantiating new components and updating elements.
     */
    public void updateLabelComponentPanels () {
        // Number of components in the module to be shown
        int numberOfComponents = getNComponents();
        // Null components, have to initialize
        if (labelComponentPanels == null) {
            labelComponentPanels = new LabelComponentPanel[numberOfComponents];
            // Panels are built and added from the highest index down, so component 0 is added
            // last. For example, 4 components are added as 3, 2, 1, 0.
            for (int i=numberOfComponents-1; i>=0; i--) { // Instantiate components
                labelComponentPanels[i] = getNewLabelComponentPanel(i);
                getMainPanel().addComponent(labelComponentPanels[i]);
            }
            return; // End method
        }
        // Components have been already initiated: We only add or remove needed components
        if (labelComponentPanels.length < numberOfComponents) {
            // Add components, which means that we place the rest after the previous
            LabelComponentPanel[] newLabelComponentPanels = new LabelComponentPanel[numberOfComponents];
            // Existing panels move to the highest indexes and are renumbered, and new panels fill
            // the low indexes. For example, growing from 2 to 4 moves old 1 to 3 and old 0 to 2,
            // then creates new panels at 1 and 0.
            for (int i=labelComponentPanels.length-1; i>=0; i--) { // Move previous
                int newIndex = i - labelComponentPanels.length + numberOfComponents;
                newLabelComponentPanels[newIndex] = labelComponentPanels[i];
                newLabelComponentPanels[newIndex].changeComponentNumber(newIndex);
                // The panel may have been hidden by an earlier shrink.
                newLabelComponentPanels[newIndex].setVisible(true);
            }
            for (int i=numberOfComponents-1; i>=labelComponentPanels.length; i--) {
                // Instantiate components
                int newIndex = i - labelComponentPanels.length;
                // newIndex runs from numberOfComponents minus the old length, minus 1, down to 0.
                newLabelComponentPanels[newIndex] = getNewLabelComponentPanel(newIndex);
                getMainPanel().addComponent(newLabelComponentPanels[newIndex]);
            }
            labelComponentPanels = newLabelComponentPanels;
            return;
        } else if (labelComponentPanels.length > numberOfComponents
                || (labelComponentPanels.length > 0
                    && !labelComponentPanels[labelComponentPanels.length-1].isVisible())) {
            // Remove unneeded components, which means that we start removing from the end
            // Remove components
            for (int i=labelComponentPanels.length-1; i>=numberOfComponents; i--) {
                // Surplus panels are only hidden, not removed, and the array keeps its length.
                // Afterwards labelComponentPanels.length can exceed getNComponents().
                labelComponentPanels[i].setVisible(false);
            }
            // Reset their values for later use
            for (int i=numberOfComponents-1; i>=0; i--) {
                // Labels are recomputed because the bits per component may have changed.
                labelComponentPanels[i].resetState();
                labelComponentPanels[i].setVisible(true);
            }
            return;
        }
    }


    /**
     * Updates the complete GUI
     * <p>
     * Calls the updateLabelComponentPanels method to create the new components if necessary
     * and calls the super method to write all the information in the screen.
     */
    @Override
    public void updateGui () {
        // Panels must exist before refreshLabelComponentValues writes into them.
        updateLabelComponentPanels();
        refreshLabelComponentValues();
        super.updateGui();
    }



    /**
     * Refresh and update the values of the LabelComponentPanels.
     * <p>
     * This method is called by updateGui method.
     * By default, it does nothing but you can customize it for each implementation.
     */
    public void refreshLabelComponentValues () {
        // Do nothing
    }



    // <editor-fold defaultstate="collapsed" desc="J Panel implementations">

    /**
     * Panel with a JLabel of the register number and a field (depending on the subclass).
     * <p>
     * LabelComponentPanels can be combined to form a column of the parameters of the
     * Status Register or other modules or realize several configurations.
     *
     */
    protected abstract class LabelComponentPanel extends JPanel {

        /** Number of this component in the {@link SimGuiNLabelComponentPanels#labelComponentPanels} array */
        protected int componentNumber;

        /**
         * Field to show in this component, it is and instance of its implementation
         * when the LabelComponentPanel is created.
         */
        protected JComponent component;

        /** Label that keeps the number of this component and the width of each group */
        protected JLabel label;




        /**
         * Constructor which initializes and joins the label and the given component.
         * It sets the label text depending on the position of the component.
         *
         * @param compNumber Position of this component in the SimGui or realization of the
         *                  configuration.
         * @param comp {@link #component The component} to be shown in this LabelComponentPanel.
         */
        public LabelComponentPanel(int compNumber, JComponent comp) {
            this.componentNumber = compNumber;
            this.component = comp;

            // Create label
            label = new JLabel();
            label.setHorizontalAlignment(SwingConstants.CENTER);
            // The label must exist first, since changeComponentNumber sets its text through
            // resetState.
            changeComponentNumber(compNumber); // Set label text depending on the number

            // Put Label and component together
            setLayout(new BorderLayout()); // Set the layout
            add(label, BorderLayout.PAGE_START); // Put the label in the BorderLayout.PAGE_START

            // Wrapping in a centered FlowLayout keeps the component at its preferred size instead
            // of being stretched by BorderLayout.CENTER.
            JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
            p.add(comp);
            add(p, BorderLayout.CENTER); // Put the component in the BorderLayout.CENTER

            setBorder(BorderFactory.createRaisedSoftBevelBorder()); // End (sets a border)
            // resetState is overridable. A subclass override runs here, before that subclass's
            // field initializers and constructor body.
            resetState();
        }

        

        /**
         * Resets the panel to its first state.
         * <p>This implementation of reset, only modifies the label text leaving the component
         * as it is. It does the operations to set the label number according to the component,
         * assuming that each group is the same size and stands each group in their position
         * inside the register.
         * <br>
         * If each component has only 1 bit, the label text will only be the index of the
         * component. If there is only one component, the label is empty.
         */
        public void resetState () {
            // Integer division, so remainder bits are left out of every range, and a zero
            // getNComponents() throws ArithmeticException. For example, 8 bits in 2 components
            // gives 4 bits each, labelling component 1 as "7-4" and component 0 as "3-0". With 1
            // bit each, the label is just the index.
            int componentNBits = getBaseModule().getElementNBits() / getNComponents();
            String labelText = componentNBits>1 ?
                    (componentNumber+1)*componentNBits-1 + "-" + componentNumber*componentNBits : componentNumber+"";
            label.setText(getNComponents()==1 ? "" : labelText);
        }


        /**
         * Change the component number of this LabelComponentPanel.
         * <p>It modifies the value of the componentNumber variable assigning it the new one
         * and does the operations necessary to change the name of this shown component
         * in the parameter label.
         *
         * @param compNumber New component number.
         */
        public void changeComponentNumber (int compNumber) {
            componentNumber = compNumber;
            // The label is rebuilt from the new number.
            resetState();
        }

    }
    
    // </editor-fold>


}
