package emo.system;

import java.util.HashSet;
import java.util.Set;

/** The optional features of the program by number; all are on until one is switched off. */
public class FeatureSet {

    private final Set<Integer> off = new HashSet<Integer>();

    public boolean isEnabled(int id) {
        return !off.contains(id);
    }

    public void setEnabled(int id, boolean b) {
        if (b) {
            off.remove(id);
        } else {
            off.add(id);
        }
    }

    public boolean isPasteButtonEnabled() {
        return isEnabled(0);
    }
}
