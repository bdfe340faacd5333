/*
 * Copies the generated R.id values for the invitation dialog's title, text and three answer
 * buttons into one SDK class.
 */
package de.talrora.sdk;

/** View ids of the invitation dialog layout. */
public final class IdRes {
    public static final int invitationTitle = R.id.invitationTitle;
    public static final int invitationText = R.id.invitationText;
    public static final int participateButton = R.id.participateButton;
    public static final int doNotParticipateButton = R.id.doNotParticipateButton;
    public static final int neverParticipateButton = R.id.neverParticipateButton;
}
