/*
 * Holds one cell's formatting as a large set of public attribute fields plus a values map, and
 * combines styles through reflection. attributeFields lists every non-static field except owner,
 * and copyFrom, merge, overlay, equals and hashCode all walk that list, so a new field takes part
 * in copying, merging and equality with no other change. copyFrom replaces everything, and merge
 * takes only non-default values, using the set flags to decide values that equal a new style's.
 * overlay takes what the fooSet and side flags mark, including values switched off. Many setters
 * and queries work only on entries in values, not on fields.
 */
package app.style;

import static emo.system.Values.*;

import app.model.sheet.SheetModel;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The format of a cell (font, alignment, borders, fill, number format, protection). Its attributes are
 * kept by name; two styles with the same attributes are equal.
 */
public class CellStyle implements Cloneable {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    /**
     * Excluded from attributeFields, so it is never copied, merged or compared; copy, mergeChanges
     * and reset hand it on to the style they create.
     */
    private Object owner;

    /**
     * A style with no owner; NEW is built this way.
     */
    public CellStyle() {
        initDefaults();
    }

    /** A style for the given owner (a sheet, a workbook or the main control). */
    public CellStyle(Object owner) {
        this.owner = owner;
        initDefaults();
    }

    public CellStyle(SheetModel owner) {
        // The cast selects the Object constructor; without it the call would bind to this same
        // constructor and fail to compile as recursive. The AppContext and SheetTable overloads
        // below delegate the same way.
        this((Object) owner);
    }

    public CellStyle(AppContext owner) {
        this((Object) owner);
    }

    public CellStyle(SheetTable owner) {
        this((Object) owner);
    }

    /** The default style: 11 point black text, general number format, no borders. */
    private void initDefaults() {
        // These defaults are what NEW holds, so merge treats an incoming 11f size, "General"
        // format or this font as unmarked unless the matching set flag is true.
        fontName = "Dialog";
        fontFamily = java.awt.Font.SANS_SERIF;
        fontSize = 11f;
        fontColor = Color.BLACK;
        numberFormat = "General";
        font = new java.awt.Font(fontName, java.awt.Font.PLAIN, 11);
        // asianFont starts as the very same Font instance as font.
        asianFont = font;
    }

    public Object getOwner() {
        return owner;
    }

