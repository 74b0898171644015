/*
 * Maps a zero-based sticker index to an Android drawable resource ID through one fixed array of
 * 144 entries. The public int fields sticker0 to sticker143 each hold their own position, so
 * callers can pass a named index to getStickerResId instead of a bare number. Array order is the
 * only link between an index and an image, so reordering the array changes which picture every
 * stored index shows. The drawable names are offset from the indices: sticker0 is s01, not s00.
 */
package com.jd.im.seller.utils;

import com.jd.im.seller.R;

class StickerResources {
    /**
     * Layout by position: 0–91 hold s01–s92, 92–107 hold j01–j16, 108–123 hold j21–j36, 124–127
     * hold j38–j41, and 128–143 hold the b01–b16 drawables; j17–j20 and j37 are not in the array,
     * so the j block is not contiguous by name.
     */
    private static final int[] stickerResIds = {
            R.drawable.s01, R.drawable.s02, R.drawable.s03,
            R.drawable.s04, R.drawable.s05, R.drawable.s06, R.drawable.s07,
            R.drawable.s08, R.drawable.s09, R.drawable.s10, R.drawable.s11,
            R.drawable.s12, R.drawable.s13, R.drawable.s14, R.drawable.s15,
            R.drawable.s16, R.drawable.s17, R.drawable.s18, R.drawable.s19,
            R.drawable.s20, R.drawable.s21, R.drawable.s22, R.drawable.s23,
            R.drawable.s24, R.drawable.s25, R.drawable.s26, R.drawable.s27,
            R.drawable.s28, R.drawable.s29, R.drawable.s30, R.drawable.s31,
            R.drawable.s32, R.drawable.s33, R.drawable.s34, R.drawable.s35,
            R.drawable.s36, R.drawable.s37, R.drawable.s38, R.drawable.s39,
            R.drawable.s40, R.drawable.s41, R.drawable.s42, R.drawable.s43,
            R.drawable.s44, R.drawable.s45, R.drawable.s46, R.drawable.s47,
            R.drawable.s48, R.drawable.s49, R.drawable.s50, R.drawable.s51,
            R.drawable.s52, R.drawable.s53, R.drawable.s54, R.drawable.s55,
            R.drawable.s56, R.drawable.s57, R.drawable.s58, R.drawable.s59,
            R.drawable.s60, R.drawable.s61, R.drawable.s62, R.drawable.s63,
            R.drawable.s64, R.drawable.s65, R.drawable.s66, R.drawable.s67,
            R.drawable.s68, R.drawable.s69, R.drawable.s70, R.drawable.s71,
            R.drawable.s72, R.drawable.s73, R.drawable.s74, R.drawable.s75,
            R.drawable.s76, R.drawable.s77, R.drawable.s78, R.drawable.s79,
            R.drawable.s80, R.drawable.s81, R.drawable.s82, R.drawable.s83,
            R.drawable.s84, R.drawable.s85, R.drawable.s86, R.drawable.s87,
            R.drawable.s88, R.drawable.s89, R.drawable.s90, R.drawable.s91,
            R.drawable.s92, R.drawable.j01, R.drawable.j02, R.drawable.j03,
            R.drawable.j04, R.drawable.j05, R.drawable.j06, R.drawable.j07,
            R.drawable.j08, R.drawable.j09, R.drawable.j10, R.drawable.j11,
            R.drawable.j12, R.drawable.j13, R.drawable.j14, R.drawable.j15,
            R.drawable.j16, R.drawable.j21, R.drawable.j22, R.drawable.j23,
            R.drawable.j24, R.drawable.j25, R.drawable.j26, R.drawable.j27,
            R.drawable.j28, R.drawable.j29, R.drawable.j30, R.drawable.j31,
            R.drawable.j32, R.drawable.j33, R.drawable.j34, R.drawable.j35,
            R.drawable.j36, R.drawable.j38, R.drawable.j39, R.drawable.j40,
            R.drawable.j41,
            R.drawable.jd_dongdong_sdk_b01,
            R.drawable.jd_dongdong_sdk_b02, R.drawable.jd_dongdong_sdk_b03,
            R.drawable.jd_dongdong_sdk_b04, R.drawable.jd_dongdong_sdk_b05,
            R.drawable.jd_dongdong_sdk_b06, R.drawable.jd_dongdong_sdk_b07,
            R.drawable.jd_dongdong_sdk_b08, R.drawable.jd_dongdong_sdk_b09,
            R.drawable.jd_dongdong_sdk_b10, R.drawable.jd_dongdong_sdk_b11,
            R.drawable.jd_dongdong_sdk_b12, R.drawable.jd_dongdong_sdk_b13,
            R.drawable.jd_dongdong_sdk_b14, R.drawable.jd_dongdong_sdk_b15,
            R.drawable.jd_dongdong_sdk_b16};

