package com.pelrivo.android.saw.library.mediaplayer.DAB.defaults;

/**
 * The EBU Latin based character set of DAB labels and dynamic label text (ETSI TS 101 756, the
 * complete EBU Latin based repertoire). A byte is looked up as EBU_SET[getRow(b)][getCel(b)]: the
 * row is the high nibble, the cell the low nibble. The control codes map to: 0x00 nothing, 0x0A a
 * line break, 0x0B (end of headline) nothing and 0x1F (preferred word break) a zero-width space.
 */
public class EBUChar {

    /**
     * Sixteen rows of sixteen cells each, so every row and cell from getRow and getCel is a valid
     * index.
     */
    public static final String[][] EBU_SET = {
            /* 0x00 */ {"", "\u0118", "\u012e", "\u0172", "\u0102", "\u0116", "\u010e", "\u0218", "\u021a", "\u010a", "\n", "", "\u0120", "\u0139", "\u017b", "\u0143"},
            /* 0x10 */ {"\u0105", "\u0119", "\u012f", "\u0173", "\u0103", "\u0117", "\u010f", "\u0219", "\u021b", "\u010b", "\u0147", "\u011a", "\u0121", "\u013a", "\u017c", "\u200b"},
            /* 0x20 */ {" ", "!", "\"", "#", "\u0142", "%", "&", "'", "(", ")", "*", "+", ",", "-", ".", "/"},
            /* 0x30 */ {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ":", ";", "<", "=", ">", "?"},
            /* 0x40 */ {"@", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O"},
            /* 0x50 */ {"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "[", "\u016e", "]", "\u0141", "_"},
            /* 0x60 */ {"\u0104", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o"},
            /* 0x70 */ {"p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "\u00ab", "\u016f", "\u00bb", "\u013d", "\u0126"},
            /* 0x80 */ {"\u00e1", "\u00e0", "\u00e9", "\u00e8", "\u00ed", "\u00ec", "\u00f3", "\u00f2", "\u00fa", "\u00f9", "\u00d1", "\u00c7", "\u015e", "\u00df", "\u00a1", "\u0178"},
            /* 0x90 */ {"\u00e2", "\u00e4", "\u00ea", "\u00eb", "\u00ee", "\u00ef", "\u00f4", "\u00f6", "\u00fb", "\u00fc", "\u00f1", "\u00e7", "\u015f", "\u011f", "\u0131", "\u00ff"},
            /* 0xA0 */ {"\u0136", "\u0145", "\u00a9", "\u0122", "\u011e", "\u011b", "\u0148", "\u0151", "\u0150", "\u20ac", "\u00a3", "$", "\u0100", "\u0112", "\u012a", "\u016a"},
            /* 0xB0 */ {"\u0137", "\u0146", "\u013b", "\u0123", "\u013c", "\u0130", "\u0144", "\u0171", "\u0170", "\u00bf", "\u013e", "\u00b0", "\u0101", "\u0113", "\u012b", "\u016b"},
            /* 0xC0 */ {"\u00c1", "\u00c0", "\u00c9", "\u00c8", "\u00cd", "\u00cc", "\u00d3", "\u00d2", "\u00da", "\u00d9", "\u0158", "\u010c", "\u0160", "\u017d", "\u00d0", "\u013f"},
            /* 0xD0 */ {"\u00c2", "\u00c4", "\u00ca", "\u00cb", "\u00ce", "\u00cf", "\u00d4", "\u00d6", "\u00db", "\u00dc", "\u0159", "\u010d", "\u0161", "\u017e", "\u0111", "\u0140"},
            /* 0xE0 */ {"\u00c3", "\u00c5", "\u00c6", "\u0152", "\u0177", "\u00dd", "\u00d5", "\u00d8", "\u00de", "\u014a", "\u0154", "\u0106", "\u015a", "\u0179", "\u0164", "\u00f0"},
            /* 0xF0 */ {"\u00e3", "\u00e5", "\u00e6", "\u0153", "\u0175", "\u00fd", "\u00f5", "\u00f8", "\u00fe", "\u014b", "\u0155", "\u0107", "\u015b", "\u017a", "\u0165", "\u0127"},
    };

    public static int getRow(byte b) {
        // The mask drops the sign bits Java adds when shifting a negative byte. Example: 0xC1 is
        // -63 as a byte; -63 >> 4 is -4, and -4 & 0x0F is 12, the row of 0xC0.
        return (b >> 4) & 0x0F;
    }

    public static int getCel(byte b) {
        // Always 0 to 15, negative bytes included. Example: 0xC1 gives cell 1.
        return b & 0x0F;
    }
}
