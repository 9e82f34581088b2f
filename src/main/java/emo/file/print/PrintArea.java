package emo.file.print;

/**
 * Printing: the print area class keeps the page and print settings it is given.
 */
public class PrintArea extends PrintSet {
}