    /**
     * Each stickerN field equals N, its position in stickerResIds; they are neither final nor
     * compile-time constants, so a reassignment elsewhere changes the index that code reading the
     * field passes on.
     */
    public static int sticker0 = 0;
    public static int sticker1 = 1;
    public static int sticker2 = 2;
    public static int sticker3 = 3;
    public static int sticker4 = 4;
    public static int sticker5 = 5;
    public static int sticker6 = 6;
    public static int sticker7 = 7;
    public static int sticker8 = 8;
    public static int sticker9 = 9;
    public static int sticker10 = 10;
    public static int sticker11 = 11;
    public static int sticker12 = 12;
    public static int sticker13 = 13;
    public static int sticker14 = 14;
    public static int sticker15 = 15;
    public static int sticker16 = 16;
    public static int sticker17 = 17;
    public static int sticker18 = 18;
    public static int sticker19 = 19;
    public static int sticker20 = 20;
    public static int sticker21 = 21;
    public static int sticker22 = 22;
    public static int sticker23 = 23;
    public static int sticker24 = 24;
    public static int sticker25 = 25;
    public static int sticker26 = 26;
    public static int sticker27 = 27;
    public static int sticker28 = 28;
    public static int sticker29 = 29;
    public static int sticker30 = 30;
    public static int sticker31 = 31;
    public static int sticker32 = 32;
    public static int sticker33 = 33;
    public static int sticker34 = 34;
    public static int sticker35 = 35;
    public static int sticker36 = 36;
    public static int sticker37 = 37;
    public static int sticker38 = 38;
    public static int sticker39 = 39;
    public static int sticker40 = 40;
    public static int sticker41 = 41;
    public static int sticker42 = 42;
    public static int sticker43 = 43;
    public static int sticker44 = 44;
    public static int sticker45 = 45;
    public static int sticker46 = 46;
    public static int sticker47 = 47;
    public static int sticker48 = 48;
    public static int sticker49 = 49;
    public static int sticker50 = 50;
    public static int sticker51 = 51;
    public static int sticker52 = 52;
    public static int sticker53 = 53;
    public static int sticker54 = 54;
    public static int sticker55 = 55;
    public static int sticker56 = 56;
    public static int sticker57 = 57;
    public static int sticker58 = 58;
    public static int sticker59 = 59;
    public static int sticker60 = 60;
    public static int sticker61 = 61;
    public static int sticker62 = 62;
    public static int sticker63 = 63;
    public static int sticker64 = 64;
    public static int sticker65 = 65;
    public static int sticker66 = 66;
    public static int sticker67 = 67;
    public static int sticker68 = 68;
    public static int sticker69 = 69;
    public static int sticker70 = 70;
    public static int sticker71 = 71;
    public static int sticker72 = 72;
    public static int sticker73 = 73;
    public static int sticker74 = 74;
    public static int sticker75 = 75;
    public static int sticker76 = 76;
    public static int sticker77 = 77;
    public static int sticker78 = 78;
    public static int sticker79 = 79;
    public static int sticker80 = 80;
    public static int sticker81 = 81;
    public static int sticker82 = 82;
    public static int sticker83 = 83;
    public static int sticker84 = 84;
    public static int sticker85 = 85;
    public static int sticker86 = 86;
    public static int sticker87 = 87;
    public static int sticker88 = 88;
    public static int sticker89 = 89;
    /**
     * Index 90 resolves to s91.
     */
    public static int sticker90 = 90;
    /**
     * Index 91 is the last s entry and resolves to s92.
     */
    public static int sticker91 = 91;
    /**
     * Index 92 is the first j entry and resolves to j01, so from here the field number and the
     * drawable number no longer line up.
     */
    public static int sticker92 = 92;

    /**
     * Index 93 resolves to j02; indices 93–107 continue through j16.
     */
    public static int sticker93 = 93;
    public static int sticker94 = 94;
    public static int sticker95 = 95;
    public static int sticker96 = 96;
    public static int sticker97 = 97;
    public static int sticker98 = 98;
    public static int sticker99 = 99;
    public static int sticker100 = 100;
    public static int sticker101 = 101;
    public static int sticker102 = 102;
    public static int sticker103 = 103;
    public static int sticker104 = 104;
    public static int sticker105 = 105;
    public static int sticker106 = 106;
    /**
     * Index 107 resolves to j16, the end of the first run of j drawables.
     */
    public static int sticker107 = 107;
    /**
     * Index 108 resolves to j21, because j17–j20 are absent from the array.
     */
    public static int sticker108 = 108;
    public static int sticker109 = 109;
    public static int sticker110 = 110;
    public static int sticker111 = 111;
    public static int sticker112 = 112;
    public static int sticker113 = 113;
    public static int sticker114 = 114;
    public static int sticker115 = 115;
    public static int sticker116 = 116;
    public static int sticker117 = 117;
    public static int sticker118 = 118;
    public static int sticker119 = 119;
    public static int sticker120 = 120;
    public static int sticker121 = 121;
    public static int sticker122 = 122;
    /**
     * Index 123 resolves to j36.
     */
    public static int sticker123 = 123;
    /**
     * Index 124 resolves to j38, because j37 is absent.
     */
    public static int sticker124 = 124;
    public static int sticker125 = 125;
    public static int sticker126 = 126;
    /**
     * Index 127 resolves to j41, the last j entry.
     */
    public static int sticker127 = 127;
    /**
     * Index 128 is the first of the sixteen b drawables and resolves to b01.
     */
    public static int sticker128 = 128;
    public static int sticker129 = 129;
    public static int sticker130 = 130;
    public static int sticker131 = 131;
    public static int sticker132 = 132;
    public static int sticker133 = 133;
    public static int sticker134 = 134;
    public static int sticker135 = 135;
    public static int sticker136 = 136;
    public static int sticker137 = 137;
    public static int sticker138 = 138;
    public static int sticker139 = 139;
    public static int sticker140 = 140;
    public static int sticker141 = 141;
    public static int sticker142 = 142;
    /**
     * Index 143 is the last slot and resolves to b16; a field added past this point needs a
     * matching array entry, or getStickerResId will fail for it.
     */
    public static int sticker143 = 143;

    /**
     * Plain array lookup with no range check: an index below 0 or above 143 throws
     * ArrayIndexOutOfBoundsException, e.g. getStickerResId(144) fails, while
     * getStickerResId(sticker128) returns the b01 drawable ID.
     */
    public static int getStickerResId(int index) {
        return stickerResIds[index];
    }
}
