package com.obnomex.p4p;

import com.obnomex.p4p.compat.P4PFragmentBase;
import com.obnomex.p4p.subscription.Issue;

/**
 * Base fragment that forwards issue actions to its hosting P4PActivity.
 * @see P4PFragmentBase
 *
 */
public class P4PFragment extends P4PFragmentBase{
	/**
	 * The cast fails unless the host is a P4PActivity. Returns null while detached.
	 */
	public P4PActivity getHostActivity() {
		return (P4PActivity)getActivity();
	}
	
	protected void handleIssueUpdate(Issue i, Object ctx){
		getHostActivity().handleIssueUpdate(i, ctx);
	}

	protected void openIssueDefault(Issue i, Object ctx) {
		getHostActivity().openIssueDefault(i, ctx);
	}
}
