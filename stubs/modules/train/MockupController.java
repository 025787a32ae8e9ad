/* Stand-in for the link to the physical train track mockup, a device this project does not have:
 * it opens no port, takes every value written to it and answers the inputs with no key pressed,
 * every slider at 0 and no sensor event. */
package modules.train;

public class MockupController {

	/** The highest train speed, the 7-bit speed of a train argument. */
	public static int _MAXIMUM_TRAIN_SPEED_ = 127;

	public enum LcdDisplay {
		TOP, BOTTOM
	}

	public enum SpeedSlider {
		TOP, BOTTOM
	}

	public MockupController() {
	}

	public MockupController(String port) {
	}

	public void close() {
	}

	public void writeToLcd(LcdDisplay display, char c) {
	}

	public int getSpeedSliderValue(SpeedSlider slider) {
		return 0;
	}

	/** Grid 1 in bits 7..0, grid 2 in bits 15..8 and the arrows in bits 20..16. */
	public int getKeyPadValue() {
		return 0;
	}

	public int getPushButtonsValue() {
		return 0;
	}

	public int getToggleButtonsValue() {
		return 0;
	}

	public void setLedsValue(int value) {
	}

	public void setTrafficLight(int id, int state) {
	}

	public void setCrossRoadLight(int id, int state) {
	}

	public void setTrackElement(int id, int instruction) {
	}

	public void setTrain(int id) {
	}

	public void setTrainSpeed(int signedSpeed) {
	}

	public void setTrainLight(boolean on) {
	}

	public int getNumberOfEvents() {
		return 0;
	}

	public int getTopEventInfo() {
		return 0;
	}
}
