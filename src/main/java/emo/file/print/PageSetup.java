package emo.file.print;

/**
 * The class type of PageSetup.
 */
public class PageSetup extends PrintJob {
}
