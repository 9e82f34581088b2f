package emo.net.onlinediscussion;

/**
 * The class type of RecsWindow.
 */
public class RecsWindow {
    public static Object instance;
}
