package app.resources.icons.print;

/**
 * Class envelope icons used by the sheet program.
 */
public class EnvelopeIcons {
    public static final int FACE_UP = 314;
    public static final int FACE_UP_CLOCKWISE = 7239;
    public static final int FACE_DOWN_CLOCKWISE = 1164;
    public static final int FACE_DOWN = 3324;

}
