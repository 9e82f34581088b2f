package emo.file.print;

/**
 * The class type of PrintDocument.
 */
public class PrintDocument {
    public Object getOptions(int n) {
        return null;
    }
}
