package emo.file.print;

/**
 * Printing: the page setup class keeps the page and print settings it is given.
 */
public class PageSetup extends PrintJob {
}
