package cynoTor;

import core.ModuleWithToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Abstract class for GUIs that allows different running modes.
 * <p>
 * It shows buttons with icons which allows executing and controlling a running program.
 * It also shows an "Execution status" label which identifies the current state of the module.
 *
 */
public abstract class SimGuiModuleToolBar extends SimGuiModule {
    
    /** Path of the "Toolbar Buttons" images */
    private static final String TOOLBAR_BUTTONS_HEAD = "images/toolbarButtons/";
    
    /** Color of "Not run ready" status */
    private static final Color STATUS_GRAY = new Color(240, 240, 240);
    
    /** Color of "Ready" status */
    private static final Color STATUS_BLUE = new Color(102, 255, 255);
    
    /** Color of "running" status */
    private static final Color STATUS_GREEN = Color.GREEN;
    
    /** Color of "Paused" status */
    private static final Color STATUS_YELLOW = Color.YELLOW;

    /** Color of "Suspended" status */
    private static final Color STATUS_LIGHT_RED = new Color(255, 100, 100);


    
    
    /** Tool bar which will show the buttons to run, pause, do a step and terminate. */
    protected JToolBar moduleToolBar;
    
    /** Label displaying the status of the module and controlling the color */
    protected JLabel statusLabel;
    
    /** Start program button */
    protected ToolBarButton runButton;
    
    /** Pause program button */
    protected ToolBarButton pauseButton;
    
    /** Do one step button */
    protected ToolBarButton stepButton;
    
    /** Terminate program button */
    protected ToolBarButton terminateButton;

    

    
    // <editor-fold defaultstate="collapsed" desc="Object definition methods">


    /**
     * Main constructor.
     * <p>
     * It calls the super constructor with the same parameters.
     * 
     * @param module A ModuleWithToolBar implementation.
     * @param horizontallyCentered
     */
    public SimGuiModuleToolBar (ModuleWithToolBar module, boolean horizontallyCentered) {
        super(module, horizontallyCentered);
    }

    /**
     * This constructor does the same that the main one by passing horizontally centered parameter
     * as <code>true</code>.
     * 
     * @param module A ModuleWithToolBar implementation.
     */
    public SimGuiModuleToolBar (ModuleWithToolBar module) {
        this(module, true);
    }


    /**
     * Get the base module cast to a ModuleWithToolBar reference.
     * This allows to access all ModuleWithToolBar functionality.
     * @return ModuleWithToolBar module.
     */
    @Override
    public ModuleWithToolBar getBaseModule () {
        // Both constructors take only a ModuleWithToolBar, so this cast holds as long as the
        // superclass returns the module it was given.
        return (ModuleWithToolBar)super.getBaseModule();
    }



