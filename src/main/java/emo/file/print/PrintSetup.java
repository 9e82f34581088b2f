package emo.file.print;

import java.util.Hashtable;

/**
 * The class type of PrintSetup.
 */
public class PrintSetup {
    public static Object zoomOptions;
    private Hashtable feedOrientations;

    public Hashtable getFeedOrientations() {
        return feedOrientations;
    }

    public void setFeedOrientations(Hashtable hashtable) {
        this.feedOrientations = hashtable;
    }
}
