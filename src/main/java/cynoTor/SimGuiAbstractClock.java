package cynoTor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import modules.ModuleAbstractClock;

/**
 * Simulator GUI for AbstractClock.
 */
public class SimGuiAbstractClock extends SimGuiModuleToolBar {

    // Instance variables:
    //
    private JCheckBox startAutomaticallyCheckBox;
    private JTextField periodTextField;        // period, in the module's period units
    private JLabel periodLabel;
    private JLabel periodUnitsLabel;
    private JLabel cyclesLabel;
    private JTextField cyclesTextField;

    // Constructor:
    //
    public SimGuiAbstractClock(ModuleAbstractClock module){
        super(module, false);
    } // SimGuiAbstractClock

    // Methods:
    //

    @Override
    public ModuleAbstractClock getBaseModule() {
        return (ModuleAbstractClock)super.getBaseModule();
    } // getBaseModule

    @Override
    protected boolean hasApplyCancelPanel(){
        // Edits are held in the fields until applied through updateElementData.
        return true;
    } // hasApplyCancelPanel

    @Override
    protected void initComponents() {
        super.initComponents();

        startAutomaticallyCheckBox = new JCheckBox();
        // Every toggle rechecks the fields so changed values are marked at once.
        startAutomaticallyCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                checkChanges();
            }
        });

        getMainPanel().gotoNextLine();
        getMainPanel().addLabel("Start automatically");
        getMainPanel().addComponent(startAutomaticallyCheckBox);

        // The label shows the module's minimum period, the same bound used by every validity check
        // below.
        periodLabel = new JLabel(new StringBuilder("Clock period (>= ").append(getBaseModule().getMinimumPeriod()).append(")").toString());
        periodTextField = createCheckedDecimalField(6, 4);
        periodUnitsLabel = new JLabel(new StringBuilder("(").append(getBaseModule().getPeriodUnits()).append(")").toString());
        getMainPanel().gotoNextLine();
        getMainPanel().addComponent(periodLabel);
        getMainPanel().addComponent(periodTextField, realWidth(80));
        getMainPanel().addComponent(periodUnitsLabel);

        cyclesLabel = new JLabel("Cycles");
        cyclesTextField = new JTextField();
        // Read-only; only updateCycles writes it. Wide enough for the ten digits a simulation-time
        // clock reaches.
        cyclesTextField.setEditable(false);
        cyclesTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        getMainPanel().gotoNextLine();
        getMainPanel().addComponent(cyclesLabel);
        getMainPanel().addComponent(cyclesTextField, realWidth(120));
    } // initComponents

    @Override
    public void updateGui() {
        ModuleAbstractClock module = getBaseModule();
        startAutomaticallyCheckBox.setSelected(module.doesStartAutomatically());
        periodTextField.setText(String.valueOf(module.getClockPeriod()));
        updateCycles();
        super.updateGui();
    } // updateGui

    @Override
    protected boolean updateElementData() {
        ModuleAbstractClock module = getBaseModule();
        // An invalid period or one below the minimum returns false before anything is written, so
        // the checkbox is not applied either.
        if (isValidIntTextField(periodTextField, getBaseModule().getMinimumPeriod())){
            module.setClockPeriod(getIntTextField(periodTextField));
        } else {
            return false;
        }
        module.setStartAutomatically(startAutomaticallyCheckBox.isSelected());
        return super.updateElementData();
    } // updateElementData

    public void updateCycles(){
        cyclesTextField.setText(String.valueOf(getBaseModule().getCycles()));
    } // updateCycles

    @Override
    public void reset(){
        // The superclass reset runs first, then focus moves to its run button.
        super.reset();
        // focus run button
        runButton.requestFocus();
    } // reset

    /*
     * Auxiliary routines
     *
     */

    /**
     * @return true if period text box is invalid or differs from the module's period
     */
    protected boolean hasPeriodChanged(){
        // An invalid field counts as changed, so it stays marked until it is corrected.
        if (isValidIntTextField(periodTextField, getBaseModule().getMinimumPeriod())){
            if (getBaseModule().getClockPeriod() != getIntTextField(periodTextField)){
                return true;
            }
        } else {
            return true;
        }
        return false;
    } // hasPeriodChanged

    /**
     * Check the current values in the frame and warn about any possible error
     */
    @Override
    protected void checkChanges(){
        ModuleAbstractClock module = getBaseModule();
        // check period field
        checkComponentColors(periodTextField, hasPeriodChanged(), isValidIntTextField(periodTextField, module.getMinimumPeriod()));
        // check startAutomatically checkbox
        startAutomaticallyCheckBox.setOpaque(startAutomaticallyCheckBox.isSelected() ^ module.doesStartAutomatically());
        checkChangedComponentColors(startAutomaticallyCheckBox, startAutomaticallyCheckBox.isSelected() ^ module.doesStartAutomatically());
        // check rest
        super.checkChanges();
    } // checkChanges

    /**
     * @return true if the frame's component values have any difference with the values in the model
     */
    @Override
    protected boolean areThereChanges(){
        ModuleAbstractClock module = getBaseModule();
        // XOR is true only when checkbox and module disagree.
        boolean changedStartAutomatically = module.doesStartAutomatically() ^ startAutomaticallyCheckBox.isSelected();
        if (hasPeriodChanged() || changedStartAutomatically || super.areThereChanges()){
            return true;
        }
        return false;
    } // areThereChanges

    /**
     * @return true if the current changes in the frame have valid values in all components
     */
    @Override
    protected boolean areChangesValid(){
        // Empty text is rejected before parsing.
        if (periodTextField.getText().equals("")) return false;
        if (!isValidIntTextField(periodTextField, getBaseModule().getMinimumPeriod())){
            return false;
        }
        if (super.areChangesValid() && getIntTextField(periodTextField) >= getBaseModule().getMinimumPeriod()){
            return true;
        }
        return false;
    } // areChangesValid

    // Buttons actions
    //

    /**
     * Action called when clicking run button
     */
    @Override
    protected void bStartActionPerformed(ActionEvent evt){
        ModuleAbstractClock module = getBaseModule();
        // The clock buttons act on the module directly; pending edits in the fields are not
        // applied.
        module.run();
    } // bStartActionPerformed

    /**
     * Action called when clicking pause button
     */
    @Override
    protected void bPauseActionPerformed(ActionEvent evt){
        ModuleAbstractClock module = getBaseModule();
        module.pause();
    } // bPauseActionPerformed

    /**
     * Action called when clicking step button
     */
    @Override
    protected void bStepActionPerformed(ActionEvent evt){
        ModuleAbstractClock module = getBaseModule();
        module.step();
    } // bStepActionPerformed

    /**
     * Action called when clicking terminate button
     */
    @Override
    protected void bTerminateActionPerformed(ActionEvent evt){
        ModuleAbstractClock module = getBaseModule();
        module.terminate();
    } // bTerminateActionPerformed

} // SimGuiAbstractClock
