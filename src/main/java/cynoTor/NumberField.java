package cynoTor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * Text field for a number in a given radix, as wide as its number of digits: typing accepts only
 * digits of that radix. Text set by the program is not checked.
 */
public class NumberField extends JTextField {

	private static final long serialVersionUID = 1L;

	public NumberField(int value, final int radix, int nDigits, int horizontalAlignment) {
		super(Integer.toString(value, radix), nDigits);
		setHorizontalAlignment(horizontalAlignment);
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				if (!Character.isISOControl(c) && Character.digit(c, radix) < 0) {
					e.consume();
				}
			}
		});
	}
}
