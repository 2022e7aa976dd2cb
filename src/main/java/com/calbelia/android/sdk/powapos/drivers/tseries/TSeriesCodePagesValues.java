/*
 * Builds a table of character substitution pairs for each code page and stores them in a map keyed
 * by PowaCodePage, all filled once by the constructor. Most code pages get an empty table. Only
 * the kanji entry is loaded, from two string arrays in the app resources whose hex entries are
 * parsed into rows of [original, replacement]. If that load fails at any step, the kanji entry
 * becomes an empty table instead. getEncodes hands the finished map to callers.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;

import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

public class TSeriesCodePagesValues {

    /**
     * Raw map whose values are char[][] tables, one two-element row per substitution; getEncodes
     * returns this same instance.
     */
    private Map encodes = new HashMap();
    private Context context;


    /**
     * A null context does not throw here: the exception raised inside fill_KANJI is caught there
     * and becomes an empty kanji table.
     */
    public TSeriesCodePagesValues(Context context) {
        this.context = context;

        // Each fill call writes a different key, so the order of these calls does not change the
        // final map.
        fill_USA();
        fill_FRENCH();
        fill_GERMAN();
        fill_UK();
        fill_DENMARK();
        fill_SWEDEN();
        fill_ITALY();
        fill_SPAIN();
        fill_JAPAN();
        fill_NORWAY();
        fill_DENMARK2();
        fill_SPAIN2();
        fill_LATIN_AMERICA();
        fill_JAPAN2();
        fill_DEFAULT();
        fill_ADDITIONAL();
        fill_KANJI();
    }


    private void fill_USA() {
        // An empty table means no substitutions for this code page; every fill method except
        // fill_KANJI stores one.
        char[][] chars = new char[][]{};
        encodes.put(PowaPOSEnums.PowaCodePage.CP_USA, chars);
    }

    private void fill_FRENCH() {
        char[][] chars = new char[][]{};
        encodes.put(PowaPOSEnums.PowaCodePage.CP_FRENCH, chars);
    }


    private void fill_GERMAN() {
        char[][] chars = new char[][]{};
        encodes.put(PowaPOSEnums.PowaCodePage.CP_GERMAN, chars);
    }

    private void fill_UK() {
        char[][] chars = new char[][]{};
        encodes.put(PowaPOSEnums.PowaCodePage.CP_UK, chars);
    }

    private void fill_DENMARK() {
        char[][] chars = new char[][]{};
        encodes.put(PowaPOSEnums.PowaCodePage.CP_DENMARK, chars);
    }

    private void fill_SWEDEN() {
        char[][] chars = new char[][]{};
        encodes.put(PowaPOSEnums.PowaCodePage.CP_SWEDEN, chars);
    }


    private void fill_ITALY() {
        char[][] chars = new char[][]{};
        encodes.put(PowaPOSEnums.PowaCodePage.CP_ITALY, chars);
    }

    private void fill_SPAIN() {
        char[][] chars = new char[][]{};
        encodes.put(PowaPOSEnums.PowaCodePage.CP_SPAIN, chars);
    }

    private void fill_JAPAN() {
        char[][] chars = new char[][]{};
        encodes.put(PowaPOSEnums.PowaCodePage.CP_JAPAN, chars);
    }

    private void fill_NORWAY() {
        char[][] chars = new char[][]{};
        encodes.put(PowaPOSEnums.PowaCodePage.CP_NORWAY, chars);
    }

    private void fill_DENMARK2() {
        char[][] chars = new char[][]{};
        encodes.put(PowaPOSEnums.PowaCodePage.CP_DENMARK2, chars);
    }

    private void fill_SPAIN2() {
        char[][] chars = new char[][]{};
        encodes.put(PowaPOSEnums.PowaCodePage.CP_SPAIN2, chars);
    }

    private void fill_LATIN_AMERICA() {
        char[][] chars = new char[][]{};
        encodes.put(PowaPOSEnums.PowaCodePage.CP_LATIN_AMERICA, chars);
    }

    private void fill_JAPAN2() {
        char[][] chars = new char[][]{};
        encodes.put(PowaPOSEnums.PowaCodePage.CP_JAPAN2, chars);
    }


    private void fill_KANJI() {
        // Pairs of hex codes read from app resources: original char and its replacement
        try {
            String[] values;
            String[] replacevalues;
            // getIdentifier returns 0 when no resource matches, and getStringArray(0) then throws
            // Resources.NotFoundException, which lands in the catch below.
            int stringArrayId = context.getApplicationContext().getResources().getIdentifier("",
                    "array", context.getApplicationContext().getPackageName());
            int replaceArrayId = context.getApplicationContext().getResources().getIdentifier(
                    "kanji_replaces", "array", context.getApplicationContext().getPackageName());
            values = context.getApplicationContext().getResources().getStringArray(stringArrayId);
            replacevalues = context.getApplicationContext().getResources().getStringArray(replaceArrayId);

            // The row count comes from values alone, so a shorter replacevalues array throws
            // ArrayIndexOutOfBoundsException in the loop and the whole table falls back to empty.
            char[][] chars = new char[values.length][2];

            for (int i = 0; i < values.length; i++) {
                // Each entry is parsed as base 16 and cast to char, e.g. "3042" gives 0x3042
                // (12354). A value above 0xFFFF keeps only its low 16 bits, e.g. "1F600" becomes
                // 0xF600. A non-hex entry throws NumberFormatException.
                chars[i][0] = (char) Integer.parseInt(values[i].replace("", ""), 16);
                chars[i][1] = (char) Integer.parseInt(replacevalues[i].replace("", ""), 16);
            }

            encodes.put(PowaPOSEnums.PowaCodePage.CP_KANJI, chars);
        } catch (Exception ex) {
            // Rows already parsed are discarded, so the CP_KANJI key is present with either the
            // full table or an empty one.
            encodes.put(PowaPOSEnums.PowaCodePage.CP_KANJI, new char[0][0]);
        }

    }

    private void fill_DEFAULT() {
        char[][] chars = new char[][]{};
        encodes.put(PowaPOSEnums.PowaCodePage.CP_DEFAULT, chars);
    }

    private void fill_ADDITIONAL() {
        char[][] chars = new char[][]{};
        encodes.put(PowaPOSEnums.PowaCodePage.CP_ADDITIONAL, chars);
    }


    /**
     * Callers receive the internal map itself, not a copy, so changes they make are seen here too.
     */
    public final Map getEncodes() {
        return encodes;
    }
}
