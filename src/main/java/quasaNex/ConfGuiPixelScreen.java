package quasaNex;

import application.AppSimulator;
import application.Globals;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.ImagePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import modules.ModulePixelScreen;

import cynoTor.DropTargetStringsFiles;

/**
 * A panel used to configure a {@link ModulePixelScreen}.
 */
@SuppressWarnings({ "serial" })
public class ConfGuiPixelScreen extends ConfGuiModule implements ChangeListener {

	/** The maximum number of bits of the virtual column address of the screen. */
	private static final int MAX_NUMBER_COLUMN_ADDRESS_BITS = 11;

	/** The maximum number of bits of the virtual line address of the screen. */
	private static final int MAX_NUMBER_LINE_ADDRESS_BITS = 10;

	/** The maximum width of the window canvas. */
	private static final int MAX_WINDOW_SCREEN_WIDTH_PIXELS = 2048;

	/** The maximum height of the window canvas. */
	private static final int MAX_WINDOW_SCREEN_HEIGHT_PIXELS = 1024;

	/** The width of images in the panel, in pixels. */
	private static final int SAMPLE_IMAGE_WIDTH_PIXELS = 250;

	/** The height of images in the panel, in pixels. */
	private static final int SAMPLE_IMAGE_HEIGHT_PIXELS = 125;


	/** The width of the list of image paths, in pixels. */
	private static final int IMAGE_PATH_LIST_WIDTH_PIXELS = 350;

	/** The number of visible image paths in the list. */
	private static final int NUMBER_OF_VISIBLE_IMAGE_PATHS = 6;

	/** The maximum number of image path in the list. */
	private static final int MAX_NUMBER_OF_IMAGE_PATHS = 16;

	/** The width of the list of sound paths, in pixels. */
	private static final int SOUND_PATH_LIST_WIDTH_PIXELS = 350;

	/** The number of visible sound paths in the list. */
	private static final int NUMBER_OF_VISIBLE_SOUND_PATHS = 6;

	/** The maximum number of sound path in the list. */
	private static final int MAX_NUMBER_OF_SOUND_PATHS = 16;

	/** The screen settings dynamic group panel. */
	private DynamicGroupLayoutPanel screenGroup;

	/** The sound settings dynamic group panel. */
	private DynamicGroupLayoutPanel soundsGroup;

	/** The sound buttons dynamic group panel. */
	private DynamicGroupLayoutPanel soundButtonsGroup;

	/** The add sound path button. */
	private JButton addSoundButton;

	/** The delete sound path button. */
	private JButton deleteSoundButton;

	/** The move up sound path button. */
	private JButton upSoundButton;

	/** The move down sound path button. */
	private JButton downSoundButton;

	/** The selected sound information dynamic group panel. */
	private DynamicGroupLayoutPanel soundInfoGroup;

	/** The sound number label. */
	private JLabel soundNumberLabel;

	/** The sound format information label. */
	private JLabel soundFormatLabel;

	/** The play sound button. */
	private JButton playSoundButton;

	/** The sound duration information label. */
	private JLabel soundDurationLabel;

	/** The list of sound file paths. */
	private JList<String> soundFilePathsList;

	/** The scroll pane associated with the list jList. */
	private JScrollPane soundFilePathsScrollPane;

	/** The list model. */
	DefaultListModel<String> soundFilePathsListModel;

	/** The index of the selected sound file path. */
	private int selectedSoundFilePathIndex;

	/** The last directory used to get sounds. */
	private String selectedSoundDirectoryPath;

	/** The resolution and pixel color settings group. */
	private DynamicGroupLayoutPanel resolutionAndPixelColorGroup;

	/** The resolution settings group. */
	private DynamicGroupLayoutPanel resolutionGroup;

	/** The pixel screen width combo box. */
	private JComboBox<Integer> numberOfColumnsComboBox;

	/** The pixel screen height combo box. */
	private JComboBox<Integer> numberOfLinesComboBox;

	/** The window width combo box. */
	private JComboBox<Integer> screenWindowWidthComboBox;

	/** The window height combo box. */
	private JComboBox<Integer> screenWindowHeightComboBox;

	/** The pixel color group panel. */
	private DynamicGroupLayoutPanel pixelColorGroup;

	/** The default pixel color group. */
	private DynamicGroupLayoutPanel defaultPixelColorGroup;

	/** The colors settings group. */
	private DynamicGroupLayoutPanel slidersGroup;

	/** The red color slider. */
	private JSlider redSlider;

	/** The green color slider. */
	private JSlider greenSlider;

	/** The blue color slider. */
	private JSlider blueSlider;

	/** The opacity slider. */
	private JSlider alphaSlider;

	/** The red color label. Its foreground is the color of the red component of this pixel. */
	private JLabel redLabel;

	/** The green color label. Its foreground is the color of the green component of this pixel. */
	private JLabel greenLabel;

	/** The blue color label. Its foreground is the color of the blue component of this pixel. */
	private JLabel blueLabel;

	/** The label used to show opacity values. */
	private JLabel alphaLabel;

	/**
	 * A sample pixel which displays the colors set using red/green/blue/alpha.
	 */
	private JPanel samplePixel;


	/** The background images panel. */
	private DynamicGroupLayoutPanel imagesGroup;

	/** The image panel where the image is shown. */
	private ImagePanel selectedImagePanel;

	/** The add button. */
	private JButton addButton;

	/** The delete button. */
	private JButton deleteButton;

	/** The move up button. */
	private JButton upButton;

	/** The move down button. */
	private JButton downButton;

	/** The image number label. */
	private JLabel imageNumberLabel;

	/** The image buttons dynamic group panel. */
	private DynamicGroupLayoutPanel imageButtonsGroup;

	/** The list of current image paths. */
	private JList<String> imageFilePathsList;

	/** The scroll pane associated with the list jList. */
	private JScrollPane imageFilePathsScrollPane;

	/** The list model. */
	DefaultListModel<String> imageFilePathsListModel;

