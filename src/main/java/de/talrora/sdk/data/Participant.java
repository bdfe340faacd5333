package de.talrora.sdk.data;

import lombok.Getter;
import lombok.Setter;

/** The participant the server found for this device. */
@Setter
public class Participant {
    private String participantIdentifier;
    private long testerUntil;
    @Getter private Sample sample;

    public static Participant create() {
        return new Participant();
    }
}
