package emo.interfaces.ss.ma;

/**
 * The macro range class as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public class MacroRange extends MRange {
    private String address;

    public MacroRange() {
    }

    /** A range the macro host names by its address, e.g. "$A$1:$A$3". */
    public MacroRange(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
