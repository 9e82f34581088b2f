/*
 * Integer limits held as interface constants, which are implicitly public, static and final, so
 * classes that implement or import them share one set of values.
 */
package app.codes;

public interface LimitValues {
    int Limit23 = 23;
    int Limit22 = 22;
    int Limit12 = 12;
    int Limit9 = 9;
    int Limit25 = 25;
    int Limit17 = 17;
    int Limit78 = 78;
    int Limit2 = 2;
    int Limit4 = 4;
    int Limit14 = 14;
    int Limit60 = 60;
    int Limit15 = 15;
    /**
     * Holds the same value as Limit22; the suffixed names are separate constants that compare
     * equal.
     */
    int Limit22Second = 22;
    int Limit75 = 75;
    int Limit20 = 20;
    int Limit22Third = 22;
    int Limit20Second = 20;
    int Limit12Second = 12;
    int Limit2Second = 2;
    int Limit25Second = 25;
    int Limit4Second = 4;
    int Limit2Third = 2;
    int Limit14Second = 14;
    int Limit26 = 26;
    int Limit78Second = 78;
    int Limit98 = 98;
    int Limit100 = 100;
    int Limit20Third = 20;
    int Limit5 = 5;
    int Limit256 = 256;
    /**
     * Underscores only group hex digits; this value and the next differ solely in bit 28
     * (0x1000_0000).
     */
    int Limit251658239 = 0x0eff_ffff;
    int Limit520093695 = 0x1eff_ffff;
}
