package com.starmicronics.starioextension;

/**
 * The base of the melody speaker builders, with the message for settings a model does not accept.
 */
public abstract class AbstractSoundCommandBuilder implements IMelodySpeakerCommandBuilder {

    protected String createErrorMessage(String[] parameters) {
        return String.format("Not allowed to specify %s in this model.", String.join(", ", parameters));
    }

    protected String createUnsupportedParametersMessage(String[] parameters) {
        return createErrorMessage(parameters);
    }
}
