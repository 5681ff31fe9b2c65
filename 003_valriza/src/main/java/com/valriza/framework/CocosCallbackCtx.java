/*
 * Holds the callback state for one id; sendResult stores each result and marks the context
 * finished once a result no longer asks to keep the callback.
 */
package com.valriza.framework;

import com.valriza.LogTag;

class CocosCallbackCtx {
	
	private Object id;
	private boolean finished;
	private CocosPluginResult result;
	
	final boolean isFinished(){
		return finished;
	}
	final void sendResult(CocosPluginResult r) {
		synchronized (this) {
			result = r;
			// Once finished, later results only log a warning and finished stays true.
			if (finished) 
			{
				LogTag.warn("Attempted to send a second callback for ID: " + id + "\nResult was: " + r.getMessage());
				return;
			}
			else
			finished = !r.getKeepCallback();
		}
		LogTag.verbose("sendPluginResult(): pluginResult=" + r.getMessage() + ", state=" + r.getStatus());
	}
	//constructor
	CocosCallbackCtx(Object id) {
		this.id = id;
	}

}
