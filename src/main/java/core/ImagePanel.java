package core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * This panel displays an image scaled to the panel size, which can optionally follow the size of a reference
 * component.
 */
public class ImagePanel extends JPanel {

    /**
     * Internally stores the image that should be displayed on the panel.
     */
    private BufferedImage bufferedImage;

    /**
     * Component object reference that can be later used in case the image panel should have its size updated accordingly.
     * After each resize of the reference component a repaint()
     * method must be made in order to repaint the image according to the newer size.
     */
    private java.awt.Component referenceComponent;

    /**
     * Width of this panel set at construction time in case the reference component was not set.
     */
    private int width;

    /**
     * Height of this panel set at construction time in case the reference component was not set.
     */
    private int height ;

    /**
     * Creates a new image panel with a given size and image.
     * @param image Image to be included in the panel; if null an empty image with a warning text is used.
     * @param initialWidth Initial width of the panel if the reference component is not set.
     * @param initialHeight Initial height of the panel if the reference component is not set.
     * @param refComponent Optional reference component for acquiring a dynamic panel resizing following the resizing
     *                     of this reference component view.
     */
    public ImagePanel(BufferedImage image, int initialWidth, int initialHeight, java.awt.Component refComponent) {
        referenceComponent = refComponent;
        // Used until a reference component with a non-zero size takes over in paintComponent.
        setPreferredSize(new Dimension(initialWidth, initialHeight));       // set the preferred size of this panel
        // Transparent parts of the image let the parent show through.
        setOpaque(false);
        // This also stores width and height, which an empty image needs; BufferedImage rejects a
        // width or height of 0 or less, so a null image needs positive initial sizes.
        setImage(image, initialWidth, initialHeight);
    }

    /**
     * Like the method with the same signature but with a null reference component.
     */
    public ImagePanel(BufferedImage image, int initialWidth, int initialHeight) {
        this (image, initialWidth, initialHeight, null);
    }

    /**
     * Like the basic constructor but initializing the image panel with an empty image.
     * @param initialWidth Initial width of the panel at the beginning which should be later
     *                     updated automatically by using the reference component if it is set.
     * @param initialHeight Initial height of the panel at the beginning which should be later
     *                     updated automatically by using the reference component if it is set.
     * @param refComponent Optional reference component for acquiring a dynamic panel resizing according to the resizing
     *                     of this reference component view.
     */
    public ImagePanel(int initialWidth, int initialHeight, java.awt.Component refComponent) {
        this (null, initialWidth, initialHeight, refComponent);
    }

    /**
     * Like the basic constructor but initializing the image panel with an empty image and with
     * a null reference component.
     */
    public ImagePanel(int initialWidth, int initialHeight) {
        this (null, initialWidth, initialHeight, null);
    }

    /**
     * Sets the panel size and the image to be displayed. If the image is null an empty image with a warning
     * text is used.
     * @param newImage New buffered image to be displayed.
     * @param newWidth New initial width of the panel if the reference component is not set.
     * @param newHeight New initial height of the panel if the reference component is not set.
     */
    private void setImage (BufferedImage newImage, int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
        setImage(newImage, true);
    }

    /**
     * Sets the new image of this panel. The panel keeps a reference to the given image.
     * @param newImage New image to be showed at the panel view. If the image is null then an empty image is created
     *                 and a warning message may be drawn on it.
     * @param emptyImageWarning Display a warning message in case the <code>newImage</code> is null, that is,
     *                          the image will be an empty one.
     */
    public void setImage(BufferedImage newImage, boolean emptyImageWarning) {
        if (newImage == null) {
            // The empty image takes the current width and height, which follow the reference
            // component once it has been painted with a non-zero size.
            bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);    // create an empty image according by considering the current bounds of this panel
            if (emptyImageWarning)
                drawCenteredText("Empty image", Color.RED, true, false, 14);
        }
        else
            bufferedImage = newImage;           // directly set the displayed image anchored the reference to the image instance
        repaint();                              // redraw the image to the current image pane bounds
    }

    /**
     * Sets the image to be shown on this panel from the filename image path specified. In case of an incorrect image
     * filename, an empty image will be assigned.
     * @param pathname Path of the image file containing the image to be viewed on this panel.
     * @param emptyImageWarning Display a warning message in case the image is empty.
     */
    public void showImageFile (String pathname, boolean emptyImageWarning) {
        if (pathname == null)
            setImage(null, emptyImageWarning);          // set an empty image to be displayed
        else {
            try {
                setImage(ImageIO.read(new File(pathname)), emptyImageWarning);
            } catch (java.io.IOException e) {           // the image could not be read so display an empty image
                setImage(null, emptyImageWarning);
            }
        }
    }

    /**
     * Fills the previous image with a centered text by using a predetermined alignment font and color.
     * @param text String of characters to write onto the center of this panel.
     * @param color Color of the text to draw.
     * @param font Preset font for writting the centered text.
     */
    public void drawCenteredText(String text, Color color, Font font) {
        // Drawing goes into the image and not onto the panel, so the text lasts until the image is
        // replaced; no repaint is triggered here.
        Graphics g = bufferedImage.getGraphics();
        g.setColor(color);
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        // Width 200 and text width 80 give x = 60; height 100, ascent 12 and descent 4 give a
        // baseline of 12 + (100 - 16) / 2 = 54.
        g.drawString(text, (bufferedImage.getWidth() - fm.stringWidth(text)) / 2, fm.getAscent() + (bufferedImage.getHeight() - (fm.getAscent() + fm.getDescent())) / 2); // adjust the text to the center of the image
        g.dispose();                                // remove the temporal graphics surface
    }

    /**
     * Creates the font according to the character attributes and fills the previous image with a centered text
     * by using a predetermined alignment font and color.
     * @param text String of characters to write onto the center of this panel.
     * @param color Color of the text to draw.
     * @param bold True if the font style is bold, otherwise it is a plain font style.
     * @param italics True if the font slant is cursive, otherwise it is a normal slant.
     * @param fontSize Font centered text base size.
     */
    public void drawCenteredText(String text, Color color, boolean bold, boolean italics, int fontSize) {
        int style;
        if (!bold && !italics)
            style = Font.PLAIN;
        else if (bold && italics)
            style = Font.BOLD | Font.ITALIC;
        else if (bold)
            style = Font.BOLD;
        else
            style = Font.ITALIC;
        // Only the family name of the image's current font is kept; style and size come from the
        // arguments.
        drawCenteredText(text, color, new Font (bufferedImage.getGraphics().getFont().getFontName(), style, fontSize));
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);                // paint the panel itself
        if (bufferedImage != null) {                              // a non-null image can be drawn according to the size of the panel
            if (referenceComponent != null) {
                // A size of zero means the reference component is not laid out or shown, so the
                // last known size is kept.
                if (referenceComponent.getWidth() > 0 && referenceComponent.getHeight() > 0) {    // the reference component is still showed
                    width = referenceComponent.getWidth();
                    height = referenceComponent.getHeight();
                    // Keeps the layout's view of the panel's size in step with the reference
                    // component.
                    setPreferredSize(new Dimension(width, height));          // follow the size of the reference component
                }
            }
            // The whole image is scaled to width by height, so its aspect ratio is not kept.
            g.drawImage(bufferedImage, 0, 0, width, height, 0, 0, bufferedImage.getWidth(), bufferedImage.getHeight(), null);
        }
    }

} // End of ImagePanel class
