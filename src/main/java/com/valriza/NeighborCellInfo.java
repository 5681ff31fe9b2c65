/*
 * Holder for one neighbouring cell's id, area code, scrambling code and RSSI. toString gives, for
 * example, "[cid: 1 lac: 2 Psc: 3 Rssi: -80 ]", which CellInfo joins with commas.
 */
package com.valriza;

final class NeighborCellInfo
{
	public int cellId;
	public int locationAreaCode;
    public int primaryScramblingCode;
    public int rssi;

	public final String toString()
	{
		StringBuilder stringbuilder = new StringBuilder();
		stringbuilder.append("[cid: ");
		stringbuilder.append(cellId);
		stringbuilder.append(" lac: ");
		stringbuilder.append(locationAreaCode);
		stringbuilder.append(" Psc: ");
		stringbuilder.append(primaryScramblingCode);
		stringbuilder.append(" Rssi: ");
		stringbuilder.append(rssi);
		stringbuilder.append(" ]");
		return stringbuilder.toString();
	}
}
