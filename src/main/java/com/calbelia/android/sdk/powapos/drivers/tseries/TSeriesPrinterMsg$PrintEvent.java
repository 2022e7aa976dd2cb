package com.calbelia.android.sdk.powapos.drivers.tseries;

public interface TSeriesPrinterMsg$PrintEvent {
    public void onEnded();
}
