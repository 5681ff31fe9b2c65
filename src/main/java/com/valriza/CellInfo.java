/*
 * Holds a serving cell and its neighbour cells, and renders them as one log string.
 */
package com.valriza;

import java.util.ArrayList;

final class CellInfo
{
	public MainCellInfo mainCell;
	public ArrayList<NeighborCellInfo> neighborCells;

	public final String toString()
	{
		StringBuilder stringbuilder = new StringBuilder();
		stringbuilder.append("Cell Info:");
		stringbuilder.append("[");
		// With no main cell the neighbours are not printed at all, giving "Cell Info:[null ]".
		// Otherwise each neighbour is followed by a comma, so two neighbours end in ", ]".
		if(mainCell != null)
		{
			stringbuilder.append("Main Cell Info:");
			stringbuilder.append(mainCell.toString());
			stringbuilder.append("\n");
			stringbuilder.append("Neighbor Cell Info:");
			stringbuilder.append("[ ");
			if(neighborCells != null)
			{
				for(NeighborCellInfo neighborCell : neighborCells)
				{
					stringbuilder.append(neighborCell);
					stringbuilder.append(",");
				}

			} else
			{
				stringbuilder.append("null");
			}
			stringbuilder.append(" ]");
		} else
		{
			stringbuilder.append("null");
		}
		stringbuilder.append(" ]");
		return stringbuilder.toString();
	}
}
