/*
 * Holds int constants in name groups whose numeric suffix gives the decimal value, even where the
 * literal is hex: ERROR_4224 is 0x1080, which is 4224. As interface fields they are implicitly
 * public, static and final, and as compile-time constants their values are built into each class
 * that uses them, so changing one means rebuilding those classes. Many groups share values, so a
 * plain int comparison cannot tell which name was meant. A class implementing this interface and
 * another that declares the same name, such as MODE_1 or TYPE_1, must qualify that name to use it.
 */
package app.constants;

public interface ErrorCodes {

    /**
     * ERROR_16384, STATUS_16384 and STATE_16384 all equal 0x4000.
     */
    int ERROR_16384 = 0x00004000;
    int ERROR_4608 = 0x00001200;

    /**
     * Nineteen consecutive codes, 0x1080 through 0x1092, that is 4224 to 4242.
     */
    int ERROR_4224 = 0x00001080;
    int ERROR_4225 = 0x00001081;
    int ERROR_4226 = 0x00001082;
    int ERROR_4227 = 0x00001083;
    int ERROR_4228 = 0x00001084;
    int ERROR_4229 = 0x00001085;
    int ERROR_4230 = 0x00001086;
    int ERROR_4231 = 0x00001087;
    int ERROR_4232 = 0x00001088;
    int ERROR_4233 = 0x00001089;
    int ERROR_4234 = 0x0000108a;
    int ERROR_4235 = 0x0000108b;
    int ERROR_4236 = 0x0000108c;
    int ERROR_4237 = 0x0000108d;
    int ERROR_4238 = 0x0000108e;
    int ERROR_4239 = 0x0000108f;
    int ERROR_4240 = 0x00001090;
    int ERROR_4241 = 0x00001091;
    int ERROR_4242 = 0x00001092;

    /**
     * 0x1000 to 0x1002, then 0x1008 to 0x1012, each one above the last within its run.
     */
    int ERROR_4096 = 0x00001000;
    int ERROR_4097 = 0x00001001;
    int ERROR_4098 = 0x00001002;
    int ERROR_4104 = 0x00001008;
    int ERROR_4105 = 0x00001009;
    int ERROR_4106 = 0x0000100a;
    int ERROR_4107 = 0x0000100b;
    int ERROR_4108 = 0x0000100c;
    int ERROR_4109 = 0x0000100d;
    int ERROR_4110 = 0x0000100e;
    int ERROR_4111 = 0x0000100f;
    int ERROR_4112 = 0x00001010;
    int ERROR_4113 = 0x00001011;
    int ERROR_4114 = 0x00001012;

    /**
     * 0x103f sits directly below 0x1040, so with the next groups it forms one unbroken run from
     * 4159 to 4197.
     */
    int ERROR_4159 = 0x0000103f;

    /**
     * From here to ERROR_4197 the values rise by one across the blank lines, 0x1040 to 0x1065, 38
     * codes in all.
     */
    int ERROR_4160 = 0x00001040;
    int ERROR_4161 = 0x00001041;
    int ERROR_4162 = 0x00001042;
    int ERROR_4163 = 0x00001043;
    int ERROR_4164 = 0x00001044;
    int ERROR_4165 = 0x00001045;
    int ERROR_4166 = 0x00001046;
    int ERROR_4167 = 0x00001047;
    int ERROR_4168 = 0x00001048;
    int ERROR_4169 = 0x00001049;

    int ERROR_4170 = 0x0000104a;
    int ERROR_4171 = 0x0000104b;
    int ERROR_4172 = 0x0000104c;
    int ERROR_4173 = 0x0000104d;
    int ERROR_4174 = 0x0000104e;
    int ERROR_4175 = 0x0000104f;

    int ERROR_4176 = 0x00001050;
    int ERROR_4177 = 0x00001051;
    int ERROR_4178 = 0x00001052;

