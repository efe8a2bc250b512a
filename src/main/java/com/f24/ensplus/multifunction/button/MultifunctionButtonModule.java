package com.f24.ensplus.multifunction.button;

/**
 * The multifunction button's settings as far as the foreground notification reads them: the
 * preference flag that is set while button-press detection runs.
 */
public class MultifunctionButtonModule {
    public static final String SHARED_PREF_BUTTON_PRESS_DETECTION_KEY = "button_press_detection";
}
