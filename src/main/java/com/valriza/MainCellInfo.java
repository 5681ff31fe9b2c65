/*
 * Plain holder for the serving cell's identifiers, carrier, radio type, signal strength, timing
 * advance and age. Its one-line text form is embedded in CellInfo's output.
 */
package com.valriza;

final class MainCellInfo
{
	public int age;
	public String carrier;
	public int cellId;
	public int locationAreaCode;
	public int mobileCountryCode;
	public int mobileNetworkCode;
	public String radioType;
	public int signalStrength;
	public int timingAdvance;

	/**
	 * Fields print in a fixed order with short labels, so cellId 10 and lac 20 begin "[cid: 10
	 * lac: 20 mcc: ...", and a null carrier prints as "null".
	 */
	public final String toString()
	{
		StringBuilder stringbuilder = new StringBuilder();
		stringbuilder.append("[cid: ");
		stringbuilder.append(cellId);
		stringbuilder.append(" lac: ");
		stringbuilder.append(locationAreaCode);
		stringbuilder.append(" mcc: ");
		stringbuilder.append(mobileCountryCode);
		stringbuilder.append(" mnc: ");
		stringbuilder.append(mobileNetworkCode);
		stringbuilder.append(" Carrier: ");
		stringbuilder.append(carrier);
		stringbuilder.append(" RadioType: ");
		stringbuilder.append(radioType);
		stringbuilder.append(" Age: ");
		stringbuilder.append(age);
		stringbuilder.append(" SignalStrength: ");
		stringbuilder.append(signalStrength);
		stringbuilder.append(" Timing_advance: ");
		stringbuilder.append(timingAdvance);
		stringbuilder.append(" ]");
		return stringbuilder.toString();
	}
}
