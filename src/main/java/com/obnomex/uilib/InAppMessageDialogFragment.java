package com.obnomex.uilib;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnomex.p4p.inappmsg.InappMessage;
import com.obnomex.resources.ViewIds;

import java.util.List;

/**
 * Fragment form of InAppMessageDialog, shown as a dialog or embedded in a container. Arguments:
 * dialogLayoutResId, helloMessageString, updateMessageString, eolMessageString,
 * shouldDialogBeFullScreen, and pendingMessages (InappMessages paged with the toolbar buttons).
 */
public class InAppMessageDialogFragment extends DialogFragment {

	View prevButton, nextButton;
	List<InappMessage> messages;
	InappMessage currentMessage;
	int currentIndex;
	private InAppMessageDialog dialog;

	private InAppMessageDialog getMessageDialog() {
		if (dialog == null) {
			Bundle args = getArguments();
			dialog = new InAppMessageDialog(getActivity(), args.getString("helloMessageString"),
					args.getString("updateMessageString"), args.getString("eolMessageString"),
					args.getInt("dialogLayoutResId"));
			if (args.getBoolean("shouldDialogBeFullScreen")) {
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			messages = args.getParcelableArrayList("pendingMessages");
			if (messages != null && !messages.isEmpty()) {
				dialog.findViewById(ViewIds.HelloMessageDialog_TopLayout).setVisibility(View.GONE);
				dialog.findViewById(ViewIds.InAppMsgToolbarLayout).setVisibility(View.VISIBLE);
				View.OnClickListener nav = new NavButtonClickListener(this);
				prevButton = dialog.prevButton;
				nextButton = dialog.nextButton;
				prevButton.setOnClickListener(nav);
				nextButton.setOnClickListener(nav);
				currentIndex = 0;
				currentMessage = messages.get(0);
				showCurrentMessage();
			}
		}
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return getMessageDialog();
	}

	/** The dialog is styled by its own theme and already has its content, so no frame style is applied. */
	@Override
	public void setupDialog(Dialog dialog, int style) {
	}

	/** Embedded: takes over the dialog's content; its close button then removes this fragment. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getShowsDialog()) return null;
		View content = ((ViewGroup) getMessageDialog().findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) content.getParent()).removeView(content);
		content.findViewById(ViewIds.HelloMessageDialog_CloseButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().beginTransaction().remove(InAppMessageDialogFragment.this).commit();
			}
		});
		return content;
	}

	final boolean isValidIndex(int i) {
		return messages != null && i >= 0 && i < messages.size();
	}

	void showCurrentMessage() {
		dialog.messages = messages;
		dialog.currentMessage = currentMessage;
		dialog.currentIndex = currentIndex;
		dialog.refresh();
		prevButton.setEnabled(isValidIndex(currentIndex - 1));
		nextButton.setEnabled(isValidIndex(currentIndex + 1));
	}
}
