package core;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel is used to stack entries from top to bottom manually by anchoring vertically and horizontally each
 * inserted component to a previous positioned component. Each line on the panel may have one or more components.
 * If a new component is to be placed in a position below the previous component, then the
 * component vertical group will be updated with a new component or gap.
 */
public class DynamicGroupLayoutPanel extends JPanel {

    /**
     * Default horizontal gap between components in the same line in the panel.
     */
    private static final int DEFAULT_HORIZONTAL_GAP = 30;

    /**
     * Default vertical gap between components in different lines of the panel.
     */
    private static final int DEFAULT_VERTICAL_GAP = 10;

    /**
     * Grouping layout which organizes components in dynamically updatable groups. Each group is formed by a set of
     * parallel subgroups concatenated in a sequential group.
     */
    private GroupLayout dynamicPanelLayout;

    /**
     * Parallel group that holds one horizontal sequential group per line of the panel.
     */
    private GroupLayout.ParallelGroup horizontalParGroup;

    /**
     * Horizontal sequential group, which in fact is a horizontally concatenated group of horizontal components and
     * respective horizontal gaps. This group is a child of the horizontal parallel group.
     */
    private GroupLayout.SequentialGroup horizontalSeqGroup;

    /**
     * Group of vertically concatenated components that may contain one or multiple rows of horizontally aligned
     * columns.
     */
    private GroupLayout.SequentialGroup verticalSeqGroup;

    /**
     * Vertical parallel group of the current line, which contains the same components that appear in the
     * current horizontal sequential group.
     */
    private GroupLayout.ParallelGroup verticalParGroup;

    /**
     * Controls if the next component to be added will be inserted in a new row and column.
     */
    private boolean firstComponent;

    /**
     * Defines if the panel is internally centered vertically or not.
     */
    private boolean verticallyCentered;

    /**
     * Defines if gaps are automatically created between the panel border and its components.
     */
    private boolean borderPadding;

    /**
     * Creates a new dynamic panel.
     * @param horizontallyCentered Defines if the panel is internally centered horizontally or not.
     * @param verticallyCentered Defines if the panel is internally centered vertically or not.
     */
    public DynamicGroupLayoutPanel(boolean horizontallyCentered, boolean verticallyCentered) {
        // First initialize the main frame attributes
        dynamicPanelLayout = new GroupLayout(this);                     // initialize the grouping layout
        setLayout(dynamicPanelLayout);                                  // use the grouping layout for this panel
        // While this is true no line exists yet, so horizontalSeqGroup and verticalParGroup are
        // still null and the first add must create them.
        firstComponent = true;                                          // set this new panel as empty
        this.verticallyCentered = verticallyCentered;                   // defines if the horizontal components are individually centered vertically or not
        borderPadding = true;                                           // by default padds the panel borders
        // Create the main structure and link the main horizontal and vertical groups into the layout
        dynamicPanelLayout.setAutoCreateGaps(true);         // automatically create gaps between components
        // Container gaps follow borderPadding, and setBorderPadding keeps the two in step later
        // on.
        dynamicPanelLayout.setAutoCreateContainerGaps(borderPadding);
        // Each line becomes its own sequential group inside this parallel group, so CENTER centres
        // every line against the widest one instead of centring single components.
        horizontalParGroup = dynamicPanelLayout.createParallelGroup(horizontallyCentered ? GroupLayout.Alignment.CENTER : GroupLayout.Alignment.LEADING);     // create parallel group group which can be centered horizontally or aligned to the left
        // Vertically the panel is a chain of gap plus parallel group, one pair per line, appended
        // in order by createNewLine.
        verticalSeqGroup = dynamicPanelLayout.createSequentialGroup();  // create the main vertical sequential group to which new elements will be concatenated on the next vertical gaps group
        dynamicPanelLayout.setHorizontalGroup(horizontalParGroup);      // connect the horizontal parallel group with the main horizontal layout group
        dynamicPanelLayout.setVerticalGroup(verticalSeqGroup);          // connect the horizontally concatenated group with the vertical group
        // The horizontal sequential group and the respective sole vertical parallel group will be created on the fly each time a new component is added to the layout
    }

    /**
     * Creates a new dynamic panel with an additional title on its border.
     * @param horizontallyCentered Defines if the panel is internally centered horizontally or not.
     * @param verticallyCentered Defines if the panel is internally centered vertically or not.
     * @param borderTitle Border title of this panel.
     */
    public DynamicGroupLayoutPanel(boolean horizontallyCentered, boolean verticallyCentered, String borderTitle) {
        this(horizontallyCentered, verticallyCentered);     // call the previous constructor first
        setBorder(BorderFactory.createTitledBorder(borderTitle));   // set the title on this panel
    }

    /**
     * Defines if the border of the panel should be padded by elements
     * @param borderPadding If true then the border will be padded by elements
     */
    public void setBorderPadding(boolean borderPadding) {
        this.borderPadding = borderPadding;
        // The top gap of the first line is chosen when that line is created, so calling this after
        // the first add only changes the container gaps.
        dynamicPanelLayout.setAutoCreateContainerGaps(borderPadding);
    }

