package emo.file.print;

/**
 * The class type of PrintState.
 */
public class PrintState {
    public static boolean printing;
}
