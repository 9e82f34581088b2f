/*
 * Keeps a log of steps in a map keyed by whatever object the caller passes: each step is an array
 * whose first element is the step name and whose rest are the arguments, in call order. Almost all
 * public methods funnel into record, and a few also repaint a Swing component. An AppContext key
 * is logged only while its isRecording is true, while any other non-null key is always logged.
 * Readers take a copy with getSteps and reset a key with clearSteps.
 */
package app.command;

import emo.system.AppContext;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Records the user's formatting and editing commands while macro recording is on, and refreshes
 * the views after commands that change many cells. Each recorded step is the command's name and
 * its arguments, kept per main control in the order the commands ran.
 */
public class BorderCommand {

    /**
     * Keys are held weakly, so a key's list goes away once nothing else references the key. Every
     * access is through a synchronized static method, so the class object is the lock for this
     * map.
     */
    private static final Map<Object, List<Object[]>> STEPS = new WeakHashMap<>();

    /** The steps recorded so far for the given main control (an unmodifiable copy). */
    public static synchronized List<Object[]> getSteps(Object context) {
        // A null key returns null from the map and so gives the empty list.
        List<Object[]> steps = STEPS.get(context);
        // A new list is returned so later appends do not show in the caller's copy; the step
        // arrays inside are shared with the log.
        return steps == null ? Collections.emptyList() : new ArrayList<>(steps);
    }

    public static synchronized void clearSteps(Object context) {
        // The next record for this key starts a fresh list.
        STEPS.remove(context);
    }

    private static synchronized void record(Object context, String name, Object... args) {
        // A null key is dropped before the map is touched.
        if (context == null) {
            return;
        }
        // Only an AppContext is checked for recording; a view, handle or class object used as key
        // is logged every time.
        if (context instanceof AppContext && !((AppContext) context).isRecording()) {
            return;
        }
        // For example record(ctx, "random", 1.0, 5.0, 2) stores {"random", 1.0, 5.0, 2}, with the
        // primitives boxed by the varargs call.
        Object[] step = new Object[args.length + 1];
        step[0] = name;
        System.arraycopy(args, 0, step, 1, args.length);
        // The list is made on a key's first step; ArrayList keeps the steps in call order.
        STEPS.computeIfAbsent(context, k -> new ArrayList<>()).add(step);
    }

    /** Repaints the active view of the main control. */
    public static void refresh(AppContext context) {
        if (context == null) {
            return;
        }
        // When the active view is not a Component, nothing is repainted.
        Object view = context.getActiveView();
        if (view instanceof Component) {
            ((Component) view).repaint();
        }
    }

    public static void refreshLinks(AppContext context) {
        refresh(context);
    }

    public static void execute(int command, int value) {
        // There is no context here, so the step is filed under the class object itself and the
        // recording check never applies; getSteps(BorderCommand.class) reads it.
        record(BorderCommand.class, "execute", command, value);
    }

    public static void apply(AppContext context, int type) {
        record(context, "apply", type);
    }

    public static void afterApply(AppContext context, Object before, Object after) {
        // Only the after value is logged, under the same name recordBorder uses, so a reader tells
        // the two apart by argument count (one against two); the view is repainted after the step
        // is logged.
        record(context, "border", after);
        refresh(context);
    }

    public static void recordBorder(AppContext context, int type, Object color) {
        record(context, "border", type, color);
    }

    public static void recordFormat(AppContext context, Object pattern) {
        record(context, "pattern", pattern);
    }

    public static void recordChange(AppContext context, Object before, Object after) {
        // Only the after value goes into the step, under the name "format".
        record(context, "format", after);
    }

    public static void recordRandom(AppContext context, double min, double max, int decimals) {
        record(context, "random", min, max, decimals);
    }

    public static void recordSeries(AppContext context, String type, boolean byRows, int unit, int trend,
            double step, double stop, boolean linear) {
        record(context, "series", type, byRows, unit, trend, step, stop, linear);
    }

    public static void recordAutoFormat(Object context, Object preset, boolean borders, boolean formats,
            boolean wrap, boolean merge, boolean align, boolean all) {
        // The context is a plain Object here, so the recording check applies only when the caller
        // passes an AppContext.
        record(context, "autoFormat", preset, borders, formats, wrap, merge, align, all);
    }

    public static void recordBold(AppContext context, boolean bold) {
        record(context, "bold", bold);
    }

    public static void recordItalic(AppContext context, boolean italic) {
        record(context, "italic", italic);
    }

    public static void recordFontName(AppContext context, String name) {
        record(context, "fontName", name);
    }

