package app.dialog;

/**
 * Dialog data.
 */
public class DialogData {

    private int n2;
    private int n3;

    public DialogData(int n, int n2, int n3) {
        this.n2 = n2;
        this.n3 = n3;
    }

    public void setValue(int i, String text) {
    }

    public void setInt(int i, int i2) {
    }

    public Object getValue(int i) {
        return null;
    }
}
