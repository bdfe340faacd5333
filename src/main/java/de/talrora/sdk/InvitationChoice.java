package de.talrora.sdk;

/** Event type of a measure point: the invitation was shown, or the user picked one of its buttons. */
public enum InvitationChoice {
    SHOW, PARTICIPATE, DOES_NOT_PARTICIPATE, OPT_OUT
}
