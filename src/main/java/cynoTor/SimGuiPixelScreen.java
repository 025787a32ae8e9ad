/*
 * Draws a pixel screen module as two stacked layers: a background image panel sized to the
 * module's window, and a glass pane holding an ARGB image with one pixel per screen column and
 * line. The constructor hands this GUI to the module's memory extension. Pixels then reach the
 * image one at a time through writePixelInScreen, or all at once when refreshImage copies every
 * colour from the module's addressable data. Every change to the image ends with a repaint of the
 * glass pane.
 */
package cynoTor;

import core.ImagePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.image.BufferedImage;

import modules.ModuleExtensionMemoryPixelScreen;
import modules.ModulePixelScreen;

public class SimGuiPixelScreen extends SimGuiModule {
	private ImagePanel backgroundImagePanel;
	private ImagePanel glassImagePanel;
	private BufferedImage pixelsImage;
	
	
	// constructor
	public SimGuiPixelScreen(ModulePixelScreen pixelScreen, ModuleExtensionMemoryPixelScreen memPixelScreen) {
		super(pixelScreen);
		// Gives the memory extension a reference to this GUI, so writes there can reach
		// writePixelInScreen.
		memPixelScreen.setSimGuiPixelScreen(this);
	}

	
	@Override
	public ModulePixelScreen getBaseModule() {
		return (ModulePixelScreen) super.getBaseModule();
	}
	

	@Override
	protected void initComponents() {
		super.initComponents();
		ModulePixelScreen module = getBaseModule();
		setPreferredSize(new Dimension(module.getWindowScreenWidth(), module.getWindowScreenHeight()));
		getMainPanel().setBorderPadding(false);
		// background
		backgroundImagePanel = new ImagePanel(module.getWindowScreenWidth(), module.getWindowScreenHeight(), getMainPanel());
		getMainPanel().addComponent(backgroundImagePanel);
		//glass
		pixelsImage = new BufferedImage(module.getNColumns(), module.getNLines(),BufferedImage.TYPE_INT_ARGB);
		glassImagePanel = new ImagePanel(pixelsImage, module.getNColumns(), module.getNLines(), getMainPanel());
		setGlassPane(glassImagePanel);
		getGlassPane().setVisible(true);
	}
	

	@Override
	protected GridBagConstraints getGridBagConstraints() {
		GridBagConstraints c;
		c = new GridBagConstraints();
		// Fill in both directions with weight 1, so the component takes all spare space
		// horizontally and vertically.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		return c;
	}

	
	@Override
	public void reset() {
		super.reset();
		clearImage();
	}
	
	
	public synchronized void clearImage() {
		ModulePixelScreen module = getBaseModule();
		// for each pixel
		int height = module.getNLines();
		int width = module.getNColumns();
 		for (int line=0; line<height;line++) {
 			for (int column=0; column<width;column++) {
 				// Zero is a fully transparent ARGB value, so a cleared screen lets the background
 				// layer show through.
 				pixelsImage.setRGB(column, line, 0);
 			}
		}
 		// refresh image
 		getGlassPane().repaint();
	}
	
	
	public synchronized void refreshImage() {
		ModulePixelScreen module = getBaseModule();
		ModuleExtensionMemoryPixelScreen addressableData = module.getAddressableData();
		// for each pixel
		int height = module.getNLines();
		int width = module.getNColumns();
 		for (int line=0; line<height;line++) {
 			for (int column=0; column<width;column++) {
 				// get color
 				int rgbColor = addressableData.getPixelColor(line, column);
 				// set image pixel
 				pixelsImage.setRGB(column, line, rgbColor);
 			}
		}
 		// refresh image
 		getGlassPane().repaint();
	}
	
	@Override
	public synchronized void updateGui() {
		ModulePixelScreen module = getBaseModule();
		// Preferred size follows the module's window size, which may differ from the size used at
		// initComponents.
		setPreferredSize(new Dimension(module.getWindowScreenWidth(), module.getWindowScreenHeight()));
		// update pixels
		refreshImage();
		// update background image 
		backgroundImagePanel.showImageFile(module.getBackgroundImagePath(), false);
		// superClass
		super.updateGui();
	}
	
	
	public void updateBackgroundImage (String backgroundImagePath) {
		backgroundImagePanel.showImageFile(backgroundImagePath, false);
		backgroundImagePanel.repaint();
	}
	

	public void writePixelInScreen(int pixelLine, int pixelColumn, int pixelColor) {
		// pixelColor is stored as packed ARGB, so its top byte sets the alpha and a value whose
		// top byte is zero stays invisible; coordinates outside the image make setRGB throw.
		pixelsImage.setRGB(pixelColumn, pixelLine, pixelColor);
		getGlassPane().repaint();
	}
	

}
