/*
 * Turns the SIM and network data exposed by DualSimTelephony into string codes. Every public
 * getter first asks hasSim() and, when no SIM is ready, returns a fixed default ("-1", "" or "0"
 * depending on the getter) without further lookups. getCarrierId slices the SIM serial into a
 * prefix and a two-digit selector, then hands the rest of the serial to one of three private
 * static parsers, each of which turns a field of it into a small number. getCarrierId then renders
 * that number as at least two characters.
 */
package com.valriza;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

public final class CarrierInfo {

    /**
     * Single source for all lookups; each call on it re-runs the dual-SIM detection, since nothing
     * is cached between calls.
     */
    private final DualSimTelephony telephony;

    public CarrierInfo(Context context) {
        telephony = new DualSimTelephony(context);
    }

    /**
     * Maps the ready SIM's operator code to "0" for 46000, 46002 or 46007, "1" for 46001 and "2"
     * for 46003; any other code, a null code or no ready SIM gives "-1".
     */
    public final String getCarrierType() {
        int carrType = -1;
        if (telephony.hasSim()) {
            String simOperator = telephony.getSimOperator();
            if (simOperator != null) {
                if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
                    carrType = 0;
                } else if (simOperator.equals("46001")) {
                    carrType = 1;
                } else if (simOperator.equals("46003")) {
                    carrType = 2;
                }
            }
        }
        return String.valueOf(carrType);
    }

    /**
     * Returns "-1" when no SIM is ready; with a SIM, a null or empty serial leaves num at -1 and
     * so also gives "-1".
     */
    public final String getCarrierId() {
        String carrierId = "-1";
        if (telephony.hasSim()) {
            int num = -1;
            String simSerial = telephony.getSimSerialNumber();
            if (null != simSerial && 0 < simSerial.length()) {
                // Only these four characters go to parseCmccCode, whose length check needs more
                // than four, so for a serial not starting with 8986 num stays -1.
                String iccIdSAT = simSerial.substring(0, 4);
                if (!iccIdSAT.equals("8986")) {
                    num = parseCmccCode(iccIdSAT);
                } else {
                    // Characters 4 and 5 pick the parser, which receives the serial from index 6
                    // on; e.g. "898601" followed by "128104" sends "128104" to parseCnccCode.
                    // Selector values other than 00, 01, 02, 03 and 07 set num to 0, reported as
                    // "00".
                    iccIdSAT = simSerial.substring(4, 6);
                    if (iccIdSAT.equals("00") || iccIdSAT.equals("02") || iccIdSAT.equals("07")) {
                        iccIdSAT = simSerial.substring(6, simSerial.length());
                        num = parseCmccCode(iccIdSAT);
                    } else if (iccIdSAT.equals("01")) {
                        iccIdSAT = simSerial.substring(6, simSerial.length());
                        num = parseCnccCode(iccIdSAT);
                    } else if (iccIdSAT.equals("03")) {
                        iccIdSAT = simSerial.substring(6, simSerial.length());
                        num = parseCtccCode(iccIdSAT);
                    } else {
                        num = 0;
                    }
                }
            }
            // Single digits get a leading zero, so 5 becomes "05" and 0 becomes "00", while -1
            // stays "-1" and 21 stays "21".
            if (0 <= num && 10 > num) {
                carrierId = "0" + num;
            } else {
                carrierId = String.valueOf(num);
            }
        }
        return carrierId;
    }

    /**
     * Gives "GSM" or "CDMA" from the phone type, and "" for no ready SIM or any other type,
     * including the -1 that DualSimTelephony returns when a slot lookup fails.
     */
    public final String getNetworkType() {
        String networkType = "";
        if (telephony.hasSim()) {
            int phoneType = telephony.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
                networkType = "GSM";
            } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                networkType = "CDMA";
            }
        }
        return networkType;
    }

    /**
     * The telephony value is passed through unchecked, so this can be null when the lookup yields
     * null.
     */
    public final String getSimSerial() {
        String simSerial = "";
        if (telephony.hasSim()) {
            simSerial = telephony.getSimSerialNumber();
        }
        return simSerial;
    }

    public final String getSubscriberId() {
        String subscriberId = "";
        if (telephony.hasSim()) {
            subscriberId = telephony.getSubscriberId();
        }
        return subscriberId;
    }

    /**
     * Encodes the flag as "1" or "0"; "0" also when no SIM is ready.
     */
    public final String isRoaming() {
        boolean isRoaming = false;
        if (telephony.hasSim()) {
            isRoaming = telephony.isRoaming();
        }
        return String.valueOf(isRoaming ? 1 : 0);
    }

    public final String getSimCountryIso() {
        String simCountryIos = "";
        if (telephony.hasSim()) {
            simCountryIos = telephony.getSimCountryIso();
        }
        return simCountryIos;
    }

    /**
     * The location subclass follows the phone type: a GSM location gives its cell id, a CDMA
     * location its base station id. A null location, any other phone type or no ready SIM leaves
     * "0".
     */
    public final String getCellId() {
        int cellId = 0;
        if (telephony.hasSim()) {
            int phoneType = telephony.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) telephony.getCellLocation();
                if (gsmCellLocation != null) {
                    cellId = gsmCellLocation.getCid();
                }
            } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) telephony.getCellLocation();
                if (cdmaCellLocation != null) {
                    cellId = cdmaCellLocation.getBaseStationId();
                }
            }
        }
        return String.valueOf(cellId);
    }

    /**
     * Reads the characters at indexes 2 and 3 as a decimal number, so "12074" gives 7. Input that
     * is null, shorter than five characters or non-numeric at those positions (logged) leaves -1.
     */
    private static int parseCmccCode(String iccid) {
        int carrierId = -1;
        if (iccid != null && iccid.length() > 4) {
            String mnc = iccid.substring(2, 4);
            try {
                carrierId = Integer.parseInt(mnc);
            } catch (Exception e) {
                LogTag.error("parse cmcc error: " + e);
            }
        }
        return carrierId;
    }

    /**
     * Which two-digit field is read depends on the character at index 2: if it is '8' the field is
     * indexes 3-4, otherwise 4-5. E.g. "128104" has '8' at index 2, reads "10" and returns 5,
     * while "120011" reads "11" and returns 1.
     */
    private static int parseCnccCode(String iccid) {
        int carrierId = -1;
        if (iccid != null && iccid.length() >= 6) {
            String mnc;
            if (iccid.substring(2, 3).equals("8")) {
                mnc = iccid.substring(3, 5);
            } else {
                mnc = iccid.substring(4, 6);
            }
            try {
                carrierId = Integer.parseInt(mnc);
            } catch (Exception e) {
                LogTag.error("parse cncc error: " + e);
            }
            // Values missing from the table, including the -1 left by a parse failure, become 0,
            // so once the length check passes the result is between 0 and 31.
            if (10 == carrierId) {
                carrierId = 5;
            } else if (11 == carrierId) {
                carrierId = 1;
            } else if (13 == carrierId) {
                carrierId = 2;
            } else if (17 == carrierId) {
                carrierId = 15;
            } else if (18 == carrierId) {
                carrierId = 3;
            } else if (19 == carrierId) {
                carrierId = 4;
            } else if (30 == carrierId) {
                carrierId = 12;
            } else if (31 == carrierId) {
                carrierId = 9;
            } else if (34 == carrierId) {
                carrierId = 10;
            } else if (36 == carrierId) {
                carrierId = 11;
            } else if (38 == carrierId) {
                carrierId = 13;
            } else if (50 == carrierId) {
                carrierId = 21;
            } else if (51 == carrierId) {
                carrierId = 19;
            } else if (59 == carrierId) {
                carrierId = 20;
            } else if (70 == carrierId) {
                carrierId = 28;
            } else if (71 == carrierId) {
                carrierId = 17;
            } else if (74 == carrierId) {
                carrierId = 18;
            } else if (75 == carrierId) {
                carrierId = 14;
            } else if (76 == carrierId) {
                carrierId = 16;
            } else if (79 == carrierId) {
                carrierId = 25;
            } else if (81 == carrierId) {
                carrierId = 22;
            } else if (83 == carrierId) {
                carrierId = 31;
            } else if (84 == carrierId) {
                carrierId = 26;
            } else if (85 == carrierId) {
                carrierId = 23;
            } else if (86 == carrierId) {
                carrierId = 24;
            } else if (87 == carrierId) {
                carrierId = 27;
            } else if (88 == carrierId) {
                carrierId = 29;
            } else if (89 == carrierId) {
                carrierId = 30;
            } else if (90 == carrierId) {
                carrierId = 7;
            } else if (91 == carrierId) {
                carrierId = 6;
            } else if (97 == carrierId) {
                carrierId = 8;
            } else {
                carrierId = 0;
            }
        }
        return carrierId;
    }

    /**
     * Reads the three characters at indexes 4 to 6 as a number and maps it to a small code by
     * exact values and ranges. E.g. "1234325" parses 325, which lies in 310-340 and returns 3, and
     * "0000022" parses "022" as 22 and returns 2.
     */
    private static int parseCtccCode(String iccid) {
        int carrierId = -1;
        if (iccid != null && iccid.length() >= 6) {
            String mnc = iccid.substring(4, 7);
            try {
                carrierId = Integer.parseInt(mnc);
            } catch (Exception e) {
                LogTag.error("parse ctcc error: " + e);
            }
            // Tests run in order. The values 20 to 29 are matched singly next to the three-digit
            // ranges. Anything unmatched, including -1 after a parse failure, becomes 0, so a
            // parse error never comes back as -1 here.
            if (10 == carrierId) {
                carrierId = 1;
            } else if (21 == carrierId) {
                carrierId = 9;
            } else if (22 == carrierId) {
                carrierId = 2;
            } else if (23 == carrierId) {
                carrierId = 31;
            } else if (310 <= carrierId && 340 >= carrierId) {
                carrierId = 3;
            } else if (349 <= carrierId && 359 >= carrierId) {
                carrierId = 4;
            } else if (470 <= carrierId && 483 >= carrierId) {
                carrierId = 5;
            } else if ((410 <= carrierId && 429 >= carrierId) || 24 == carrierId) {
                carrierId = 6;
            } else if (431 <= carrierId && 448 >= carrierId) {
                carrierId = 7;
            } else if (451 <= carrierId && 469 >= carrierId) {
                carrierId = 8;
            } else if ((510 <= carrierId && 527 >= carrierId) || 25 == carrierId) {
                carrierId = 10;
            } else if (570 <= carrierId && 580 >= carrierId) {
                carrierId = 11;
            } else if (550 <= carrierId && 566 >= carrierId) {
                carrierId = 12;
            } else if (591 <= carrierId && 599 >= carrierId) {
                carrierId = 13;
            } else if ((790 <= carrierId && 799 >= carrierId) || 701 == carrierId) {
                carrierId = 14;
            } else if ((530 <= carrierId && 546 >= carrierId) || (631 <= carrierId && 635 >= carrierId)) {
                carrierId = 15;
            } else if (370 <= carrierId && 398 >= carrierId) {
                carrierId = 16;
            } else if ((710 <= carrierId && 728 >= carrierId) || 27 == carrierId) {
                carrierId = 17;
            } else if (730 <= carrierId && 746 >= carrierId) {
                carrierId = 18;
            } else if ((660 <= carrierId && 668 >= carrierId) || (750 <= carrierId && 769 >= carrierId) || 20 == carrierId) {
                carrierId = 19;
            } else if (770 <= carrierId && 779 >= carrierId) {
                carrierId = 20;
            } else if (898 == carrierId) {
                carrierId = 21;
            } else if ((812 <= carrierId && 839 >= carrierId) || 28 == carrierId) {
                carrierId = 22;
            } else if (851 <= carrierId && 859 >= carrierId) {
                carrierId = 23;
            } else if ((691 <= carrierId && 692 >= carrierId) || (870 <= carrierId && 888 >= carrierId)) {
                carrierId = 24;
            } else if (891 <= carrierId && 897 >= carrierId) {
                carrierId = 25;
            } else if ((910 <= carrierId && 919 >= carrierId) || 29 == carrierId) {
                carrierId = 26;
            } else if (930 <= carrierId && 943 >= carrierId) {
                carrierId = 27;
            } else if (951 <= carrierId && 955 >= carrierId) {
                carrierId = 29;
            } else if (970 <= carrierId && 979 >= carrierId) {
                carrierId = 28;
            } else if ((901 <= carrierId && 909 >= carrierId) || (990 <= carrierId && 999 >= carrierId)) {
                carrierId = 30;
            } else {
                carrierId = 0;
            }
        }
        return carrierId;
    }
}
