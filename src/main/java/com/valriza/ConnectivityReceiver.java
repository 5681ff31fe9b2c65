package com.valriza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.Iterator;

/**
 * Copies the extras of each connectivity broadcast into the owning monitor and then notifies the
 * monitor's handlers.
 */
final class ConnectivityReceiver extends BroadcastReceiver {

    final NetworkStateMonitor monitor;
    
    private ConnectivityReceiver(NetworkStateMonitor owner) {
        super();
        monitor = owner;
    }

    public final void onReceive(Context context, Intent intent) {
        // Broadcasts with another action, or arriving while the monitor is unregistered, are only
        // logged.
        if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") && monitor.registered) {

            // A missing noConnectivity extra counts as connected.
            boolean flag = intent.getBooleanExtra("noConnectivity", false);
            if(flag)
                monitor.state = NetworkState.NOT_CONNECTED;
            else
                monitor.state = NetworkState.CONNECTED;
            monitor.networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
            monitor.otherNetworkInfo = (NetworkInfo)intent.getParcelableExtra("otherNetwork");
            monitor.reason = intent.getStringExtra("reason");
            monitor.failover = intent.getBooleanExtra("isFailover", false);
            
    		StringBuilder builder = new StringBuilder("onReceive(): mNetworkInfo=");
    		builder.append(monitor.networkInfo).append(" mOtherNetworkInfo = ");
    		builder.append(monitor.otherNetworkInfo == null ? "[none]" : monitor.otherNetworkInfo + " noConn=" + flag);
    		builder.append(" mState=").append(monitor.state);
    		LogTag.verbose(builder.toString());
    		Iterator iterator = monitor.handlers.keySet().iterator();
    		while (iterator.hasNext()) {
    			Handler handler = (Handler) iterator.next();
    			
    			// Each handler receives an empty message whose code is the value stored for it in
    			// handlers.
    			Message message = Message.obtain(handler, ((Integer) monitor.handlers.get(handler)).intValue());
    			handler.sendMessage(message);
    		}
    		return;
        }
        LogTag.verbose((new StringBuilder()).append("called with ").append(monitor.state).append(" and ").append(intent).toString());
    }

    /**
     * Package-visible constructor; the byte parameter only distinguishes it from the private one.
     */
    ConnectivityReceiver(NetworkStateMonitor owner, byte unused) {
        this(owner);
    }
    
}
