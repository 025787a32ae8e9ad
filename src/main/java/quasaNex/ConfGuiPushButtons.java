package quasaNex;

import core.AbstractGui;

import javax.swing.ImageIcon;

import modules.ModulePushButtons;

/**
 * Class ConfGuiPushButtons implements the configuration GUI related to
 * {@link ModulePushButtons} (and so to its toggle buttons subclass). It
 * extends {@link ConfGuiHighLowColors}.
 * 
 *
 */

public class ConfGuiPushButtons extends ConfGuiHighLowColors {

  /**
   * Constructs the configuration GUI to set parameters of a given push
   * buttons module.
   */

  public ConfGuiPushButtons(final ModulePushButtons baseModule) {
    super(baseModule);
  }

  /**
   * Gets the push buttons module related to this GUI.
   * 
   * @return the push buttons module related to this GUI
   */

  @Override
  public ModulePushButtons getBaseModule() {
    return (ModulePushButtons) super.getBaseModule();
  }

  /**
   * Both overrides use the button icon set, the one the simulation buttons show.
   */
  @Override
  public String[] getColorArray() {
    return AbstractGui.ButtonColorIcons.getColorArray();
  }

  @Override
  public ImageIcon getImageIcon(final String colorText) {
    return AbstractGui.ButtonColorIcons.getImageIcon(colorText);
  }

}
