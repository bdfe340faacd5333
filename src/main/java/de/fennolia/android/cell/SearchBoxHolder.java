/*
 * Turns the search field's IME search action into a SearchListener call with the field's text, and
 * hides the soft keyboard after any editor action.
 */
package de.fennolia.android.cell;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import de.fennolia.android.R;

public class SearchBoxHolder implements TextView.OnEditorActionListener {

	private EditText searchField;
	private SearchListener listener;
	private Context context;
	
	public SearchBoxHolder(Context context, SearchListener listener, View view) {
		this.context = context;
		this.listener = listener;
		this.searchField = (EditText) view.findViewById(R.id.MenuSearch_EditText);
		this.searchField.setOnEditorActionListener(this);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH && this.listener != null) {
			this.listener.onSearch(v.getText().toString());
		}
		
		// Hides the keyboard for every action, including non-search actions and when no listener
		// is set.
		InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
		// Returning false leaves the event unconsumed, so the framework's default handling still
		// runs.
		return false;
	}

}
