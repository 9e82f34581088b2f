package app.autofill;

/**
 * A cell text found in a custom fill list: the text before the list entry, the indexes of the
 * matching entries, how many matched, and the letter case of the text (0 as in the list, 1 first
 * letter upper, 2 all upper). A fill continues with the following entries of the list.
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
        this.base = matches != null && matches.length > 0 ? matches[0] : 0;
    }

    @Override
    public boolean continues(FillTagCodec previous) {
        return previous instanceof FillLookupResult;
    }
}
