package de.talrora.sdk;

/** Layouts of the survey SDK. */
public final class LayoutRes {
    public static final int invitation_dialog = R.layout.invitation_dialog;
}
