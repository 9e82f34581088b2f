package emo.file.print;

import java.util.Hashtable;

/**
 * Printing: the print setup class keeps the page and print settings it is given.
 */
public class PrintSetup {
    public static Object zoomOptions;
    private Hashtable feedOrientations;

    public Hashtable getFeedOrientations() {
        return feedOrientations;
    }

    public void setFeedOrientations(Hashtable feedOrientations) {
        this.feedOrientations = feedOrientations;
    }
}
