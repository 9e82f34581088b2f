package app.resources.icons.print;

/**
 * Class envelope icons used by the sheet program.
 */
public class EnvelopeIcons {
    // The picture ids of the six envelope feeds for each face and rotation (the pictures are not
    // in the tree; ImageResources draws blank ones).
    public static int[] FACE_UP = {900, 901, 902, 903, 904, 905};
    public static int[] FACE_UP_CLOCKWISE = {906, 907, 908, 909, 910, 911};
    public static int[] FACE_DOWN_CLOCKWISE = {912, 913, 914, 915, 916, 917};
    public static int[] FACE_DOWN = {918, 919, 920, 921, 922, 923};

}
