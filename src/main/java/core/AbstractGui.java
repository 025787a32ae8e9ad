package core;

import application.Globals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import cynoTor.NumberField;

/**
 * This class implements the GUI of elements. Element GUIs inherit from
 * this class, which brings common support to manage each element's parameters
 * changes and to create standard GUI components such as:
 * <ul>
 * <li>change-checked <code>JTextField</code>s;
 * <li>change-checked number <code>JTextField</code>s;
 * <li>change-checked <code>JScrollPane</code>s.
 * </ul>
 * Besides adding these specific components, all "generic" (non change-checked)
 * Swing elements can be fully created and added by obtaining this panel's
 * <code>DynamicGroupLayoutPanel</code> main panel via the
 * <code>getMainPanel</code> method.
 * {@link Element}s will generate their specific GUI by overriding the
 * methods defined here.
 * 
 */
@SuppressWarnings("serial")
public abstract class AbstractGui extends JDialog implements Globals
    {
      /**
       * The hardcoded screen width, used as a reference to implement
       * resolution-independency in the GUIs.
       */
      private static final int FULL_HD_WIDTH = 1920;
      /**
       * The hardcoded screen height, used as a reference to implement
       * resolution-independency in the GUIs.
       */
      public static final int FULL_HD_HEIGHT = 1080;
      // Publicly available resources
      /** Several bar color icons */ 
      public enum BarColorIcons { 
          BAR_RED("Red"),
          BAR_GREEN("Green"),
          BAR_YELLOW("Yellow"),
          BAR_BLUE("Blue"),
          BAR_MAGENTA("Magenta"),
          BAR_GRAY("Gray"),
          BAR_BLACK("Black"),
          BAR_BLACK_WHITE("Black_White")
          ;
        private String colorName;
        private ImageIcon colorIconTop, colorIconRight, colorIconBottom,
        colorIconLeft, colorIconMiddle;
        /**
         * All five bar images are loaded once, when the enum is first used. A missing file for any
         * colour makes every constant of this enum unusable, not just that colour. For example,
         * "Black_White" is looked up as "bars/bar_black_white_top.png" and so on for each
         * position.
         */
        BarColorIcons(String colorName) {
          this.colorName = colorName;
          colorIconTop = AbstractGui.getFileImageIcon("bars", "bar_" +
              colorName.toLowerCase() + "_" + "top" + ".png");
          colorIconRight = AbstractGui.getFileImageIcon("bars", "bar_" +
              colorName.toLowerCase() + "_" + "right" + ".png");
          colorIconBottom = AbstractGui.getFileImageIcon("bars", "bar_" +
              colorName.toLowerCase() + "_" + "bottom" + ".png");
          colorIconLeft = AbstractGui.getFileImageIcon("bars", "bar_" +
              colorName.toLowerCase() + "_" + "left" + ".png");
          colorIconMiddle = AbstractGui.getFileImageIcon("bars", "bar_" +
              colorName.toLowerCase() + "_" + "middle" + ".png");
        }
        public String getColorName() {
          return colorName;
        }
        public ImageIcon getColorIcon(String position) {
          // position must be one of the BAR_* constants, which match the file-name suffixes used
          // in the constructor; anything else shows the error dialog and returns null.
          switch(position) {
            case AbstractGui.BAR_TOP    : return colorIconTop;
            case AbstractGui.BAR_RIGHT  : return colorIconRight;
            case AbstractGui.BAR_BOTTOM : return colorIconBottom;
            case AbstractGui.BAR_LEFT   : return colorIconLeft;
            case AbstractGui.BAR_MIDDLE : return colorIconMiddle;
            default:
              AbstractGui.errorWithBeep("BarColorIcons: position not found");
              return null;
          }
        }
        /**
         * These names must stay in step with the switch in getImageIcon; a name listed here
         * without a matching case brings up the error dialog and returns null.
         */
        private static final String [] colorArray = {
            AbstractGui.RED,
            AbstractGui.GREEN,
            AbstractGui.YELLOW,
            AbstractGui.BLUE,
            AbstractGui.MAGENTA,
            AbstractGui.GRAY,
            AbstractGui.BLACK,
            AbstractGui.BLACK_WHITE
        };
        public static String [] getColorArray() { return colorArray; }
        public static ImageIcon getImageIcon(String colorName, String position) {
          // Switching on a null colorName throws NullPointerException before any case is tried.
          // Unknown names show an error dialog and return null.
          switch(colorName) {
            case AbstractGui.RED      : return BarColorIcons.BAR_RED.getColorIcon(position);
            case AbstractGui.GREEN    : return BarColorIcons.BAR_GREEN.getColorIcon(position);
            case AbstractGui.YELLOW   : return BarColorIcons.BAR_YELLOW.getColorIcon(position);
            case AbstractGui.BLUE     : return BarColorIcons.BAR_BLUE.getColorIcon(position);
            case AbstractGui.MAGENTA  : return BarColorIcons.BAR_MAGENTA.getColorIcon(position);
            case AbstractGui.GRAY     : return BarColorIcons.BAR_GRAY.getColorIcon(position);
            case AbstractGui.BLACK    : return BarColorIcons.BAR_BLACK.getColorIcon(position);
            case AbstractGui.BLACK_WHITE
                                      : return BarColorIcons.BAR_BLACK_WHITE.getColorIcon(position);
            default:
              AbstractGui.errorWithBeep("BarColorIcons: Color not found");
              return null;
          }
        }
      }
      /** The basic colors */ 
      @SuppressWarnings("unused")
      public enum BasicColors { 
          COLOR_RED      (AbstractGui.RED),
          COLOR_ORANGE   (AbstractGui.ORANGE),
          COLOR_PINK     (AbstractGui.PINK),
          COLOR_GREEN    (AbstractGui.GREEN),
          COLOR_YELLOW   (AbstractGui.YELLOW),
          COLOR_BLUE     (AbstractGui.BLUE),
          COLOR_CYAN     (AbstractGui.CYAN),
          COLOR_MAGENTA  (AbstractGui.MAGENTA),
          COLOR_WHITE    (AbstractGui.WHITE),
          COLOR_LIGHT_GRAY
                         (AbstractGui.LIGHT_GRAY),
          COLOR_GRAY     (AbstractGui.GRAY),
          COLOR_DARK_GRAY(AbstractGui.DARK_GRAY),
          COLOR_BLACK    (AbstractGui.BLACK)
          ;
      private String colorName;
      BasicColors(String colorName) { this.colorName = colorName; }
      public String getColorName() { return colorName; }
      public static String [] getColorArray() { return colorArray; }
      /**
       * This list starts with DEFAULT_COLOR, which has no enum constant, so it has one more entry
       * than the constants. Its order is the order offered to the user.
       */
      private static final String [] colorArray = {
          AbstractGui.DEFAULT_COLOR,
          AbstractGui.RED,
          AbstractGui.ORANGE,
          AbstractGui.PINK,
          AbstractGui.GREEN,
          AbstractGui.YELLOW,
          AbstractGui.BLUE,
          AbstractGui.CYAN,
          AbstractGui.MAGENTA,
          AbstractGui.WHITE,
          AbstractGui.LIGHT_GRAY,
          AbstractGui.GRAY,
          AbstractGui.DARK_GRAY,
          AbstractGui.BLACK
      };
      public static Color getColor(String colorName) {
        switch(colorName) {
          // DEFAULT_COLOR maps to null, not to a Color. Passing null to setBackground lets a
          // component take its parent's background instead of a fixed colour.
          case AbstractGui.DEFAULT_COLOR: return(null);
          case AbstractGui.RED      : return Color.RED;
          case AbstractGui.ORANGE   : return Color.ORANGE;
          case AbstractGui.PINK     : return Color.PINK;
          case AbstractGui.GREEN    : return Color.GREEN;
          case AbstractGui.YELLOW   : return Color.YELLOW;
          case AbstractGui.BLUE     : return Color.BLUE;
          case AbstractGui.CYAN     : return Color.CYAN;
          case AbstractGui.MAGENTA  : return Color.MAGENTA;
          case AbstractGui.WHITE    : return Color.WHITE;
          case AbstractGui.LIGHT_GRAY
                                    : return Color.LIGHT_GRAY;
          case AbstractGui.GRAY     : return Color.GRAY;
          case AbstractGui.DARK_GRAY: return Color.DARK_GRAY;
          case AbstractGui.BLACK    : return Color.BLACK;
          default:
            AbstractGui.errorWithBeep("BasicColors: Color not found");
            return null;
        }
      }
    }
      /** Several button color icons */ 
      @SuppressWarnings({
          "unused", "hiding"
          })
      public enum ButtonColorIcons { 
          BUTTON_RED(AbstractGui.RED),
          BUTTON_GREEN(AbstractGui.GREEN),
          BUTTON_YELLOW(AbstractGui.YELLOW),
          BUTTON_BLUE(AbstractGui.BLUE),
          BUTTON_MAGENTA(AbstractGui.MAGENTA),
          BUTTON_GRAY(AbstractGui.GRAY),
          BUTTON_BLACK(AbstractGui.BLACK)
          ;
        private String colorName;
        private ImageIcon colorIcon;
        ButtonColorIcons(String colorName) {
          this.colorName = colorName;
          // This loads one 20-pixel image per colour, for example "buttons/button_red-20.png",
          // once at enum initialisation.
          colorIcon = AbstractGui.getFileImageIcon("buttons", "button_" +
              colorName.toLowerCase() + "-20.png");
        }
        public String getColorName() {
          return colorName;
        }
        public ImageIcon getColorIcon() {
          return colorIcon;
        }
        private static final String [] colorArray = {
            AbstractGui.RED,
            AbstractGui.GREEN,
            AbstractGui.YELLOW,
            AbstractGui.BLUE,
            AbstractGui.MAGENTA,
            AbstractGui.GRAY,
            AbstractGui.BLACK
        };
        public static String [] getColorArray() { return colorArray; }
        public static ImageIcon getImageIcon(String colorName) {
          switch(colorName) {
            case AbstractGui.RED      : return (BUTTON_RED.getColorIcon());
            case AbstractGui.GREEN    : return (BUTTON_GREEN.getColorIcon());
            case AbstractGui.YELLOW   : return (BUTTON_YELLOW.getColorIcon());
            case AbstractGui.BLUE     : return (BUTTON_BLUE.getColorIcon());
            case AbstractGui.MAGENTA  : return (BUTTON_MAGENTA.getColorIcon());
            case AbstractGui.GRAY     : return (BUTTON_GRAY.getColorIcon());
            case AbstractGui.BLACK    : return (BUTTON_BLACK.getColorIcon());
            default:
              AbstractGui.errorWithBeep("ButtonColorIcons: Color not found");
              return null;
          }
        }
      }
      /** Several dot color icons */ 
      public enum DotColorIcons { 
          DOT_RED("Red"),
          DOT_GREEN("Green"),
          DOT_YELLOW("Yellow"),
          DOT_BLUE("Blue"),
          DOT_MAGENTA("Magenta"),
          DOT_GRAY("Gray"),
          DOT_BLACK("Black"),
          DOT_BLACK_WHITE("Black_White")
          ;
        private String colorName;
        private ImageIcon colorIcon;
        DotColorIcons(String colorName) {
          this.colorName = colorName;
          // This loads one 20-pixel image per colour, for example "dots/dot_black_white-20.png"
          // for "Black_White".
          colorIcon = AbstractGui.getFileImageIcon("dots", "dot_" +
              colorName.toLowerCase() + "-20.png");
        }
        public String getColorName() {
          return colorName;
        }
        public ImageIcon getColorIcon() {
          return colorIcon;
        }
        private static final String [] colorArray = {
            AbstractGui.RED,
            AbstractGui.GREEN,
            AbstractGui.YELLOW,
            AbstractGui.BLUE,
            AbstractGui.MAGENTA,
            AbstractGui.GRAY,
            AbstractGui.BLACK,
            AbstractGui.BLACK_WHITE
        };
        public static String [] getColorArray() { return colorArray; }
        public static ImageIcon getImageIcon(String colorName) {
          switch(colorName) {
            case AbstractGui.RED      : return (DOT_RED.getColorIcon());
            case AbstractGui.GREEN    : return (DOT_GREEN.getColorIcon());
            case AbstractGui.YELLOW   : return (DOT_YELLOW.getColorIcon());
            case AbstractGui.BLUE     : return (DOT_BLUE.getColorIcon());
            case AbstractGui.MAGENTA  : return (DOT_MAGENTA.getColorIcon());
            case AbstractGui.GRAY     : return (DOT_GRAY.getColorIcon());
            case AbstractGui.BLACK    : return (DOT_BLACK.getColorIcon());
            case AbstractGui.BLACK_WHITE
                                      : return (DOT_BLACK_WHITE.getColorIcon());
            default:
              AbstractGui.errorWithBeep("DotColorIcons: Color not found");
              return null;
          }
        }
      }
      /**
       * The width of the screen in pixels.
       */
      public static final int SCREEN_WIDTH = (int) Toolkit.getDefaultToolkit().
          getScreenSize().getWidth();
      /**
       * The height of the screen in pixels.
       */
      public static final int SCREEN_HEIGHT = (int) Toolkit.getDefaultToolkit().
          getScreenSize().getHeight();
      /**
       * The width scale factor, used to guarantee that all GUI components are
       * drawn with same size relative to the screen size.
       */
      public static final float W_FACTOR = (float) SCREEN_WIDTH /
          (float) FULL_HD_WIDTH;
      /**
       * The height scale factor, used to guarantee that all GUI components are
       * drawn with same size relative to the screen size.
       */
      public static final float H_FACTOR = (float) SCREEN_HEIGHT /
          (float) FULL_HD_HEIGHT;
      /** Radix selection names */
      public static final String DECIMAL_RADIX        = "Decimal"; 
      public static final String HEXADECIMAL_RADIX    = "Hexadecimal";
      ////////////////////////////////////
      //    Number-related constants    //
      ////////////////////////////////////
      public static final int MAX_COLOR_COMPONENT_VALUE = 255;
      ////////////////////////////////////////
      // Predefined colors-related constants//
      ////////////////////////////////////////
      public static final String DEFAULT_COLOR  = "Default"; 
      public static final String RED            = "Red";
      public static final String ORANGE         = "Orange";
      public static final String PINK           = "Pink";
      public static final String GREEN          = "Green";
      public static final String YELLOW         = "Yellow";
      public static final String BLUE           = "Blue";
      public static final String CYAN           = "Cyan";
      public static final String MAGENTA        = "Magenta";
      public static final String WHITE          = "White";
      public static final String LIGHT_GRAY     = "Light Gray";
      public static final String GRAY           = "Gray";
      public static final String DARK_GRAY      = "Dark Gray";
      public static final String BLACK          = "Black";
      public static final String BLACK_WHITE    = "Black_White";
      ///////////////////////////////
      // Bar position-related constants
      ///////////////////////////////
      public static final String BAR_TOP        = "top";
      public static final String BAR_RIGHT      = "right";
      public static final String BAR_BOTTOM     = "bottom";
      public static final String BAR_LEFT       = "left";
      public static final String BAR_MIDDLE     = "middle";
      ///////////////////////////////
      //    Other color constants  //
      ///////////////////////////////
      /**
       * The color used by components on their non-changed state.
       */
      protected static final Color NON_CHANGED_COLOR = Color.WHITE;
      /**
       * The color used by components on their changed state.
       */
      protected static final Color CHANGED_COLOR = Color.YELLOW;
      /**
       * The color used by components on their invalid state.
       */
      protected static final Color INVALID_COLOR = Color.RED;
      /**
       * The color used by components on their valid state.
       */
      protected static final Color VALID_COLOR = Color.WHITE;
      /**
       * The key used with Swing's InputMap and ActionMap classes to
       * bind the ENTER key to <code>processENTERKey</code>.
       */
      protected static final String ENTER_ACTION = "enter";
      /**
       * The <code>Element</code> whose data will be shown and changed using this
       * <code>AbstractGui</code>.
       */
      private Element baseElement;
      /**
       * A dynamic group layout panel which will contain all of the
       * <code>AbstractGui</code>'s GUI elements, except for the "Apply and Cancel"
       * panel.
       */
      private DynamicGroupLayoutPanel mainPanel;
      /**
       * A panel containing the "Apply" and "Cancel" buttons in its lower part.
       * The "Apply" button permits applying the changes made to the
       * <code>AbstractGui</code>'s <code>Element</code> while the "Cancel" button
       * discards such changes or closes the <code>AbstractGui</code> (in case there
       * are no changes).
       */
      private JPanel applyCancelPanel;
      /** The "Apply" and close button, performing an apply and close */
      protected JButton applyCloseButton;
      /**
       * The "Apply" button, applying all changes on the <code>AbstractGui</code>'s
       * parameters to its <code>Element</code>.
       */
      protected JButton applyButton;
      /**
       * The "Cancel" button. The action to be done when it is pressed depends on
       * whether there are changes or not. If there are changes, pressing it
       * cancels the changes by re-showing the data of the correspondent
       * <code>Element</code>. If there are no changes, the button is labelled
       * "Close", thus closing the <code>AbstractGui</code>.
       */
      protected JButton cancelButton;

      /**
       * Constructs a new <code>AbstractGui</code>.
       *
       * @param element the <code>Element</code> whose parameters will be shown
       * and changed using this <code>AbstractGui</code>
       * 
       * @param modal if the dialog is modal or not
       * 
       * @param horizontallyCentered whether this GUI's dynamic group layout panel
       * is horizontally centered or not
       * 
       * @see {@link java.awt.Dialog}
       * @see {@link Element}
       * @see {@link core.AbstractGui}
       * @see {@link DynamicGroupLayoutPanel}
       */
      public AbstractGui(Element element, boolean modal,
          boolean horizontallyCentered) 
        {
          // A bare null would match several JDialog constructors; the cast selects the Frame-owner
          // one. With no owner, the dialog is not tied to any application window.
          super((Frame)null, modal);
          baseElement = element;
          setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  
          mainPanel = new DynamicGroupLayoutPanel(horizontallyCentered, false);
          // An empty panel is added to the GUI in order to horizontally centre the main panel
          JPanel centeredPanel = new JPanel(new GridBagLayout());
          centeredPanel.add(mainPanel, getGridBagConstraints());
          getContentPane().add(centeredPanel, BorderLayout.CENTER);
  
          // Any specific components added to the panel
          initComponents();
  
          // This sizes the dialog to the preferred size of whatever initComponents added.
          // Components added later need another pack, which updateGui and the scroll-pane listener
          // provide.
          pack();
          }
        /**
         * Constructs and returns a <code>GridBagConstraints</code> for referencing
         * the main panel added to the centered panel on the GUI. To be overriden
         * by subclasses accordingly to how they need to position their main panels
         * inside the GUI.
         * 
         * @return a <code>GridBagConstraints</code> for referencing
         * the main panel added to the centered panel on the GUI
         */
        protected GridBagConstraints getGridBagConstraints() {
          // These default constraints place the main panel in a single centred cell of the
          // centring panel.
          return new GridBagConstraints();
  
        }

        /**
       * Returns whether this <code>AbstractGui</code> has an "Apply & Close",
       * "Apply" and a "Cancel" buttons panel or not.
       * <p>
       * {@link AbstractGui} subclasses should override this method so that it
       * returns <code>true</code> in order for Apply and Cancel buttons to appear
       * in their GUIs.
       * <p>
       * This method must return <code>false</code> in the following cases:
       * <ul>
       * <li>the <code>AbstractGui</code>'s <code>Element</code> doesn't allow its
       * parameters to be changed.
       * <li>the GUI has its own "Close" button (for example, to close the 
       * <code>JDialog</code> window itself).
       * </ul>
       *
       * @return <code>true</code> if this <code>AbstractGui</code> has an "Apply &
       * Close", "Apply" and a "Cancel" buttons panel, or <code>false</code>
       * otherwise
       */
      protected boolean hasApplyCancelPanel() {
        return false;
        }
  
      //////////////////////////////
      //       GUI METHODS        //
      //////////////////////////////
      /**
       * Initialises any specific components added to the <code>AbstractGui</code>,
       * like the "Apply" and "Cancel" buttons panel. This method is invoked just
       * after the dynamic group layout panel has been created and added to
       * the <code>AbstractGui</code>'s content pane.
       */
      protected void initComponents() {
        if (hasApplyCancelPanel()) {
        // Create the Apply & close, Apply and Cancel buttons
        applyCloseButton = new JButton("Apply & close");
        // Both apply buttons start disabled and are enabled only by checkChanges when there are
        // valid changes; Cancel stays enabled so the dialog can always be closed.
        applyCloseButton.setEnabled(false);
        applyCloseButton.addActionListener(new
         ActionListener() {
           @Override
          public void actionPerformed(ActionEvent evt) {
            applyCloseButtonPressed();
            }
          });
        applyButton = new JButton("Apply");
        applyButton.setEnabled(false);
        applyButton.addActionListener(new
           ActionListener() {
             @Override
            public void actionPerformed(ActionEvent evt) {
              applyButtonPressed();
              }
            });
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new
          ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
              cancelButtonPressed();
              }
            });
        // Now, add them to the Apply and Cancel buttons panel...
        applyCancelPanel = new JPanel();
        applyCancelPanel.setLayout(new BoxLayout(applyCancelPanel,
            BoxLayout.LINE_AXIS));
        applyCancelPanel.setBorder(BorderFactory.createEmptyBorder(
            realHeight(10),	// top
            realWidth(10),	// left
            realHeight(10), // bottom
            realWidth(10)));	// right
        applyCancelPanel.add(Box.createHorizontalGlue());
        applyCancelPanel.add(applyCloseButton);
        applyCancelPanel.add(Box.createRigidArea(new Dimension(realWidth(10), 0)));
        applyCancelPanel.add(applyButton);
        applyCancelPanel.add(Box.createRigidArea(new Dimension(realWidth(10), 0)));
        applyCancelPanel.add(cancelButton);
        // ... and further add it to the content pane
        getContentPane().add(applyCancelPanel, BorderLayout.PAGE_END);
        // Add the ENTER key to the dialog box
        mainPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_ACTION);
        mainPanel.getActionMap().put(ENTER_ACTION, new
            AbstractAction() {
              @Override
              public void actionPerformed(ActionEvent evt) {
                processENTERKey();
                }
              });
        } // if (hasApplyCancelPanel())
      }
        
  
  
        
  /**
   * Processes whichever is the enabled Apply/Apply & close/Cancel
   * buttons when the ENTER key is pressed. If all are inactive,
   * nothing happens
   */
  public void processENTERKey()
    {
      // Priority is "Apply & close", then "Apply", then "Cancel/Close"; only the first button that
      // is both enabled and visible acts. The three buttons exist only when hasApplyCancelPanel
      // returned true while initComponents ran.
      if ((applyCloseButton.isEnabled()) && applyCloseButton.isVisible())
        applyCloseButtonPressed();
      else if ((applyButton.isEnabled()) && applyButton.isVisible())
        applyButtonPressed();
      else if ((cancelButton.isEnabled()) && cancelButton.isVisible())
        cancelButtonPressed();
    }

  
      /**
       * Checks this <code>AbstractGui</code>'s parameter values and updates its
       * GUI accordingly, by checking its changes and re-packing to fit
       * any new size. This method is invoked when the "Apply" or the "Cancel"
       * buttons are pressed.
       */
      public void updateGui() 
        {
          checkChanges();
          // Re-pack the dialog just in case components' sizes have changed
          pack();
        }
      /**
       * This <code>AbstractGui</code>'s method responds to an action of pressing
       * and "Apply + Close" button by performing data updates to its original
       * <code>Element</code> and closing the GUI only in case that update had a
       * valid result. If the update has an invalid result, the GUI remains opened so
       * that the user can correct it.
       */
      public void applyCloseButtonPressed() {
          if (updateElementData()) {
            // Element data has been successfully applied to the element,
            // so... close the GUI!
            setVisible(false);
            }
          }
      /**
       * This <code>AbstractGui</code>'s method responds to an action of pressing
       * the "Apply" button by updating its original <code>Element</code>'s data and
       * then performing an update of its own GUI parts. This method is not invoked 
       * if this <code>AbstractGui</code> doesn't have its "Apply" button.
       */
      public void applyButtonPressed() {
          // Update this GUI's data to its base element and update this GUI
          updateElementData();
          // The result of updateElementData is not used here: the GUI is refreshed whether or not
          // the update was valid, and the dialog stays open either way.
          updateGui();
          checkChanges();
          }
      /**
       * This <code>AbstractGui</code>'s method responds to an action of pressing
       * the "Cancel" button by performing an update of its own GUI (if there are
       * changes) or simply closing the GUI (if there are no changes). This method
       * is not invoked if this <code>AbstractGui</code> doesn't have its "Cancel"
       * button.
       */
      public void cancelButtonPressed() {
          // With changes present, this only re-runs updateGui; any restoring of field values from
          // the element must come from the subclass's checkChanges or updateGui. Without changes,
          // the dialog is hidden, not disposed, so it can be shown again.
          if (areThereChanges())
            updateGui();
          else
            setVisible(false);
          }
      /** Set focus onto a component, but only for visible components */
      public static void setFocusOn(JComponent comp)
        {
          // Null or hidden components are ignored. requestFocusInWindow moves focus only within a
          // window that already holds focus; it does not bring the window to the front.
          if ((comp != null) && (comp.isVisible()))
            comp.requestFocusInWindow();
        }
      /**
       * Updates this <code>AbstractGui</code>'s base element data with the data
       * present in this <code>AbstractGui</code>. This method should be
       * overriden by <code>AbstractGui</code>'s subclasses if they have Apply
       * buttons. The <code>AbstractGui</code> superclass only marks the
       * circuit as changed through the simulator controller.
       * 
       * @return <code>true</code> if the update has performed valid data
       * modifications to the element, or <code>false</code> otherwise (in such
       * cases not having the GUI closed, still letting the user to correct any
       * invalid data present). Note, however, that an invalid update result
       * doesn't necessarily mean that some data has been changed only in the GUI
       * elements and not in the base element, as it is a possibility that the GUI
       * doesn't block entering invalid data in case that data cannot be set  by
       * the element.
       */
      protected boolean updateElementData() {
          // The base implementation always reports success and marks the circuit changed through
          // the controller.
          Element.simulatorController.markCircuitChanged();
          return(true);
          }
        
      /**
       * Returns this <code>AbstractGui</code>'s main panel, which will contain
       * all GUI elements except for the "Apply" and "Cancel" buttons panel. This
       * method is for creation of GUI components inside subclasses' initComponents
       * and can only be called after the GUI is completely created; be sure to 
       * call <code>AbstractGui.initComponents</code> from your own 
       * <code>initComponents</code> method implementation.
       * @return a reference to the main <code>DynamicGroupLayoutPanel</code> of
       * this <code>AbstractGui</code> (* read note above before using this method *)
       * 
       */
      public DynamicGroupLayoutPanel getMainPanel() {
        return mainPanel;
        }
      /**
       * Returns this <code>AbstractGui</code>'s base element. 
       * <p>
       * When overriding, the programmer should make sure that the subclass's 
       * own base element field and this field always contain a reference to the 
       * same <code>Element</code> (the one specific to the subclass), so that 
       * subclass-specific GUI operations over its own base element are 
       * guaranteed to work. Otherwise, they will not work due to type 
       * incompatibility between the two different <code>Element</code> 
       * references. 
       */
      protected Element getBaseElement() {
        return baseElement;
        }
      /**
       * Makes this <code>AbstractGui</code> visible (<code>true</code>) or invisible
       * (<code>false</code>). If it's being made visible, also updates its GUI by
       * checking parameter changes to set the correct color to the GUI components.
       *
       * @param becomeVisible <code>true</code> if this <code>AbstractGui</code>
       * must become visible, or <code>false</code> if it must become invisible
       */
      @Override
    public void setVisible(boolean becomeVisible) {
        // updateGui runs before the dialog is shown so the button labels, colours and size already
        // match the element's current data on the first frame displayed.
        if (becomeVisible)
          updateGui();
        super.setVisible(becomeVisible);
        }
      /**
       * This <code>AbstractGui</code>'s method checks whether it has the
       * "Apply" and "Cancel" buttons, and if it has changes their labels. If any
       * changes have been made to this <code>AbstractGui</code>'s parameters, it
       * shows the "Apply" buttons, enabling them if the changes are valid, and
       * changes the "Cancel" button's label to "Cancel", also calling
       * <code>checkChangedComponentColors</code> afterwards in order to set the
       * correct colors to the buttons. Whether there are changes or not depends
       * on the <code>AbstractGui</code>'s subclass method
       * <code>areThereChanges</code>, which always returns <code>false</code>
       * in this <code>AbstractGui</code>'s class.
       * <p>
       * Note: this method should be overriden by <code>AbstractGui</code> 
       * subclasses if they want to display changes in their GUIs, by checking 
       * their parameter changes with another method (e.g. <code>
       * areThereChanges</code>) to properly change their components back-
       * ground colors.
       */
      protected void checkChanges() {
        // Without the apply/cancel panel the button fields are null, so everything that touches
        // them must stay inside this check.
        if (hasApplyCancelPanel()) {
        // GUI parts available only if this GUI has an Apply button...
        applyButton.setVisible(areThereChanges());
        applyCloseButton.setVisible(areThereChanges());
        // Cancel button acts differently depending on whether there are changes or not
        cancelButton.setText(areThereChanges() ? "Cancel" : "Close");
        // When there are no changes, the apply buttons are only hidden; their enabled state and
        // background colour are left as they were last set.
        if (areThereChanges()) {
          applyButton.setEnabled(areChangesValid());
          checkChangedComponentColors(applyButton, applyButton.isEnabled());
          applyCloseButton.setEnabled(areThereChanges() && areChangesValid());
          checkChangedComponentColors(applyCloseButton, applyCloseButton.isEnabled());
          }
        }
        }
      /**
       * Checks whether this <code>AbstractGui</code>'s components have been 
       * changed or not, by comparing them to the correspondent parameters held 
       * in the <code>AbstractGui</code>'s own base <code>Element</code>. 
       * This result is typically used for determining whether this <code>Abstr
       * actGui</code> should be closed (for example, a "Cancel" command is run) 
       * or not.
       * <p>
       * Typically, this is done by using the <code>Object.equals</code> method
       * when comparing both <code>AbstractGui</code>'s components and its base
       * <code>Element</code>'s parameter values.
       * 
       * @return <code>true</code> if this <code>AbstractGui</code>'s components
       * have been changed, or <code>false</code> otherwise
       */
      
      protected boolean areThereChanges() {
        return false;
        }
      /**
       * Returns whether the changes made to this <code>AbstractGui</code>'s
       * components have a  valid combination of parameter values or not. This is
       * typically done by checking some of the GUI parameters directly against
       * valid valued.
       * 
       * @return <code>true</code> if this <code>AbstractGui</code>'s components
       * have a valid combination of parameter values, or <code>false</code>
       * otherwise
       */
      protected boolean areChangesValid() {
        return true;
        }
      /**
       * Returns a <code>JTextComponent</code> which is under this <code>
       * AbstractGui</code> control: whenever its contents change, this
       * <code>AbstractGui</code>'s changes are checked (so the Cancel button
       * changes between "Cancel" and "Close" labels, and the Apply button is
       * enabled/disabled) and the focus is set back onto the component.
       * <p>
       * The type of the JTextComponent modifies the return to be: 
       * <ul>
       * <li>a <code>JTextArea</code> if a <code>JTextArea</code> is received;
       * <li>a <code>JTextField</code> if a <code>JTextField</code> is received.
       * </ul>
       * @param textComponent the JTextComponent whose contents are to be checked
       * @return the received JTextComponent but changed to have its changes
       * checked whenever its contents change
       */
      public JTextComponent getCheckedTextComponent(JTextComponent textComponent) {
        // Each edit fires this listener. A setText call on a non-empty field fires a remove and
        // then an insert, so checkChanges runs twice for it. changedUpdate covers attribute-only
        // changes in styled documents.
        textComponent.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
              checkChanges();
              // Focus is requested back onto the edited component because checkChanges may show or
              // hide buttons while the user is typing.
              setFocusOn(textComponent);
              }
            @Override
            public void removeUpdate(DocumentEvent e) {
              checkChanges();
              setFocusOn(textComponent);
              }
            @Override
            public void insertUpdate(DocumentEvent e) {
              checkChanges();
              setFocusOn(textComponent);
              }

            });
          // The same object is returned, which is why callers can cast the result back to
          // JTextField or JTextArea.
          return textComponent;
        }
      /**
       * Returns a <code>JTextField</code> whose changes are checked
       * by this <code>AbstractGui</code>, responsively enabling the
       * Apply and Cancel buttons.
       * 
       * @param textField the <code>JTextField</code> to be put under control
       * of this <code>AbstractGui</code>
       * 
       * @return the <code>JTextField</code> received by parameter, but changed
       * accordingly to how it must work under control of this <code>AbstractGui
       * </code>'s GUI
       */
      public JTextField getCheckedTextField(JTextField textField) {
        return (JTextField) getCheckedTextComponent(textField);
        }
      /**
       * Returns a new <code>JTextArea</code> object whose changes are checked
       * by this <code>AbstractGui</code>, responsively enabling the
       * Apply and Cancel buttons. For documentation on the meaning of the
       * parameters, please refer to the equivalent <code>JTextArea</code>'s
       * documentation.
       * 
       * @param text the initial text of the text area; if <code>null</code> the
       * text area will start empty
       * 
       * @param rows the initial number of visible rows
       * 
       * @param columns the initial number of visible characters on each line
       * 
       * @param wrap whether the JTextArea has line wrapping or not
       * 
       * @param wordWrap whether the <code>JTextArea</code> wrapping style will be
       * per word (<code>true</code>) or per single character (<code>false</code>)
       * 
       * @return a new <code>JTextArea</code> that fits the parameters specified
       * and whose changes are checked by this <code>AbstractGui</code>
       */
      public JTextArea createCheckedTextArea(String text, int rows, int columns, 
          boolean wrap, boolean wordWrap) 
        {
          JTextArea textArea = new JTextArea(text, rows, columns);
          textArea.setLineWrap(wrap);
          textArea.setWrapStyleWord(wordWrap);
          return (JTextArea) getCheckedTextComponent(textArea);
        }
      /**
       * Creates a checked <code>JTextField</code> which changes the Cancel
       * button's label as well as enables the Apply button when its contents
       * change, with specified horizontal alignment. The created
       * <code>JTextField</code> will be initially empty.
       * 
       * @param horizontalAlignment one of the following constants:
       * <ul>
       * <li><code>SwingConstants.LEFT</code>,
       * <li><code>SwingConstants.CENTER</code>,
       * <li><code>SwingConstants.RIGHT</code>, 
       * <li><code>SwingConstants.LEADING</code> or 
       * <li><code>SwingConstants.TRAILING</code>.
       * </ul>
       * 
       * @return A new checked <code>JTextField</code> with specified horizontal
       * alignment  
       * 
       * @see {@link javax.swing.JTextField}
       * @see {@link javax.swing.SwingConstants}
       */
      public JTextField createCheckedTextField(int horizontalAlignment) {
        JTextField textField = new JTextField();
        textField.setHorizontalAlignment(horizontalAlignment);
        return getCheckedTextField(textField);
        }
      /**
       * Creates a checked decimal <code>JTextField</code> with specified number
       * of digits and horizontal alignment. The created field changes the
       * Cancel button's label as well as enables the Apply button when its
       * contents change.
       * 
       * @param nDigits the number of digits of the field
       * @param horizontalAlignment one of the following constants:
       * <ul>
       * <li><code>SwingConstants.LEFT</code>,
       * <li><code>SwingConstants.CENTER</code>,
       * <li><code>SwingConstants.RIGHT</code>, 
       * <li><code>SwingConstants.LEADING</code> or 
       * <li><code>SwingConstants.TRAILING</code>.
       * </ul>
       * 
       * @return A new checked decimal <code>JTextField</code> with specified 
       * number of digits and horizontal alignment  
       * 
       * @see {@link cynoTor.NumberField}
       */
      public JTextField createCheckedDecimalField(int nDigits,
          int horizontalAlignment) 
        {
          // The field is wrapped like any other text field, so every keystroke re-runs
          // checkChanges on this GUI.
          return getCheckedTextField(new NumberField(0, 10, nDigits, horizontalAlignment));
        }
      /**
       * Creates a checked hexadecimal <code>JTextField</code> with specified
       * number of hexadecimal digits and horizontal alignment. The created field
       * changes the Cancel button's label as well as enables the Apply button
       * when its contents change.
       * 
       * @param nHexDigits the number of hexadecimal digits of the field
       * @param horizontalAlignment one of the following constants:
       * <ul>
       * <li><code>SwingConstants.LEFT</code>,
       * <li><code>SwingConstants.CENTER</code>,
       * <li><code>SwingConstants.RIGHT</code>, 
       * <li><code>SwingConstants.LEADING</code> or 
       * <li><code>SwingConstants.TRAILING</code>.
       * </ul>
       * 
       * @return A new checked hexadecimal <code>JTextField</code> with specified 
       * number of digits and horizontal alignment  
       * 
       * @see {@link cynoTor.NumberField}
       */
      public JTextField createCheckedHexadecimalField(int nHexDigits,
          int horizontalAlignment) 
        {
          // This differs from the decimal variant only in the second NumberField argument, 16
          // instead of 10.
          return getCheckedTextField(new NumberField(0, 16, nHexDigits, horizontalAlignment));
        }
      /** Returns a new <code>JScrollPane</code> object with specified view,
       *  vertical scroll bar policy and horizontal scroll bar policy, with
       *  a viewport change listener which forces a re-pack of its parent
       *  dialog box.
       *  <p>
       *  For documentation on the view, horizontal scroll bar policy and 
       *  vertical scroll bar policy parameters, please refer to the 
       *  equivalent <code>JScrollPane</code>'s documentation.
       * 
       *  @return the created <code>JScrollPane</code>
       *  
       *  @see {@link javax.swing.JScrollPane}
       */
      public JScrollPane createCheckedScrollPane(java.awt.Component view,
          int vsbPolicy, int hsbPolicy) 
        {
          JScrollPane scrollPane = new JScrollPane(view, vsbPolicy, hsbPolicy);
          // Viewport change events fire when the view is scrolled as well as when it resizes, so
          // the dialog is re-packed on scrolling too.
          scrollPane.getViewport().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
              pack();
              }
          });
          return scrollPane;
        }
        /**
         * Creates and returns a checked <code>JScrollPane</code> which has view,
         * vertical scroll bar policy and horizontal scroll bar policy set 
         * respectively to the received view, <code>VERTICAL_SCROLLBAR_AS_NEEDED
         * </code> and <code>HORIZONTAL_SCROLLBAR_AS_NEEDED</code>, with a 
         * viewport change listener which forces a re-pack of its parent dialog
         * box.
         * 
         * @param view the <code>JScrollPane</code> view
         * 
         * @return a new checked <code>JScrollPane</code> with view, vertical scroll
         * bar policy and horizontal scroll bar policy set, respectively, to
         * the param  view, <code>VERTICAL_SCROLLBAR_AS_NEEDED</code> and 
         * <code>HORIZONTAL_SCROLLBAR_AS_NEEDED</code>, with a viewport change 
         * listener which forces the parent dialog box to re-pack
         * 
         * @see {@link javax.swing.JScrollPane}
         */
        public JScrollPane createCheckedScrollPane(java.awt.Component view) 
          {
            return createCheckedScrollPane(view,
              JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
              JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
              );
          }
      /**
       * Sets a <code>JComponent</code>'s background color according to a
       * condition: the conditionTrueColor if the condition is true and the
       * conditionFalseColor otherwise.
       *
       * @param comp the <code>JComponent</code> whose background color is to 
       * be modified
       * @param condition this <code>JComponent</code>'s condition to be
       * used as a basis for custom coloring it
       * @param conditionTrueColor the <code>Color</code> to be used
       * in case the condition is true
       * @param conditionFalseColor the <code>Color</code> to be used
       * in case  the condition is false
       * 
       * @see {@link javax.swing.JComponent}
       * @see {@link java.awt.Component}
       */
      public static void checkComponentColors(JComponent comp, boolean condition,
          Color conditionTrueColor, Color conditionFalseColor) 
        {
          comp.setBackground(condition ? conditionTrueColor : conditionFalseColor);
        }
      /** Colors a component as valid or invalid according to a valid condition */
      public static void checkValidComponentColors(JComponent comp, boolean validCondition) 
        {
          checkComponentColors(comp, validCondition, VALID_COLOR, INVALID_COLOR);
        }
      /**
       * Checks a <code>JComponent</code> "changed status", so that if it is
       * false the <code>JComponent</code> is set to the non-changed color and
       * if true to the changed color.
       *
       * @param comp the <code>JComponent</code> whose background color is to 
       * be modified
       * @param changedCondition this <code>JComponent</code>'s changed condition
       * to be used as a basis for coloring it
       * 
       * @see {@link javax.swing.JComponent}
       * @see {@link java.awt.Component}
       */
      public static void checkChangedComponentColors(JComponent comp, boolean changedCondition) 
        {
          checkComponentColors(comp, changedCondition, CHANGED_COLOR, NON_CHANGED_COLOR);
        }
      /**
       * Checks a <code>JComponent</code>'s "changed" and "valid" conditions
       * and sets its background color accordingly.
       * By default, this method will check the "changed" condition and set the
       * background color accordingly (yellow to changed components, white to non-changed
       * components); but if the "valid" condition evaluates to false, the method
       * will skip the "changed" condition and just set the component's background
       * to the invalid state (red).
       *
       * @param comp the <code>JComponent</code> whose background color is to 
       * be modified
       * @param changedCondition the condition that tells this component is either
       * changed or not; <code>true</code> means the component is already changed
       * @param validCondition the condition that tells this component is either
       * valid or not; <code>true</code> means the component is valid
       */
      public static void checkComponentColors(JComponent comp, boolean changedCondition, 
          boolean validCondition) 
        {
        // Invalid takes priority: a component that is both changed and invalid is shown in
        // INVALID_COLOR, never CHANGED_COLOR.
        if (!validCondition)
          comp.setBackground(INVALID_COLOR);
        else
          checkChangedComponentColors(comp, changedCondition);

        }
     
      //////////////////////////////////////
      //   AbstractGUI RESOLUTION STUFF   //
      //////////////////////////////////////
      /**
       * Converts a virtual width (according to an absolute FullHD
       * quantity) into the real width quantity for the same component. 
       * This conversion is done according to the running screen's 
       * horizontal resolution.
       * 
       * @param virtualWidth a width value based on a Full HD absolute
       * reference
       * 
       * @return the value received as parameter, converted according
       * to the screen's horizontal resolution
       * 
       */ 
      public static int realWidth(int virtualWidth) {
          // For example, on a screen 1280 pixels wide W_FACTOR is 1280/1920 ≈ 0.667, so
          // realWidth(10) = round(6.67) = 7. On a 1920-wide screen, values pass through unchanged.
          return (Math.round((float) virtualWidth * W_FACTOR));
          }
      /**
       * Converts a virtual height (according to an absolute FullHD
       * quantity) into the real height quantity for the same component. 
       * This conversion is done according to the running screen's 
       * vertical resolution.
       * 
       * @param virtualHeight a height value based on a Full HD absolute
       * reference
       * 
       * @return the value received as parameter, converted according
       * to the screen's vertical resolution
       * 
       */ 
      public static int realHeight(int virtualHeight) {
          // For example, on a screen 720 pixels high H_FACTOR is 720/1080 ≈ 0.667, so
          // realHeight(10) = 7.
          return (Math.round((float) virtualHeight * H_FACTOR));
          }
      //////////////////////////////////////////////////////
      // PUBLIC   UTILITIES  (may be used by subclasses)  //
      //////////////////////////////////////////////////////      
      /**
       * Returns an <code>ImageIcon</code> encapsulating an image located
       * at the supplied path (relative to the "images" resources directory),
       * which may then be used to create <code>JButton</code>'s, 
       * <code>JLabel</code>'s or any <code>Icon</code> component.
       * 
       * @param imageFileName the image file name, including extension
       * name (e.g.: runMode.png), relative to the "images" resources 
       * directory; it is converted to lower case
       * @return an <code>ImageIcon</code> object encapsulating a new 
       * <code>Image</code> object created from the image pointed by 
       * the resource path
       * 
       * @see {@link javax.swing.JLabel}
       * @see {@link javax.swing.JButton}
       * @see {@link javax.swing.Icon}
       * @see {@link java.awt.Image}
       */
      public static ImageIcon getFileImageIcon(String imageFileName) {
        // The whole path, subdirectory included, is lower-cased, so "bars" plus
        // "bar_Black_White_top.png" is looked up as "images/bars/bar_black_white_top.png" through
        // the system class loader. If the resource does not exist, getSystemResource returns null
        // and the ImageIcon constructor throws. When this runs inside an icon enum's constructor,
        // the whole enum fails to initialise.
        return new ImageIcon(ClassLoader.getSystemResource(
              "images/" + imageFileName.toLowerCase()));
        }
      /**
       * Returns an <code>ImageIcon</code> encapsulating an image located at the 
       * subdirectory <code>subdirectory</code> (relative to the "images" 
       * resources directory), which may then be used to create <code>JButton</code>'s, 
       * <code>JLabel</code>'s or any <code>Icon</code> component.
       * 
       * @param subdirectory the subdirectory where the image is located
       * @param imageFileName the image file name, including extension
       * name (e.g.: runMode.png)
       * @return an <code>ImageIcon</code> object encapsulating a new 
       * <code>Image</code> object created from the image pointed by 
       * the supplied resource path and subdirectory
       * 
       * @see {@link javax.swing.JLabel}
       * @see {@link javax.swing.JButton}
       * @see {@link javax.swing.Icon}
       * @see {@link java.awt.Image}
       */
      public static ImageIcon getFileImageIcon(String subdirectory, 
          String imageFileName) 
        {
        // The subdirectory is joined with "/" and lower-cased along with the file name by the
        // one-argument overload.
        return getFileImageIcon(subdirectory + "/" + imageFileName);
        }
      /**
       * Returns an <code>Integer</code> array with values ranging from 
       * <code>low</code> to <code>high</code>, with a specified <code>
       * step</code>. This method is useful to provide any sequential set
       * of values to a slider, combo boxes, etc
       * 
       * @param low the lower value of the sequential set
       * @param high the higher value of the sequential set
       * @param step the step used to create the sequence
       * 
       * @return an <code>Integer</code> array with values ranging from low to 
       * high, with the specified step
       */
      public static Integer[] getIntegerArray(int low, int high, int step)
        {
          // Integer division drops a trailing partial step, so high is included only if it lies on
          // the step. For example, low 2, high 10, step 3 gives 8/3 + 1 = 3 values: 2, 5, 8. step
          // must not be zero, since the division would throw ArithmeticException.
          int numberOfIntegers = ((high - low) / step) + 1; 
          // If high is below low by more than one step, the computed size is negative and the
          // allocation throws NegativeArraySizeException.
          Integer[] array = new Integer[numberOfIntegers];
          for (int i = 0; i < array.length; ++i)
            array[i] = low + i * step;
          return array;
        }
      /**
       * Returns an <code>Integer</code> array with values ranging from 
       * <code>low</code> to <code>high</code>, with a step of 1. This 
       * method is useful to provide any sequential set of values to a 
       * slider, combo boxes, etc
       * 
       * @param low the lower value of the sequential set
       * @param high the higher value of the sequential set
       * 
       * @return an <code>Integer</code> array with values ranging from low to 
       * high, with step 1
       */
      public static Integer[] getIntegerArray(int low, int high)
        {
          return getIntegerArray(low, high, 1);
        }
      /**
       * Returns an <code>Integer</code> array with powers of 2 multiplied by a
       * given integer factor, ranging up to a given maximum value. Each element
       * is factor * 2<sup>i</sup>, for i starting at 0.
       * 
       * @param factor the integer multiplied by each power of 2; the caller 
       * is reponsible for giving it a power of 2 value (1, 2, 4, 8...) if
       * actual powers of 2 are wanted.
       * @param maxValue the maximum value that can appear in the generated
       * set.
       * 
       * @return an <code>Integer</code> array with factor * 2<sup>i</sup>
       * values not greater than the maxValue parameter, or null if no such
       * value exists (the maxValue is lower than factor) 
       */
      public static Integer[] getIntegerPowerOf2ArrayFactor(int factor,
          int maxValue)
        {
          int count = 0;
          // This counts how many doublings of factor stay within maxValue. For example, factor 3
          // and maxValue 20 give 3, 6, 12 (count 3), because 24 exceeds 20. factor must be
          // positive for the loop to end.
          while ((1 << count) * factor <= maxValue)
            count++;
          // count stays 0 only when factor itself exceeds maxValue; callers then receive null, not
          // an empty array.
          if (count > 0) {
            Integer[] array = new Integer[count];
            for (int i = 0; i < array.length; ++i)
              array[i] = factor * (Integer) (1 << i);
            return array;
          }     
        else
          return null;
      
      }
      /**
       * Returns an <code>Integer</code> array with powers of 2 ranging from
       * 2<sup>low</sup> to 2<sup>high</sup>, with a step of 1 in the exponent.
       * 
       * @param low the lower power of the sequential set
       * @param high the higher power of the sequential set
       * 
       * @return an <code>Integer</code> array with values ranging from 2<sup>low
       * </sup> to 2<sup>high</sup>, with step 1
       */
      public static Integer[] getIntegerPowerOf2Array(int low, int high) {
        // Exponents run from low to high inclusive. For example, low 2 and high 4 give {4, 8, 16}.
        // Exponents of 31 or more wrap, because the shift is done in int.
        Integer[] array = new Integer[high - low + 1];
        for (int i = 0; i < high - low + 1; ++i)
          array[i] = 1 << (i + low);
        return array;
        }
      /////////////////////////////
      //   MESSAGES AND CHECKS   //
      /////////////////////////////
      /** Shows a message with beep */
      protected static void errorWithBeep(String s)
        {
        // The message dialog is modal with no parent, so it blocks the calling thread until
        // dismissed and appears centred on the screen. This also happens when an icon or colour
        // lookup fails.
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(null, s, "Error", JOptionPane.INFORMATION_MESSAGE);
        }
      /** Checks whether the content of a <code>JTextField</code> is a valid int
       *  not below a minimum value */
      protected boolean isValidIntTextField(JTextField inputField, int minimumValue)
        {
        try
          {
            // parseInt rejects empty text, surrounding spaces and values outside the int range, so
            // all of these count as invalid. A leading "+" or "-" is accepted.
            int value = Integer.parseInt(inputField.getText());
            if (value < minimumValue)
              return false;
            else
              return true;
            }
          catch (NumberFormatException e)
            {
              return false;
            }
       }

      /** Checks whether the content of a <code>JTextField</code> is a valid int 
       *  with Decimal radix and within a minimum and maximum value */
      protected boolean isValidIntTextField(JTextField inputField, int minimumValue, int maximumValue)
        {
          return isValidIntTextField(inputField, minimumValue, maximumValue, 10);
        }

      protected boolean isValidIntTextField(JTextField inputField, int minimumValue, int maximumValue, int radix)
        {
        int value;  // The int value of the user's input string.
        try
          {
          // Both bounds are inclusive. With radix 16, "ff" and "FF" both parse to 255, but a "0x"
          // prefix is rejected.
          value = Integer.parseInt(inputField.getText(), radix);
          if ((value < minimumValue) || (value > maximumValue))
            return false;
          else
            return true;
          }
         catch (NumberFormatException e)
           {
            return false;
           }
        }

      /** Gets the int value of a <code>JTextField</code> with Decimal radix */
      protected int getIntTextField(JTextField incomingField)
        {
          return getIntTextField(incomingField, 10);
        }

      /** Gets the int value of a <code>JTextField</code>,
       * interpreting its string value with the given <code>radix</code>;
       * returns 0 if it is not a valid number */
      protected int getIntTextField(JTextField incomingField, int radix)
        {
        int outgoingValue;  // The int value of the user's input string.
          try
            {
            outgoingValue = Integer.parseInt(incomingField.getText(), radix);
            }
          catch (NumberFormatException e)
            {
              // An unparsable field yields 0, which cannot be told apart from a typed 0. Callers
              // should check validity with isValidIntTextField first.
              outgoingValue = 0;
            }
          return outgoingValue;
        }
      /**
       * Returns a new <code>JComboBox</code> component whose options are
       * displayed with center alignment, by setting the alignment of the
       * combo box's renderer. The ENTER key is bound to
       * <code>processENTERKey</code> while the combo box has the focus.
       *
       * @param optionList an object array containing the combo box options; the
       * combo box options will be returned in the returned object's <code>getSelectedItem</code>
       * method, which in turn may be type-casted to any proper object type
       * @return a new combo box component with contents defined by optionList and
       * with central alignment
       */
      @SuppressWarnings("hiding")
      public <E> JComboBox<E> getNewCenteredComboBox(E[] optionList)
        {
          // The cast to JLabel relies on the combo box's default renderer being a JLabel subclass;
          // a custom renderer set before this line would break it.
          JComboBox<E> combo = new JComboBox<E>(optionList);
          ((JLabel)combo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
          
          // Add the ENTER key to the combo box
          combo.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_ACTION);
          combo.getActionMap().put(ENTER_ACTION, new
              AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                  processENTERKey();
                  }
                });
          return combo;
        }
      /**
       * Checks for Windows screens being stretched to its right and/or bottom due to 
       * "view as" options being set to anything greater than 100%. If this setting is
       * detected, the <code>x</code> position on the screen to where this stretching
       * occurs is corrected to fit within the screen bounds. The method returns 
       * the corrected x position. Should be used whenever an x-positioning of a frame
       * is done, by using the GUI <code>setLocation</code> method.
       * <p>
       * If more than one screen is detected, the method considers that it's the user's
       * responsibility to manage where the GUI windows are rendered to fit the screen
       * resolution so that they are not partially obscured, and thus no correction
       * is done.
       * @param x the initial x location of the supposedly-not-obscured rectangle
       * @param width the width of the rectangle, used to compute whether the stretching
       * event occured or not
       */
      public static int screensCorrectedX(int x, int width)
        {
          // Correction applies only with exactly one screen device; with several screens, x is
          // returned as given. For example, with SCREEN_WIDTH 1920 and width 400, x 1700 becomes
          // 1521 so the right edge stays on screen, and x 2000 becomes 80.
          if ((GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length) == 1)
            if (x > SCREEN_WIDTH)
              return (x - SCREEN_WIDTH);
            else if ((x <= SCREEN_WIDTH) && (x > (SCREEN_WIDTH - width)))
              return (SCREEN_WIDTH - width + 1);
          // This is also reached when the rectangle already fits, that is, when x is at most
          // SCREEN_WIDTH minus width.
          return (x);    
        }
      /**
       * Checks for Windows screens being stretched to its bottom and/or bottom due to 
       * "view as" options being set to anything greater than 100%. If this setting is
       * detected, the <code>y</code> position on the screen to where this stretching
       * occurs is corrected to fit within the screen bounds. The method returns 
       * the corrected y position. Should be used whenever an y-positioning of a frame
       * is done, by using the GUI <code>setLocation</code> method.
       * <p>
       * If more than one screen is detected, the method considers that it's the user's
       * responsibility to manage where the GUI windows are rendered to fit the screen
       * resolution so that they are not partially obscured, and thus no correction
       * is done.
       * @param y the initial y location of the supposedly-not-obscured rectangle
       * @param height the height of the rectangle, used to compute whether the stretching
       * event occured or not
       */
      public static int screensCorrectedY(int y, int height)
        {
          // The same rule applies vertically. For example, with SCREEN_HEIGHT 1080 and height 300,
          // y 900 becomes 781, and y 1200 becomes 120.
          if ((GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length) == 1)
            if (y > SCREEN_HEIGHT)
              return (y - SCREEN_HEIGHT);
            else if ((y <= SCREEN_HEIGHT) && (y > (SCREEN_HEIGHT - height)))
              return (SCREEN_HEIGHT - height + 1);
          return (y);    
        }
  } // class AbstractGui
