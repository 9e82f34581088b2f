package app.autofill;

import emo.system.AppContext;

/**
 * Fill tag codec.
 */
public class FillTagCodec {

    public int base;
    public int current;

    public Object nextValue(AppContext appContext, boolean flag, Object value, int i) {
        return null;
    }

    public boolean continues(FillTagCodec fillTagCodec) {
        return false;
    }

    public void prepare(AppContext appContext, Object[] objects, byte[] bytes, int i, int i2) {
    }
}
