/*
 * Verdicts that FirmwareUpdater assigns to each firmware area when it compares current and target
 * data.
 */
package com.epson.epos2.printer;

public enum FirmwareUpdater$UpdateRequiredType {
    UPDATE_REQUIRED,
    UPDATE_NOT_REQUIRED,
    AREA_NOT_MATCHED,
    UPDATE_REQUIRED_WITH_REPEAT;
}
