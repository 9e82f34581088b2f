package emo.doors;

/**
 * The class type of DoorHelper.
 */
public class DoorHelper {
    public static int blend(DoorHelper doorHelper1, DoorHelper doorHelper2, int n1, int n2, int n3) {
        return 0;
    }
}
