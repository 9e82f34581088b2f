package app.model.sheet;

/**
 * The autofilter of a sheet: a filter source whose region is the sheet's filtered range.
 */
public class SheetFilter extends FilterSource {
}
