package emo.ebeans;

import java.awt.Color;
import java.awt.Font;

/** Constants of the user interface: the platform, the dialog font and the standard colours. */
public final class UIConstants {

    /** The platform: 0 Windows, 1 Linux and other Unix systems, 2 macOS. */
    public static final int OS = detectOs();
    /** Platform bits kept with the user state: 1 Windows, 2 Unix, 4 macOS. */
    public static final int systemConfig = 1 << OS;

    public static final String FONT_NAME = Font.DIALOG;
    public static final Font FONT = new Font(FONT_NAME, Font.PLAIN, 12);
    /** The font families of the scheme: Latin text, East Asian text. */
    public static final String[] FONT_SCHEME = {Font.SANS_SERIF, Font.DIALOG};

    public static final Color MENU_FONTCOLOR = Color.BLACK;
    public static final Color WINDOW_FONTCOLOR = Color.BLACK;
    public static final Color WINDOW_BACKCOLOR = new Color(240, 240, 240);
    public static final Color DISABLED_TEXT_COLOR = Color.GRAY;
    public static final Color TOOLTIP_BACKCOLOR = new Color(255, 255, 225);
    public static final Color OBJECT_BACKCOLOR = new Color(212, 208, 200);
    public static final Color OBJECT_BRIGHTER_BACKCOLOR = OBJECT_BACKCOLOR.brighter();
    public static final Color OBJECT_DARKER_BACKCOLOR = OBJECT_BACKCOLOR.darker();
    public static final Color CELL_SELECTED_COLOR = new Color(0, 84, 255, 48);
    public static final Color CELL_SELECTED_COLOR_FOR_READ = new Color(220, 220, 220);

    private UIConstants() {
    }

    private static int detectOs() {
        String name = System.getProperty("os.name", "").toLowerCase();
        if (name.startsWith("windows")) {
            return 0;
        }
        return name.startsWith("mac") ? 2 : 1;
    }
}
