package app.resources.icons.print;

/**
 * Class envelope icons used by the sheet program.
 */
public class EnvelopeIcons {
    public static int[] FACE_UP;
    public static int[] FACE_UP_CLOCKWISE;
    public static int[] FACE_DOWN_CLOCKWISE;
    public static int[] FACE_DOWN;

}