    public static void recordFontSize(AppContext context, Object size) {
        record(context, "fontSize", size);
    }

    public static void recordFontColor(AppContext context, Object color) {
        record(context, "fontColor", color);
    }

    public static void recordFontEffect(AppContext context, Object effect, boolean enabled) {
        record(context, "fontEffect", effect, enabled);
    }

    public static void recordUnderline(AppContext context, Object type, Object color) {
        record(context, "underline", type, color);
    }

    public static void recordUnderlineColor(AppContext context, Object color) {
        record(context, "underlineColor", color);
    }

    public static void recordStyle(AppContext context, String style) {
        record(context, "style", style);
    }

    public static void recordValue(AppContext context, Object value) {
        record(context, "value", value);
    }

    public static void recordCurrencyFormat(AppContext context, Object currency) {
        record(context, "currencyFormat", currency);
    }

    public static void recordPercentFormat(AppContext context) {
        record(context, "percentFormat");
    }

    public static void recordThousandsFormat(AppContext context) {
        record(context, "thousandsFormat");
    }

    public static void recordAutoDecimal(AppContext context) {
        record(context, "autoDecimal");
    }

    public static void recordRemoveTrailingZeros(AppContext context) {
        record(context, "removeTrailingZeros");
    }

    public static void recordClearFormat(AppContext context) {
        record(context, "clearFormat");
    }

    public static void recordFormatOptionA(AppContext context) {
        // The option letters are stored as boxed Character values, so each step is
        // {"formatOption", 'A'} through 'K'.
        record(context, "formatOption", 'A');
    }

    public static void recordFormatOptionB(AppContext context) {
        record(context, "formatOption", 'B');
    }

    public static void recordFormatOptionC(AppContext context) {
        record(context, "formatOption", 'C');
    }

    public static void recordFormatOptionD(AppContext context) {
        record(context, "formatOption", 'D');
    }

    public static void recordFormatOptionE(AppContext context) {
        record(context, "formatOption", 'E');
    }

    public static void recordFormatOptionF(AppContext context) {
        record(context, "formatOption", 'F');
    }

    public static void recordFormatOptionG(AppContext context) {
        record(context, "formatOption", 'G');
    }

    public static void recordFormatOptionH(AppContext context) {
        record(context, "formatOption", 'H');
    }

    public static void recordFormatOptionI(AppContext context) {
        record(context, "formatOption", 'I');
    }

    public static void recordFormatOptionJ(AppContext context) {
        record(context, "formatOption", 'J');
    }

    public static void recordFormatOptionK(AppContext context) {
        record(context, "formatOption", 'K');
    }

    /** Records the K format option being turned on or off. */
    public static void recordFormatOptionK(AppContext context, boolean enabled) {
        // This gives the same name and letter as the no-argument form, with a Boolean third
        // element that sets the two apart.
        record(context, "formatOption", 'K', enabled);
    }

    public static void afterInsert(Object handle) {
        // Insert and clear steps carry no arguments; the step array is just the name.
        record(handle, "insert");
    }

    public static void afterInsertDown(Object handle) {
        record(handle, "insertDown");
    }

    public static void afterInsertRight(Object handle) {
        record(handle, "insertRight");
    }

    public static void afterInsertDownRight(Object handle) {
        record(handle, "insertDownRight");
    }

    public static void afterClearAll(Object handle) {
        record(handle, "clearAll");
    }

    public static void afterClearFormats(Object handle) {
        record(handle, "clearFormats");
    }

    public static void afterClearContents(Object handle) {
        record(handle, "clearContents");
    }

    public static void prepare(AppContext context) {
        record(context, "prepare");
    }

    public static void commit(AppContext context, Object options, Object references) {
        // Options and references are stored as given, so the step holds whatever objects the
        // caller passed in.
        record(context, "commit", options, references);
    }

    public static void post(Object context, Object rangeInfo, Object mode) {
        record(context, "post", rangeInfo, mode);
    }

    public static void adjust(Object view, boolean byColumn, int kind, int count, double step, double stop,
            boolean trend) {
        // This step is keyed by the view, so it files separately from steps logged under that
        // view's AppContext.
        record(view, "adjust", byColumn, kind, count, step, stop, trend);
    }

    public static void update(Object host, int x, int y) {
        // This repaints the whole host when it is a Component and records no step.
        if (host instanceof Component) {
            ((Component) host).repaint();
        }
    }

    public static void updateCircleState(Object container, boolean enable) {
        // This repaints the container when it is a Component and records no step.
        if (container instanceof Component) {
            ((Component) container).repaint();
        }
    }
}
