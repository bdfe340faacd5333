package de.fennolia.android.list;

/**
 * One row of a CellAdapter: its type, the data it shows, an optional extra value and the height
 * the row takes (only positive heights count in CellAdapter.getAvailableHeight).
 */
public class CellItem {

	public final CellType type;
	public final Object data;
	public final Object extra;
	public int height;

	public CellItem(CellType type, Object data) {
		this(type, data, null);
	}

	public CellItem(CellType type, Object data, Object extra) {
		this.type = type;
		this.data = data;
		this.extra = extra;
	}
}
