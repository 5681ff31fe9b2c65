/*
 * Listens for connectivity-change broadcasts on behalf of a NetworkStateMonitor and writes the
 * broadcast's extras straight into the monitor's package-private fields. After updating them, it
 * logs the new state and posts to each registered Handler a message whose what is the integer
 * stored for that handler.
 */
package com.valriza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class ConnectivityReceiver extends BroadcastReceiver {

    final NetworkStateMonitor monitor;
    
    ConnectivityReceiver(NetworkStateMonitor owner) {
        super();
        monitor = owner;
    }

    public final void onReceive(Context context, Intent intent) {
        // Broadcasts are acted on only while the monitor is registered; any other action, or an
        // unregistered monitor, just logs the intent.
        if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") && monitor.registered) {

            // A missing noConnectivity extra defaults to false, so the state becomes CONNECTED.
            boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
            if(noConnectivity)
                monitor.state = NetworkState.NOT_CONNECTED;
            else
                monitor.state = NetworkState.CONNECTED;
            monitor.networkInfo = intent.getParcelableExtra("networkInfo");
            monitor.otherNetworkInfo = intent.getParcelableExtra("otherNetwork");
            monitor.reason = intent.getStringExtra("reason");
            monitor.failover = intent.getBooleanExtra("isFailover", false);
            
    		StringBuilder builder = new StringBuilder("onReceive(): mNetworkInfo=");
    		builder.append(monitor.networkInfo).append(" mOtherNetworkInfo = ");
    		builder.append(monitor.otherNetworkInfo == null ? "[none]" : monitor.otherNetworkInfo + " noConn=" + noConnectivity);
    		builder.append(" mState=").append(monitor.state);
    		LogTag.verbose(builder.toString());
    		for (Handler handler : monitor.handlers.keySet()) {
    			
    			// Each handler receives the int mapped to it as the message's what, which
    			// addHandler always sets to 0.
    			Message message = Message.obtain(handler, monitor.handlers.get(handler));
    			handler.sendMessage(message);
    		}
    		return;
        }
        LogTag.verbose("called with " + monitor.state + " and " + intent);
    }
    
}
