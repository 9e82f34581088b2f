package emo.file.print;

/**
 * Printing: the print state class keeps the page and print settings it is given.
 */
public class PrintState {
    public static boolean printing;
}
