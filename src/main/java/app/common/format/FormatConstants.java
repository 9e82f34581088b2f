package app.common.format;

import java.awt.Color;

/**
 * Defaults of the conditional formats: the colours of the two- and three-colour scales, the fill
 * of a new data bar, and the icons of each icon set (icon set i has ICON_SETS[i].length icons;
 * each entry is an icon id, the worst icon first).
 */
public class FormatConstants {

    public static final Color SCALE2_LOW = new Color(255, 239, 156);
    public static final Color SCALE2_HIGH = new Color(99, 190, 123);
    public static final Color SCALE3_LOW = new Color(248, 105, 107);
    public static final Color SCALE3_MID = new Color(255, 235, 132);
    public static final Color SCALE3_HIGH = new Color(99, 190, 123);
    public static final Color DATA_BAR_FILL = new Color(99, 142, 198);

    /** Icon ids of each set: 3 arrows, 3 grey arrows, 3 flags, 3 traffic lights, 3 signs, 3 symbols,
     *  4 arrows, 4 grey arrows, 4 ratings, 4 traffic lights, 5 arrows, 5 grey arrows, 5 ratings,
     *  5 quarters. */
    public static final int[][] ICON_SETS = buildIconSets(new int[] {3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5});

    private static int[][] buildIconSets(int[] sizes) {
        int[][] sets = new int[sizes.length][];
        int id = 0;
        for (int i = 0; i < sizes.length; i++) {
            sets[i] = new int[sizes[i]];
            for (int k = 0; k < sizes[i]; k++) {
                sets[i][k] = id++;
            }
        }
        return sets;
    }
}