	/** The index of the selected image file path. */
	private int selectedImageFilePathIndex;

	/** The last directory used to get images. */
	private String selectedImageDirectoryPath;


	/**
	 * This class is a panel with a transparent background.
	 * This allows to see the default transparent pixel color.
	 */
	private class TransparentPanel extends JPanel {

		/**
		 * Instantiates a new transparent panel.
		 */
		public TransparentPanel() {
			// Not opaque, so Swing paints the parent first and a translucent background blends
			// over it instead of over stale pixels.
			setOpaque(false);
		}


		@Override
		public void paintComponent(Graphics g) {
			// Fill the clip area by hand with the background colour, alpha included. Because the
			// panel is not opaque, the superclass does not fill it.
			g.setColor(getBackground());
			Rectangle r = g.getClipBounds();
			g.fillRect(r.x, r.y, r.width, r.height);
			super.paintComponent(g);
		}
	}


	/**
	 * Instantiates a new configuration panel of a pixel screen module.
	 *
	 * @param module
	 *            the module to be shown in this panel.
	 */
	public ConfGuiPixelScreen(ModulePixelScreen module) {
		super(module);
	}


	/**
	 * Gets the pixel screen module (base module).
	 *
	 * @return the pixel screen module (base module)
	 */
	@Override
	public ModulePixelScreen getBaseModule() {
		return (ModulePixelScreen) super.getBaseModule();
	}


