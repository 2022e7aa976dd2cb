package com.calbelia.android.sdk.powapos.common.base;

/**
 * A listener that PowaCallbackIntMgr holds, known by its id.
 */
public abstract class PowaCallbackInt {

    private String id;

    public PowaCallbackInt(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
