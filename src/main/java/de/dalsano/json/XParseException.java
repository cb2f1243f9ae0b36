package de.dalsano.json;

/**
 * Exception which happens while parsing
 * 
 */
public class XParseException extends RuntimeException {
	
	/**
	 * Fixed so serialized instances stay compatible while this class is unchanged.
	 */
	private static final long serialVersionUID = -4541602170547693853L;
	
	public XParseException(String msg) {
		super(msg);
	}
	
}
