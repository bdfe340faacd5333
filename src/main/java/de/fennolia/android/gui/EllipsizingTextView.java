/*
 * Shows text cut at word boundaries with a trailing "..." so that its layout fits the view's
 * height. onTextChanged stores each externally set text in fullText and marks it dirty,
 * onSizeChanged marks it dirty on resize, and the next onDraw rebuilds the shown text from
 * fullText before drawing. The settingText flag keeps the view's own setText call from overwriting
 * fullText.
 */
package de.fennolia.android.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class EllipsizingTextView extends TextView {

	private boolean needsEllipsis;
	private String fullText;
	private float spacingMult = 1;
	private float spacingAdd = 0;
	private boolean settingText;
	
	public EllipsizingTextView(Context context) {
		super(context);
	}
	
	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private Layout makeLayout(String text) {
		// Measures with the view's paint, content width and the spacing recorded by
		// setLineSpacing, so the height check matches what the view draws.
		return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, spacingMult, spacingAdd, false);
	}

	private void ellipsize() {
		
		String text = fullText;
		Layout layout = makeLayout(text);
		if (layout.getHeight() > getHeight()) {

			// The first cut removes the last word, or the final character if there is no space; a
			// cut at index 0 leaves the text whole. Example: "one two three" becomes "one two",
			// then "one two..." is tested.
			int endIndex = text.lastIndexOf(' ');
			if (endIndex < 0)
				endIndex = text.length() - 1;

			if (endIndex > 0) {
				
				text = fullText.substring(0, endIndex).trim();

				// Keeps dropping the last word until text plus "..." fits; it breaks early only
				// once text is empty, leaving just "...".
				for (layout = makeLayout(text + "..."); layout.getHeight() > getHeight(); layout = makeLayout(text + "...")) {

					endIndex = text.lastIndexOf(' ');
					if (endIndex == -1)
						endIndex = text.length() - 1;

					if (endIndex < 0)
						break;

					text = text.substring(0, endIndex).trim();
				}

				text = text + "...";
			}
		}
		
		// Skips setText when the shown text already matches, so identical text is not reset on
		// every draw.
		if (!text.equals(getText())) {
			
			try {
				// The flag, cleared in finally even if setText throws, tells onTextChanged this is
				// a truncated copy that must not replace fullText.
				settingText = true;
				setText(text);
			}
			finally {
				settingText = false;
			}
		}

		needsEllipsis = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (needsEllipsis) {

			// Calls the superclass setter because the overridden setEllipsize ignores every call;
			// built-in ellipsizing is switched off here.
			super.setEllipsize(null);
			ellipsize();
		}

		super.onDraw(canvas);
	}

	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {
		// Don't allow anyone but us to set the ellipsize mode.
	}

	@Override
	public void setLineSpacing(float add, float mult) {

		spacingAdd = add;
		spacingMult = mult;

		super.setLineSpacing(add, mult);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Only a real change in either dimension triggers a recompute and redraw.
		if (w != oldw || h != oldh) {
			needsEllipsis = true;
			invalidate();
		}
		
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		
		if (!settingText) {
			
			fullText = text.toString();
			needsEllipsis = true;
		}
	}
}
