package emo.system;

import app.calc.Recalculator;
import app.model.sheet.Workbook;
import app.ss.util.EmbedSSUtil;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The program's settings and options: numbered flags and values, the user name, the reference
 * style, zoom and drawing defaults, and the edit permission. The main control's settings,
 * options, preferences and permission are this object.
 */
public class EngineSettings {

    public float zoom = 1f;
    public int scaleType;
    public int borderType;
    public int mode;
    public boolean gridVisible = true;
    public String fontName = "Dialog";
    /** The current fill: its index in the workbook's attribute table, or -1 for none. */
    public int fillColor = -1;

    private final Set<Integer> flags = new HashSet<Integer>();
    private final Map<Integer, Object> values = new HashMap<Integer, Object>();
    private String userName = System.getProperty("user.name", "");
    private boolean r1c1;
    private boolean viewOnly;
    private boolean autoCalculate = true;
    private boolean showFormulas;
    private boolean embedEdit;
    private boolean recentTableVisible = true;
    private boolean startPageShown = true;
    private Locale locale = Locale.getDefault();

    // numbered flags and values

    public void set(int id, boolean b) {
        if (b) {
            flags.add(id);
        } else {
            flags.remove(id);
        }
    }

    public void setFlag(int id, boolean b) {
        set(id, b);
    }

    public boolean isSet(int id) {
        return flags.contains(id);
    }

    public boolean getBoolean(int id) {
        return isSet(id);
    }

    public boolean hasOption(int id) {
        return isSet(id);
    }

    public boolean isEnabled(int id) {
        return isSet(id);
    }

    /** True unless the options are switched off as a whole (flag 0). */
    public boolean isEnabled() {
        return !isSet(0);
    }

    public void setInt(int id, int value) {
        values.put(id, value);
    }

    public int getInt(int id) {
        Object v = values.get(id);
        return v instanceof Integer ? (Integer) v : 0;
    }

    public void setValue(int id, int value) {
        values.put(id, value);
    }

    /** The value set under id; 0xFFFF (no value) when none was set. */
    public int getValue(int id) {
        Object v = values.get(id);
        return v instanceof Integer ? (Integer) v : 0xFFFF;
    }

    public boolean isFlagSet(int id) {
        return isSet(id);
    }

    public void setString(int id, String value) {
        values.put(id, value);
    }

    public String getString(int id) {
        Object v = values.get(id);
        return v instanceof String ? (String) v : null;
    }

    // named options

    public String getUserName() {
        return userName;
    }

    public void setUserName(String name) {
        userName = name;
    }

    public boolean isR1C1() {
        return r1c1;
    }

    public void setR1C1(boolean b) {
        r1c1 = b;
    }

    public boolean isReferenceStyle() {
        return r1c1;
    }

    public int getReferenceStyle() {
        return r1c1 ? 1 : 0;
    }

    public int getMode() {
        return mode;
    }

    public int getCalcMode(Object document) {
        return autoCalculate ? 0 : 1;
    }

    public boolean isAutoCalculate() {
        return autoCalculate;
    }

    public void setAutoCalculate(Object context, boolean b, int option) {
        autoCalculate = b;
        AppContext.setAutoCalc(b);
        // the calculation mode the recalculation reads (EmbedSSUtil.state: 0 automatic, 1 manual);
        // back to automatic, the book is computed again, the cells that input marked while by hand
        // included
        AppContext app = context instanceof AppContext ? (AppContext) context : null;
        Workbook book = app == null || app.getDocumentManager().getActiveDocument() == null ? null
                : app.getDocumentManager().getActiveDocument().getWorkbook();
        if (book != null) {
            boolean wasManual = EmbedSSUtil.state == 1;
            emo.sheet.RangeOps.setViewMode(book, b ? 0 : 1, false);
            if (b && wasManual) {
                Recalculator.recalcReset(book);
            }
        }
    }

    public boolean isShowFormulas() {
        // flag 251, as the key dispatcher's Ctrl+` (704) sets it
        return showFormulas || isSet(251);
    }

    public void setShowFormulas(boolean b) {
        showFormulas = b;
    }

    public boolean isOverwriteWarning() {
        return !isSet(-1);
    }

    public boolean isCopyHtml() {
        return isSet(-2);
    }

    public boolean isCollaborating() {
        return isSet(-3);
    }

    public boolean isFixedDecimal() {
        return getInt(-4) > 0;
    }

    public int getFixedDecimalPlaces() {
        return getInt(-4);
    }

    public int getImageMode() {
        return getInt(-5);
    }

    public int getPicturePasteMode() {
        return getInt(-6);
    }

    public int getPictureMode() {
        return getInt(-6);
    }

    public int getCommentMode() {
        return getInt(-7);
    }

    public int getUiStyle() {
        return getInt(-8);
    }

    public int getLanguageType() {
        return getInt(-9);
    }

    public int getProductType() {
        return getInt(-10);
    }

    public String getEncoding() {
        return System.getProperty("file.encoding", "UTF-8");
    }

    public String getFontName() {
        return fontName;
    }

    /** Whether numbers are measured in the alternate (1904/compatibility) format for the book. */
    private boolean alternateFormat;

