package app.text.view;

/**
 * The selection model of a document view: it checks whether the selected ranges (start and end
 * offsets in pairs) can take an edit before a clip action changes them.
 */
public class TextSelectionModel {

    /**
     * 0 when every range can take the edit of the given kind (1 clears the ranges), 1 when a range
     * is missing or has its end before its start.
     */
    public int checkRange(int kind, long[] ranges) {
        if (ranges == null || ranges.length < 2) {
            return 1;
        }
        for (int i = 0; i + 1 < ranges.length; i += 2) {
            if (ranges[i] < 0 || ranges[i + 1] < ranges[i]) {
                return 1;
            }
        }
        return 0;
    }
}
