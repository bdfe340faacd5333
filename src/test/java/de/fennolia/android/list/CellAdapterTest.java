/*
 * Checks that CellAdapter gives each distinct CellType a view type number in order of first
 * appearance, and recomputes the numbers on notifyDataSetChanged.
 */
package de.fennolia.android.list;

import static de.fennolia.android.list.CellType.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;

public class CellAdapterTest {

	@Test
	public void viewTypesNumberDistinctTypesInOrderOfFirstAppearance() {
		CellAdapter a = new CellAdapter() {
			public View getView(int p, View v, ViewGroup g) { return v; }
		};
		a.notifyDataSetChanged();
		// With no items there is still one view type, as Android adapters must report at least
		// one.
		assertEquals(1, a.getViewTypeCount());
		for (CellType t : new CellType[] { NewsChannelHeader, ArticleCell, ArticleCell, NewsChannelFooter, NewsChannelHeader })
			a.items.add(new CellItem(t, null));
		a.notifyDataSetChanged();
		assertEquals(3, a.getViewTypeCount());
		// Header is 0 and Article is 1; the second Article keeps 1, Footer is 2, and the repeated
		// Header reuses 0.
		int[] expected = { 0, 1, 1, 2, 0 };
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], a.getItemViewType(i));
		a.items.remove(0);
		a.notifyDataSetChanged();
		// Once the first header is removed, Article appears first and becomes 0, and the Header at
		// position 3 is the third new type, so it becomes 2.
		assertEquals(0, a.getItemViewType(0));
		assertEquals(2, a.getItemViewType(3));
	}
}