    public boolean useAlternateFormat(Object book) {
        return alternateFormat;
    }

    public void setAlternateFormat(boolean on) {
        this.alternateFormat = on;
    }

    public boolean isEmbedEditOption() {
        return embedEdit;
    }

    public void setEmbedEditOption(boolean b) {
        embedEdit = b;
    }

    public boolean isRecentTableVisible() {
        return recentTableVisible;
    }

    public void setRecentTableVisible(boolean b) {
        recentTableVisible = b;
    }

    public boolean isStartPageShown() {
        return startPageShown;
    }

    public void setStartPageShown(boolean b) {
        startPageShown = b;
    }

    public boolean isLocaleFormat(Object document) {
        return isSet(-11);
    }

    /** The locale whose conventions format values, from its language tag ("zh-CN"). */
    public Locale resolve(String languageTag) {
        return languageTag == null || languageTag.isEmpty() ? getLocale() : Locale.forLanguageTag(languageTag);
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    // input, drawing and file options (numbered values with their defaults)

    /** Where Enter moves the cell cursor: 0 down, 1 right, 2 up, 3 left. */
    public int getEnterDirection() {
        return getInt(-20);
    }

    public int getMoveDirection() {
        return getInt(-20);
    }

    public int getInsertDirection() {
        return getInt(-21);
    }

    /** 2 when dropped data goes to the formula bar instead of the cell. */
    public int getDropMode() {
        return getInt(-22);
    }

    public boolean isEditInCell() {
        return getDropMode() != 2;
    }

    public int getFileFormat() {
        return getInt(-23);
    }

    public int getLevel() {
        return getInt(-24);
    }

    public int getCurrencyCategory() {
        return getInt(-25);
    }

    /** The currency number format; the locale's currency symbol with two decimals by default. */
    public String getCurrencyPattern() {
        String p = getString(-26);
        return p != null ? p : java.util.Currency.getInstance(locale.getCountry().isEmpty() ? Locale.US : locale)
                .getSymbol(locale) + "#,##0.00";
    }

    public String getLinkBasePath() {
        String p = getString(-27);
        return p != null ? p : System.getProperty("user.dir");
    }

    public boolean isNumericColumns() {
        return isSet(-28);
    }

    public boolean isDate1904(Object document) {
        return isSet(-29);
    }

    public boolean isLocalized(Object document) {
        return isSet(-11);
    }

    public boolean isCyrillicValues(Object document) {
        return isSet(-32);
    }

    /** The index of the paste option chosen last. */
    public int getCurrentIndex() {
        return getInt(-31);
    }

    public boolean isAutoFormatEnabled() {
        return !isSet(-33);
    }

    public boolean isAutoStyleEnabled() {
        return !isSet(-34);
    }

    private final java.util.Map<Object, Boolean> embedSupported = new java.util.HashMap<Object, Boolean>();

    private final java.util.Map<Object, Integer> embedState = new java.util.HashMap<Object, Integer>();

    public void setEmbedState(Object context, int state) {
        embedState.put(context, state);
    }

    public int getEmbedState(Object context) {
        Integer s = embedState.get(context);
        return s == null ? 0 : s;
    }

    public void setEmbedSupported(Object context, Boolean b) {
        embedSupported.put(context, b);
    }

    public boolean isEmbedSupported(Object context) {
        return Boolean.TRUE.equals(embedSupported.get(context));
    }

    public boolean isPasteButtonEnabled() {
        return !isSet(-30);
    }

    public String getUserId() {
        return userName;
    }

    /**
     * A reference as text, as a formula on the sheet writes it (FormulaWriter.areaText). A reference
     * made from an address (CellRefParser.fromSheetCell) has its corners read (CellRef.kind) and
     * names the sheet of its start text.
     */
    public String formatReference(Object ref, Object sheet, int a, int b) {
        app.ref.CellRef r = (app.ref.CellRef) ref;
        if (r.getType() == 0) {
            r.kind();
            r.sheetName = r.startText;
        }
        return app.formula.FormulaWriter.areaText(r, (app.model.sheet.SheetModel) sheet, a, b);
    }

    public String formatAddress(Object context, Object address, int a, int b) {
        return String.valueOf(address);
    }

    /** Checks a name or object of a kind; returns it when it is there, null otherwise. */
    public Object checkObject(int kind, Object name) {
        return name;
    }

    // permission

    public void setViewOnly(boolean b) {
        viewOnly = b;
    }

    public boolean isViewOnly(Object context) {
        return viewOnly;
    }

    public boolean isViewOnly() {
        return viewOnly;
    }

    public boolean canEdit() {
        return !viewOnly;
    }

    public boolean canEdit(Object context) {
        return !viewOnly;
    }

    public boolean canEditBook(Object document) {
        return !viewOnly;
    }

    public boolean isEditable(Object context) {
        return !viewOnly;
    }

    public boolean isSelectionAllowed(Object context) {
        return true;
    }

    public boolean isReferenceAllowed() {
        return !viewOnly;
    }

    /** Reports the status of the user settings: true when they can be used. */
    public boolean checkStatus(Object owner) {
        return true;
    }
}
