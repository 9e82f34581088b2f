package emo.doors;

/**
 * The attribute table of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class AttributeTable extends AttrLibrary {

    /** The attribute sets registered per kind; an index is a set's place in its kind's list. */
    private final java.util.Map<Integer, java.util.List<short[]>> sets = new java.util.HashMap<>();

    /** The index of the attribute set in the table's sets of this kind; equal sets share one index. */
    public int register(short[] attributes, int kind) {
        short[] a = attributes == null ? new short[0] : attributes;
        java.util.List<short[]> list = sets.computeIfAbsent(kind, k -> new java.util.ArrayList<>());
        for (int i = 0; i < list.size(); i++) {
            if (java.util.Arrays.equals(list.get(i), a)) {
                return i;
            }
        }
        list.add(a.clone());
        return list.size() - 1;
    }

    /** The attribute set at the index of this kind (empty when there is none). */
    public short[] getAttributes(int kind, int index) {
        java.util.List<short[]> list = sets.get(kind);
        return list == null || index < 0 || index >= list.size() ? new short[0] : list.get(index).clone();
    }

    /** The attribute set of this kind at index {@code value} as add gave it (its place plus 1), or null. */
    @Override
    public short[] getAttrs(int kind, Object value) {
        java.util.List<short[]> list = sets.get(kind);
        int index = value instanceof Number ? ((Number) value).intValue() : 0;
        return list == null || index < 1 || index > list.size() ? null : list.get(index - 1);
    }

    /** The set's index as the library gives it: its place in the kind's list plus 1 (0 is none). */
    @Override
    public int add(short[] attributes, int kind) {
        return register(attributes, kind) + 1;
    }

    /** The index in {@code to} of the set that has {@code index} in {@code from} (-1 stays -1). */
    public static int convertIndex(AttributeTable from, AttributeTable to, int kind, int index, int flags) {
        if (index < 0 || from == null || to == null || from == to) {
            return index;
        }
        return to.register(from.getAttributes(kind, index), kind);
    }
}
