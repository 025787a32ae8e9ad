package quasaNex;

import core.AbstractGui;
import core.Element;

/**
 * Abstract class ConfGui is an abstract superclass for implementing graphical
 * user interfaces (GUIs) to customize {@link Element} parameters. It extends
 * {@link AbstractGui} adding an auxiliary panel with two buttons to apply or
 * cancel possible modifications in the configuration parameters.
 * 
 * 
 */

public abstract class ConfGui extends AbstractGui {

  /**
   * Constructs the configuration GUI to set parameters of a given element.
   */

  public ConfGui(final Element element, final boolean modal) {
    // The element and modal flag go to AbstractGui unchanged. The dialog is not resizable by the
    // user.
    super(element, modal, false);
    setResizable(false);
  }

  /**
   * Specifies that this GUI hasApplyCancel panel.
   * 
   * @see AbstractGui#hasApplyCancelPanel()
   */

  @Override
  protected boolean hasApplyCancelPanel() {
    return true;
  }

  /**
   * Similar to the parent method, but changing the title of the configuration GUI with
   * the name of the related element.
   * 
   * @see AbstractGui#updateGui()
   */

  @Override
  public void updateGui() {
    // Change the title of the GUI.
    setTitle(getBaseElement().getName() + " configuration");
    // The title is rebuilt on every update, so a renamed element shows its current name. It is set
    // before the shared update runs.
    super.updateGui();
  }
}
