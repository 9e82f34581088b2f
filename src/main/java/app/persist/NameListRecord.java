package app.persist;

/**
 * Class name list record used by the sheet program.
 */
public class NameListRecord implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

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