    int ERROR_4179 = 0x00001053;
    int ERROR_4180 = 0x00001054;
    int ERROR_4181 = 0x00001055;
    int ERROR_4182 = 0x00001056;
    int ERROR_4183 = 0x00001057;
    int ERROR_4184 = 0x00001058;
    int ERROR_4185 = 0x00001059;
    int ERROR_4186 = 0x0000105a;
    int ERROR_4187 = 0x0000105b;
    int ERROR_4188 = 0x0000105c;
    int ERROR_4189 = 0x0000105d;
    int ERROR_4190 = 0x0000105e;
    int ERROR_4191 = 0x0000105f;
    int ERROR_4192 = 0x00001060;
    int ERROR_4193 = 0x00001061;
    int ERROR_4194 = 0x00001062;
    int ERROR_4195 = 0x00001063;
    int ERROR_4196 = 0x00001064;
    int ERROR_4197 = 0x00001065;

    /**
     * REASON_n equals n for every n from 0 to 62.
     */
    int REASON_0 = 0;
    int REASON_1 = 1;
    int REASON_2 = 2;
    int REASON_3 = 3;
    int REASON_4 = 4;
    int REASON_5 = 5;
    int REASON_6 = 6;
    int REASON_7 = 7;
    int REASON_8 = 8;
    int REASON_9 = 9;
    int REASON_10 = 10;
    int REASON_11 = 11;
    int REASON_12 = 12;
    int REASON_13 = 13;
    int REASON_14 = 14;
    int REASON_15 = 15;
    int REASON_16 = 16;
    int REASON_17 = 17;
    int REASON_18 = 18;
    int REASON_19 = 19;
    int REASON_20 = 20;
    int REASON_21 = 21;
    int REASON_22 = 22;
    int REASON_23 = 23;
    int REASON_24 = 24;
    int REASON_25 = 25;
    int REASON_26 = 26;
    int REASON_27 = 27;
    int REASON_28 = 28;
    int REASON_29 = 29;
    int REASON_30 = 30;
    int REASON_31 = 31;
    int REASON_32 = 32;
    int REASON_33 = 33;
    int REASON_34 = 34;
    int REASON_35 = 35;
    int REASON_36 = 36;
    int REASON_37 = 37;
    int REASON_38 = 38;
    int REASON_39 = 39;
    int REASON_40 = 40;
    int REASON_41 = 41;
    int REASON_42 = 42;
    int REASON_43 = 43;
    int REASON_44 = 44;
    int REASON_45 = 45;
    int REASON_46 = 46;
    int REASON_47 = 47;
    int REASON_48 = 48;
    int REASON_49 = 49;
    int REASON_50 = 50;
    int REASON_51 = 51;
    int REASON_52 = 52;
    int REASON_53 = 53;
    int REASON_54 = 54;
    int REASON_55 = 55;
    int REASON_56 = 56;
    int REASON_57 = 57;
    int REASON_58 = 58;
    int REASON_59 = 59;
    int REASON_60 = 60;
    int REASON_61 = 61;
    int REASON_62 = 62;

    /**
     * DETAIL_n equals n; after DETAIL_33 the sequence resumes at 37 and runs to 56.
     */
    int DETAIL_0 = 0;
    int DETAIL_1 = 1;
    int DETAIL_2 = 2;
    int DETAIL_3 = 3;
    int DETAIL_4 = 4;
    int DETAIL_5 = 5;
    int DETAIL_6 = 6;
    int DETAIL_7 = 7;
    int DETAIL_8 = 8;
    int DETAIL_9 = 9;
    int DETAIL_10 = 10;
    int DETAIL_11 = 11;
    int DETAIL_12 = 12;
    int DETAIL_13 = 13;
    int DETAIL_14 = 14;
    int DETAIL_15 = 15;
    int DETAIL_16 = 16;
    int DETAIL_17 = 17;
    int DETAIL_18 = 18;
    int DETAIL_19 = 19;
    int DETAIL_20 = 20;
    int DETAIL_21 = 21;
    int DETAIL_22 = 22;
    int DETAIL_23 = 23;
    int DETAIL_24 = 24;
    int DETAIL_25 = 25;
    int DETAIL_26 = 26;
    int DETAIL_27 = 27;
    int DETAIL_28 = 28;
    int DETAIL_29 = 29;
    int DETAIL_30 = 30;
    int DETAIL_31 = 31;
    int DETAIL_32 = 32;
    int DETAIL_33 = 33;
    int DETAIL_37 = 37;
    int DETAIL_38 = 38;
    int DETAIL_39 = 39;
    int DETAIL_40 = 40;
    int DETAIL_41 = 41;
    int DETAIL_42 = 42;
    int DETAIL_43 = 43;
    int DETAIL_44 = 44;
    int DETAIL_45 = 45;
    int DETAIL_46 = 46;
    int DETAIL_47 = 47;
    int DETAIL_48 = 48;
    int DETAIL_49 = 49;
    int DETAIL_50 = 50;
    int DETAIL_51 = 51;
    int DETAIL_52 = 52;
    int DETAIL_53 = 53;
    int DETAIL_54 = 54;
    int DETAIL_55 = 55;
    int DETAIL_56 = 56;

