package modules;

import core.Module;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import cynoTor.SimGuiPixelScreen;

/**
 * Module extension for memory elements that are displayed as pixel screens in
 * the GUI.
 * 
 */
public class ModuleExtensionMemoryPixelScreen extends ModuleExtensionMemory
   {

   // Array containing the color value of each pixel of the screen.
   protected int[] pixelColorArray;
   
   // Local reference to the associated graphical objects (if they exist).
   protected SimGuiPixelScreen simGuiPixelScreen;


   /**
    * Constructor that allows specifying the nominal number of words in the memory
    * element (the number of words can be changed at run time) and other options that
    * can be configured in the constructor arguments.
    * 
    * @param container The <code>Module</code> object to which this module extension belongs.
    * @param slBus The slave bus associated with this extension.
    * @param name A name to reference the associated components.
    * @param dataNBits Number of bits of data in each memory word (this parameter influences
    *    the contents of the memory).
    * @param addrNBits Number of address bits.
    * @param addrNBitsPolicy Selects a policy with regard to address lines (check documentation
    *    for class ModuleExtensionAddressableWords).
    * @param maxAddrNBits The maximum number of address bits (check documentation
    *    for class ModuleExtensionAddressableWords).
    * @param swaSupport When true, enables partial data transfer (check documentation
    *    for class ModuleExtensionAddressableWords).
    * @param nParts The number of parts in which a word is divided (check documentation
    *    for class ModuleExtensionAddressableWords).
    * @param minPartNBits Minimum number of bits in each word part (check documentation
    *    for class ModuleExtensionAddressableWords).
    * @param endian Determines byte ordering in a word (check documentation
    *    for class ModuleExtensionAddressableWords).
    */
   public ModuleExtensionMemoryPixelScreen(Module container, ModuleExtensionAbstractSlaveBus slBus,
         String name, int dataNBits, int addrNBits, int addrNBitsPolicy, int maxAddrNBits,
         boolean swaSupport, int nParts, int minPartNBits, String endian)
      {
      super(container, slBus, name, dataNBits, addrNBits, addrNBitsPolicy, maxAddrNBits,
            swaSupport, nParts, minPartNBits, endian);
      }


   /**
    * Constructs an instance of this module extension from the JSON data in jParser.
    * The stream indicator of jParser is assumed to indicate the beginning of the JSON
    * representation of an object of this class.
    * 
    * @param container The <code>Module</code> object to which this module extension belongs.
    * @param jParser Input JSON parser.
    * @throws IOException In case of an I/O error.
    * @throws SJsonParserException In case of an unrecoverable JSON parsing error.
    */
   public ModuleExtensionMemoryPixelScreen(Module container, SJsonParser jParser)
         throws IOException, SJsonParserException
      {
      super(container, jParser);
      }


   /**
    * Initializes instance fields that do not need to be saved in a persistent input
    * stream. Those fields will be initialized to their default values (null, false or 0).
    */
   @Override
   protected void initTransientData()
      {
      // Neither the pixel colors nor the GUI link is saved. The color array stays null until
      // resizeAddressableWords rebuilds it.
      super.initTransientData();
      pixelColorArray = null;
      simGuiPixelScreen = null;
      }


   /**
    * Retrieves the associated <code>ModulePixelScreen</code>.
    */
   @Override
   public ModulePixelScreen getContainerModule()
      {
      // This throws ClassCastException if the container is not a ModulePixelScreen. Every pixel
      // method here relies on the cast for the screen geometry and the default color.
      ModulePixelScreen module = (ModulePixelScreen) super.getContainerModule();
      return module;
      }


   /**
    * Sets a reference to the associated pixel screen.
    * Should be used only by <code>SimGuiPixelScreen</code> objects.
    * 
    * @param simGuiPScreen Reference to the associated pixel screen GUI component.
    */
   public void setSimGuiPixelScreen(SimGuiPixelScreen simGuiPScreen)
      {
      // Null means there is no GUI. Pixel changes are then kept only in pixelColorArray and
      // nothing is drawn.
      simGuiPixelScreen = simGuiPScreen;
      }


   /**
    * Resets the nominal memory size. If the memory is currently empty (size == 0),
    * a data structure with newNWords words is created (this should be used with
    * caution because it may generate an OutOfMemoryError). If there was
    * something in the memory, it is discarded.
    * 
    * @param newNWords The size (in words) to which the memory is adjusted.
    */
   @Override
   public void resizeAddressableWords(int newNWords)
      {
      // The word storage is resized first, so the words and the pixels follow the same newNWords.
      super.resizeAddressableWords(newNWords);
      // One color entry is kept per memory bit, so 256 words of 32 bits give 8192 pixels. A
      // different pixel count allocates a new zero-filled array, so every pixel then reads back as
      // color 0.
      if (newNWords <= 0)
         pixelColorArray = null;
      else
         {
         // Calculate the number of pixels corresponding to the new memory size.
         int newNPixels = newNWords * getWordNBits();

         // Resize pixelColorArray.
         if ((pixelColorArray == null) || (newNPixels != pixelColorArray.length))
            pixelColorArray = new int[newNPixels];
         }
      }


   /**
    * Sets the color of the pixel (pixelLine, pixelColumn).
    * 
    * @param pixelLine Index of a pixelScreen line.
    * @param pixelColumn Index of a pixelScreen column.
    * @param pixelColor Color to paint the pixel.
    */
   public void setPixelColor(int pixelLine, int pixelColumn, int pixelColor)
      {
      // Make sure a pixel color array exists.
      if (pixelColorArray != null)
         {
         // Retrieve the total number of columns in the pixelScreen.
         int nColumns = getContainerModule().getNColumns();

         // Compute the index of the pixel within the array.
         int pixelIndex = pixelLine * nColumns + pixelColumn;

         // Store the specified color value in the corresponding position
         // of pixelColorArray.
         pixelColorArray[pixelIndex] = pixelColor;
         }
      }


   /**
    * Sets the color of the pixel (pixelLine, pixelColumn), using the default
    * color of the associated pixel screen (specified by the <code>ModulePixelScreen</code>
    * object).
    * 
    * @param pixelLine Index of a pixelScreen line.
    * @param pixelColumn Index of a pixelScreen column.
    */
   public void setPixelColor(int pixelLine, int pixelColumn)
      {
      // This turns the pixel on with the screen's default color. Only the color array changes;
      // memory and the GUI are not touched.
      setPixelColor(pixelLine, pixelColumn, getContainerModule().getDefaultPixelColor());
      }


   /**
    * Retrieves the color of the pixel (pixelLine, pixelColumn).
    * 
    * @param pixelLine Index of a pixelScreen line.
    * @param pixelColumn Index of a pixelScreen column.
    * @return The color of the specified pixel (0 if there is no pixel color array).
    */
   public int getPixelColor(int pixelLine, int pixelColumn)
      {
      // Make sure a pixel color array exists.
      if (pixelColorArray != null)
         {
         // Retrieve the total number of columns in the pixelScreen.
         int nColumns = getContainerModule().getNColumns();

         // Compute the index of the pixel within the array.
         int pixelIndex = pixelLine * nColumns + pixelColumn;

         // Return the color value in the corresponding position of pixelColorArray.
         return pixelColorArray[pixelIndex];
         }
      // No pixel color array exists.
      return 0x00000000;
      }


   /**
    * Stores the value value in the word in the address index. The value is stored
    * only in the word parts specified by the number of bits of data.
    * The pixels in the pixel array corresponding to the updated parts are painted
    * according to their new value: painted pixels have the default color specified in
    * the <code>ModulePixelScreen</code> object; unpainted pixels are painted with a
    * zero color.
    * 
    * @param address Address of the memory word array, in which the value address should be
    *    stored.
    * @param nParts Number of parts of the selected word in which for the value should be
    *    stored (must be <= nWordParts, and address should be a multiple of nParts).
    * @param value Value to be stored.
    * @param partsOnly If true, the value value should be stored only in the parts
    *    specified in the address. Otherwise, those parts of value are stored in the
    *    parts specified in the address (the remaining bits in these address parts
    *    are maintained unchanged).
    */
   @Override
   public void setValue(int address, int nParts, int value, boolean partsOnly)
      {
      // Ignore invalid numbers of word parts.
      if ((nParts < 1) || (nParts > nWordParts))
         return;
      
      // Prevent invalid addresses.
      address = address & getHighestAddress();
      
      // Prevent non-aligned addresses.
      if ((address % nParts) != 0)
         return;
      
      // Retrieve the current value in the specified word address (or address group).
      // We must use a partsOnly value of true, because we are going to replace part
      // of this value by value.
      int oldValue = getValue(address, nParts, true);
      
      // Update the extended model of this module extension.
      super.setValue(address, nParts, value, partsOnly);
      
      // Retrieve number of bits for each word part.
      int partWidth = getWordPartNBits();
      
      // Determine number of bits to be accessed.
      int nBitsToAccess = nParts * partWidth;
      
      // Mask covering the accessed bits of value.
      int mask = (1 << nBitsToAccess) - 1;
      
      // If partsOnly is false, shift value according to the address parts
      // selected to receive its data.
      if (! partsOnly)
         {
         // Compute the shift to be applied.
         int shift = (address & (nWordParts - 1)) * partWidth;
         
         // Shift value right, by an amount that depends on the endianness
         // of this element.
         if (endianness.equals("Little-Endian"))
            value >>= shift;
         else
            value >>= (getWordNBits() - nBitsToAccess - shift);
         }
            
      // The pixel array contents corresponding to each updated part are updated according
      // to the new and old values of the part. The order in which the part addresses are
      // visited depends on the endianness of the element.
      if (endianness.equals("Little-Endian"))
         {
         // At this point value is right-aligned, with the part at address in its lowest partWidth
         // bits. This matches oldValue, which was read with partsOnly true before the memory
         // changed. Example with 32-bit words, four 8-bit parts, address 2, nParts 2 and partsOnly
         // false: shift is (2 & 3) * 8 = 16, so value >>= 16 leaves bytes 2 and 3 in the low 16
         // bits. The loop then paints address 2 from the low byte and address 3 from the next.
         // address & (nWordParts - 1) gives the part offset only when nWordParts is a power of
         // two.
         for (int i = 0; i < nParts; i++)
            {
            // Use method writePartPixels to perform the pixel updates.
            writePartPixels(address + i, value, oldValue);
            
            // Shift value to move the new (right-aligned) part into position.
            value >>= partWidth;
            
            // Also shift oldValue to make the comparison with value.
            oldValue >>= partWidth;
            }
         }
      else
         {
         // Big-endian words keep their lowest bits in the highest part address, so the loop starts
         // at address + nParts - 1. In the same example the shift is 32 - 16 - 16 = 0; address 3
         // is painted from the low byte and address 2 from the next.
         for (int i = nParts - 1; i >= 0; i--)
            {
            // writePartPixels reads only the low partWidth bits of both values, so the higher bits
            // still held in value and oldValue are ignored for this part.
            writePartPixels(address + i, value, oldValue);
            value >>= partWidth;
            oldValue >>= partWidth;
            }
         }
      }


   /**
    * Updates the pixels that display a given
    * selected word part in the associated <code>ModulePixelScreen</code>.
    * 
    * @param partAddress Address of the word part.
    * @param newValue Contents of the selected word part.
    * @param oldValue Previous contents of the selected word part.
    */
   public void writePartPixels(int partAddress, int newValue, int oldValue)
      {
      // Parts fill each screen line from left to right, and bit 0 of a part is its leftmost pixel.
      // Example with 128 columns and 8-bit parts: there are 16 parts per line, so part 35 is on
      // line 2 and starts at column (35 % 16) * 8 = 24. This requires nColumns >= partWidth; otherwise
      // partsPerLine is 0 and the division throws ArithmeticException. Parts past the last line
      // are dropped, and bits past the last column are clipped.
      ModulePixelScreen module = getContainerModule();

      // Retrieve the number of bits in each word part.
      int partWidth = getWordPartNBits();

      // We must retrieve the number of columns of the pixel screen in order to
      // determine the screen line and which part of that line is affected.
      int nColumns = module.getNColumns();

      // Retrieve the number of parts that fit into each pixel screen line.
      int partsPerLine = nColumns / partWidth;
      
      // Infer the line in the pixelScreen corresponding to the selected part.
      int line = partAddress / partsPerLine;
      
      // Infer the initial column in the pixelScreen corresponding to the selected part.
      int initialColumn = (partAddress % partsPerLine) * partWidth;

      // If the line in the pixelScreen corresponding to the selected word part does not
      // exist, ignore this part.
      if (line >= module.getNLines())
         return;

      // Last valid column of the pixel screen.
      int maxColumn = nColumns - 1;

      // Set the color of the part pixels in the pixelScreen according
      // to their value and draw them.
      for (int i = 0; i < partWidth; i++)
         {
         // Make sure that the column is within the bounds of pixelScreen.
         if ((initialColumn + i) > maxColumn)
            break;

         // But only set the color of the pixels whose values changed.
         int newBit = newValue & 1;
         // Only bits that differ from the old value are repainted, so rewriting an unchanged value
         // makes no GUI call.
         int oldBit = oldValue & 1;
         if (newBit != oldBit)
            {
            // Use the default pixel color when the pixel is on, otherwise use a 0 value.
            int pixelColor = ((newBit == 1) ? module.getDefaultPixelColor() : 0);
            
            // Set the pixel color in the pixel color array.
            setPixelColor(line, initialColumn + i, pixelColor);
            
            // Update the pixel on the screen if a pixel screen GUI component exists.
            if (simGuiPixelScreen != null)
               simGuiPixelScreen.writePixelInScreen(line, initialColumn + i, pixelColor);
            }            
         
         // Move to next bit in part data.
         newValue >>= 1;
         // Both values are consumed one bit per column, lowest bit first.
         oldValue >>= 1;
         }
      }


   /**
    * Sets the pixel at line pixelLine, column
    * pixelColumn of the associated <code>ModulePixelScreen</code>
    * to the value pixelValue (single bit), and updates the corresponding
    * memory word part.
    * 
    * @param pixelLine Line index of the screen pixel to be drawn.
    * @param pixelColumn Column index of the pixel to be drawn.
    * @param pixelValue Value to be written (0 resets, any other value sets).
    */
   public void setPixelBit(int pixelLine, int pixelColumn, int pixelValue)
      {
      // This is the inverse of the mapping in writePartPixels. With 128 columns and 8-bit parts,
      // pixel (2, 27) is part 2 * 16 + 27 / 8 = 35, bit 27 % 8 = 3. Out-of-range coordinates are
      // rejected before anything changes.
      ModulePixelScreen module = getContainerModule();
      
      // Retrieve the total number of columns in the pixelScreen.
      int nColumns = module.getNColumns();

      // Prevent indices outside the bounds of the pixelScreen.
      if ((pixelLine < 0) || (pixelLine >= module.getNLines()) || (pixelColumn < 0) || (pixelColumn >= nColumns))
         return;

      // Update the pixel color in pixelColorArray.
      int pixelColor = ((pixelValue != 0) ? module.getDefaultPixelColor() : 0);
      // Any pixelValue but 0 selects the default color, as it sets the memory bit. The pixel is
      // colored and drawn here, and the memory bit is then written with super.setValue. Calling
      // this class's setValue instead would run writePartPixels again for the part.
      setPixelColor(pixelLine, pixelColumn, pixelColor);

      // Update the pixel on the screen if a pixel screen GUI component exists.
      if (simGuiPixelScreen != null)
         simGuiPixelScreen.writePixelInScreen(pixelLine, pixelColumn, pixelColor);

      // Infer number of bits for each word part.
      int partWidth = getWordPartNBits();
      
      // Calculate the number of parts in each pixel screen line.
      int partsPerLine = nColumns / partWidth;

      // Calculate the index of the word part (address) to be modified.
      int partAddress = pixelLine * partsPerLine + pixelColumn / partWidth;

      // Calculate a bit mask to be used to update the specified part.
      int mask = 1 << (pixelColumn % partWidth);

      // Retrieve current value of the specified part.
      int oldPartValue = getValue(partAddress, 1, true);

      // Update the value according to the new pixel value.
      if (pixelValue != 0)
         super.setValue(partAddress, 1, oldPartValue | mask, true);
      else
         super.setValue(partAddress, 1, oldPartValue & ~mask, true);
      }


   /**
    * Fills the entire pixel color array with colorValue color.
    * 
    * @param colorValue Color value to fill the pixel color array.
    */
   public void fillPixelColorArray(int colorValue)
      {
      // Does nothing while no pixel array has been allocated.
      if (pixelColorArray != null)
         for (int i = 0; i < pixelColorArray.length; i++)
            pixelColorArray[i] = colorValue;
      }


   /**
    * Clears (initializes) all contents of the memory and of the pixel color array.
    */
   @Override
   public void clearMemory()
      {
      // super.clearMemory writes words through setRawWord, which never runs writePartPixels, so
      // the pixel colors are zeroed separately. simGuiPixelScreen is not called here.
      super.clearMemory();
      fillPixelColorArray(0);
      }

   }
