package com.fenrelor.device;

public abstract class CashDrawer {
    /**
     * kick out cash drawer on pin2.
     * @param duration pulse duration in millisecond.
     */
    public abstract void kickOutPin2(int duration);

    /**
     * kick out cash drawer on pin5.
     * @param duration pulse duration in millisecond.
     */
    public abstract void kickOutPin5(int duration);

    // 查询钱箱状态
    public abstract boolean isOpened();

    // for internal use only
    public static CashDrawer newInstance() {
        // The implementation is created by the SDK from this class's full name. The first call
        // also loads the SDK.
        return (CashDrawer) SDK.getInstance().newInstance(CashDrawer.class.getName());
    }
}
