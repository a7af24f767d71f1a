/*
 * Holds the device's network codes, the operator name and a chosen carrier in static fields shared
 * across the process. init fills the MCC, MNC and operator name from the Android configuration and
 * TelephonyManager. The carrier starts as U and changes only through setCarrier. getMCC and getMNC
 * return null until init or a setter runs.
 */
package com.belravel.common.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

public class CarrierData {
	public enum WirelessCarrier {
		/**
		 * Verizon Wireless
		 */
		VZW,
		/**
		 * AT&T
		 */
		ATT,
		U,
		NC;
		
		/**
		 * Matches exact, case-sensitive codes, so anything else, lowercase included, becomes NC. A
		 * null string throws NullPointerException.
		 */
		public static WirelessCarrier fromString(String str) {
			WirelessCarrier retval;
			if (str.equals("VZW")) {
				retval = VZW;
			} else if (str.equals("ATT")) {
				retval = ATT;
			} else if (str.equals("U")) {
				retval = U;
			} else {
				retval = NC;
			}
			return retval;
		}
		
		/**
		 * Only VZW and ATT have names; U and NC give an empty string.
		 */
		public static String fullCarrierName(WirelessCarrier astr) {
			String fullCarrierName = "";
			switch (astr) {
			case VZW: 
				fullCarrierName = "Verizon Wireless";
				break;
			case ATT:
				fullCarrierName = "AT&T";
				break;
			}
			return fullCarrierName;
		}
	};
	
	public static void init(Context context) {
		try {
			Configuration config = context.getResources().getConfiguration();
			// Each int code is stored as its decimal text, e.g. 310 becomes "310". If anything
			// later in the block throws, both codes are blanked again and the operator name keeps
			// its old value.
			MNC = String.valueOf(config.mnc);
			MCC = String.valueOf(config.mcc);
			TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));  
			if (telephonyManager != null)
				CarrierData.setCarrierString(telephonyManager.getNetworkOperatorName());
			else
				CarrierData.setCarrierString("");
	
		} catch (Exception e) {
			DLog.v("Error retrieving MNC or MCC: " + e.getMessage());
			MNC = "";
			MCC = "";
		}
	}
	
	private static WirelessCarrier carrier = WirelessCarrier.U;
	private static String MCC;
	private static String MNC;
	private static String CARRIER_STRING = "";
	
	public static void setCarrier(WirelessCarrier newcarrier) {
		carrier = newcarrier;
	}
	
	public static WirelessCarrier getCarrier() {
		return carrier;
	}
	
	public static void setMNC(String newMNC) {
		MNC = newMNC;
	}
	
	public static String getMNC() {
		return MNC;
	}
	
	public static void setMCC(String newMCC) {
		MCC = newMCC;
	}
	
	public static String getMCC() {
		return MCC;
	}
	
	public static void setCarrierString(String newCS) {
		CARRIER_STRING = newCS;
	}
	
	public static String getCarrierString() {
		return CARRIER_STRING;
	}
}
