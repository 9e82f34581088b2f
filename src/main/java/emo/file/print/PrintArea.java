package emo.file.print;

/**
 * The class type of PrintArea.
 */
public class PrintArea extends PrintSet {
}
