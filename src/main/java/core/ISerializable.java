package core;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;

/**
 * Any class that implements this interface supports saving its content to a text output and loading it back
 * from a tokenized text input.
 */
public interface ISerializable {

    /**
     * Writes the content of the object at the current position of the given printer.
     * @param printer PrintWriter used to write the object content.
     * @param objectName Optional name of the object which is added as prefix before the object entity used to
     *                   to identify the object class member when the entity is used within another.
     */
    void save(PrintWriter printer, String objectName);

    /**
     * Reads the content of the object from the current location of the given tokenizer.
     * @param st The tokenizer from which the object data is read.
     */
    void load(StreamTokenizer st) throws SParserException, IOException;

} // End of ISerializable interface