    /**
     * 0x101 to 0x106, that is 257 to 262.
     */
    int ERROR_257 = 0x00000101;
    int ERROR_258 = 0x00000102;
    int ERROR_259 = 0x00000103;
    int ERROR_260 = 0x00000104;
    int ERROR_261 = 0x00000105;
    int ERROR_262 = 0x00000106;

    /**
     * RESULT_0 to RESULT_9 are declared out of numeric order, but each still equals its suffix.
     */
    int RESULT_2 = 0x00000002;

    int RESULT_3 = 0x00000003;

    int RESULT_0 = 0x00000000;

    int RESULT_1 = 0x00000001;

    int RESULT_4 = 0x00000004;

    int RESULT_6 = 0x00000006;

    int RESULT_5 = 0x00000005;

    int RESULT_7 = 0x00000007;
    int RESULT_8 = 0x00000008;

    int RESULT_9 = 0x00000009;

    /**
     * RESULT_MINUS_32768 is -0x8000, the smallest 16-bit signed value; RESULT_MINUS_4096 and
     * RESULT_MINUS_4095 are -0x1000 and -0xfff.
     */
    int RESULT_MINUS_1 = -1;
    int RESULT_MINUS_2 = -2;
    int RESULT_MINUS_3 = -3;
    int RESULT_MINUS_10 = -10;
    int RESULT_MINUS_11 = -11;
    int RESULT_MINUS_12 = -12;
    int RESULT_MINUS_13 = -13;
    int RESULT_MINUS_32768 = -0x8000;
    int RESULT_MINUS_4096 = -0x1000;
    int RESULT_MINUS_4095 = -0xfff;

    /**
     * STATUS_64, CHECK_64 and FLAG_64 at the end of this interface are all 0x40; CHECK_65 is one
     * above at 0x41.
     */
    int STATUS_16384 = 0x00004000;
    int STATUS_18432 = 0x00004800;
    int STATUS_64 = 0x00000040;
    int CHECK_64 = 0x00000040;
    int CHECK_65 = 0x00000041;

    /**
     * Base 0x4000 plus 0 to 10, so STATE_16390 minus STATE_16384 is 6.
     */
    int STATE_16384 = 0x00004000;
    int STATE_16385 = 0x00004001;
    int STATE_16386 = 0x00004002;
    int STATE_16387 = 0x00004003;
    int STATE_16388 = 0x00004004;
    int STATE_16389 = 0x00004005;
    int STATE_16390 = 0x00004006;
    int STATE_16391 = 0x00004007;
    int STATE_16392 = 0x00004008;
    int STATE_16393 = 0x00004009;
    int STATE_16394 = 0x0000400a;

