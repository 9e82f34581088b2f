package app.text.cell;

/**
 * Document model that keeps a history of the caret positions it has had, so that an edit refused
 * at one position can put the caret back at an allowed one.
 */
public class ExtDocumentModel extends app.editor.model.text.DocumentModel {

    /** Caret positions in the order they were recorded. */
    public static class History {
        private final java.util.ArrayList<Long> positions = new java.util.ArrayList<>();

        public void add(long position) {
            positions.add(position);
        }

        /**
         * The index of the recorded position; when it was not recorded and nearest is set, the
         * index of the last recorded position before it (0 when there is none).
         */
        public int indexOf(long position, boolean nearest) {
            int i = positions.indexOf(position);
            if (i >= 0 || !nearest) {
                return i;
            }
            int best = 0;
            for (int k = 0; k < positions.size(); k++) {
                if (positions.get(k) <= position) {
                    best = k;
                }
            }
            return best;
        }

        public long valueAt(int index) {
            return index >= 0 && index < positions.size() ? positions.get(index) : 0L;
        }

        public int size() {
            return positions.size();
        }
    }

    private final History history = new History();

    public History getHistory() {
        return history;
    }
}
