/*
 * Signals an unknown element; the ID constructor builds its message and delegates to the string
 * constructor.
 */
package core;

public final class UnknownElementException extends SException {
  
  public UnknownElementException(int id) {
    this("Element with ID = " + id + " does not exist!");
  }
  
  public UnknownElementException(String msg) {
    super(msg);
  }
}
