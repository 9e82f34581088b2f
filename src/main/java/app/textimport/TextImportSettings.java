package app.textimport;

/**
 * Class text import settings used by the sheet program.
 */
public class TextImportSettings {
    boolean fromFile;
    int mode;

    public void setFromFile(boolean flag) {
        this.fromFile = flag;
    }

    public void setMode(int n) {
        this.mode = n;
    }
}
