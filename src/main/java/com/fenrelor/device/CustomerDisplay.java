package com.fenrelor.device;

/**
 * Abstract handle to the customer display. The concrete class comes only from the SDK-loaded code
 * through newInstance, so callers never construct it.
 */
public abstract class CustomerDisplay {

    /**
     * Set backlight on/off.
     * 设置背光电的开关.
     *
     * @param enabled true:on false:off
     */
    public abstract void setBacklight(boolean enabled);

    /**
     * Get backlight state.
     */
    public abstract boolean getBacklight();

    /**
     * 设置客显背光自动关闭的时间
     *
     * @param timeout the timeout
     */
    public abstract void setBacklightTimeout(int timeout);

    /**
     * 获取返回当前客显背光自动关闭的时间
     */
    public abstract int getBacklightTimeout();

    /**
     * Set Customer display cursor position.
     *
     * @param row row The row to move to.
     * @param col col The col to move to.
     */
    public abstract void setCursorPos(int row, int col);

    /**
     * Get Customer display cursor row position.
     *
     * @return The row.
     */
    public abstract int getCursorRow();

    /**
     * Get Customer display cursor col position.
     *
     * @return The col.
     */
    public abstract int getCursorCol();

    /**
     * Clear customer display.
     */
    public abstract void clear();

    /**
     * Reset customer display.
     */
    public abstract void reset();

    /**
     * Disconnect and release resources.
     */
    public abstract void close();

    /**
     * Write text to customer display.
     *
     * @param text text to write
     */
    public abstract int write(String text);

    /**
     * Display image on customer display.
     *
     * @param image image data
     */
    public abstract void displayImage(byte[] image);

    /**
     * Get customer display's rows count.
     */
    public abstract int getNumRow();

    /**
     * Get customer display's columns count.
     */
    public abstract int getNumCol();

    /**
     * for internal use only.
     */
    public static CustomerDisplay newInstance() {
        // Each call asks the SDK for a new object keyed by this class's full name. If the SDK is
        // not yet loaded, getInstance loads it first.
        return (CustomerDisplay) SDK.getInstance().newInstance(CustomerDisplay.class.getName());
    }
}
