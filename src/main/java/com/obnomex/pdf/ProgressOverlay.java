/*
 * Shows a "current / total" progress readout in one of two containers found by id, each holding a
 * bar and a text view. The primary container shows while the activity's overlay is hidden, the
 * secondary one while it is shown, and neither once progress completes or hide is called.
 * setProgress records whether work is still running and then reapplies visibility from the overlay
 * state. updateVisibility can also be called on its own when the overlay toggles.
 */
package com.obnomex.pdf;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnomex.resources.ViewIds;

public class ProgressOverlay {

	private View primaryContainer;
	private ProgressBar primaryBar;
	private TextView primaryText;

	private View secondaryContainer;
	private ProgressBar secondaryBar;
	private TextView secondaryText;

	private boolean inProgress;
	final PdfReaderActivity activity;

	public ProgressOverlay(PdfReaderActivity activity, int primaryId, int secondaryId) {
		this.activity = activity;

		inProgress = false;
		// A missing container leaves its bar and text null. Later code checks only the container,
		// so a container that is found must hold both child views.
		primaryContainer = activity.findViewById(primaryId);
		if (primaryContainer != null) {
			primaryBar = (ProgressBar) primaryContainer.findViewById(ViewIds.ppdProgressBar);
			primaryText = (TextView) primaryContainer.findViewById(ViewIds.ppdProgressTextView);
		}

		secondaryContainer = activity.findViewById(secondaryId);
		if (secondaryContainer != null) {
			secondaryBar = (ProgressBar) secondaryContainer.findViewById(ViewIds.ppdProgressBar);
			secondaryText = (TextView) secondaryContainer.findViewById(ViewIds.ppdProgressTextView);
		}

	}

	public void hide() {
		inProgress = false;
		if (primaryContainer != null) {
			primaryContainer.setVisibility(View.GONE);
		}
		if (secondaryContainer != null) {
			secondaryContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * A missing container is skipped, as elsewhere. Example:
	 * total 10, current 3 shows "3 / 10"; current 10 ends progress and hides both.
	 */
	public void setProgress(int total, int current) {

		// With total 0 and current 0, progress counts as finished, and both containers are hidden.
		inProgress = current < total;

		String label = current + " / " + total;
		if (primaryContainer != null) {
			primaryBar.setMax(total);
			primaryBar.setProgress(current);
			primaryText.setText(label);
		}

		if (secondaryContainer != null) {
			secondaryBar.setMax(total);
			secondaryBar.setProgress(current);
			secondaryText.setText(label);
		}

		updateVisibility(activity.isOverlayShown());
	}

	public void updateVisibility(boolean overlayUp) {
		// Three cases: when not in progress both are hidden; with the overlay up only the
		// secondary container shows; otherwise only the primary one shows.
		if(!inProgress) {
			if (primaryContainer != null) {
				primaryContainer.setVisibility(View.GONE);
			}
			if (secondaryContainer != null) {
				secondaryContainer.setVisibility(View.GONE);
			}
		} else if(overlayUp) {
			if (primaryContainer != null) {
				primaryContainer.setVisibility(View.GONE);
			}
			if (secondaryContainer != null) {
				secondaryContainer.setVisibility(View.VISIBLE);
			}
		} else {
			if (primaryContainer != null) {
				primaryContainer.setVisibility(View.VISIBLE);
			}
			if (secondaryContainer != null) {
				secondaryContainer.setVisibility(View.GONE);
			}
		}
	}

}
