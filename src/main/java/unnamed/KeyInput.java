/*
 * Turns raw key codes into five logical inputs (left, right, up, down, fire) and answers per-frame
 * polls with repeat timing. keyPressed and keyReleased feed setKeyState, which records held state,
 * press times and which key went down last. wasPressed reads and updates the same arrays to decide
 * whether a key counts this poll. A single instance lives in a static field.
 */
package unnamed;

import com.hellomoto.fullscreen.FullCn;

public final class KeyInput {
	public static final int CODE_UP = 1, CODE_DOWN = 6, CODE_LEFT = 2,
			CODE_RIGHT = 5, CODE_FIRE = 8,
			CODE_NUM_2 = 50,
			CODE_NUM_4 = 52,
			CODE_NUM_5 = 53, CODE_NUM_6 = 54,
			CODE_NUM_8 = 56;
	public static final int LEFT = 0,
			RIGHT = 1,
			UP = 2, 
			DOWN = 3, 
			FIRE = 4; // cleared after each query

	/**
	 * Every per-key array is indexed by the LEFT..FIRE constants, so its length 5 must cover that
	 * range.
	 */
	private boolean[] pressed = new boolean[5];

	private boolean[] triggered = new boolean[5];
	public int pressOrder[] = new int[5];
	private long[] pressTime = new long[5];
	private boolean[] queried = new boolean[5];
	private long[] holdStartTime = new long[5];
	
	/**
	 * Only the first call's argument is used; later calls return the existing instance.
	 */
	public static KeyInput getInstance(FullCn fullCn) {
		if (instance == null) {
			instance = new KeyInput(fullCn);
		}
		return instance;
	}

	private KeyInput(FullCn fullCn) {
		reset();
		instance = this;
		KeyInput.fullCn = fullCn;
	}
	
	/**
	 * While LEFT and RIGHT are both held, only the one pressed last reports true. A held direction
	 * is silent for 500 ms after its press once queried, then repeats no sooner than 50 ms apart.
	 * FIRE is cleared on read.
	 */
	public boolean wasPressed(int key) {
		long t = System.currentTimeMillis();
		// A key released for over 2000 ms since its last press loses any pending trigger.
		if (!pressed[key]
				&& t - pressTime[key] > 2000) {
			triggered[key] = false;
		}
		
		if (key == LEFT && pressed[key] && pressed[RIGHT]) {
			if (pressOrder[LEFT] > pressOrder[RIGHT]) 	return true;
			else return false;
		}
		
		if (key == RIGHT && pressed[key] && pressed[LEFT]) {
			if (pressOrder[RIGHT] > pressOrder[LEFT])	return true;
			else return false;
		}
		
		boolean result = triggered[key];
		if (key == FIRE){
			triggered[key] = false;
		}
		if (key == LEFT || key == RIGHT || key == UP || key == DOWN) {
			if (t - pressTime[key] < 50 && queried[key]) {
				result = false;
			} else {
				// Example: for a key held since t=0 and already queried, polls report false until
				// 500 ms. A later poll reports true and moves pressTime to now, so any poll within
				// the next 50 ms is false.
				if (t - holdStartTime[key] < 500 && queried[key]) {
					result = false;
				} else {
					result = triggered[key];
					if (pressed[key]) {
						pressTime[key] = t;
					}
				}
			}
			triggered[key] = pressed[key];
		}
		queried[key] = true;
		return result;
	}


	private void setKeyState(int keyCode, boolean pressed) {
		long t = System.currentTimeMillis();
		int key = -1;
		// Keypad digits 2, 4, 5, 6 and 8 override whatever game action the canvas reports for
		// them.
		int action = fullCn.getGameAction(keyCode);
		switch (keyCode) {
		case CODE_NUM_8:
			action = CODE_DOWN;
			break;
		case CODE_NUM_6:
			action = CODE_RIGHT;
			break;
		case CODE_NUM_4:
			action = CODE_LEFT;
			break;
		case CODE_NUM_5:
			action = CODE_FIRE;
			break;
		case CODE_NUM_2:
			action = CODE_UP;
			break;
		}
			
		switch (action) {
		case CODE_UP:
			key = UP;
			break;
		case CODE_LEFT:
			key = LEFT;
			break;
		case CODE_RIGHT:
			key = RIGHT;
			break;
		case CODE_DOWN:
			key = DOWN;
			break;
		case CODE_FIRE:
			key = FIRE;
			break;		
		}

		if (key == -1) {
			return;
		}
		
		// A press or release of any mapped key drops pending triggers of all other keys.
		for (int i = 0; i < this.pressed.length; i++) {
			if (i != key) 
				triggered[i] = false;
		}

		if (pressed) {
			pressTime[key] = t;
			queried[key] = false;
		}
		
		this.pressed[key] = pressed;
		// Together with the next check, every release returns here, so only a press sets the
		// trigger, press order and hold start.
		if (key != FIRE && key != UP && key != DOWN)
			if (!pressed) 
				return;
		if (key != LEFT && key != RIGHT)
			if (!pressed) 
				return;
		triggered[key] = pressed; // this key has just been pressed

		for (int i = 0; i < this.pressed.length; i++) {
			pressOrder[i] = 0;
		}
		pressOrder[key] = 1;
		holdStartTime[key] = t;
	}

	public static KeyInput instance;
	public static FullCn fullCn;

	public void keyPressed(int keyCode) {
		setKeyState(keyCode, true);
	}

	public void keyReleased(int keyCode) {
		setKeyState(keyCode, false);
	}

	public void reset() {
		for (int i = 0; i < pressed.length; i++) {
			pressed[i] = false;
		}

		for (int i = 0; i < triggered.length; i++) {
			triggered[i] = false;
		}
		for (int i = 0; i < pressOrder.length; i++) {
			pressOrder[i] = 0;
		}
		for (int i = 0; i < queried.length; i++) {
			queried[i] = false;
		}
	}
}
