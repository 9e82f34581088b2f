package app.resources.document;

/**
 * Display strings for object types, insert positions and separators.
 */
public interface DocumentResourceNames {

    // Indices 0-5: Object type names
    String[] objectTypeNames = {
        "\u8868\u683c",        // 表格 (Table) - index 0
        "\u516c\u5f0f",        // 公式 (Formula) - index 1
        "\u56fe\u8868",        // 图表 (Chart) - index 2
        "\u5de5\u4f5c\u8868\u8868\u683c", // 工作表表格 (Worksheet Table) - index 3
        "\u56fe",              // 图 (Image) - index 4
        "\u79d1\u6559\u7d20\u6750"       // 科教素材 (Teaching Content) - index 5
    };

    // Indices 0-1: Position names
    String[] insertPositionNames = {
        "\u5728\u9009\u62e9\u9879\u4e4b\u4e0a", // 在选择项之上 (Above Selection)
        "\u5728\u9009\u62e9\u9879\u4e4b\u4e0b"  // 在选择项之下 (Below Selection)
    };

    // Type codes: 0, 1, 2, 3, 4, 8, 9, 10, 11
    byte[] separatorTypeCodes = createSeparatorTypeCodes();

    // Indices 0-4: Separator symbols
    String[] dashSymbols = {
        "-",      // Hyphen (half-width)
        ".",      // Period (half-width)
        ":",      // Colon (half-width)
        "\u2014", // Em dash
        "\u2013"  // En dash
    };

    // Indices 0-4: Separator descriptions (with descriptive names)
    String[] dashDescriptions = {
        "- (\u8fde\u5b57\u7b26)",        // - (连字符) - Hyphen
        ". (\u53e5\u70b9)",              // . (句点) - Period
        ": (\u5192\u53f7)",              // : (冒号) - Colon
        "\u2014 (\u957f\u5212\u7ebf)",   // — (长划线) - Em dash
        "\u2013 (\u77ed\u5212\u7ebf)"    // – (短划线) - En dash
    };

    // Indices 0-7: Object type names
    String[] documentTypeNames = {
        "Sampleware \u56fe\u8868",        // Sampleware 图表 (Chart)
        "Sampleware \u5de5\u4f5c\u8868",   // Sampleware 工作表 (Worksheet)
        "Sampleware \u6587\u5b57\u5904\u7406\u56fe\u7247", // Sampleware 文字处理图片 (Image)
        "Sampleware \u6587\u5b57\u5904\u7406\u8868\u683c", // Sampleware 文字处理表格 (Table)
        "Sampleware \u516c\u5f0f",        // Sampleware 公式 (Formula)
        "Sampleware \u79d1\u6559\u7d20\u6750", // Sampleware 科教素材 (Teaching)
        "\u6ce2\u5f62\u58f0\u97f3",              // 波形声音 (Waveform Sound)
        "\u5a92\u4f53\u526a\u8f91"               // 媒体剪辑 (Media Clip)
    };

    /**
     * Builds the array stored in separatorTypeCodes when the interface is initialized. Static
     * interface methods are implicitly public, so other code can call this too, and each call
     * returns a new array.
     */
    static byte[] createSeparatorTypeCodes() {
        // The length of 9 matches the nine listed codes. Index 0 is never assigned, so it keeps
        // Java's default 0 and supplies code 0.
        byte[] codes = new byte[9];
        codes[1] = 1;   // Index 1 -> code 1
        codes[2] = 2;   // Index 2 -> code 2
        codes[3] = 3;   // Index 3 -> code 3
        codes[4] = 4;   // Index 4 -> code 4
        // Codes 5 to 7 are skipped, so from here on each code is its index plus 3; for example,
        // index 6 gives 9.
        codes[5] = 8;   // Index 5 -> code 8
        codes[6] = 9;   // Index 6 -> code 9
        codes[7] = 10;  // Index 7 -> code 10
        codes[8] = 11;  // Index 8 -> code 11
        return codes;
    }
}
