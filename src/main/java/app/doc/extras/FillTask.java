package app.doc.extras;

/**
 * Fill task.
 */
public interface FillTask {

    int view = 1;

    long getParagraphStart(int i);

    long getParagraphEnd(int i);
}
