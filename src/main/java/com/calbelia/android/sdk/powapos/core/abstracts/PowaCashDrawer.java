/*
 * Peripheral that can open a cash drawer and request its status.
 */
package com.calbelia.android.sdk.powapos.core.abstracts;

public interface PowaCashDrawer extends PowaPeripheral {
    void openCashDrawer();

    void requestCashDrawerStatus();
}
