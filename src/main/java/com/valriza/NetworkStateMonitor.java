/*
 * Tracks connectivity by registering a ConnectivityReceiver with a context. The receiver fills in
 * state, reason, failover and both NetworkInfo fields, then notifies every added Handler. register
 * and unregister are synchronized and guarded by the registered flag, so repeating either call
 * does nothing.
 */
package com.valriza;

import android.content.Context;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.HashMap;

public final class NetworkStateMonitor {
	
	NetworkState      state;
	String            reason;
	boolean           failover;
	NetworkInfo       networkInfo;
	NetworkInfo       otherNetworkInfo;
    /**
     * Maps each listening handler to the message what it should receive; addHandler always stores
     * 0.
     */
    final HashMap<Handler, Integer> handlers;
    private Context   context;
    private final ConnectivityReceiver receiver;
    boolean           registered;
    
    public NetworkStateMonitor() {
        handlers = new HashMap<Handler, Integer>();
        receiver = new ConnectivityReceiver(this);
        state = NetworkState.UNKNOWN;
    }

    public final synchronized void register(Context context) {
        if(!registered) {
            this.context = context;
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(receiver, intentfilter);
            registered = true;
        }
    }

    public final synchronized void unregister() {
        if(registered) {
            context.unregisterReceiver(receiver);
            // The detail fields are cleared but state is not, so the last known state is kept
            // after unregistering.
            context = null;
            networkInfo = null;
            otherNetworkInfo = null;
            failover = false;
            reason = null;
            registered = false;
        }
    }

    public final void addHandler(Handler handler) {
        handlers.put(handler, 0);
    }

    public final void removeHandler(Handler handler) {
        handlers.remove(handler);
    }
}