    /**
     * Advances a line in this panel by appending a new vertical gap and inserting a new parallel group with a new
     * horizontal sequential group for the components of the new line.
     * @param verticalGapHeight Height of the vertical gap at which the next row of horizontally aligned components will
     *                          be attached.
     */
    private void createNewLine(int verticalGapHeight) {
        // A gap goes before every line, including the first one; with padding the first line sits
        // 10 px below the automatic container gap.
        verticalSeqGroup.addGap(verticalGapHeight);                                 // create a new vertical gap with a given height between the last components and the new ones
        // Every line gets a fresh pair of groups, and later adds only ever touch the newest pair.
        horizontalSeqGroup = dynamicPanelLayout.createSequentialGroup();            // create a new horizontal sequential group for the components of the new line
        // GroupLayout needs each component in both a horizontal and a vertical group, so these two
        // groups are always created together and filled together.
        horizontalParGroup.addGroup(horizontalSeqGroup);                            // add the created horizontal group into the main horizontal parallel group
        verticalParGroup = dynamicPanelLayout.createParallelGroup(verticallyCentered ? GroupLayout.Alignment.CENTER : GroupLayout.Alignment.LEADING);              // create a new parallel group that will hold the components of the new line in the vertical dimension
        // The vertical parallel group aligns components of different heights within one line,
        // leading or centred depending on verticallyCentered.
        verticalSeqGroup.addGroup(verticalParGroup);                                // include this new parallel group in the vertical sequential group
    }

    /**
     * Like the longer method with the same name but a standard vertical gap separator between lines.
     */
    private void createNewLine() {
        createNewLine(DEFAULT_VERTICAL_GAP);
    }

    /**
     * Adds a horizontal empty gap at the end of the current line in the panel. If nothing was added to the panel
     * yet, the first line is created before adding the gap.
     * @param horizontalGapWidth Width of the horizontal gap to be added at the end of the line.
     */
    public void addHorizontalGap(int horizontalGapWidth) {
        if (firstComponent) {                                           // Typically the first component added to the panel instantiates a new line
            firstComponent = false;                                         // set the new first component to non empty state
            // Without padding the top gap is 0, so the first line touches the panel border.
            createNewLine(borderPadding ? DEFAULT_VERTICAL_GAP : 0);                                    // create a new line at the top of this panel (with a size gap that can vary according to the need
        }
        // Safe to dereference only because the first-line check above has created the group.
        horizontalSeqGroup.addGap(horizontalGapWidth);                  // adds a horizontal gap between horizontal elements
    }

    /**
     * Adds a horizontal gap of default width at the end of the current line in the panel. If nothing was added to
     * the panel yet, the first line is created before adding the gap.
     */
    public void addHorizontalGap() {
        addHorizontalGap(DEFAULT_HORIZONTAL_GAP);
    }

    /**
     * Adds a new component at the end of the current line and  let its size be optimized according to the best
     * available granted by the panel manager. If this is the first component, then a new line will be automatically
     * instantiated to be occupied by this component.
     * @param component New component to be added.
     */
    public void addComponent(java.awt.Component component) {
        addComponent(component, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
    }

    /**
     * Adds a new component at the end of the current line and let its size be optimized according to the best available
     * granted by the panel manager in its vertical dimension. If this is the first component, then a new line will be
     * automatically instantiated to be occupied by this component.
     * @param component New component to be added to the associated horizontal and vertical columns.
     * @param preferredWidth Preferred displaying width of the newly added component.
     */
    public void addComponent(java.awt.Component component, int preferredWidth) {
        addComponent(component, preferredWidth, GroupLayout.PREFERRED_SIZE);
    }

    /**
     * Adds a new component to the current line with fixed width and height. If this is the first component added
     * to the panel it will be placed at the top and left border. Otherwise, the component will be appended at the
     * end of the current line.
     * @param component New component to be added to the associated horizontal and vertical columns.
     * @param preferredWidth Width of the newly added component.
     * @param preferredHeight Height of the newly added component.
     */
    public void addComponent(java.awt.Component component, int preferredWidth, int preferredHeight) {
        if (firstComponent) {
            firstComponent = false;
            // Same lazy creation as addHorizontalGap, so a panel that starts with a gap and one
            // that starts with a component get the same top spacing.
            createNewLine(borderPadding ? DEFAULT_VERTICAL_GAP : 0);                  // moves to the next line and creates a vertical region for the new elements in this line
        }
        // Minimum and maximum are PREFERRED_SIZE, so the size cannot stretch; passing
        // PREFERRED_SIZE as the preferred value keeps the component's own preferred width.
        horizontalSeqGroup.addComponent(component, GroupLayout.PREFERRED_SIZE, preferredWidth, GroupLayout.PREFERRED_SIZE);       // add the component to the current line with a fixed width size
        // Must use the same component as the horizontal add, or GroupLayout rejects it when laying
        // out.
        verticalParGroup.addComponent(component, GroupLayout.PREFERRED_SIZE, preferredHeight, GroupLayout.PREFERRED_SIZE);         // add the component to the associated parallel group with a fixed height size
    }

    /**
     * Starts a new line in this panel by inserting a vertical gap of the given height in pixels.
     * If no component was inserted in this panel yet the method is ignored.
     * @param verticalGapHeight Vertical gap in pixels between this previous line and the next line.
     */
    public void gotoNextLine(int verticalGapHeight) {
        // Ignored while the panel is empty, so it never starts with blank lines; calling it
        // several times in a row stacks empty lines and their gaps.
        if (!firstComponent)
            createNewLine(verticalGapHeight);
    }

    /**
     * Starts a new line in this panel by inserting a vertical gap in pixels as the specified in the default vertical
     * gap for this panel. The method is ignored if no other component was initially inserted.
     */
    public void gotoNextLine() {
        if (!firstComponent)
            createNewLine();
    }

    /**
     * Adds a new JLabel component to the current line with default horizontal size.
     * @param labelText Text of the label to be appended to the current line.
     */
    public void addLabel(String labelText) {
        // The label goes through the preferred-size path, so its width follows its text.
        addComponent(new JLabel(labelText));
    }

} // End of DynamicGroupLayoutPanel class
