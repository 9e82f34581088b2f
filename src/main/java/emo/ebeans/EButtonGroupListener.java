package emo.ebeans;

/** Told when the selected button of an {@link EButtonGroup} changes. */
public interface EButtonGroupListener {
    void selected(EButtonGroup group, int index);
}
