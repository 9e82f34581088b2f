package app.autofill;

import emo.system.AppContext;

/**
 * Text number token.
 */
public class TextNumberToken {

    public int current;
    public Object base;
    private String text;
    private int n2;
    private int n3;
    private int n4;
    private int n5;

    public TextNumberToken(String text, int n, int n2, int n3, int n4, int n5, long l, boolean flag) {
        this.text = text;
        this.n2 = n2;
        this.n3 = n3;
        this.n4 = n4;
        this.n5 = n5;
    }

    public Object nextValue(AppContext appContext, boolean flag, Object value, int i) {
        return null;
    }
}
