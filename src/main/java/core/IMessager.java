package core;

/**
 * This simple interface provides two methods for showing both informative and error messages, for instance at
 * either the graphical user interface or on the console/terminal.
 */

public interface IMessager {

    /**
     * Prints a informative message to the user.
     * @param message Informative message to be showed to the user.
     */
    void dbgMsg (String message);

    /**
     *  Prints an error message to the user.
     *  @param message Message to be displayed to the user.
     */

    void dbgErrorMsg (String message);

} // End of IMessager interface