	/**
	 * Initializes the panels of the dialog.
	 */
	@Override
	protected void initComponents() {
		super.initComponents();

		// Sound settings

		soundsGroup = new DynamicGroupLayoutPanel(false, true, "Sounds");

		// Add and up go on the first row, and delete and down on the second.
		soundButtonsGroup = new DynamicGroupLayoutPanel(false, false);

		addSoundButton = getNewImageSoundButton("plus");
		addSoundButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Focus moves to the list only when a file was chosen. checkChanges runs either
				// way to refresh the buttons.
				if (addSoundFilePath()) {
					setFocusOn(soundFilePathsList);
				}
				checkChanges();
			}
		});

		deleteSoundButton = getNewImageSoundButton("delete");
		deleteSoundButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				deleteSoundFilePath();
				checkChanges();
				setFocusOn(soundFilePathsList);
			}
		});

		upSoundButton = getNewImageSoundButton("up");
		upSoundButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				moveUpSoundFilePath();
				checkChanges();
				setFocusOn(soundFilePathsList);
			}
		});

		downSoundButton = getNewImageSoundButton("down");
		downSoundButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				moveDownSoundFilePath();
				checkChanges();
				setFocusOn(soundFilePathsList);
			}
		});

		soundButtonsGroup.addComponent(addSoundButton);
		soundButtonsGroup.addComponent(upSoundButton);
		soundButtonsGroup.gotoNextLine();
		soundButtonsGroup.addComponent(deleteSoundButton);
		soundButtonsGroup.addComponent(downSoundButton);

		soundsGroup.addComponent(soundButtonsGroup);


		// Sound information

		soundInfoGroup = new DynamicGroupLayoutPanel(false, true);

		soundNumberLabel = new JLabel();

		soundInfoGroup.addComponent(soundNumberLabel);

		soundFormatLabel = new JLabel();
		soundInfoGroup.gotoNextLine();
		soundInfoGroup.addComponent(soundFormatLabel);

		soundDurationLabel = new JLabel();

		playSoundButton = getNewImageSoundButton("play-sound");
		playSoundButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// getSelectedValue is null when nothing is selected. In that case nothing is
				// played.
				String selectedSoundPath = soundFilePathsList.getSelectedValue();
				if (selectedSoundPath != null) {
					getBaseModule().playSound(selectedSoundPath);
				}
			}
		});

		soundInfoGroup.gotoNextLine();
		soundInfoGroup.addComponent(playSoundButton);
		soundInfoGroup.addComponent(soundDurationLabel);

		soundsGroup.addComponent(soundInfoGroup);


		// Sound path list

		soundFilePathsListModel = new DefaultListModel<String>();

		soundFilePathsList = new JList<String>(soundFilePathsListModel);
		soundFilePathsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		soundFilePathsList.setVisibleRowCount(NUMBER_OF_VISIBLE_SOUND_PATHS);

		soundFilePathsList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent evt) {
				// Copies the list selection into the tracked index. Skipped on an empty list so
				// the field does not take the -1 of "no selection".
				if (!soundFilePathsListModel.isEmpty()) {
					selectedSoundFilePathIndex = soundFilePathsList.getSelectedIndex();
					checkChanges();
				}
			}
		});

		// Replace the list's own up and down handling so that selectedSoundFilePathIndex moves
		// with the selection and checkChanges runs. The default actions would move the selection
		// without updating the field.
		soundFilePathsList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "scroll_up");
		soundFilePathsList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "scroll_down");

		soundFilePathsList.getActionMap().put("scroll_up", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Stops at the first row. Nothing changes and checkChanges is not called.
				if (selectedSoundFilePathIndex > 0) {
					--selectedSoundFilePathIndex;
					soundFilePathsList.setSelectedIndex(selectedSoundFilePathIndex);
					checkChanges();
				}
			}
		});

		soundFilePathsList.getActionMap().put("scroll_down", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Stops at the last row. On an empty list the bound is -1, so the index never
				// moves.
				if (selectedSoundFilePathIndex < soundFilePathsListModel.getSize() - 1) {
					++selectedSoundFilePathIndex;
					soundFilePathsList.setSelectedIndex(selectedSoundFilePathIndex);
					checkChanges();
				}
			}
		});


		// retrieve the sound types available in the system
		AudioFileFormat.Type[] soundFormatTypes = AudioSystem.getAudioFileTypes();
		String[] soundTypes = new String[soundFormatTypes.length];
		for (int i = 0; i < soundFormatTypes.length; ++i) {
			soundTypes[i] = soundFormatTypes[i].getExtension();
		}
		FileFilter soundFilter = new FileNameExtensionFilter("Audio files", soundTypes);

		soundFilePathsList.setDropTarget(new DropTargetStringsFiles(soundFilter) {
			@Override
			protected synchronized void processFile(File file, Point dropPosition) {
				if (soundFilePathsListModel.getSize() < MAX_NUMBER_OF_SOUND_PATHS
						|| soundFilePathsListModel.contains(file.getAbsolutePath())) {
					addSoundFilePath(file);
				}
				setFocusOn(soundFilePathsList);
				checkChanges();
			}


			@Override
			protected synchronized boolean isDragAcceptable(File file, Point dropPosition) {
				// Every drag is accepted at any position. dropPosition is ignored, because a
				// dropped file is appended, or reselected if it is already listed.
				return true;
			}
		});


		soundFilePathsList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				final Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				// The model is read directly by index, so nothing is looked up when it is empty.
				if (!soundFilePathsListModel.isEmpty()) {
					// if the file path doesn't match a file, change the color to no file class color
					if (!Files.exists(Paths.get(soundFilePathsListModel.get(index)))) {
						setBackground(isSelected ? INVALID_COLOR.darker() : INVALID_COLOR);
					} else
						// if a sound has changed color to changed sound color
						if (!soundFilePathsListModel.get(index).equals(getBaseModule().getSoundPath(index))) {
							setBackground(isSelected ? CHANGED_COLOR.darker() : CHANGED_COLOR);
						} else {
							setBackground(isSelected ? SELECTED_ROW_COLOR : NON_CHANGED_COLOR);
						}
				}
				return c;
			}
		});

		soundFilePathsScrollPane = new JScrollPane(soundFilePathsList);

		soundsGroup.gotoNextLine();
		soundsGroup.addComponent(soundFilePathsScrollPane, realWidth(SOUND_PATH_LIST_WIDTH_PIXELS));

		getMainPanel().addComponent(soundsGroup);


		// Screen settings

		screenGroup = new DynamicGroupLayoutPanel(false, true, "Screen");

		resolutionAndPixelColorGroup = new DynamicGroupLayoutPanel(true, false);


		// Resolution settings

		resolutionGroup = new DynamicGroupLayoutPanel(false, true, "Resolution");

		numberOfColumnsComboBox = getNewCenteredComboBox(getNumberOfColumnsIntegerArray());
		numberOfColumnsComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkChanges();
			}
		});

		numberOfLinesComboBox = getNewCenteredComboBox(getNumberOfLinesIntegerArray());
		numberOfLinesComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkChanges();
			}
		});

		resolutionGroup.addLabel("Simulation screen (Width x Height):");
		resolutionGroup.addComponent(numberOfColumnsComboBox);
		resolutionGroup.addLabel("x");
		resolutionGroup.addComponent(numberOfLinesComboBox);
		resolutionGroup.addLabel("pixels");


		screenWindowWidthComboBox = getNewCenteredComboBox(getWindowWidthIntegerArray());
		screenWindowWidthComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkChanges();
			}
		});

		screenWindowHeightComboBox = getNewCenteredComboBox(getWindowHeightIntegerArray());
		screenWindowHeightComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkChanges();
			}
		});

		resolutionGroup.gotoNextLine();
		resolutionGroup.addLabel("Window Screen (Width x Height):");
		resolutionGroup.addComponent(screenWindowWidthComboBox);
		resolutionGroup.addLabel("x");
		resolutionGroup.addComponent(screenWindowHeightComboBox);
		resolutionGroup.addLabel("pixels");



		resolutionAndPixelColorGroup.addComponent(resolutionGroup);

		pixelColorGroup = new DynamicGroupLayoutPanel(false, true);

		defaultPixelColorGroup = new DynamicGroupLayoutPanel(false, true, "Default pixel color");

		samplePixel = new TransparentPanel();
		samplePixel.setPreferredSize(new Dimension(30, 30));
		samplePixel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		defaultPixelColorGroup.addComponent(samplePixel);

		slidersGroup = new DynamicGroupLayoutPanel(false, true);

		// Start at opaque red. updateGui overwrites these with the module's values.
		redSlider = new JSlider(JScrollBar.HORIZONTAL, 0, 255, 255);
		greenSlider = new JSlider(JScrollBar.HORIZONTAL, 0, 255, 0);
		blueSlider = new JSlider(JScrollBar.HORIZONTAL, 0, 255, 0);
		alphaSlider = new JSlider(JScrollBar.HORIZONTAL, 0, 255, 255);


		redSlider.addChangeListener(this);
		greenSlider.addChangeListener(this);
		blueSlider.addChangeListener(this);
		alphaSlider.addChangeListener(this);

		redLabel = new JLabel();
		greenLabel = new JLabel();
		blueLabel = new JLabel();
		alphaLabel = new JLabel();

		redLabel.setForeground(Color.RED);
		redLabel.setOpaque(true);

		greenLabel.setForeground(new Color(0, 150, 0));
		greenLabel.setOpaque(true);

		blueLabel.setForeground(Color.BLUE);
		blueLabel.setOpaque(true);

		alphaLabel.setForeground(Color.BLACK);
		alphaLabel.setOpaque(true);


		slidersGroup.addComponent(redSlider);
		slidersGroup.addComponent(redLabel);

		slidersGroup.gotoNextLine();
		slidersGroup.addComponent(greenSlider);
		slidersGroup.addComponent(greenLabel);

		slidersGroup.gotoNextLine();
		slidersGroup.addComponent(blueSlider);
		slidersGroup.addComponent(blueLabel);

		slidersGroup.gotoNextLine();
		slidersGroup.addComponent(alphaSlider);
		slidersGroup.addComponent(alphaLabel);

		defaultPixelColorGroup.addComponent(slidersGroup);

		pixelColorGroup.gotoNextLine();
		pixelColorGroup.addComponent(defaultPixelColorGroup);

		resolutionAndPixelColorGroup.gotoNextLine();
		resolutionAndPixelColorGroup.addComponent(pixelColorGroup);

		screenGroup.addComponent(resolutionAndPixelColorGroup);


		// Images settings

		imagesGroup = new DynamicGroupLayoutPanel(false, false, "Background images");

		imageButtonsGroup = new DynamicGroupLayoutPanel(false, false);

		addButton = getNewImageSoundButton("plus");
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (addImageFilePath()) {
					setFocusOn(imageFilePathsList);
				}
				checkChanges();
			}
		});

		deleteButton = getNewImageSoundButton("delete");
		deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				deleteImageFilePath();
				checkChanges();
				setFocusOn(imageFilePathsList);
			}
		});

		upButton = getNewImageSoundButton("up");
		upButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				moveUpImageFilePath();
				checkChanges();
				setFocusOn(imageFilePathsList);
			}
		});

		downButton = getNewImageSoundButton("down");
		downButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				moveDownImageFilePath();
				checkChanges();
				setFocusOn(imageFilePathsList);
			}
		});

		imageButtonsGroup.addComponent(addButton);
		imageButtonsGroup.addComponent(upButton);
		imageButtonsGroup.gotoNextLine();
		imageButtonsGroup.addComponent(deleteButton);
		imageButtonsGroup.addComponent(downButton);

		imageNumberLabel = new JLabel();
		imageButtonsGroup.gotoNextLine();
		imageButtonsGroup.addComponent(imageNumberLabel);

		imagesGroup.addComponent(imageButtonsGroup);


		selectedImagePanel = new ImagePanel(realWidth(SAMPLE_IMAGE_WIDTH_PIXELS), realHeight(SAMPLE_IMAGE_HEIGHT_PIXELS));
		selectedImagePanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		imagesGroup.addComponent(selectedImagePanel);


		imageFilePathsListModel = new DefaultListModel<String>();

		imageFilePathsList = new JList<String>(imageFilePathsListModel);
		imageFilePathsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		imageFilePathsList.setVisibleRowCount(NUMBER_OF_VISIBLE_IMAGE_PATHS);

		imageFilePathsList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent evt) {
				if (!imageFilePathsListModel.isEmpty()) {
					selectedImageFilePathIndex = imageFilePathsList.getSelectedIndex();
					checkChanges();
				}
			}
		});

		// Same key bindings as the sound list, keeping selectedImageFilePathIndex in step with the
		// selection.
		imageFilePathsList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "scroll_up");
		imageFilePathsList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "scroll_down");

		imageFilePathsList.getActionMap().put("scroll_up", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (selectedImageFilePathIndex > 0) {
					--selectedImageFilePathIndex;
					imageFilePathsList.setSelectedIndex(selectedImageFilePathIndex);
					checkChanges();
				}
			}
		});

		imageFilePathsList.getActionMap().put("scroll_down", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (selectedImageFilePathIndex < imageFilePathsListModel.getSize() - 1) {
					++selectedImageFilePathIndex;
					imageFilePathsList.setSelectedIndex(selectedImageFilePathIndex);
					checkChanges();
				}
			}
		});


		// Allowed extensions are whatever the installed ImageIO readers report.
		imageFilePathsList.setDropTarget(new DropTargetStringsFiles(new FileNameExtensionFilter("Image files", ImageIO.getReaderFileSuffixes())) {
			@Override
			protected synchronized void processFile(File file, Point dropPosition) {
				if (imageFilePathsListModel.getSize() < MAX_NUMBER_OF_IMAGE_PATHS
						|| imageFilePathsListModel.contains(file.getAbsolutePath())) {
					addImageFilePath(file);
				}
				setFocusOn(imageFilePathsList);
				checkChanges();
			}


			@Override
			protected synchronized boolean isDragAcceptable(File file, Point dropPosition) {
				return true;
			}
		});


		imageFilePathsList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				final Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				if (!imageFilePathsListModel.isEmpty()) {
					// if the file path doesn't match a file, change the color to no file class color
					if (!Files.exists(Paths.get(imageFilePathsListModel.get(index)))) {
						setBackground(isSelected ? INVALID_COLOR.darker() : INVALID_COLOR);
					} else
						// if an image has changed color to changed image color
						if (!imageFilePathsListModel.get(index).equals(getBaseModule().getBackgroundImagePath(index))) {
							setBackground(isSelected ? CHANGED_COLOR.darker() : CHANGED_COLOR);
						} else {
							setBackground(isSelected ? SELECTED_ROW_COLOR : NON_CHANGED_COLOR);
						}
				}

				return c;
			}
		});


		imageFilePathsScrollPane = new JScrollPane(imageFilePathsList);

		imagesGroup.gotoNextLine();
		imagesGroup.addComponent(imageFilePathsScrollPane, realWidth(IMAGE_PATH_LIST_WIDTH_PIXELS));

		screenGroup.addComponent(imagesGroup);


		getMainPanel().gotoNextLine();
		getMainPanel().addComponent(screenGroup);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see core.AbstractGui#areModuleAndPinsGroupSideBySide()
	 */
	@Override
	public boolean areModuleAndPinsGroupSideBySide() {
		return true;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public void stateChanged(ChangeEvent evt) {
		// Called on every slider change, including each step while dragging.
		refreshColorLabelsAndSamplePixel();
		checkChanges();
	}


	/**
	 * Change the color of the color labels according to the sliders.
	 */
	public void refreshColorLabelsAndSamplePixel() {
		int r = redSlider.getValue();
		int g = greenSlider.getValue();
		int b = blueSlider.getValue();
		int a = alphaSlider.getValue();

		// Integer division truncates the percentage. 128 gives 12800 / 255 = 50, and 255 gives
		// 100.
		redLabel.setText("Red = " + r + "   (" + (100 * r / 255) + "%)");
		redLabel.setForeground(new Color(r, 0, 0, 255));

		greenLabel.setText("Green = " + g + "   (" + (100 * g / 255) + "%)");
		greenLabel.setForeground(new Color(0, g, 0, 255));

		blueLabel.setText("Blue = " + b + "   (" + (100 * b / 255) + "%)");
		blueLabel.setForeground(new Color(0, 0, b, 255));

		alphaLabel.setText("Opacity = " + a + "   (" + (100 * a / 255) + "%)");
		// The opacity label is drawn in black at the chosen alpha, so at 0 its text is invisible.
		alphaLabel.setForeground(new Color(0, 0, 0, a));

		// The sample shows the full colour, including alpha, over the panel behind it, using
		// TransparentPanel.
		samplePixel.setBackground(new Color(r, g, b, a));
	}


	/**
	 * Gets a new image button (used to add, delete, move up, move down elements in lists).
	 *
	 * @param buttonPrefix
	 *            the button prefix
	 * @return the new image button (used to add, delete, move up, move down elements in lists)
	 */
	public JButton getNewImageSoundButton(String buttonPrefix) {
		JButton button = new JButton();
		// A zero margin keeps the button no larger than its 24-pixel icon.
		button.setMargin(new Insets(0, 0, 0, 0));
		// The icon file name is the prefix followed by "-24.png", for example "plus-24.png".
		button.setIcon(getFileImageIcon(buttonPrefix + "-24.png"));
		return button;
	}


	/**
	 * Add a sound path to the end of the list and makes it selected.
	 */
	public boolean addSoundFilePath() {
		AppSimulator appSimulator = getBaseModule().getSimulatorController().getAppSimulator();
		// Opens in the last used directory, otherwise in the simulator directory.
		JFileChooser fc = (selectedSoundDirectoryPath == null)
				? new JFileChooser(appSimulator.getSimulatorDirectory())
				: new JFileChooser(selectedSoundDirectoryPath);

		// retrieve the sound types available in the system
		AudioFileFormat.Type[] soundFormatTypes = AudioSystem.getAudioFileTypes();

		String[] soundTypes = new String[soundFormatTypes.length];
		for (int i = 0; i < soundFormatTypes.length; ++i) {
			soundTypes[i] = soundFormatTypes[i].getExtension();
		}
		FileFilter soundFilter = new FileNameExtensionFilter("Audio files", soundTypes);

		fc.setFileFilter(soundFilter);
		// A null parent centres the dialog on the screen.
		if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			// Returns true only when a file was approved. Cancel leaves the list unchanged.
			addSoundFilePath(fc.getSelectedFile());
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Add a sound path to the list and makes it selected.
	 * If it does not already exists, it is appended to the list.
	 *
	 * @param file
	 *            the file path.
	 */
	public void addSoundFilePath(File file) {
		String pathname = file.getAbsolutePath();

		// save the directory of the selected file path to remember final position
		selectedSoundDirectoryPath = file.getParent();

		// Paths are compared as absolute strings. Adding a file that is already listed only
		// reselects it and never duplicates it.
		selectedSoundFilePathIndex = soundFilePathsListModel.indexOf(pathname);
		if (selectedSoundFilePathIndex == -1) {
			soundFilePathsListModel.addElement(pathname);
			selectedSoundFilePathIndex = soundFilePathsListModel.getSize() - 1;
		}
		soundFilePathsList.setSelectedIndex(selectedSoundFilePathIndex);
	}


	/**
	 * Delete the selected sound path.
	 */
	public void deleteSoundFilePath() {
		// Removing the last row moves the index back one. With 3 rows, deleting index 2 leaves
		// index 1. Deleting index 0 keeps index 0, which now names the former second row. Deleting
		// the only row leaves -1, and no selection is set.
		if (soundFilePathsListModel.getSize() > 0) {
			soundFilePathsListModel.remove(selectedSoundFilePathIndex);
			// if the sound path deleted is the last one
			if (selectedSoundFilePathIndex > soundFilePathsListModel.getSize() - 1) {
				--selectedSoundFilePathIndex;
			}
			// With -1 after the list empties, the checks that follow disable both up (-1 > 0) and
			// down (-1 < -1).
			if (soundFilePathsListModel.getSize() > 0) {
				soundFilePathsList.setSelectedIndex(selectedSoundFilePathIndex);
			}
		}
	}


	/**
	 * Move up the selected sound path.
	 */
	public void moveUpSoundFilePath() {
		// Precondition: the selected index is at least 1. The up button is enabled only then.
		String upperPathname = soundFilePathsListModel.get(selectedSoundFilePathIndex - 1);
		soundFilePathsListModel.set(selectedSoundFilePathIndex - 1, soundFilePathsListModel.get(selectedSoundFilePathIndex));
		soundFilePathsListModel.set(selectedSoundFilePathIndex, upperPathname);

		--selectedSoundFilePathIndex;
		soundFilePathsList.setSelectedIndex(selectedSoundFilePathIndex);
	}


	/**
	 * Move down the selected sound path.
	 */
	public void moveDownSoundFilePath() {
		// Precondition: the selected index is below the last row. The down button is enabled only
		// then.
		String lowerPathname = soundFilePathsListModel.get(selectedSoundFilePathIndex + 1);
		soundFilePathsListModel.set(selectedSoundFilePathIndex + 1, soundFilePathsListModel.get(selectedSoundFilePathIndex));
		soundFilePathsListModel.set(selectedSoundFilePathIndex, lowerPathname);

		++selectedSoundFilePathIndex;
		soundFilePathsList.setSelectedIndex(selectedSoundFilePathIndex);
	}


	/**
	 * Add a file path at the end of the list and makes it selected.
	 */
	public boolean addImageFilePath() {
		AppSimulator appSimulator = getBaseModule().getSimulatorController().getAppSimulator();
		JFileChooser fc = (selectedImageDirectoryPath == null)
				? new JFileChooser(appSimulator.getSimulatorDirectory())
				: new JFileChooser(selectedImageDirectoryPath);

		FileFilter imageFilter = new FileNameExtensionFilter("Image files", ImageIO.getReaderFileSuffixes());

		fc.setFileFilter(imageFilter);
		// Returns true only when a file was approved. Cancel leaves the list unchanged.
		if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			addImageFilePath(fc.getSelectedFile());
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Add a file path to the list and makes it selected.
	 * If it does not already exists, it is appended to the list.
	 *
	 * @param file
	 *            the file path.
	 */
	public void addImageFilePath(File file) {
		String pathname = file.getAbsolutePath();

		// save the directory of the selected file path to remember final position
		selectedImageDirectoryPath = file.getParent();

		// Duplicates are reselected, not appended. Comparison uses the absolute path string.
		selectedImageFilePathIndex = imageFilePathsListModel.indexOf(pathname);
		if (selectedImageFilePathIndex == -1) {
			imageFilePathsListModel.addElement(pathname);
			selectedImageFilePathIndex = imageFilePathsListModel.getSize() - 1;
		}
		imageFilePathsList.setSelectedIndex(selectedImageFilePathIndex);
	}


	/**
	 * Delete the selected image path.
	 */
	public void deleteImageFilePath() {
		if (imageFilePathsListModel.getSize() > 0) {
			imageFilePathsListModel.remove(selectedImageFilePathIndex);
			// if the image path deleted is the last one
			if (selectedImageFilePathIndex > imageFilePathsListModel.getSize() - 1) {
				// Same rule as for sounds. The index falls back one when the last row is removed,
				// and becomes -1 when the list empties.
				--selectedImageFilePathIndex;
			}
			if (imageFilePathsListModel.getSize() > 0) {
				imageFilePathsList.setSelectedIndex(selectedImageFilePathIndex);
			}
		}
	}


	/**
	 * Move up the selected image path.
	 */
	public void moveUpImageFilePath() {
		// Precondition: the selected index is at least 1, matching when upButton is enabled.
		String upperPathname = imageFilePathsListModel.get(selectedImageFilePathIndex - 1);
		imageFilePathsListModel.set(selectedImageFilePathIndex - 1, imageFilePathsListModel.get(selectedImageFilePathIndex));
		imageFilePathsListModel.set(selectedImageFilePathIndex, upperPathname);

		--selectedImageFilePathIndex;
		imageFilePathsList.setSelectedIndex(selectedImageFilePathIndex);
	}


	/**
	 * Move down the selected image path.
	 */
	public void moveDownImageFilePath() {
		// Precondition: the selected index is below the last row, matching when downButton is
		// enabled.
		String lowerPathname = imageFilePathsListModel.get(selectedImageFilePathIndex + 1);
		imageFilePathsListModel.set(selectedImageFilePathIndex + 1, imageFilePathsListModel.get(selectedImageFilePathIndex));
		imageFilePathsListModel.set(selectedImageFilePathIndex, lowerPathname);

		++selectedImageFilePathIndex;
		imageFilePathsList.setSelectedIndex(selectedImageFilePathIndex);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see core.AbstractGui#updateGui()
	 */
	@Override
	public void updateGui() {
		ModulePixelScreen module = getBaseModule();

		// Each module value must be one of the power-of-two entries. A non-editable combo box
		// ignores an item that is not in its list.
		numberOfColumnsComboBox.setSelectedItem(module.getNColumns());
		numberOfLinesComboBox.setSelectedItem(module.getNLines());

		screenWindowWidthComboBox.setSelectedItem(module.getWindowScreenWidth());
		screenWindowHeightComboBox.setSelectedItem(module.getWindowScreenHeight());

		// Each setValue fires stateChanged, and so checkChanges, only when the value actually
		// differs. The explicit refresh below covers the case where no slider changed.
		redSlider.setValue(module.getDefaultPixelRedComponent());
		greenSlider.setValue(module.getDefaultPixelGreenComponent());
		blueSlider.setValue(module.getDefaultPixelBlueComponent());
		alphaSlider.setValue(module.getDefaultPixelAlphaComponent());

		refreshColorLabelsAndSamplePixel();

		// Reset before reloading, so the chooser falls back to the simulator directory when the
		// module has no sound paths.
		selectedSoundFilePathIndex = 0;
		selectedSoundDirectoryPath = null;

		soundFilePathsListModel.clear();

		String[] soundFilePathsArray = module.getSoundFilePaths();
		if (soundFilePathsArray != null) {
			for (int i = 0; i < soundFilePathsArray.length; ++i) {
				soundFilePathsListModel.addElement(soundFilePathsArray[i]);
			}
			soundFilePathsList.setSelectedIndex(selectedSoundFilePathIndex);

			// Only the first path seeds the chooser directory. A bare file name has no parent and
			// leaves it null.
			Path soundPath = Paths.get(soundFilePathsArray[selectedSoundFilePathIndex]);
			if (soundPath != null) {
				Path soundDirectory = soundPath.getParent();

				if (soundDirectory != null) {
					selectedSoundDirectoryPath = soundPath.getParent().toString();
				}
			}
		}


		// Reset before reloading, so the image chooser falls back to the simulator directory when
		// the module has no image paths.
		selectedImageFilePathIndex = 0;
		selectedImageDirectoryPath = null;

		imageFilePathsListModel.clear();

		String[] imageFilePathsArray = module.getImageFilePaths();
		if (imageFilePathsArray != null) {
			for (int i = 0; i < imageFilePathsArray.length; ++i) {
				imageFilePathsListModel.addElement(imageFilePathsArray[i]);
			}
			imageFilePathsList.setSelectedIndex(selectedImageFilePathIndex);


			// Only the first image path seeds the chooser directory.
			Path imagePath = Paths.get(imageFilePathsArray[selectedImageFilePathIndex]);
			if (imagePath != null) {
				Path imageDirectory = imagePath.getParent();

				if (imageDirectory != null) {
					selectedImageDirectoryPath = imagePath.getParent().toString();
				}
			}

			// Show the first image, which matches the selection made just above.
			selectedImagePanel.showImageFile(imageFilePathsArray[selectedImageFilePathIndex], true);
		}


		// The superclass update runs last, after both lists and the sliders are loaded.
		super.updateGui();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see core.AbstractGui#updateElementData()
	 */
	@Override
	protected boolean updateElementData() {
		// The casts unbox the Integer items of the combo boxes.
		int nColumns = (int) numberOfColumnsComboBox.getSelectedItem();
		int nLines = (int) numberOfLinesComboBox.getSelectedItem();

		int wScreenWidth = (int) screenWindowWidthComboBox.getSelectedItem();
		int wScreenHeight = (int) screenWindowHeightComboBox.getSelectedItem();

		// An empty list is passed as null rather than as an empty array. areSoundFilePathsChanged
		// treats null as length 0, so the two forms compare equal.
		String[] soundFilePathsListModelasStringArray = null;

		if (!soundFilePathsListModel.isEmpty()) {
			Object[] soundFilePathsListModelasObjectArray = soundFilePathsListModel.toArray();
			// Copies the Object[] into a String[] of the same length. The module takes String[].
			soundFilePathsListModelasStringArray =
					Arrays.asList(soundFilePathsListModelasObjectArray).toArray(new String[soundFilePathsListModelasObjectArray.length]);
		}

		String[] imageFilePathsListModelasStringArray = null;

		if (!imageFilePathsListModel.isEmpty()) {
			Object[] imageFilePathsListModelasObjectArray = imageFilePathsListModel.toArray();
			imageFilePathsListModelasStringArray =
					Arrays.asList(imageFilePathsListModelasObjectArray).toArray(new String[imageFilePathsListModelasObjectArray.length]);
		}

		getBaseModule().updateConfigData(getSelectedNumberOfBits(), nColumns, nLines, wScreenWidth, wScreenHeight, redSlider.getValue(),
				greenSlider.getValue(), blueSlider.getValue(), alphaSlider.getValue(), soundFilePathsListModelasStringArray,
				imageFilePathsListModelasStringArray);

		return super.updateElementData();
	}


	/**
	 * Gets the current resolution of the pixel source.
	 *
	 * @return the current resolution.
	 */
	public int getCurrentResolution() {
		int nColumns = (int) numberOfColumnsComboBox.getSelectedItem();
		int nLines = (int) numberOfLinesComboBox.getSelectedItem();

		// Largest value is 2048 columns times 1024 lines, which is 2097152 and fits easily in an
		// int.
		return nColumns * nLines;
	}


	/**
	 * Checks the image list selection for changes.
	 */
	protected void checkImagesListSelectionChanges() {
		// The 16-path cap is applied by disabling the add button once the list is full.
		addButton.setEnabled(imageFilePathsListModel.getSize() < MAX_NUMBER_OF_IMAGE_PATHS);

		deleteButton.setEnabled(imageFilePathsListModel.getSize() > 0);

		// Up needs a row above and down needs a row below. On an empty list the index is -1 or 0,
		// and both stay disabled.
		upButton.setEnabled(selectedImageFilePathIndex > 0);
		downButton.setEnabled(selectedImageFilePathIndex < imageFilePathsListModel.getSize() - 1);

		// Image numbers are the 0-based list index.
		imageNumberLabel.setText("Image no.: " + selectedImageFilePathIndex);
		imageNumberLabel.setVisible(imageFilePathsListModel.getSize() > 0);

		imageFilePathsList.ensureIndexIsVisible(selectedImageFilePathIndex);

		imageFilePathsList.repaint();
		selectedImagePanel.showImageFile(imageFilePathsList.getSelectedValue(), true);
	}


	/**
	 * Checks the sound list selection for changes.
	 */
	protected void checkSoundsListSelectionChanges() {
		boolean atLeastOneSoundDefined = soundFilePathsListModel.getSize() > 0;

		addSoundButton.setEnabled(soundFilePathsListModel.getSize() < MAX_NUMBER_OF_SOUND_PATHS);

		deleteSoundButton.setEnabled(atLeastOneSoundDefined);

		upSoundButton.setEnabled(selectedSoundFilePathIndex > 0);
		downSoundButton.setEnabled(selectedSoundFilePathIndex < soundFilePathsListModel.getSize() - 1);

		if (atLeastOneSoundDefined) {
			// Sound numbers are the 0-based list index, the same index the renderer uses with
			// getSoundPath.
			soundNumberLabel.setText("Sound no.: " + selectedSoundFilePathIndex);

			soundFormatLabel.setText("Sound format: ");
			soundDurationLabel.setText("Sound duration: ");
			try {
				File file = new File(soundFilePathsList.getSelectedValue());
				AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(file);
				soundFormatLabel.setText("Sound format: " + fileFormat.getType().toString());

				AudioFormat format = fileFormat.getFormat();
				// Duration is the file size in bytes divided by bytes per second (frame size times
				// frame rate). For 16-bit stereo at 44100 frames per second, a frame is 4 bytes,
				// or 176400 bytes per second, so a 1764000-byte file shows "10.00 seconds".
				float durationInSeconds = (file.length()) / (format.getFrameSize() * format.getFrameRate());
				soundDurationLabel.setText("Sound duration: " + String.format("%.2f", durationInSeconds) + "  seconds");
			} catch (UnsupportedAudioFileException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		soundNumberLabel.setVisible(atLeastOneSoundDefined);

		soundFormatLabel.setVisible(atLeastOneSoundDefined);
		soundDurationLabel.setVisible(atLeastOneSoundDefined);

		playSoundButton.setVisible(atLeastOneSoundDefined);

		soundFilePathsList.ensureIndexIsVisible(selectedSoundFilePathIndex);
		soundFilePathsList.repaint();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see core.AbstractGui#checkChanges()
	 */
	@Override
	public void checkChanges() {
		ModulePixelScreen module = getBaseModule();

		// Each combo box is highlighted when its selection differs from the module's stored value.
		checkChangedComponentColors(numberOfColumnsComboBox, (int) numberOfColumnsComboBox.getSelectedItem() != module.getNColumns());
		checkChangedComponentColors(numberOfLinesComboBox, (int) numberOfLinesComboBox.getSelectedItem() != module.getNLines());

		checkChangedComponentColors(screenWindowWidthComboBox, (int) screenWindowWidthComboBox.getSelectedItem() != module.getWindowScreenWidth());
		checkChangedComponentColors(screenWindowHeightComboBox, (int) screenWindowHeightComboBox.getSelectedItem() != module.getWindowScreenHeight());

		checkComponentColors(redSlider, redSlider.getValue() != module.getDefaultPixelRedComponent(), CHANGED_COLOR, null);
		checkComponentColors(greenSlider, greenSlider.getValue() != module.getDefaultPixelGreenComponent(), CHANGED_COLOR, null);
		checkComponentColors(blueSlider, blueSlider.getValue() != module.getDefaultPixelBlueComponent(), CHANGED_COLOR, null);
		checkComponentColors(alphaSlider, alphaSlider.getValue() != module.getDefaultPixelAlphaComponent(), CHANGED_COLOR, null);

		// The list checks run after the field colours and before the superclass check, so buttons
		// and labels reflect the current list state.
		checkImagesListSelectionChanges();
		checkSoundsListSelectionChanges();

		super.checkChanges();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see core.AbstractGui#areThereChanges()
	 */
	@Override
	protected boolean areThereChanges() {
		ModulePixelScreen module = getBaseModule();

		// Any single difference, including in the lists or in the superclass state, means there
		// are changes.
		if (module.getNColumns() == (int) numberOfColumnsComboBox.getSelectedItem()
				&& module.getNLines() == (int) numberOfLinesComboBox.getSelectedItem()
				&& module.getWindowScreenWidth() == (int) screenWindowWidthComboBox.getSelectedItem()
				&& module.getWindowScreenHeight() == (int) screenWindowHeightComboBox.getSelectedItem()
				&& module.getDefaultPixelRedComponent() == redSlider.getValue()
				&& module.getDefaultPixelGreenComponent() == greenSlider.getValue()
				&& module.getDefaultPixelBlueComponent() == blueSlider.getValue()
				&& module.getDefaultPixelAlphaComponent() == alphaSlider.getValue()
				&& !areSoundFilePathsChanged()
				&& !areImageFilePathsChanged()
				&& !super.areThereChanges()) {
			return false;
		} else {
			return true;
		}
	}


	/**
	 * Checks if the sound file paths changed.
	 *
	 * @return true, if the sound file paths changed
	 */
	public boolean areSoundFilePathsChanged() {
		String[] soundFilePathsArray = getBaseModule().getSoundFilePaths();

		// Differing lengths mean a change. A null stored array and an empty list are treated as
		// equal.
		boolean soundFilePathsChanged = soundFilePathsListModel.getSize() != (soundFilePathsArray == null
				? 0
				: soundFilePathsArray.length);

		// With equal lengths and a null array, both are empty, so there is no change.
		if (soundFilePathsChanged || soundFilePathsArray == null) {
			return soundFilePathsChanged;
		}

		// Order-sensitive comparison. Moving a path counts as a change.
		for (int i = 0; i < soundFilePathsListModel.getSize(); ++i) {
			if (!soundFilePathsListModel.get(i).equals(soundFilePathsArray[i])) {
				return true;
			}
		}
		return soundFilePathsChanged;
	}


	/**
	 * Checks if the image file paths changed.
	 *
	 * @return true, if the image file paths changed
	 */
	public boolean areImageFilePathsChanged() {
		String[] imageFilePathsArray = getBaseModule().getImageFilePaths();

		// Same rule as for sounds. Null counts as 0 paths, and order matters below.
		boolean imageFilePathsChanged = imageFilePathsListModel.getSize() != (imageFilePathsArray == null
				? 0
				: imageFilePathsArray.length);

		if (imageFilePathsChanged || imageFilePathsArray == null) {
			return imageFilePathsChanged;
		}

		for (int i = 0; i < imageFilePathsListModel.getSize(); ++i) {
			if (!imageFilePathsListModel.get(i).equals(imageFilePathsArray[i])) {
				return true;
			}
		}
		return imageFilePathsChanged;
	}


	/**
	 * Gets the number of columns integer array.
	 *
	 * @return the number of columns integer array
	 */
	public Integer[] getNumberOfColumnsIntegerArray() {
		return AbstractGui.getIntegerPowerOf2Array(0, MAX_NUMBER_COLUMN_ADDRESS_BITS);
	}


	/**
	 * Gets the number of lines integer array.
	 *
	 * @return the number of lines integer array
	 */
	public Integer[] getNumberOfLinesIntegerArray() {
		return AbstractGui.getIntegerPowerOf2Array(0, MAX_NUMBER_LINE_ADDRESS_BITS);
	}


	/**
	 * Gets the screen window width integer array. It is a array of powers of 2, ranging from 2^0 to
	 * the largest power of 2 not exceeding the maximum width.
	 *
	 * @return the screen window width integer array.
	 */
	public Integer[] getWindowWidthIntegerArray() {
		// The upper exponent comes from the maximum window width, 2048.
		return AbstractGui.getIntegerPowerOf2Array(0, Globals.log2floor(MAX_WINDOW_SCREEN_WIDTH_PIXELS));
	}


	/**
	 * Gets the screen window height integer array. It is a array of powers of 2, ranging from 2^0 to
	 * the largest power of 2 not exceeding the maximum height.
	 *
	 * @return the screen window height integer array.
	 */
	public Integer[] getWindowHeightIntegerArray() {
		// The upper exponent comes from the maximum window height, 1024.
		return AbstractGui.getIntegerPowerOf2Array(0, Globals.log2floor(MAX_WINDOW_SCREEN_HEIGHT_PIXELS));
	}
}
