package de.talrora.sdk.data;

import lombok.Getter;
import lombok.Setter;

/** Texts and survey link of the invitation dialog, as read from the sample configuration. */
@Setter
public class InvitationContent {
    @Getter private String surveyUrl, invitationText, invitationTitle, participateButtonText, doNotParticipateButtonText, optOutButtonText;
    private long blockingTime;

    public static InvitationContent create() {
        return new InvitationContent();
    }
}