    /** The attribute fields of a style (every instance field but the owner). */
    private static List<java.lang.reflect.Field> attributeFields() {
        // getDeclaredFields sees only fields declared in CellStyle, so fields a subclass adds take
        // no part in copying or equality; the values map is an instance field and is included like
        // the rest.
        List<java.lang.reflect.Field> fields = new ArrayList<>();
        for (java.lang.reflect.Field f : CellStyle.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getName().equals("owner")) {
                // Makes the protected values field readable and lets copyFrom assign it even
                // though it is final.
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static boolean isDefault(Object v) {
        // null, Boolean.FALSE and any number equal to zero count as unset; a non-null Color,
        // String or Font and any true flag count as set, so merge can never bring in a false or a
        // zero.
        return v == null || Boolean.FALSE.equals(v) || v instanceof Number && ((Number) v).doubleValue() == 0;
    }

    /** Takes over every attribute of other. */
    public void copyFrom(CellStyle other) {
        // A null source leaves this style unchanged.
        if (other == null) {
            return;
        }
        try {
            for (java.lang.reflect.Field f : attributeFields()) {
                Object v = f.get(other);
                // A map (the values map) goes over as a new HashMap, so later puts on one style do
                // not show in the other; the entries themselves, such as Object[] call records,
                // stay shared.
                f.set(this, v instanceof Map ? new HashMap<>((Map<?, ?>) v) : v);
            }
        } catch (IllegalAccessException e) {
            // Every field was made accessible, so this is not expected; it is rethrown unchecked
            // so callers need no handler.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes over the attributes that other sets (those not at their default); what a new style
     * holds (11 point black Dialog text, General, locked) only where it marks it set
     * (fontSizeSet, numberFormatSet, protectionSet...), so a table style laid over keeps a cell's
     * font, format and protection.
     */
    public void merge(CellStyle other) {
        // With no fresh baseline, only isDefault and the NEW and marksSet test filter what is
        // taken.
        merge(other, null);
    }

    /**
     * Takes over the attributes that other sets apart from those a new style holds (11 point black
     * text, General): what a new style, such as a typed entry's, changes, the cell keeping its font
     * and number format.
     */
    public void mergeChanges(CellStyle other) {
        // A new style with the same owner serves as fresh, and any value equal to it is skipped
        // even when other marks it set: other.fontSize 11f with fontSizeSet true stays out, while
        // 14f is taken.
        merge(other, new CellStyle(owner));
    }

    private void merge(CellStyle other, CellStyle fresh) {
        if (other == null) {
            return;
        }
        try {
            for (java.lang.reflect.Field f : attributeFields()) {
                // Example: other.bold true is not default and differs from NEW's false, so it is
                // copied; other.fontSize 11f equals NEW's and is copied only when
                // other.fontSizeSet is true; other.locked true equals NEW's and needs
                // other.protectionSet.
                Object v = f.get(other);
                // The values map is combined with putAll, so other's entries overwrite the same
                // keys and this style's other entries stay.
                if (v instanceof Map) {
                    ((Map<String, Object>) f.get(this)).putAll((Map<String, Object>) v);
                } else if (!isDefault(v) && (fresh == null || !v.equals(f.get(fresh)))
                        && !(v.equals(f.get(NEW)) && !other.marksSet(f.getName()))) {
                    f.set(this, v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What a new style holds. */
    private static final CellStyle NEW = new CellStyle();

    /** Whether this style marks the attribute set: by its own flag, locked by protectionSet, the font by fontNameSet or fontSizeSet. */
    private boolean marksSet(String name) {
        // Maps an attribute to its flag names: "fontColor" checks fontColorSet, "font" checks
        // fontNameSet and fontSizeSet, "locked" checks protectionSet.
        String flags = name.equals("locked") ? "protectionSet"
                : name.equals("font") || name.equals("fontFamily") ? "fontNameSet|fontSizeSet" : name + "Set";
        for (String flag : flags.split("\\|")) {
            try {
                // getField finds only public fields, and only Boolean.TRUE counts; a missing flag
                // such as leftColorSet lands in the catch and reads as unmarked.
                if (Boolean.TRUE.equals(CellStyle.class.getField(flag).get(this))) {
                    return true;
                }
            } catch (ReflectiveOperationException e) {
                // no such flag: not marked
            }
        }
        return false;
    }

    public void mergeFrom(CellStyle other) {
        merge(other);
    }

    /** A copy with the same attributes. */
    public CellStyle copy() {
        // The copy keeps the same owner object, and copyFrom then gives it its own values map.
        CellStyle c = new CellStyle(owner);
        c.copyFrom(this);
        return c;
    }

    @Override
    public Object clone() {
        // Delegates to copy instead of super.clone, so the clone does not share this style's
        // values map.
        return copy();
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the fields declared in CellStyle and never owner, so styles with different
        // owners can be equal.
        if (!(o instanceof CellStyle)) {
            return false;
        }
        try {
            for (java.lang.reflect.Field f : attributeFields()) {
                // The values map compares by Map.equals, and Object[] entries compare by identity,
                // so two styles that each recorded a call such as commit are unequal.
                if (!java.util.Objects.equals(f.get(this), f.get(o))) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Walks the same field list as equals, so equal styles give equal hashes.
        int h = 1;
        try {
            for (java.lang.reflect.Field f : attributeFields()) {
                h = 31 * h + java.util.Objects.hashCode(f.get(this));
            }
        } catch (IllegalAccessException e) {
            // Gives 0 when a field cannot be read, the case in which equals answers false.
            return 0;
        }
        return h;
    }

    public java.awt.Color bottomColor;

    public java.awt.Color topColor;

    public java.awt.Color rightColor;

    public java.awt.Color leftColor;

    public int indent;

    public int horizontalAlign;

    public int bottomType;

    public int formatType;

    /**
     * hasTop, hasBottom, hasLeft, hasRight, hasDiagonalDown and hasDiagonalUp are the side flags
     * overlay acts on: it copies the side's Type, Width and Color fields and then recomputes the
     * flag.
     */
    public boolean hasBottom;

    public int rightType;

    public int leftType;

    public int topType;

    public boolean hasTop;

    public float bottomWidth;

    public java.awt.Color fontColor;

    public float rightWidth;

    public float topWidth;

    public float leftWidth;

    public int verticalAlign;

    public boolean hasRight;

    public String numberFormat;

    public boolean hasLeft;

    public boolean merged;

    /** The cell stays inside a data range when the range is trimmed (subtotals keep such end rows). */
    public boolean keepInRange;

    /**
     * The fooSet flags are read by marksSet during merge and by overlay, which copies every field
     * whose name starts with the flag's base name.
     */
    public boolean horizontalAlignSet;

    public boolean indentSet;

    public int rotation;

    public float fontSize;

    public boolean verticalText;

    public String styleName;

    public int fontStyle;

    public int hAlign;

    /**
     * When this is true, overlay copies numberFormat, numberFormatType, numberFormatId and
     * numberFormatPattern, since all four start with numberFormat.
     */
    public boolean numberFormatSet;

    public boolean hasMerge;

    public int topStyle;

    public int bottomStyle;

    public boolean wrapText;

    public boolean verticalAlignSet;

    public int numberCategory;

    public int fillIndex;

    public boolean fontColorSet;

    public java.awt.Color diagonalDownColor;

    public java.awt.Color diagonalUpColor;

    public java.awt.Color underlineColor;

    /**
     * overlay redirects this flag to the bold and italic fields, not to fontStyle or
     * fontStyleChange.
     */
    public boolean fontStyleSet;

    public int underline;

    public boolean filled;

    public boolean bold;

    public boolean hasFontColor;

    public boolean styleNameSet;

    /**
     * When this is true, overlay copies underline, underlineColor, underlineType and
     * underlineChange.
     */
    public boolean underlineSet;

    public int leftStyle;

    public int rightStyle;

    public String fontName;

    /**
     * marksSet reads this flag, together with fontNameSet, for font and fontFamily as well as for
     * fontSize.
     */
    public boolean fontSizeSet;

    public boolean hasDiagonalDown;

    public boolean hasDiagonalUp;

    public int numberFormatType;

    public int borderFlags;

    public boolean alignmentSet;

    public boolean affectsRowHeight() {
        // Reads an entry from values through vflag and vkey; no field backs it, so it moves
        // between styles only with the values map.
        return vflag(values, vkey("affectsRowHeight"));
    }

    public boolean hasNumberFormat;

    public int underlineType;

    public boolean italic;

    /** Locked cells refuse edits while the sheet is protected; cells are locked by default. */
    public boolean locked = true;

    public int formatIndex;

    public int diagonalDownType;

    public int diagonalUpType;

    public String formatPattern;

    public int topLine;

    public int bottomLine;

    public int leftLine;

    public int rightLine;

    public int effect;

    public boolean hasFill;

    public int index;

    public java.awt.Font font;

    public boolean wrapTextSet;

    /**
     * overlay widens this flag to every field beginning with fill, filled among them.
     */
    public boolean fillSet;

    public boolean underlineColorSet;

    public int fillColor;

    public int horizontalAlignment;

    public float diagonalDownWidth;

    public float diagonalUpWidth;

    public int diagDownLine;

    public int diagUpLine;

    public int colStyle;

    public boolean hasHAlign;

    public boolean hasDiagDown;

    public boolean hasDiagUp;

    public void clearTopEdge() {
        // Removes the entry under the plain string key; a missing key is ignored.
        values.remove("TopEdge");
    }

    public void clearBottomEdge() {
        values.remove("BottomEdge");
    }

    public boolean superscript;

    public boolean subscript;

    public boolean fontNameSet;

    public void syncFont() {
        // Records the call in values under the method's name, with its arguments in an Object[]; a
        // second call replaces the first record, and the record travels with copy.
        values.put("syncFont", new Object[] {});
    }

    /**
     * Needed for merge to take an incoming locked true, which equals NEW's; overlay turns it into
     * a copy of locked.
     */
    public boolean protectionSet;

    public int underlineChange;

    public boolean effectSet;

    public int direction;

    public boolean topBorder;

    public boolean bottomBorder;

    public boolean leftBorder;

    public boolean rightBorder;

    public int decoration;

    public int diagonalFlags;

    public int numberFormatId;

    public boolean colorFlag;

    public boolean backgroundFlag;

    public int getFillPattern() {
        return fillPattern;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int typeCode;

    public Object verticalAlignment;

    public Object alignmentFlags;

    public Object textRotation;

    public Object indentFlags;

    public boolean quotePrefix;
    /** The style shows formulas as plain text. */
    public boolean plainText;

    public boolean colVisible;

    public Object colColor;

    public float colWidth;

    public boolean rowVisible;

    public int rowStyle;

    public Object rowColor;

    public float rowWidth;

    public void copyLeftBorder(app.style.CellStyle cellStyle) {
        // The given style is kept by reference inside the record; copyFrom's map copy shares it
        // too.
        values.put("copyLeftBorder", new Object[] {cellStyle});
    }

    public void copyDiagDown(app.style.CellStyle cellStyle) {
        values.put("copyDiagDown", new Object[] {cellStyle});
    }

    public void copyDiagUp(app.style.CellStyle cellStyle) {
        values.put("copyDiagUp", new Object[] {cellStyle});
    }

    public void copyRightBorder(app.style.CellStyle cellStyle) {
        values.put("copyRightBorder", new Object[] {cellStyle});
    }

    public void copyBottomBorder(app.style.CellStyle cellStyle) {
        values.put("copyBottomBorder", new Object[] {cellStyle});
    }

    public app.style.CellStyle normalize() {
        // Gives the values entry only when it is a CellStyle; a missing entry or one of another
        // type gives null.
        Object v = vget(values, vkey("normalize"));
        return v instanceof app.style.CellStyle ? (app.style.CellStyle) v : null;
    }

    public boolean hasFormatRef;

    public short formatRef;

    public String nameValue;

    public boolean isFormula;

    public void setBold(boolean value) {
        // Writes the field itself, so merge, overlay and buildFormat see the change, unlike the
        // setters that only put values entries.
        bold = value;
    }

    public boolean hasUnderline;

    public boolean hasUnderlineColor;

    public boolean asianFontSet;

    public void setUnderline(boolean underline) {
        // Goes only into values; the underline field that buildFormat reads is left alone.
        values.put(vkey("Underline"), underline);
    }

    public int topBorderType;

    public java.awt.Color textColor;

    public int colorIndex;

    public java.awt.Color backgroundColor;

    public int styleId;

    public boolean distributed;

    public boolean numeric;

    public void clearFlags() {
        values.remove("Flags");
    }

    public int fillPattern;

    public int fillStyleId;

    public void copyTopBorder(app.style.CellStyle cellStyle) {
        values.put("copyTopBorder", new Object[] {cellStyle});
    }

    public boolean textFormat;

    public boolean notifyChange;

    public java.awt.Font asianFont;

    public boolean borderFlag;

    public int borderStyle;

    public boolean textFlag;

    public boolean formatSet;

    public boolean customized;

    public Object hasFontName;

    public Object hasFontSize;

    public Object hasBold;

    public Object hasItalic;

    public Object hasStrikethrough;

    public Object charSpacing;

    public Object charScale;

    public Object strikethrough;

    public Object hidden;

    public Object emphasis;

    public Object hasSuperscript;

    public Object hasSubscript;

    public Object shadow;

    public Object outline;

    public Object hasSmallCaps;

    public Object smallCaps;

    public Object hasAllCaps;

    public Object allCaps;

    public Object emboss;

    public Object engrave;

    public Object doubleStrikethrough;

    public int fontStyleChange;

    public String asianFontName;

    public void setEffectState(byte effectState) {
        values.put(vkey("EffectState"), effectState);
    }

    public boolean scriptSet;

    public int script;

    public boolean markSet;

    public int mark;

    public boolean directionSet;

    public boolean hasFormat;

    public boolean hasBorder;

    public float borderWidth;

    public boolean hasAlignment;

    public boolean vertical;

    public boolean rawInput;

    public boolean registered;

    public int bottomBorderType;

    /** Whether the style draws a border on any side or a diagonal. */
    public boolean hasBorders() {
        // True from the values entry or from any of the six side flags.
        return vflag(values, vkey("Borders")) || hasTop || hasBottom || hasLeft || hasRight || hasDiagonalDown
                || hasDiagonalUp;
    }

    public boolean isFullLine() {
        return vflag(values, vkey("FullLine"));
    }

    public String fontFamily;

    public int lineStyle;

    public boolean namedStyle;

    public boolean hasAutoHeight() {
        return vflag(values, vkey("AutoHeight"));
    }

    public void detach() {
        values.put("detach", new Object[] {});
    }

    public boolean pending;

    public int formatCategory;

    public void applyColor(Object target, java.awt.Color color) {
        values.put("applyColor", new Object[] {target, color});
    }

    public int srcRowStyle;

    public boolean hasTopBorder;

    public boolean hasLeftBorder;

    public int diagDown;

    public int diagUp;

    public boolean hasRightBorder;

    public boolean hasBottomBorder;

    public boolean hasIndent;

    public boolean hasContent() {
        return vflag(values, vkey("Content"));
    }

    public boolean fresh;

    public boolean stackedText;

    public int topLineStyle;

    public int bottomLineStyle;

    public boolean fillFlag;

    public int fillStyle;

    public void commitBorder() {
        values.put("commitBorder", new Object[] {});
    }

    public boolean textFlagSet;

    public void clear() {
        values.clear();
    }

    public boolean alignFlag;

    public int alignStyle;

    public float scale;

    public Object source;

    public void commit() {
        values.put("commit", new Object[] {});
    }

    public boolean hasBorder(app.model.sheet.Workbook workbook) {
        return vflag(values, vkey("Border", workbook));
    }

    public boolean keepSize;

    public int styleIndex;

    public void setWrapText(boolean wrapText) {
        values.put(vkey("WrapText"), wrapText);
    }

    public boolean hasWrapText;

    public boolean latinFontSet;

    public String latinFontName;

    public boolean borderSet;

    public boolean mergeSet;

    public boolean strikeSet;

    public int strike;

    public int borderType;

    public java.awt.Color borderColor;

    public boolean wholeRow;

    public boolean isRepeating() {
        return vflag(values, vkey("Repeating"));
    }

    public int readingOrder;

    public boolean shrinkToFit;

    public Object eastAsianFont;

    public Object latinFont;

    public boolean applied;

    public void setApplied(boolean applied) {
        values.put(vkey("Applied"), applied);
    }

    public boolean hasContent;

    public boolean isDefault;

    /** The fill of the style: the colour given, or no fill for null. */
    public void setFillColor(app.model.sheet.Workbook workbook, java.awt.Color color) {
        backgroundColor = color;
        // Example: Color.RED sets filled true and fillColor to its getRGB of -65536; null sets
        // filled false and fillColor 0.
        filled = color != null;
        fillColor = color == null ? 0 : color.getRGB();
        // Raising fillSet and backgroundColorSet makes a later overlay from this style carry the
        // fill fields and backgroundColor, a cleared fill included.
        fillSet = true;
        backgroundColorSet = true;
    }

    public void updateFont() {
        values.put("updateFont", new Object[] {});
    }

    /** Takes the fill of the pattern: its background colour, or no fill. */
    public void setFromPattern(app.format.style.PatternInfo fromPattern) {
        // A null pattern throws NullPointerException when its colour is read.
        setFillColor(null, fromPattern.getBackgroundColor());
    }

    /** Takes the four edges the border settings enable: their line type, colour and width. */
    public void setBorders(app.style.border.BorderSettings b) {
        // Sides that are not enabled keep what they held; settings with only the top enabled leave
        // an earlier left border in place.
        if (b.isLeftEnabled()) {
            hasLeft = true;
            leftType = b.getLeftType();
            leftColor = b.getLeftColor();
            leftWidth = b.getLeftWidth();
        }
        if (b.isRightEnabled()) {
            hasRight = true;
            rightType = b.getRightType();
            rightColor = b.getRightColor();
            rightWidth = b.getRightWidth();
        }
        if (b.isTopEnabled()) {
            hasTop = true;
            topType = b.getTopType();
            topColor = b.getTopColor();
            topWidth = b.getTopWidth();
        }
        if (b.isBottomEnabled()) {
            hasBottom = true;
            bottomType = b.getBottomType();
            bottomColor = b.getBottomColor();
            bottomWidth = b.getBottomWidth();
        }
    }

    public boolean hasChanges() {
        return vflag(values, vkey("Changes"));
    }

    public void apply() {
        values.put("apply", new Object[] {});
    }

    public boolean lineStyleSet;

    public boolean textColorSet;

    public boolean colorIndexSet;

    public boolean backgroundColorSet;

    public boolean decorationSet;

    public boolean borderFlagsSet;

    public boolean diagonalFlagsSet;

    public boolean italicSet;

    public boolean boldSet;

    public boolean distributedSet;

    public Object colorFlagSet;

    public Object backgroundFlagSet;

    public Object generalAlign;

    public Object defaultGeneralAlign;

    public boolean useNumberFormat;

    public boolean useAlignment;

    public boolean emphasized;

    public boolean formatted;

    public void setColor(app.model.sheet.Workbook workbook, java.awt.Color color) {
        values.put(vkey("Color", workbook), color);
    }

    public boolean hasFormatIndex;

    /** The four edges of the style as border settings (setBorders' inverse). */
    public app.style.border.BorderSettings getBorder() {
        app.style.border.BorderSettings b = new app.style.border.BorderSettings();
        // All four sides are written, disabled ones included, so setBorders(getBorder()) touches
        // only the sides whose has flag is true.
        b.setLeftEnabled(hasLeft);
        b.setLeftType(leftType);
        b.setLeftColor(leftColor);
        b.setLeftWidth(leftWidth);
        b.setRightEnabled(hasRight);
        b.setRightType(rightType);
        b.setRightColor(rightColor);
        b.setRightWidth(rightWidth);
        b.setTopEnabled(hasTop);
        b.setTopType(topType);
        b.setTopColor(topColor);
        b.setTopWidth(topWidth);
        b.setBottomEnabled(hasBottom);
        b.setBottomType(bottomType);
        b.setBottomColor(bottomColor);
        b.setBottomWidth(bottomWidth);
        return b;
    }

    /** The fill of the style as a pattern (setFromPattern's inverse). */
    public app.format.style.PatternInfo getPattern() {
        app.format.style.PatternInfo p = new app.format.style.PatternInfo();
        // While filled is false the pattern gets no colour, even if backgroundColor still holds
        // one.
        p.setBackgroundColor(filled ? backgroundColor : null);
        return p;
    }

    public int getAttributes() {
        return (int) vnum(values, vkey("Attributes"));
    }

    public int usageCount;

    public boolean shared;

    public boolean inheritedOnly;

    public boolean needsRangeApply() {
        return vflag(values, vkey("needsRangeApply"));
    }

    private static java.lang.reflect.Field field(List<java.lang.reflect.Field> fields, String name) {
        // Linear search by exact name; returns null when no field matches.
        for (java.lang.reflect.Field f : fields) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Takes over the attributes that cellStyle marks as set (its fooSet flags, with the attributes named
     * foo...), so a change that clears an attribute (bold off) is applied too.
     */
    public void overlay(app.style.CellStyle cellStyle) {
        // A null source leaves this style unchanged.
        if (cellStyle == null) {
            return;
        }
        try {
            List<java.lang.reflect.Field> fields = attributeFields();
            for (java.lang.reflect.Field flag : fields) {
                String name = flag.getName();
                // Only flags holding Boolean.TRUE in the source act; a false flag leaves this
                // style's attribute as it is, and non-Boolean fields never pass.
                if (!Boolean.TRUE.equals(flag.get(cellStyle))) {
                    continue;
                }
                if (name.matches("has(Top|Bottom|Left|Right|DiagonalDown|DiagonalUp)")) {
                    // a side given: its line type (-1 none), width and colour; the side shows a line unless -1
                    String side = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    for (String part : new String[] {"Type", "Width", "Color"}) {
                        field(fields, side + part).set(this, field(fields, side + part).get(cellStyle));
                    }
                    flag.set(this, field(fields, side + "Type").getInt(this) >= 0);
                    continue;
                }
                // Other true booleans, such as hasFill, are skipped.
                if (!name.endsWith("Set")) {
                    continue;
                }
                String base = name.substring(0, name.length() - 3);
                if (base.equals("fontStyle")) {
                    base = "bold|italic";
                } else if (base.equals("alignment") || base.equals("horizontalAlign")) {
                    base = "horizontalAlign|hAlign";
                } else if (base.equals("fill")) {
                    base = "fill|filled";
                } else if (base.equals("protection")) {
                    base = "locked";
                }
                for (String b : base.split("\\|")) {
                    for (java.lang.reflect.Field f : fields) {
                        // Prefix match: every field starting with the base name is copied, the
                        // flags themselves excepted, so one flag can carry several fields.
                        if (f.getName().startsWith(b) && !f.getName().endsWith("Set")) {
                            Object v = f.get(cellStyle);
                            f.set(this, v instanceof Map ? new HashMap<>((Map<?, ?>) v) : v);
                        }
                    }
                }
                // Marks the attribute set here too, so a later merge or overlay from this style
                // passes it on.
                flag.set(this, Boolean.TRUE);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean decorTopOn;

    public int decorTop;

    public boolean decorBottomOn;

    public int decorBottom;

    public boolean decorLeftOn;

    public int decorLeft;

    public boolean decorRightOn;

    public int decorRight;

    public boolean fillOn;

    public Object diagDownColor;

    public Object diagDownWidth;

    public Object diagUpColor;

    public Object diagUpWidth;

    public boolean wide;

    public void setFlag(byte flag) {
        values.put(vkey("Flag"), flag);
    }

    public boolean alignSet;

    public int align;

    public boolean isWrapText() {
        return vflag(values, vkey("WrapText"));
    }

    public boolean mergeWithExisting;

    public boolean replaceExisting;

    public boolean fontEffectsSet;

    public boolean keepOnMerge;

    /** Puts every attribute back to the default style's. */
    public void reset() {
        // copyFrom then replaces every attribute, values included, with a new style's defaults,
        // owner kept.
        values.clear();
        copyFrom(new CellStyle(owner));
    }

    public boolean srcColVisible;

    public int srcColStyle;

    public Object srcColColor;

    public float srcColWidth;

    public boolean srcRowVisible;

    public Object srcRowColor;

    public float srcRowWidth;

    public boolean hasFont;

    public boolean hasProtection;

    public boolean hasPattern;

    public boolean hasShrink;

    public boolean shrink;

    public int kind;

    public int stripTop() {
        return (int) vnum(values, vkey("stripTop"));
    }

    public int stripLeft() {
        return (int) vnum(values, vkey("stripLeft"));
    }

    public void copyLeftFrom(app.style.CellStyle cellStyle) {
        values.put("copyLeftFrom", new Object[] {cellStyle});
    }

    public void copyTopFrom(app.style.CellStyle cellStyle) {
        values.put("copyTopFrom", new Object[] {cellStyle});
    }

    public void copyBottomFrom(app.style.CellStyle cellStyle) {
        values.put("copyBottomFrom", new Object[] {cellStyle});
    }

    public void copyRightFrom(app.style.CellStyle cellStyle) {
        values.put("copyRightFrom", new Object[] {cellStyle});
    }

    public int diagDownStyle;

    public int diagUpStyle;

    public void copyDiagDownFrom(app.style.CellStyle cellStyle) {
        values.put("copyDiagDownFrom", new Object[] {cellStyle});
    }

    public void copyDiagUpFrom(app.style.CellStyle cellStyle) {
        values.put("copyDiagUpFrom", new Object[] {cellStyle});
    }

    public void clearAll() {
        // Removes only the entry under the key "All"; clear empties the whole map.
        values.remove("All");
    }

    public boolean isSet;

    public void resetNumberFormat() {
        // Only the values entry is removed; the numberFormat field keeps its text.
        values.remove("NumberFormat");
    }

    public void resetTextFlag() {
        values.remove("TextFlag");
    }

    public void resetFormatType() {
        values.remove("FormatType");
    }

    public boolean affectsColumnWidth() {
        return vflag(values, vkey("affectsColumnWidth"));
    }

    public boolean generalFormat;

    public boolean singleLine;

    public base.data.render.RenderContext fillRenderContext(base.data.render.RenderContext renderContext) {
        // Gives the values entry only when it is a RenderContext, otherwise null.
        Object v = vget(values, vkey("fillRenderContext", renderContext));
        return v instanceof base.data.render.RenderContext ? (base.data.render.RenderContext) v : null;
    }

    public Object complexFontName;

    public Object fontAttributes;

    public int buttonScale;

    public String numberFormatPattern;

    public boolean hasTopLine;

    public float topLineWidth;

    public boolean hasBottomLine;

    public float bottomLineWidth;

    public int formatId;

    /** Fills the cell with the colour (color, null for none). */
    public void setBackground(app.model.sheet.Workbook workbook, Object color) {
        // A non-Color argument throws ClassCastException; null clears the fill through
        // setFillColor.
        setFillColor(workbook, (java.awt.Color) color);
    }

    public int patternType;

    public void setShaded(boolean shaded) {
        values.put(vkey("Shaded"), shaded);
    }

    public int rightBorderType;

    public int leftBorderType;

    public boolean hasHorizontalAlign;

    public void setFontColor(app.model.sheet.Workbook workbook, Object color) {
        // Goes only into values; the fontColor field and fontColorSet stay as they were.
        values.put(vkey("FontColor", workbook), color);
    }

    public int leftLineStyle;

    public void setSubtotal(boolean subtotal) {
        values.put(vkey("Subtotal"), subtotal);
    }

    public int rightLineStyle;

    public void setItalic(boolean value) {
        // Like setBold, writes the field directly.
        italic = value;
    }

    public void setRotation(int rotation) {
        values.put(vkey("Rotation"), rotation);
    }

    public int valueType;

    public boolean userDefined;

    public boolean autoFormat;

    public void setSolidFill(boolean solidFill) {
        values.put(vkey("SolidFill"), solidFill);
    }

    public boolean valid;

    public Object first;

    public Object second;

    public boolean applyNumberFormat;

    public Object fontIndex;

    public Object formatInfo;

    public void setAutoFormat(boolean autoFormat) {
        values.put(vkey("AutoFormat"), autoFormat);
    }

    public boolean hasRotation;

    public Object lineColor;

    public void setMerged(boolean merged) {
        values.put(vkey("Merged"), merged);
    }

    public void setFontStyle(boolean bold, boolean italic) {
        // bold becomes part of the key passed to vkey and italic is the stored value; the bold and
        // italic fields stay unchanged.
        values.put(vkey("FontStyle", bold), italic);
    }

    public void setBackgroundColor(app.model.sheet.Workbook workbook, java.awt.Color color) {
        values.put(vkey("BackgroundColor", workbook), color);
    }

    public boolean applyFont;

    public boolean applyAlignment;

    public Object applyBorder;

    public Object applyFill;

    public Object applyProtection;

    public Object applyIndent;

    public boolean multiLine;

    public void clearNumberFormat() {
        values.remove("NumberFormat");
    }

    public boolean fixedHeight;

    public boolean isRowMode() {
        return vflag(values, vkey("RowMode"));
    }

    public boolean isColumnMode() {
        return vflag(values, vkey("ColumnMode"));
    }

    public boolean refreshViews;

    public void setLineStyle(int lineStyle) {
        values.put(vkey("LineStyle"), lineStyle);
    }

    public void resetFont() {
        // Removes only the values entry; the font and asianFont fields are untouched.
        values.remove("Font");
    }

    /** The font and alignment of the style cellStyle as a cell format (bold and italic 1 when set). */
    public app.style.CellFormat buildFormat(CellStyle cellStyle) {
        app.style.CellFormat f = new app.style.CellFormat();
        // Reads cellStyle, not this style; CellFormat fields not set here stay at 0 or null.
        f.setBold(cellStyle.bold ? 1 : 0);
        f.setItalic(cellStyle.italic ? 1 : 0);
        // The int cast truncates, so 10.5f gives 10.
        f.setFontSize((int) cellStyle.fontSize);
        f.setUnderlineType(cellStyle.underline);
        f.setAlignment(cellStyle.horizontalAlign);
        return f;
    }

    public int innerHorizontalStyle;

    public java.awt.Color innerHorizontalColor;

    public float innerHorizontalWidth;

    public int innerVerticalStyle;

    public java.awt.Color innerVerticalColor;

    public float innerVerticalWidth;

    public void clearAttributes() {
        values.remove("Attributes");
    }

    public boolean mergeCells;

    public void apply(Object target) {
        // Uses the same "apply" key as apply(), so whichever call ran last is the one kept.
        values.put("apply", new Object[] {target});
    }
}
