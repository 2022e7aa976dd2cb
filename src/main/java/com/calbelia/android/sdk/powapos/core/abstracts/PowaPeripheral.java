package com.calbelia.android.sdk.powapos.core.abstracts;

/**
 * A peripheral that PowaPOS holds.
 */
public interface PowaPeripheral {
}
