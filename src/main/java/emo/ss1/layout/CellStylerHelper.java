package emo.ss1.layout;

/**
 * The class type of CellStylerHelper.
 */
public class CellStylerHelper {
}
