/*
 * Int constants, mostly single bits and masks built from them, with several names sharing one
 * value; the decimal suffix gives each value.
 */
package app.constants;

public interface ViewFlags {

    /**
     * FLAG_32 and MASK_32 are both 0x20, bit 5.
     */
    int FLAG_32 = 0x00000020;

    int MASK_32 = 0x00000020;

    int STATE_0 = 0;

    int MODE_0 = 0;

    int MODE_1 = 0x00000001;

    int MODE_3 = 0x00000003;

    int STATE_1 = 0x00000001;

    /**
     * STATE_33 to STATE_38 are 0x21 to 0x26, bit 5 plus 1 to 6, so STATE_35 & MASK_32 is 0x20 and
     * STATE_35 & 0x1f is 3.
     */
    int STATE_33 = 0x00000021;

    int STATE_34 = 0x00000022;

    int STATE_35 = 0x00000023;

    int STATE_36 = 0x00000024;

    int STATE_37 = 0x00000025;

    int STATE_38 = 0x00000026;

    int SHIFT_0 = 0;

    int SHIFT_1 = 1;

    int TYPE_256 = 0x00000100;

    int TYPE_257 = 0x00000101;

    int STYLE_256 = 0x00000100;

    int STYLE_512 = 0x00000200;

    /**
     * STYLE_768 is STYLE_256 | STYLE_512.
     */
    int STYLE_768 = 0x300;

    int FLAG_16384 = 0x4000;

    int KIND_0 = 0;

    int KIND_1 = 1;

    int KIND_2 = 2;

    int KIND_3 = 3;

    int KIND_8 = 0x00000008;

    /**
     * 0x6000 is BIT_16384 | FLAG_8192; FLAG_24576, 6 × 0x1000, holds the same value.
     */
    int MASK_24576 = 0x6000;

    int BIT_16384 = 0x4000;

    int FLAG_8192 = 0x2000;

    /**
     * 0x2100 to 0x2103 carry FLAG_8192; masking with MASK_8191 clears it, so 0x2101 & 0x1fff is
     * 0x101, equal to TYPE_257.
     */
    int CODE_8448 = 0x2100;

    int CODE_8449 = 0x2101;

    int CODE_8450 = 0x2102;

    int CODE_8451 = 0x2103;

    int MASK_8191 = 0x1fff;

    int OPTION_0 = 0;

    int OPTION_1 = 1;

    int ORDER_0 = 0;

    int ORDER_1 = 1;

    int ORDER_MINUS_1 = -1;

    int ORDER_MINUS_2 = -2;

    int FLAG_24576 = 0x6 * 0X1000;

    int FLAG_1 = 1;
    int FLAG_2 = 1 << 1;
    int FLAG_4 = 1 << 2;
    int FLAG_8 = 1 << 3;

    int LEVEL_1 = 1;
    int LEVEL_2 = 2;
    int LEVEL_3 = 3;
    int LEVEL_4 = 4;

    int BIT_1 = 1;
    int BIT_2 = 2;
    int BIT_4 = 4;
    int BIT_8 = 8;
    int BIT_16 = 16;
    int BIT_32 = 32;
    int BIT_64 = 64;
    int BIT_128 = 128;
    int BIT_256 = 256;
    int BIT_512 = 512;
    int OPTION_512 = 512;
    int BIT_1024 = 1024;
    int BIT_2048 = 2048;
    int OPTION_2048 = 2048;
    int BIT_4096 = 4096;
    int OPTION_32 = 32;
    int BIT_8192 = 8192;
    int BIT_65536 = 65536;
    /**
     * 79904 is BIT_65536 | BIT_8192 | BIT_4096 | BIT_2048 | BIT_32.
     */
    int MASK_79904 = 79904;
    int FEATURE_64 = 64;
    int FEATURE_128 = 128;
    int FEATURE_256 = 256;
    int FEATURE_512 = 512;
    int FEATURE_1024 = 1024;
    int FEATURE_131072 = 131072;
    /**
     * MASK_131904 is FEATURE_131072 | FEATURE_512 | FEATURE_256 | FEATURE_64; MASK_132032 adds
     * FEATURE_128 to that.
     */
    int MASK_131904 = 131904;
    int MASK_132032 = 132032;

    int SCALE_1 = 1;
    int SCALE_2 = 2;
    int SCALE_4 = 4;

    int INDEX_0 = 0;
    int INDEX_1 = 1;
    int INDEX_2 = 2;
    int INDEX_3 = 3;
    int INDEX_4 = 4;
    int INDEX_5 = 5;
    int INDEX_6 = 6;
    int INDEX_7 = 7;
    int INDEX_8 = 8;
}
