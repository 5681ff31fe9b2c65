/*
 * Parcelable creator that rebuilds an IAppInfo from a parcel and allocates IAppInfo arrays during
 * unmarshalling.
 */
package com.valriza;

import android.os.Parcel;
import android.os.Parcelable;

final class IAppInfoCreator implements Parcelable.Creator {
	
	public final Object createFromParcel(Parcel parcel) {
		return new IAppInfo(parcel);
	}
	
	public final Object[] newArray(int i) {
		return new IAppInfo[i];
	}
}
