package de.talrora.sdk.data;

import lombok.Getter;
import lombok.Setter;

/** The sample a participant belongs to, with its invitation. */
@Setter
public class Sample {
    @Getter private String sampleIdentifier;
    private boolean active;
    @Getter private InvitationContent configuration;

    public static Sample create() {
        return new Sample();
    }
}
