package office.kit.exchange;

import emo.system.link.ClipItem;
import office.data.clip.ClipboardEntry;

/**
 * Reads clip items into entries of the clip collection object.
 */
public class ClipDataReader {

    private ClipDataReader() {
    }

    /** The entries of a clip: its text, one entry, sized to the text. */
    public static ClipboardEntry[] read(ClipItem item, Object context) {
        if (item == null) {
            return new ClipboardEntry[0];
        }
        Object text = item.getData(ClipItem.TEXT_DATAFLAVOR);
        String s = text == null ? "" : text.toString();
        return new ClipboardEntry[] {new ClipboardEntry(s, Math.max(1, s.length()) * 7, 18)};
    }
}
