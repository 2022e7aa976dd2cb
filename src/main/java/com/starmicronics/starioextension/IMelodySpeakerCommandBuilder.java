package com.starmicronics.starioextension;

/**
 * Builds the commands of a melody speaker: a stored sound or sound data, with the settings each
 * model accepts; getCommands returns the bytes to send.
 */
public interface IMelodySpeakerCommandBuilder {

    enum SoundStorageArea { Area1, Area2 }

    void appendSound(SoundSetting setting);

    void appendSoundData(byte[] soundData, SoundSetting setting);

    byte[] getCommands();
}
