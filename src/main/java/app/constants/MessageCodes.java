/*
 * Int constants: MODE_0 to MODE_4 and INDEX_0 to INDEX_9 equal their suffixes, while each CODE
 * value packs two parts into one int.
 */
package app.constants;

public interface MessageCodes {

    int MODE_1 = 0x00000001;

    int MODE_2 = 0x00000002;

    int MODE_3 = 0x00000003;

    int MODE_0 = 0x00000000;

    int MODE_4 = 0x00000004;

    int INDEX_0 = 0x00000000;

    int INDEX_1 = 0x00000001;

    int INDEX_2 = 0x00000002;

    int INDEX_3 = 0x00000003;

    int INDEX_4 = 0x00000004;

    int INDEX_5 = 0x00000005;

    int INDEX_6 = 0x00000006;

    int INDEX_7 = 0x00000007;

    int INDEX_8 = 0x00000008;

    int INDEX_9 = 0x00000009;

    /**
     * Across CODE_768 to CODE_276 in declared order the low byte counts 0x00 to 0x14 with no
     * repeats, while the high byte is 1 to 4; for CODE_524 (0x20c), value & 0xFF is 12 and value
     * >> 8 is 2.
     */
    int CODE_768 = 0x300;

    int CODE_1025 = 0x401;

    int CODE_514 = 0x202;

    int CODE_259 = 0x103;

    int CODE_1028 = 0x404;

    int CODE_1029 = 0x405;

    int CODE_518 = 0x206;

    int CODE_263 = 0x107;

    int CODE_1032 = 0x408;

    int CODE_265 = 0x109;

    int CODE_266 = 0x10a;

    int CODE_267 = 0x10b;

    int CODE_524 = 0x20c;

    int CODE_269 = 0x10d;

    int CODE_270 = 0x10e;

    int CODE_271 = 0x10f;

    int CODE_272 = 0x110;

    int CODE_529 = 0x211;

    int CODE_530 = 0x212;

    int CODE_275 = 0x113;

    int CODE_276 = 0x114;
}
