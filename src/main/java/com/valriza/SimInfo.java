/*
 * Reports SIM and cell details as strings, built from calls on a TelephonyInfo created in the
 * constructor. The cell location is read once at construction and reused by every cell query,
 * while the phone type and SIM operator are read again on each call. The phone type picks which
 * fields are read, since GSM and CDMA cell locations expose different ones; other types get a
 * default. getProvinceCode passes the ICCID to parseIccId, which hands the text after its first
 * six characters to one of three table parsers.
 */
package com.valriza;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

public class SimInfo {
	private final TelephonyInfo mTelephonyInfo;
	private CellLocation mCellLocation;

	public SimInfo(Context context) {
		mTelephonyInfo = new TelephonyInfo(context);
		if (mTelephonyInfo != null) {
			mCellLocation = mTelephonyInfo.getCellLocation();
		}
	}

	public String getPhoneNumber() {
		return mTelephonyInfo.getPhoneNumber();
	}

	/**
	 * Maps the SIM operator string to "0", "1" or "2" in the groups the inline comments name; a
	 * null or unlisted operator gives "-1".
	 */
	public String getSimType() {
		int simType = -1;
		String operator = mTelephonyInfo.getSimOperator();
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002")
					|| operator.equals("46007")) {
				// 中国移动
				simType = 0;
			} else if (operator.equals("46001")) {
				// 中国联通
				simType = 1;
			} else if (operator.equals("46003")) {
				// 中国电信
				simType = 2;
			}
		}
		return String.valueOf(simType);
	}

	/**
	 * Returns "GSM" or "CDMA" from the phone type, and null for any other type.
	 */
	public String getNetType() {
		String netType = null;
		int devType = mTelephonyInfo.getPhoneType();
		if (devType == TelephonyManager.PHONE_TYPE_GSM) {
			netType = "GSM";
		} else if (devType == TelephonyManager.PHONE_TYPE_CDMA) {
			netType = "CDMA";
		}
		return netType;
	}

	public String getIccId() {
		return mTelephonyInfo.getIccId();
	}

	public String getImsi() {
		return mTelephonyInfo.getImsi();
	}

	public String getRoam() {
		return String.valueOf(mTelephonyInfo.getRoam());
	}

	public String getCountryCode() {
		return mTelephonyInfo.getCountryCode();
	}

	/**
	 * Pads a result from 0 to 9 to two digits, so 5 becomes "05" and 0 becomes "00"; -1 and larger
	 * values are kept as they are. Any exception thrown while parsing, such as a non-numeric digit
	 * group, leaves the default "-1".
	 */
	public String getProvinceCode() {
		String code = "-1";
		try {
			int tmp = parseIccId(mTelephonyInfo.getIccId());
			if (tmp > -1 && tmp < 10) {
				code = "0" + String.valueOf(tmp);
			} else {
				code = String.valueOf(tmp);
			}
		} catch (Exception e) {
		}
		return code;
	}

	/**
	 * For GSM the cell id comes from GsmCellLocation and for CDMA the base station id from
	 * CdmaCellLocation; a phone type or cached location that doesn't match gives "0".
	 */
	public String getCid() {
		int cid = 0;
		int devType = mTelephonyInfo.getPhoneType();
		if (devType == TelephonyManager.PHONE_TYPE_GSM) {
			if (mCellLocation instanceof GsmCellLocation) {
				cid = ((GsmCellLocation) mCellLocation).getCid();
			}
		} else if (devType == TelephonyManager.PHONE_TYPE_CDMA) {
			if (mCellLocation instanceof CdmaCellLocation) {
				cid = ((CdmaCellLocation) mCellLocation).getBaseStationId();
			}
		}
		return String.valueOf(cid);
	}

	/**
	 * Same shape as getCid: GSM reads the location area code, CDMA the network id, and anything
	 * else gives "0".
	 */
	public String getLac() {
		int lac = 0;
		int devType = mTelephonyInfo.getPhoneType();
		if (devType == TelephonyManager.PHONE_TYPE_GSM) {
			if (mCellLocation instanceof GsmCellLocation) {
				lac = ((GsmCellLocation) mCellLocation).getLac();
			}
		} else if (devType == TelephonyManager.PHONE_TYPE_CDMA) {
			if (mCellLocation instanceof CdmaCellLocation) {
				lac = ((CdmaCellLocation) mCellLocation).getNetworkId();
			}
		}
		return String.valueOf(lac);
	}

	/**
	 * Takes the first three characters of the SIM operator string; a null or shorter string throws
	 * inside the try and gives null.
	 */
	public String getMcc() {
		String mcc = null;
		try {
			mcc = mTelephonyInfo.getSimOperator().substring(0, 3);
		} catch (Exception e) {
		}
		return mcc;
	}

	/**
	 * GSM takes the two characters after the first three of the operator string, and CDMA uses the
	 * system id of the cached location. Other phone types, a location of the wrong kind or any
	 * exception give null.
	 */
	public String getMnc() {
		String mnc = null;
		try {
			int devType = mTelephonyInfo.getPhoneType();
			if (devType == TelephonyManager.PHONE_TYPE_GSM) {
				mnc = mTelephonyInfo.getSimOperator().substring(3, 5);
			} else if (devType == TelephonyManager.PHONE_TYPE_CDMA) {
				if (mCellLocation instanceof CdmaCellLocation) {
					mnc = String.valueOf(((CdmaCellLocation) mCellLocation)
							.getSystemId());
				}
			}
		} catch (Exception e) {
		}
		return mnc;
	}

	/**
	 * Only a CDMA cell location supplies a base station latitude here; GSM and other types give
	 * "0". The raw int from CdmaCellLocation is returned unchanged.
	 */
	public String getLat() {
		int lat = 0;
		int devType = mTelephonyInfo.getPhoneType();
		if (devType == TelephonyManager.PHONE_TYPE_CDMA) {
			if (mCellLocation instanceof CdmaCellLocation) {
				lat = ((CdmaCellLocation) mCellLocation)
						.getBaseStationLatitude();
			}
		}
		return String.valueOf(lat);
	}

	/**
	 * Mirrors getLat for the base station longitude.
	 */
	public String getLon() {
		int lon = 0;
		int devType = mTelephonyInfo.getPhoneType();
		if (devType == TelephonyManager.PHONE_TYPE_CDMA) {
			if (mCellLocation instanceof CdmaCellLocation) {
				lon = ((CdmaCellLocation) mCellLocation)
						.getBaseStationLongitude();
			}
		}
		return String.valueOf(lon);
	}

	/**
	 * When the ICCID starts with "8986", the next two digits choose the parser for everything from
	 * index 6 on; any other ICCID is read as a mobile one from index 6 on. An unlisted group gives 0
	 * and an empty ICCID gives -1. Parse errors go up to the caller.
	 */
	private int parseIccId(String iccId) throws Exception {

		int code = -1;
		if (!TextUtils.isEmpty(iccId) && iccId.length() > 0) {
			// An ICCID with fewer than four characters throws here, and getProvinceCode catches
			// it.
			String tmp = iccId.substring(0, 4);
			if (tmp.equals("8986")) {
				tmp = iccId.substring(4, 6);
				if (tmp.equals("00") || tmp.equals("02") || tmp.equals("07")) {
					// 移动
					code = parseCmcc(iccId.substring(6, iccId.length()));
				} else if (tmp.equals("01")) {
					// 联通
					code = parseCncc(iccId.substring(6, iccId.length()));
				} else if (tmp.equals("03")) {
					// 电信
					code = parseCtcc(iccId.substring(6, iccId.length()));
				} else {
					// 其他
					code = 0;
				}
			} else {
				// 移动
				code = parseCmcc(iccId.substring(6, iccId.length()));
			}
		}

		return code;
	}

	/**
	 * Reads the digits at positions 2 and 3 of the text after the ICCID prefix; for "1234567" that
	 * is "34", giving 34. Text of four characters or fewer gives -1, and non-digits there throw
	 * NumberFormatException.
	 */
	private int parseCmcc(String cmcc) throws Exception {

		int code = -1;

		if (!TextUtils.isEmpty(cmcc) && cmcc.length() > 4) {
			code = Integer.parseInt(cmcc.substring(2, 4));
		}

		return code;
	}

	private int parseCncc(String cncc) throws Exception {

		int code = -1;

		if (!TextUtils.isEmpty(cncc) && cncc.length() >= 6) {
			int tmp = 0;
			// The character at position 2 decides where the two-digit group lies: "008109" has an
			// 8 there, so "10" is read and the table gives 5, while "001011" reads "11" from
			// positions 4 and 5 and gives 1. Shorter text gives -1, and numbers absent from the
			// table give 0.
			if (cncc.substring(2, 3).equals("8")) {
				tmp = Integer.parseInt(cncc.substring(3, 5));
			} else {
				tmp = Integer.parseInt(cncc.substring(4, 6));
			}

			if (10 == tmp) {
				code = 5;
			} else if (11 == tmp) {
				code = 1;
			} else if (13 == tmp) {
				code = 2;
			} else if (17 == tmp) {
				code = 15;
			} else if (18 == tmp) {
				code = 3;
			} else if (19 == tmp) {
				code = 4;
			} else if (30 == tmp) {
				code = 12;
			} else if (31 == tmp) {
				code = 9;
			} else if (34 == tmp) {
				code = 10;
			} else if (36 == tmp) {
				code = 11;
			} else if (38 == tmp) {
				code = 13;
			} else if (50 == tmp) {
				code = 21;
			} else if (51 == tmp) {
				code = 19;
			} else if (59 == tmp) {
				code = 20;
			} else if (70 == tmp) {
				code = 28;
			} else if (71 == tmp) {
				code = 17;
			} else if (74 == tmp) {
				code = 18;
			} else if (75 == tmp) {
				code = 14;
			} else if (76 == tmp) {
				code = 16;
			} else if (79 == tmp) {
				code = 25;
			} else if (81 == tmp) {
				code = 22;
			} else if (83 == tmp) {
				code = 31;
			} else if (84 == tmp) {
				code = 26;
			} else if (85 == tmp) {
				code = 23;
			} else if (86 == tmp) {
				code = 24;
			} else if (87 == tmp) {
				code = 27;
			} else if (88 == tmp) {
				code = 29;
			} else if (89 == tmp) {
				code = 30;
			} else if (90 == tmp) {
				code = 7;
			} else if (91 == tmp) {
				code = 6;
			} else if (97 == tmp) {
				code = 8;
			} else {
				code = 0;
			}
		}

		return code;
	}

	private int parseCtcc(String ctcc) throws Exception {

		int code = -1;

		if (!TextUtils.isEmpty(ctcc) && ctcc.length() >= 6) {

			// Reads the three characters at positions 4 to 6 as one number, so "0000320" gives
			// 320.
			int tmp = Integer.parseInt(ctcc.substring(4, 7));

			// Branches are tried in order and the first match wins; single values such as 24 or
			// 701 share a code with a range, and a number matching nothing gives 0. For example
			// 320 falls in 310 to 340 and gives 3.
			if (10 == tmp) {
				code = 1;
			} else if (21 == tmp) {
				code = 9;
			} else if (22 == tmp) {
				code = 2;
			} else if (23 == tmp) {
				code = 31;
			} else if (310 <= tmp && 340 >= tmp) {
				code = 3;
			} else if (349 <= tmp && 359 >= tmp) {
				code = 4;
			} else if (470 <= tmp && 483 >= tmp) {
				code = 5;
			} else if ((410 <= tmp && 429 >= tmp) || 24 == tmp) {
				code = 6;
			} else if (431 <= tmp && 448 >= tmp) {
				code = 7;
			} else if (451 <= tmp && 469 >= tmp) {
				code = 8;
			} else if ((510 <= tmp && 527 >= tmp) || 25 == tmp) {
				code = 10;
			} else if (570 <= tmp && 580 >= tmp) {
				code = 11;
			} else if (550 <= tmp && 566 >= tmp) {
				code = 12;
			} else if (591 <= tmp && 599 >= tmp) {
				code = 13;
			} else if ((790 <= tmp && 799 >= tmp) || 701 == tmp) {
				code = 14;
			} else if ((530 <= tmp && 546 >= tmp)
					|| (631 <= tmp && 635 >= tmp)) {
				code = 15;
			} else if (370 <= tmp && 398 >= tmp) {
				code = 16;
			} else if ((710 <= tmp && 728 >= tmp) || 27 == tmp) {
				code = 17;
			} else if (730 <= tmp && 746 >= tmp) {
				code = 18;
			} else if ((660 <= tmp && 668 >= tmp) || (750 <= tmp && 769 >= tmp)
					|| 20 == tmp) {
				code = 19;
			} else if (770 <= tmp && 779 >= tmp) {
				code = 20;
			} else if (898 == tmp) {
				code = 21;
			} else if ((812 <= tmp && 839 >= tmp) || 28 == tmp) {
				code = 22;
			} else if (851 <= tmp && 859 >= tmp) {
				code = 23;
			} else if ((691 <= tmp && 692 >= tmp) || (870 <= tmp && 888 >= tmp)) {
				code = 24;
			} else if (891 <= tmp && 897 >= tmp) {
				code = 25;
			} else if ((910 <= tmp && 919 >= tmp) || 29 == tmp) {
				code = 26;
			} else if (930 <= tmp && 943 >= tmp) {
				code = 27;
			} else if (951 <= tmp && 955 >= tmp) {
				code = 29;
			} else if (970 <= tmp && 979 >= tmp) {
				code = 28;
			} else if ((901 <= tmp && 909 >= tmp)
					|| (990 <= tmp && 999 >= tmp)) {
				code = 30;
			} else {
				code = 0;
			}
		}

		return code;
	}
}
