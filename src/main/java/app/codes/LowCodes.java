/*
 * Integer codes held as compile-time constants; each hex literal equals its name's decimal value.
 */
package app.codes;

public interface LowCodes {
    int Code4096 = 0x1000;
    int Code4097 = 0x1001;
    int Code4098 = 0x1002;
    int Code0 = 0x0000;
    int Code1 = 0x0001;
    int Code2 = 0x0002;
    int Code3 = 0x0003;
    int Code4 = 0x0004;
    int Code5 = 0x0005;
    int Code6 = 0x0006;
    int Code256 = 0x0100;
    int CodeMinus16 = -16;
    /**
     * Equals Short.MIN_VALUE.
     */
    int CodeMinus32768 = -32768;
}
