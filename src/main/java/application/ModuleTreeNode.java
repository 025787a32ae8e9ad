/*
 * Data for one module leaf. The description is the label the tree shows through toString, and the
 * help file name is the class name plus ".html", so ModuleAND becomes ModuleAND.html. The icon is
 * loaded from images/ on the first call to getIcon and then cached by the resolved flag.
 */
package application;

import javax.swing.ImageIcon;

public class ModuleTreeNode implements Globals {

	String simpleClassName;
	String iconFileName;
	String description;
	String toolTip;
	String helpFileName;
	boolean resolved;
	ImageIcon icon;

	public ModuleTreeNode(String simpleClassName, String iconFileName, String description, String toolTip) {
		this.simpleClassName = simpleClassName;
		this.iconFileName = iconFileName;
		this.description = description;
		this.toolTip = toolTip;
		helpFileName = simpleClassName + ".html";
		resolved = false;
		icon = null;
	}

	public String getSimpleClassName() {
		return simpleClassName;
	}

	public String getQualifiedClassName() {
		// The prefix is the package of ModuleAND followed by a dot.
		return MODULE_PACKAGE_HEAD + simpleClassName;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public javax.swing.ImageIcon getIcon() {
		if (resolved) {
			return icon;
		}
		icon = new ImageIcon(ClassLoader.getSystemResource(IMAGES_HEAD + iconFileName));
		resolved = true;
		return icon;
	}

	public String getDescription() {
		return description;
	}

	public String getToolTip() {
		return toolTip;
	}

	public String getHelpFileName() {
		return helpFileName;
	}

	public String toString() {
		return description;
	}

}
