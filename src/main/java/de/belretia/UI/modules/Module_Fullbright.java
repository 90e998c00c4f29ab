/*
 * Holds the fullbright on/off flag, loaded from Config at class load and written back and saved on
 * each setEnabled call.
 */
package de.belretia.UI.modules;

import de.belretia.Config;

public class Module_Fullbright {
    private static final Config CONFIG = Config.get();
    static boolean toggle = CONFIG.fullbrightEnabled;

    public static boolean isEnabled() { return toggle; }

    public static void setEnabled(boolean value) {
        toggle = value;
        CONFIG.fullbrightEnabled = value;
        CONFIG.save();
    }
}
