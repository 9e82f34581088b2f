package emo.interfaces.ss.ma;

/**
 * The class type of MacroRange.
 */
public class MacroRange {
    private String address;

    public String getAddress() {
        return address;
    }
}
