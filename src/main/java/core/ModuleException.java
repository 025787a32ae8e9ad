/*
 * Exception whose message is a fixed prefix string followed by the error text given by the caller.
 */
package core;

/**
 * ModuleException.java
 */
public class ModuleException extends SException {
    
	private static String defaultError = "Erro a carregar M\u0097dulo do ficheiro de configura\u008d\u008bo. ";
	
	public ModuleException(String error) {
        super(defaultError + error);
    }
    
	private ModuleException(){}

}