    /**
     * STEP_0 to STEP_4 and STAGE_0 to STAGE_4 hold the same values, so STEP_2 == STAGE_2 is true.
     */
    int STEP_0 = 0x0;
    int STEP_1 = 0x1;
    int STEP_2 = 0x2;
    int STEP_3 = 0x3;
    int STEP_4 = 0x4;
    int STAGE_0 = 0x0;
    int STAGE_1 = 0x1;
    int STAGE_2 = 0x2;
    int STAGE_3 = 0x3;
    int STAGE_4 = 0x4;
    int STAGE_5 = 0x5;
    int STAGE_6 = 0x6;

    /**
     * Bits 11, 12 and 13; OR-ing all three gives 0x3800.
     */
    int FLAG_2048 = (1 << 11);
    int FLAG_4096 = (1 << 12);
    int FLAG_8192 = (1 << 13);

    /**
     * Plain decimals, equal to TYPE_14 and REASON_14 through REASON_17 of the same number.
     */
    int ERROR_14 = 14;
    int ERROR_15 = 15;
    int ERROR_16 = 16;
    int ERROR_17 = 17;

    /**
     * Bits 28, 29 and 30; none is bit 31, so all three are positive ints.
     */
    int FLAG_268435456 = 1 << 28;
    int FLAG_536870912 = 1 << 29;
    int FLAG_1073741824 = 1 << 30;

    /**
     * FLAG_32 is 1 << 5, written in decimal unlike its neighbours.
     */
    int FLAG_32 = 32;

    /**
     * Bits 8 and 4.
     */
    int FLAG_256 = 1 << 8;
    int FLAG_16 = 1 << 4;

    /**
     * TYPE_n equals n: 0 to 14 run unbroken, then 27 and 30 to 32.
     */
    int TYPE_0 = 0;

    int TYPE_1 = 1;
    int TYPE_2 = 2;
    int TYPE_3 = 3;
    int TYPE_4 = 4;
    int TYPE_5 = 5;
    int TYPE_6 = 6;
    int TYPE_7 = 7;
    int TYPE_8 = 8;
    int TYPE_9 = 9;
    int TYPE_10 = 10;
    int TYPE_11 = 11;
    int TYPE_12 = 12;
    int TYPE_13 = 13;
    int TYPE_14 = 14;

    int TYPE_30 = 30;
    int TYPE_31 = 31;
    int TYPE_32 = 32;

    int TYPE_27 = 27;

    /**
     * A decimal value, not a bit pattern.
     */
    int ERROR_600001 = 600001;

    int CODE_5 = 5;
    int CODE_6 = 6;

    int CODE_9 = 9;

    int LIMIT_4 = 4;

    int LIMIT_5 = 5;
    /**
     * KIND and FAIL values are small ordinals that equal their suffixes.
     */
    int KIND_1 = 0x1;
    int KIND_2 = 0x2;
    int KIND_3 = 0x3;
    int FAIL_0 = 0x0;
    int FAIL_1 = 0x1;
    int FAIL_2 = 0x2;
    int FAIL_3 = 0x3;
    int FAIL_6 = 0x6;

    /**
     * Each OFFSET equals its suffix.
     */
    int OFFSET_0 = 0x0;
    int OFFSET_1 = 0x1;
    int OFFSET_2 = 0x02;
    int OFFSET_3 = 0x03;
    int OFFSET_4 = 0x04;
    int OFFSET_5 = 0x05;
    int OFFSET_8 = 0x08;

    /**
     * MODE_1 and REQUEST_1 are both 1; each REQUEST and REPLY value equals its suffix.
     */
    int MODE_1 = 0x00000001;
    int REQUEST_1 = 0x00000001;
    int REQUEST_2 = 0x00000002;
    int REQUEST_4 = 0x00000004;
    int REQUEST_5 = 0x00000005;


    int REPLY_2 = 0x00000002;
    int REPLY_3 = 0x00000003;
    int REPLY_4 = 0x00000004;
    int REPLY_5 = 0x00000005;


    int REPLY_6 = 6;

    /**
     * 0x40d41 is 265537: 4 × 65536 plus 0xd41, which is 3393.
     */
    int ERROR_265537 = 0x00040d41;

    int FLAG_64 = 0x00000040;
}
