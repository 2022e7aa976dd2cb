/*
 * Cash-drawer driver in which each open or status call builds a new message on the shared
 * connection and sends it at once. Only the latest status request is kept. onReceive forwards
 * incoming bytes to that request, so its reply reaches the receiver given at construction. Before
 * any status request, incoming data is ignored, and open messages never receive forwarded data.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

import com.calbelia.android.sdk.powapos.core.abstracts.PowaCashDrawer;

public class TSeriesCashDrawer implements PowaCashDrawer {

    private PowaDriverConn connection;
    private Context context;
    private TSeriesCashDrawerOpenMsg openCashDrawerMsg;
    private TSeriesCashDrawerRequestStatusMsg requestCashDrawerStatusMsg;
	private PowaReqMsg.Receiver messageReceiver;
	
	public TSeriesCashDrawer(PowaDriverConn newConnection, Context newContext, PowaReqMsg.Receiver newMessageReceiver) {
		connection = newConnection;
		context = newContext;
		messageReceiver = newMessageReceiver;
	}

    public void dispose() {

    }

	public void onReceive(byte[] data) {
        if (requestCashDrawerStatusMsg != null) {
            requestCashDrawerStatusMsg.onReceive(data);
        }
	}

	@Override
	public void openCashDrawer() {
        openCashDrawerMsg = new TSeriesCashDrawerOpenMsg(connection);
        openCashDrawerMsg.send();
	}

    @Override
    public void requestCashDrawerStatus() {
        requestCashDrawerStatusMsg = new TSeriesCashDrawerRequestStatusMsg(connection, messageReceiver);
        requestCashDrawerStatusMsg.send();
    }
}
