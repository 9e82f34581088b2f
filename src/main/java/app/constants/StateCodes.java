/*
 * Four int constants, with each TYPE value equal to the RESULT value of the same number.
 */
package app.constants;

public interface StateCodes {

    int TYPE_1 = 0x00000001;

    int TYPE_2 = 0x00000002;

    int RESULT_1 = 0x00000001;

    int RESULT_2 = 0x00000002;
}
