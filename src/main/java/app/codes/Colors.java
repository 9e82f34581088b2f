/*
 * Names colours as packed ARGB ints. Every alpha byte is 0xFF, so each colour is fully opaque.
 */
package app.codes;

public interface Colors {
    /**
     * A literal with the top bit set is negative as a Java int: 0xFF000000 equals −16777216.
     */
    int black = 0xFF000000;
    int silver = 0xFFC0C0C0;
    int gray = 0xFF808080;
    int ArgbFFF0F0F0 = 0xFFF0F0F0;
    int ArgbFFFEFEFE = 0xFFFEFEFE;
    int ArgbFF24292F = 0xFF24292F;
    int ArgbFFB6BABF = 0xFFB6BABF;
    int ArgbFFD4D4D4 = 0xFFD4D4D4;
    int white = 0xFFFFFFFF;
    int ArgbFFE5E9EE = 0xFFE5E9EE;
    int ArgbFFDEE4EC = 0xFFDEE4EC;
    int ArgbFFDEB750 = 0xFFDEB750; //  222,183,80
    int ArgbFFF0D280 = 0xFFF0D280; //  240,210,128
    int ArgbFF967400 = 0xFF967400;//yellow dark
    int ArgbFFE6C864 = 0xFFE6C864; //yellow
    /**
     * Holds the same value as ArgbFFDEB750, so the two compare equal.
     */
    int ArgbFFDEB750Alt = 0xFFDEB750;
    int ArgbFFFCE791 = 0xFFFCE791;// 0xFCE791
    int ArgbFFFF5C00 = 0xFFFF5C00;//orange
    int ArgbFF46821C = 0xFF46821C;//green
    int ArgbFF1F49A1 = 0xFF1F49A1;//blue
    int ArgbFFCC2C12 = 0xFFCC2C12;//red
    int ArgbFFBF2333 = 0xFFBF2333;
}
