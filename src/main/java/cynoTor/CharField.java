package cynoTor;

import javax.swing.JTextField;

/**
 * Text field whose text always has a given number of characters: longer text is cut and shorter
 * text is padded with spaces.
 */
public class CharField extends JTextField {

	private static final long serialVersionUID = 1L;

	private final int nChars;

	public CharField(int nChars, int horizontalAlignment) {
		super(nChars);
		this.nChars = nChars;
		setHorizontalAlignment(horizontalAlignment);
	}

	@Override
	public String getText() {
		String text = super.getText() + " ".repeat(nChars);
		return text.substring(0, nChars);
	}
}
