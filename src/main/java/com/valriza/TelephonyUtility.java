/*
 * Builds a CellPhoneStateListener for each usable SIM slot and switches them on or off for
 * service-state events, by one of three paths: MediaTek reflection, Qualcomm multi-SIM reflection
 * or the plain TelephonyManager. The constructor takes its platform choice from TelephonyInfo and
 * adds listeners that carry TelephonyInfo's own handler. registerListener and unregisterListener
 * walk the same listener list, locked on that list.
 */
package com.valriza;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class TelephonyUtility {
	private Context mContext = null;
	private TelephonyManager mTelephonyMgr = null;
	/**
	 * Set from isMediatekPlatform in the constructor, so on a multi-SIM device the MediaTek path
	 * is tried before the Qualcomm one.
	 */
	private boolean mGEMINI_SUPPORT = false;
	private final TelephonyInfo mTelephonyInfo;

	private ArrayList<CellPhoneStateListener> mLocationPhoneStateListenerList = null;

	public TelephonyUtility(Context context) {
		mContext = context;
		mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		mLocationPhoneStateListenerList = new ArrayList<CellPhoneStateListener>();

		mTelephonyInfo = new TelephonyInfo(context);
		if (mTelephonyInfo.isMediatekPlatform()) {
			setGeminiSupport(true);
		} else {
			setGeminiSupport(false);
		}
		addLocationPhoneStateListener(mTelephonyInfo.getHandler());
	}

	public TelephonyInfo getTelephonyInfo() {
		return mTelephonyInfo;
	}

	public void addLocationPhoneStateListener(Handler handler) {
		// isMultiSim is true only when both slots report a device ID; otherwise a single listener
		// is made for slot 0.
		if (!mTelephonyInfo.isMultiSim()) {
			addLocationPhoneStateListener(0, handler);
		} else {
			// The device ID is looked up again here, and a slot gets a listener only if this
			// second lookup is non-null.
			if (mTelephonyInfo.getImei(0) != null) {
				addLocationPhoneStateListener(0, handler);
			}
			if (mTelephonyInfo.getImei(1) != null) {
				addLocationPhoneStateListener(1, handler);
			}
		}

	}

	private void addLocationPhoneStateListener(int slotId, Handler handler) throws IllegalArgumentException {
		synchronized (mLocationPhoneStateListenerList) {
			// On a single-SIM device only one listener may exist. The constructor already adds
			// one, so any later call there throws.
			if (!mTelephonyInfo.isMultiSim() && mLocationPhoneStateListenerList.size() >= 1) {
				throw new IllegalArgumentException("Not GEMINI_SUPPORT,but more then one sim info is trying to insert");
			}
			// Only negative slots are rejected; there is no upper bound.
			if (slotId < 0) {
				throw new IllegalArgumentException("simId < 0");
			}
			CellPhoneStateListener locationPhoneStateListener = new CellPhoneStateListener(mContext, handler, slotId);
			mLocationPhoneStateListenerList.add(locationPhoneStateListener);

		}
	}


	public void setGeminiSupport(boolean GEMINI_SUPPORT) {
		LogTag.debug("setGeminiSupport(): " + GEMINI_SUPPORT);
		mGEMINI_SUPPORT = GEMINI_SUPPORT;
	}

	public void registerListener() {
		synchronized (mLocationPhoneStateListenerList) {
			if (mTelephonyInfo.isMultiSim()) {
				if (mGEMINI_SUPPORT) {
					for (CellPhoneStateListener temp_listener : mLocationPhoneStateListenerList) {
						final int simID = temp_listener.getSimID();

						// Only slots whose SIM reports SIM_STATE_READY are registered, and a
						// failed reflective call is ignored. listen_mediatek turns "listen" into
						// "listenGemini" when it falls back to the vendor method on the
						// TelephonyManager.
						if (mTelephonyInfo.isSimReady(simID)) {
							try {
								mTelephonyInfo.listen_mediatek(
										"listen",
										temp_listener,
										PhoneStateListener.LISTEN_SERVICE_STATE,
										simID
								);
							} catch (Exception e) {
							}
						}
					}
				} else if (mTelephonyInfo.isQualcommPlatform(mContext)) {
					for (CellPhoneStateListener temp_listener : mLocationPhoneStateListenerList) {
						final int simID = temp_listener.getSimID();

						if (mTelephonyInfo.isSimReady(simID)) {
							// The Qualcomm call passes no slot, only the listener and the event
							// mask.
							mTelephonyInfo.listen_qualcomm(
									mContext,
									"listen",
									temp_listener,
									PhoneStateListener.LISTEN_SERVICE_STATE
							);
						}
					}
				}
			} else {
				// If the device is multi-SIM but neither branch applies, nothing is registered.
				// That case never reaches this loop.
				for (CellPhoneStateListener temp_listener : mLocationPhoneStateListenerList) {
					mTelephonyMgr.listen(temp_listener,
							PhoneStateListener.LISTEN_SERVICE_STATE);
				}
			}
		}
	}

	public void unregisterListener() {
		synchronized (mLocationPhoneStateListenerList) {
			if (mTelephonyInfo.isMultiSim()) {
				// Unlike registerListener, this does not check SIM readiness, so every listener in
				// the list is sent LISTEN_NONE.
				if (mGEMINI_SUPPORT) {
					for (CellPhoneStateListener temp_listener : mLocationPhoneStateListenerList) {
						try {
							mTelephonyInfo.listen_mediatek(
									"listenGemini",
									temp_listener,
									PhoneStateListener.LISTEN_NONE,
									temp_listener.getSimID()
							);
						} catch (Exception e) {
						}
					}
				} else if (mTelephonyInfo.isQualcommPlatform(mContext)) {
					for (CellPhoneStateListener temp_listener : mLocationPhoneStateListenerList) {
						mTelephonyInfo.listen_qualcomm(mContext, "listen", temp_listener, PhoneStateListener.LISTEN_NONE);
					}
				}
			} else {
				for (CellPhoneStateListener temp_listener : mLocationPhoneStateListenerList) {
					mTelephonyMgr.listen(temp_listener, PhoneStateListener.LISTEN_NONE);
				}
			}
		}
	}
}
