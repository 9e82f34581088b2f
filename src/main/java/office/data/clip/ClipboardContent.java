package office.data.clip;

import emo.interfaces.graphics.SolidContentInterface;

/**
 * The content of the clip collection object.
 */
public class ClipboardContent implements SolidContentInterface {

    private final ClipboardList list = new ClipboardList();

    public ClipboardList getList() {
        return list;
    }
}
