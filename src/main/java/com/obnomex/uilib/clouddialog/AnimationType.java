package com.obnomex.uilib.clouddialog;

/**
 * Transition used by NavigationViewContainer for a push or pop.
 */
enum AnimationType {
	NoAnimation, PushAnimation, PopAnimation
}
