package emo.interfaces.ss.ma;

/**
 * The macro range class as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public class MacroRange extends MRange {
    private String address;

    public String getAddress() {
        return address;
    }
}