    /**
     * Sets up a tool bar button. It will set the icon to the button;
     * if it does not find the icon it will put the button name as text.
     *
     * @param button Button to be set up.
     * @param name Name of the button.
     * @param enabledIcon Icon of the button when the button is enabled
     * @param disabledIcon Icon of the button when the button is disabled
     * @param toolTip Tool tip of the button.
     */
    protected static void setupButton (AbstractButton button, String name, String enabledIcon, String disabledIcon,
            String toolTip) {
        // Set icon and text (icon if possible)
        URL iconURL = ClassLoader.getSystemResource(TOOLBAR_BUTTONS_HEAD + enabledIcon);
        // getSystemResource looks the path up on the system class path and returns null when the
        // image is missing. The button then shows its name instead, so it is never blank.
        if (iconURL != null) {
            button.setIcon(new ImageIcon(iconURL));
        } else {
            button.setText(name);
        }
        // Set disabled icon
        iconURL = ClassLoader.getSystemResource(TOOLBAR_BUTTONS_HEAD + disabledIcon);
        // Without a disabled image, Swing derives a grayed version of the enabled icon, or grays
        // the name text when there is no icon.
        if (iconURL != null) {
            button.setDisabledIcon(new ImageIcon(iconURL));
        }
        // Set name and tool tip
        button.setName(name);
        // setName does not change what is drawn. Visible text was set above only when no icon was
        // found.
        button.setToolTipText(toolTip);
        // Set appearance
        button.setMargin(new Insets(0, 0, 0, 0));
        // The empty one-pixel border replaces the look-and-feel border, so the margin above does
        // not widen the button. Each button is its icon plus one pixel on every side.
        button.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
        // Same gray as the tool bar background, so the buttons blend into it.
        button.setBackground(STATUS_GRAY);
        // These positions only matter when text and icon are both shown. This method sets text
        // only when the icon is missing.
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Construction of the GUI methods">
    /**
     * Initialize GUI components other than the main window.
     * <p>
     * Call the super method for initializing its components first.
     * Afterwards it will initialize a standard tool bar.
     *
     */
    @Override
    protected void initComponents () {
        // Super class statements
        super.initComponents();

        // Create tool bar and set it to show with the given color static variable
        moduleToolBar = new JToolBar();
        // LEFT alignment with zero gaps packs the label and buttons against each other from the
        // left edge, in the order they are added.
        FlowLayout fLayout = new FlowLayout(FlowLayout.LEFT);
        fLayout.setHgap(0);
        fLayout.setVgap(0);
        moduleToolBar.setLayout(fLayout);
        // Not floatable, so the user cannot drag the tool bar out of the window.
        moduleToolBar.setFloatable(false);
        // Opaque is needed for the gray background to be painted.
        moduleToolBar.setOpaque(true);
        moduleToolBar.setBackground(STATUS_GRAY);

        // Add tool bar
        getContentPane().add(moduleToolBar, BorderLayout.PAGE_START);
        // initToolBar adds to moduleToolBar, so it must run after the tool bar is created here.
        // Overrides can rely on that.
        initToolBar();
    }

    /**
     * Initialize the usual tool bar of this GUI type components.
     * <p>
     * It shows an "Execution status" label which will identify the current state of the
     * module from the list of {@link ModuleWithToolBar.ModuleStatus}.
     * <br>
     * It will also show buttons for running, pausing and stepping clock,
     * and a terminate button for when the execution gets stuck in an infinite loop.
     */
    protected void initToolBar () {
        // Status label
        statusLabel = new JLabel();
        statusLabel.setToolTipText("Execution status");
        statusLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        // A JLabel is transparent by default. Without this, the status colors set in updateToolBar
        // would not show.
        statusLabel.setOpaque(true);
        // The fixed size keeps the buttons from shifting when the status text changes length.
        statusLabel.setPreferredSize(new Dimension(70, 28));

        // Tool bar buttons
        runButton = new ToolBarButton("run", "run.png", "runDisabled.png", "Run program");
        // Icon names are relative to TOOLBAR_BUTTONS_HEAD. If an image is missing, the first
        // argument is shown as text.
        pauseButton = new ToolBarButton("pause", "pause.png", "pauseDisabled.png", "Pause program");
        stepButton = new ToolBarButton("step", "stepClock.png", "stepClockDisabled.png", "Execute one clock cycle");
        terminateButton = new ToolBarButton("terminate", "terminate.png", "terminateDisabled.png", "Terminate program");

        // Add buttons
        moduleToolBar.add(statusLabel);
        // Add order is display order: status label, separator, then run, pause, step and
        // terminate.
        moduleToolBar.addSeparator();
        moduleToolBar.add(runButton);
        moduleToolBar.add(pauseButton);
        moduleToolBar.add(stepButton);
        moduleToolBar.add(terminateButton);

        /* Button events */
        runButton.addActionListener(new java.awt.event.ActionListener () {
            @Override
            public void actionPerformed (ActionEvent evt) {
                bStartActionPerformed(evt);
            }
        });
        pauseButton.addActionListener(new java.awt.event.ActionListener () {
            @Override
            public void actionPerformed (ActionEvent evt) {
                bPauseActionPerformed(evt);
            }
        });
        stepButton.addActionListener(new java.awt.event.ActionListener () {
            @Override
            public void actionPerformed (ActionEvent evt) {
                bStepActionPerformed(evt);
            }
        });
        terminateButton.addActionListener(new java.awt.event.ActionListener () {
            @Override
            public void actionPerformed (ActionEvent evt) {
                bTerminateActionPerformed(evt);
            }
        });

    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Changing display and value methods">

    /**
     * Updates the toolbar and the GUI components calling the super method to write the values
     * of the current configuration of the module.
     */
    @Override
    public void updateGui () {
        // The tool bar status is read from the module itself, then the superclass writes the
        // remaining values. initComponents must have run, since statusLabel and the buttons are
        // used here.
        updateToolBar(getBaseModule().getModuleStatus());
        super.updateGui();
    }

    /**
     * This method is called when the module has run having to update the tool bar and change the
     * execution status.
     * <p>
     * The implementation just calls updateToolBar method with the given status of the module.
     * 
     * @param status The current status of the module that has executed.
     */
    public void moduleHasChangedStatus (ModuleWithToolBar.ModuleStatus status) {
        // Unlike updateGui, this does not read the module. It shows whatever status is passed and
        // leaves the other GUI fields unchanged.
        updateToolBar(status);
    }

    /**
     * Updates the tool bar according to the given {@link ModuleWithToolBar.ModuleStatus}.
     * <p>
     * It updates the <i>status label</i> with the <i>status text</i> and changes the colors of
     * the fields according to the state of the module.
     * Also, it enables or disables each button depending on the given status:
     * <p>
     * <table border="1" cellspacing="2" cellpadding="2">
     *   <tr>
     *       <td rowspan="2">Status</td>
     *       <td colspan="4" align="center">Buttons</td>
     *   </tr>
     *   <tr>
     *       <td align="center">Run</td>
     *       <td align="center">Pause</td>
     *       <td align="center">Step</td>
     *       <td align="center">Terminate</td>
     *   </tr>
     *   <tr>
     *       <td>Not ready</td>
     *       <td align="center">disable</td>
     *       <td align="center">disable</td>
     *       <td align="center">disable</td>
     *       <td align="center">disable</td>
     *   </tr>
     *   <tr>
     *       <td>Ready</td>
     *       <td align="center">enable</td>
     *       <td align="center">disable</td>
     *       <td align="center">enable</td>
     *       <td align="center">disable</td>
     *   </tr>
     *   <tr>
     *       <td>Running</td>
     *       <td align="center">disable</td>
     *       <td align="center">enable</td>
     *       <td align="center">disable</td>
     *       <td align="center">enable</td>
     *   </tr>
     *   <tr>
     *       <td>Paused</td>
     *       <td align="center">enable</td>
     *       <td align="center">disable</td>
     *       <td align="center">enable</td>
     *       <td align="center">enable</td>
     *   </tr>
     *   <tr>
     *       <td>Suspended</td>
     *       <td align="center">disable</td>
     *       <td align="center">disable</td>
     *       <td align="center">disable</td>
     *       <td align="center">enable</td>
     *   </tr>
     * </table>
     *
     * @param status The current status of the module that has executed.
     */
    public void updateToolBar (ModuleWithToolBar.ModuleStatus status) {
        // status must not be null, since getText and the switch both throw NullPointerException on
        // it. For a status with no case below, only the text changes and the color and buttons
        // keep their previous state.
        statusLabel.setText(status.getText());
        switch (status) { // Different fields display according to the status
            case NOT_READY: // Not run ready state
                statusLabel.setBackground(STATUS_GRAY);
                runButton.setEnabled(false);
                pauseButton.setEnabled(false);
                terminateButton.setEnabled(false);
                stepButton.setEnabled(false);
                break;
            case READY: // Ready to start running
                statusLabel.setBackground(STATUS_BLUE);
                runButton.setEnabled(true);
                pauseButton.setEnabled(false);
                // Nothing has started yet, so there is nothing to terminate.
                terminateButton.setEnabled(false);
                stepButton.setEnabled(true);
                break;
            case RUNNING: // Running state
                statusLabel.setBackground(STATUS_GREEN);
                runButton.setEnabled(false);
                pauseButton.setEnabled(true);
                terminateButton.setEnabled(true);
                stepButton.setEnabled(false);
                break;
            case PAUSED: // Paused state
                // Paused keeps terminate enabled and allows resuming with Run or advancing one
                // cycle with Step.
                statusLabel.setBackground(STATUS_YELLOW);
                runButton.setEnabled(true);
                pauseButton.setEnabled(false);
                terminateButton.setEnabled(true);
                stepButton.setEnabled(true);
                break;
            case SUSPENDED: // Suspended state, only terminate is allowed
                statusLabel.setBackground(STATUS_LIGHT_RED);
                runButton.setEnabled(false);
                pauseButton.setEnabled(false);
                terminateButton.setEnabled(true);
                stepButton.setEnabled(false);
                break;
        }
    }

    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="User events methods">

    /**
     * Method that implements the action when event of pressing "Start" button
     * <p>This method should call the the module implementation method to run the program
     * and update the tool bar buttons and status label.</p>
     *
     * @param evt Action event
     */
    protected abstract void bStartActionPerformed (ActionEvent evt);

    /**
     * Method that implements the action when event of pressing pause button
     * <p>This method should call the the module implementation method for pausing
     * and update the tool bar buttons and status label.</p>
     *
     * @param evt Action event
     */
    protected abstract void bPauseActionPerformed (ActionEvent evt);

    /**
     * Method that implements the action when event of pressing step clock button
     * <p>This method should call the the module implementation method to run the
     * program and update the tool bar buttons and status label.</p>
     *
     * @param evt Action event
     */
    protected abstract void bStepActionPerformed (ActionEvent evt);

    /**
     * Method that implements the action when event of pressing terminate button.
     * <p>This method should kill the process which is running continuously or doing an
     * infinite loop and update the GUI.</p>
     *
     * @param evt Action event.
     */
    protected abstract void bTerminateActionPerformed (ActionEvent evt);

    // </editor-fold>



    // <editor-fold defaultstate="collapsed" desc="Inner classes of Tool bar buttons">
    /**
     * Class of build buttons which are in the tool bar.
     * <p>These buttons just have an image as icon, so they must have their respective
     * images in the images/toolbarButtons resource folder.</p>
     * <p>It calls the protected static setupButton method of this class. Refer to the
     * method documentation to check how it works.</p>
     *
     */
    public static class ToolBarButton extends JButton {

        /**
         * Button constructor.
         *
         * @param buttonName Name of the button. This is needed when the picture does
         *                  not load and it has to put the name.
         * @param enabledIcon Image of the button when is enabled. Its the image file name.
         *                  The path is already set up in the private static variable
         *                  TOOLBAR_BUTTONS_HEAD, so here will be written only its name.
         * @param disabledIcon Image of the button when is disabled. It has the same rules
         *                  as the <code>enabledIcon</code>.
         * @param toolTip Tool tip of the button.
         */
        public ToolBarButton (String buttonName, String enabledIcon, String disabledIcon, String toolTip) {
            super();
            // A missing image gives a text button, not an error.
            setupButton(this, buttonName, enabledIcon, disabledIcon, toolTip);
        }

    }
    // </editor-fold>




    // <editor-fold defaultstate="collapsed" desc="Toggle Buttons">

    /**
     * Class of build toggle buttons which are in the tool bar.
     * <p>These buttons just have an image as an icon, so they must have their respective
     * images in the images/toolbarButtons resource folder.</p>
     * <p>It calls the protected static setupButton method of this class. Refer to the
     * method documentation to check how it works.</p>
     *
     */
    public static class ToggleButton extends JToggleButton {
        
        /**
         * Button constructor. It sets up the button like a {@link ToolBarButton} and adds
         * a selected image.
         *
         * @param buttonName Name of the button. This is needed when the picture does
         *                  not load and it has to put the name.
         * @param enabledIcon Image of the button when is enabled. Its the image file name.
         *                  The path is already set up in the private static variable
         *                  TOOLBAR_BUTTONS_HEAD, so here will be written only its name.
         * @param disabledIcon Image of the button when is disabled. It has the same rules
         *                  as the <code>enabledIcon</code>.
         * @param selectedIcon Image of the button when is selected. It has the same rules
         *                  as the <code>enabledIcon</code>.
         * @param toolTip Tool tip of the button.
         */
        public ToggleButton (String buttonName, String enabledIcon, String disabledIcon,
                String selectedIcon, String toolTip) {
            super();

            // Shares the name, icons, tool tip and appearance setup with ToolBarButton. Only the
            // selected icon is extra.
            setupButton(this, buttonName, enabledIcon, disabledIcon, toolTip);

            // Set selected button icon
            URL iconURL = ClassLoader.getSystemResource(TOOLBAR_BUTTONS_HEAD + selectedIcon);
            // The selected icon is optional. If it is missing, the button shows its normal icon or
            // text when selected.
            if (iconURL != null)
                this.setSelectedIcon(new ImageIcon(iconURL));
        }

    }
    // </editor-fold>
    

}
