package com.calbelia.android.sdk.powapos.drivers.tseries;

public enum TSeriesPrinterMsg$PrintDataType {
    RESET,
    DATA,
    TEXT,
    IMAGE,
    SET_FORMAT,
    SET_FONT,
    SET_CODE_PAGE,
    SET_PRINTER_SETTINGS
}
