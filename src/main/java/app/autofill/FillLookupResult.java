package app.autofill;

/**
 * A cell text found in a custom fill list: the text before the list entry, the indexes of the
 * matching entries, how many matched, and the letter case of the text (-1 all lower, 0 as in the
 * list, 1 first letter upper, 2 all upper). A fill continues with the following entries of the
 * list.
 */
public class FillLookupResult extends FillTagCodec {

    public final String prefix;
    public short[] matches;
    public final short count;
    public final byte caseMode;

    public FillLookupResult(String prefix, short[] matches, short count, byte caseMode) {
        this.prefix = prefix;
        this.matches = matches;
        this.count = count;
        this.caseMode = caseMode;
        // the series runs over the entry's index in its list (matches[1]; matches[0] is the list)
        this.current = matches != null && matches.length > 1 ? matches[1] : 0;
    }

    /**
     * The entry {@code step}s on in the same list (the fill-list store AutoFillTool.lookupList
     * reads: row 1 + list past the list cursor, the count in column 1, the entries from column 2),
     * with the text before it and the letter case of the text.
     */
    @Override
    public Object nextValue(Object context, boolean backwards, Object previous, int index) {
        Object position = super.nextValue(context, backwards, previous, index);
        if (!(context instanceof emo.system.AppContext) || matches == null || matches.length < 2) {
            return position;
        }
        emo.system.AppContext app = (emo.system.AppContext) context;
        emo.doors.DataStore lists = app.getDataStore().getStore(emo.doors.data.TableIds.fillListId());
        int row = app.getListCursor().getStartRow() + 1 + matches[0];
        Object size = lists == null ? null : lists.get(row, 1);
        if (!(size instanceof Number) || ((Number) size).intValue() <= 0) {
            return position;
        }
        String text = String.valueOf(lists.get(row, 2 + Math.floorMod(current, ((Number) size).intValue())));
        if (caseMode < 0) {
            text = text.toLowerCase();
        } else if (caseMode == 2) {
            text = text.toUpperCase();
        } else if (caseMode > 0 && !text.isEmpty()) {
            text = Character.toUpperCase(text.charAt(0)) + text.substring(1);
        }
        return prefix == null ? text : prefix + text;
    }

    @Override
    public boolean continues(FillTagCodec previous) {
        return previous instanceof FillLookupResult;
    }
}
