package com.priretra.Impresora;

import com.starmicronics.starioextension.StarIoExt;

/**
 * Star models: for each, the names it goes by, whether it prints in line mode (an
 * ICommandBuilder in its emulation) or raster mode (DocumentoRaster), and its port settings.
 * The Star twin of ModelCapabilityEpson.
 */
public class ModelCapability {
    /**
     * Same value getModel returns when no name matches.
     */
    public static final int NONE = -1;
    /**
     * Each row is {key, display name}, the two-column layout DevuelveJsonModelos reads into
     * "modelo" and "nombre"; the row's index is the model id.
     */
    public static final String[][] ModelosBluethooth = {
            {"TSP100", "TSP100"},
            {"TSP650", "TSP650"},
            {"TSP700II", "TSP700II"},
            {"SP700", "SP700"},
            {"MPOP", "mPOP"},
    };
    /**
     * Per model id: line mode (true) or raster, and the emulation of its commands. Every raster
     * model takes Standard raster commands, and no model needs port settings: "" opens a plain
     * TCP, Bluetooth or USB port.
     */
    private static final boolean[] mLineMode = {false, true, true, true, true};
    private static final StarIoExt.Emulation[] mEmulation = {StarIoExt.Emulation.StarGraphic,
            StarIoExt.Emulation.StarLine, StarIoExt.Emulation.StarLine, StarIoExt.Emulation.StarDotImpact,
            StarIoExt.Emulation.StarPRNT};

    /**
     * Returns the id of the first model whose key or display name printerName starts with, or -1. A
     * null name throws NullPointerException.
     */
    public static int getModel(String printerName) {
        for (int i = 0; i < ModelosBluethooth.length; i++) {
            if (printerName.startsWith(ModelosBluethooth[i][0]) || printerName.startsWith(ModelosBluethooth[i][1])) {
                return i;
            }
        }
        return NONE;
    }

    public static String getModelTitle(int model) {
        return ModelosBluethooth[model][1];
    }

    public static String getPortSettingsLine(int model) {
        return "";
    }

    public static String getPortSettingsRaster(int model) {
        return "";
    }

    public static boolean getCommandMode(int model) {
        return mLineMode[model];
    }

    public static StarIoExt.Emulation getEmulation(int model) {
        return mEmulation[model];
    }

    public static DocumentoRaster.RasterCommand getRasterCommand(int model) {
        return DocumentoRaster.RasterCommand.Standard;
    }
}
