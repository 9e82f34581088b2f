package emo.doors.undo;

/**
 * A {@link ChangeList} used where several changes are wrapped as one (an insertion with its
 * follow-up changes).
 */
public class CompoundChange extends ChangeList {

    public CompoundChange() {
    }

    public CompoundChange(String name) {
        super(name);
    }
}
