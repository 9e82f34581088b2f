package emo.ss1.tools;

/**
 * The class type of SheetTools.
 */
public class SheetTools {
}
