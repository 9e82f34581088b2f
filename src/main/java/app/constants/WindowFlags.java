/*
 * Small int ordinals and single-bit flags whose names carry the decimal value; several pairs share
 * one value, such as FLAG_16384 and MASK_16384.
 */
package app.constants;

public interface WindowFlags {

    int MODE_1 = 1;
    int MODE_2 = 2;
    int MODE_MINUS_2 = -2;
    int MODE_MINUS_1 = -1;

    int LEVEL_0 = 0;
    int LEVEL_1 = 1;
    int LEVEL_2 = 2;
    int LEVEL_3 = 3;

    int INDEX_0 = 0;
    int INDEX_1 = 1;
    int INDEX_2 = 2;
    int INDEX_3 = 3;
    int INDEX_4 = 4;
    int INDEX_5 = 5;
    int INDEX_6 = 6;
    int INDEX_7 = 7;
    int INDEX_8 = 8;

    int SIZE_16 = 16;

    int FLAG_16 = 0x10;
    /**
     * FLAG_17 is FLAG_16 with bit 0 set, 0x11.
     */
    int FLAG_17 = (FLAG_16 | 1);

    int FLAG_16384 = 0x00004000;

    int MASK_16384 = 0x00004000;

    int FLAG_8192 = 0x00002000;


    int FLAG_4096 = 0x00001000;

    int FLAG_2048 = 0x00000800;

    /**
     * MASK_4095 covers bits 0 to 11, all below FLAG_4096, so x & MASK_4095 drops FLAG_4096,
     * FLAG_8192 and FLAG_16384.
     */
    int MASK_4095 = 0xfff;

    int FLAG_128 = 0x80;

    int FLAG_64 = 0x40;

    int COUNT_4 = 4;
    int STATE_0 = 0;
    int STATE_1 = 1;
    int STATE_2 = 2;
    int STATE_3 = 3;
    int STATE_4 = 4;
    int STATE_5 = 5;

    int KIND_1 = 1;
    int KIND_3 = 3;
    int STYLE_3 = 3;
    int STYLE_5 = 5;
    int STYLE_6 = 6;
    int OPTION_1 = 1;
    int ORDER_1 = 1;
    int ORDER_2 = 2;
    int ORDER_4 = 4;
    int ORDER_3 = 3;
    /**
     * ORDER_63 is 0x3f, the low six bits set.
     */
    int ORDER_63 = 63;
    int ALIGN_1 = 1;
    int ALIGN_2 = 2;

    int ALIGN_4 = 4;
    int GRAVITY_1 = 1;
    int GRAVITY_0 = 0;
    int GRAVITY_2 = 2;
    int GRAVITY_4 = 4;

    int PRIORITY_1 = 1;

    int PRIORITY_2 = 2;

    int PRIORITY_3 = 3;

    int SCALE_1 = 1;
    int SCALE_2 = 2;
    int SCALE_4 = 4;
    int PHASE_2 = 2;
    int PHASE_3 = 3;
    int PHASE_4 = 4;
}
