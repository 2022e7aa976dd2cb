/*
 * Holds Epson model tables: a two-column list of model identifiers with display names, and a map
 * from numeric model keys to printer-name prefixes. getModel uses the map to turn a printer name
 * into a model number. It checks the map's entries in ascending key order and returns the key of
 * the first prefix the name starts with. If no prefix matches, it returns NONE.
 */
package com.priretra.Impresora;

import android.util.SparseArray;

/**
 * Class for model information
 */
public class ModelCapabilityEpson {
    /**
     * Value getModel returns when no prefix matches.
     */
    public static final int NONE = -1;
    /**
     * Each row is [identifier, display name], the two-column shape that DevuelveJsonModelos reads
     * by index.
     */
    public static final String[][] ModelosBluethooth = {
            {"TM_L90", "TM-L90"},
            {"TM_M10", "TM-m10"},
            {"TM_M30", "TM-m30"},
            {"TM_P20", "TM-P20"},
            {"TM_P60R", "TM-P60 (Receipt)"},
            {"TM_P60P", "TM-P60 (Peeler)"},
            {"TM_P60IIR", "TM-P60II (Receipt)"},
            {"TM_P60IIP", "TM-P60II (Peeler)"},
            {"TM_P80", "TM-P80"},
            {"TM_T20", "TM-T20"},
            {"TM_T20II", "TM-T20II"},
            {"TM_T20II_i", "TM-T20II-i"},
            {"TM_T60", "TM-T60"},
            {"TM_T70", "TM-T70"},
            {"TM_T70_i", "TM-T70-i"},
            {"TM_T70II", "TM-T70II"},
            {"TM_T70II_DT", "TM-T70II-DT"},
            {"TM_T81II", "TM-T81II"},
            {"TM_T82", "TM-T82"},
            {"TM_T82II", "TM-T82II"},
            {"TM_T82II_i", "TM-T82II-i"},
            {"TM_T83II", "TM-T83II"},
            {"TM_T83II_i", "TM-T83II-i"},
            {"TM_T88IV", "TM-T88IV"},
            {"TM_T88V", "TM-T88V"},
            {"TM_T88V_DT", "TM-T88V-DT"},
            {"TM_T88V_i", "TM-T88V-i"},
            {"TM_T88VI", "TM-T88VI"},
            {"TM_T88VI_iHUB", "TM-T88VI-iHUB"},
            {"TM_T90", "TM-T90"},
            {"TM_U220", "TM-U220"},
            {"TM_U220_i", "TM-U220-i"},
            {"TM_U330", "TM-U330"},
            {"TM_H6000IV", "TM-H6000IV"},
            {"TM_H6000IV_DT", "TM-H6000IV-DT"},

    };
    /**
     * SparseArray keeps its keys sorted, so 13 and 17 are visited in key order even though they
     * are put last. No entry uses key 14.
     */
    private static final SparseArray mModelNameArrayMap = new SparseArray() {
        {
            put(0, new String[]{"TM-M10", "TM_M10"});
            put(1, new String[]{"TM-M30", "TM_M30"});
            put(2, new String[]{"TM-P20", "TM_P20"});
            put(3, new String[]{"TM-P60 (Receipt)", "TM-P60 (Peeler)", "TM-P60P", "TM-P60R", "TM_P60R", "TM_P60P", "TM-P60", "TM_P60"});
            put(4, new String[]{"TM-P60II (Receipt)", "TM-P60II (Peeler)", "TM_P60IIR", "TM_P60IIP", "TM-P60II"});
            put(5, new String[]{"TM-P80", "TM_P80"});
            put(6, new String[]{"TM-T20II-i", "TM_T20II_i", "TM-T20II", "TM_T20II", "TM-T20", "TM_T20"});
            put(7, new String[]{"TM-T60", "TM_T60"});
            put(8, new String[]{"TM-T70II-DT", "TM_T70II_DT", "TM-T70II", "TM_T70II", "TM-T70-i", "TM_T70_i", "TM-T70", "TM_T70"});
            put(9, new String[]{"TM-T81II", "TM_T81II", "TM-T81", "TM_T81"});
            put(10, new String[]{"TM-T82II-i", "TM_T82II_i", "TM-T82II", "TM_T82II", "TM-T82", "TM_T82"});
            put(11, new String[]{"TM-T83II-i", "TM_T83II_i", "TM-T83II", "TM_T83II", "TM-T83", "TM_T83"});
            // Every name in a row maps to the same key, so the order of names within a row does
            // not change getModel's result.
            put(12, new String[]{"TM-T88VI-iHUB", "TM_T88VI_iHUB", "TM-T88V-DT", "TM_T88V_DT","TM-T88V-i", "TM_T88V_i", "TM-T88VI", "TM_T88VI", "TM-T88IV", "TM_T88IV", "TM-T88V", "TM_T88V", "TM-T88", "TM_T88"});
            put(15, new String[]{"TM-U220-i", "TM_U220_i", "TM-U220", "TM_U220"});
            put(16, new String[]{"TM-U330", "TM_U330"});
            put(18, new String[]{"TM-H6000IV-DT", "TM_H6000IV_DT", "TM-H6000IV", "TM_H6000IV", "TM-H6000", "TM_H6000"});

            put(13, new String[]{"TM-T90", "TM_T90"});
            put(17, new String[]{"TM-L90", "TM_L90"});
        }
    };

    /**
     * Matching is a case-sensitive prefix test. "TM-T88V-i 123" starts with "TM-T88V-i" and
     * returns 12. "TM-m30" matches nothing, because the map holds "TM-M30", so it returns NONE. A
     * null name throws NullPointerException.
     */
    public static int getModel(String printerName) {
        int i;
        for (i = 0; i < mModelNameArrayMap.size(); i++) {
            // The cast is needed because the map is declared as a raw SparseArray.
            for (String model : (String[]) mModelNameArrayMap.valueAt(i)) {
                if (printerName.startsWith(model)) {
                    return mModelNameArrayMap.keyAt(i);
                }
            }
        }
        return NONE;
    }
}
