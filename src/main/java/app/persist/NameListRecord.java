package app.persist;

/**
 * Class name list record used by the sheet program.
 */
public class NameListRecord {
    String[] names;

    public NameListRecord() {
    }

    public NameListRecord(String[] dat) {
        this.names = dat;
    }

    public String[] getNames() {
        return names;
    }
}
