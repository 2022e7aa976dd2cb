/*
 * Builds melody-speaker commands into a list. appendSound validates a SoundSetting, fills defaults
 * for parameters the caller did not change, and appends one 13-byte command; getCommands joins all
 * commands appended so far. Every check runs before the append, so a rejected setting adds
 * nothing. appendSoundData always throws.
 */
package com.starmicronics.starioextension;

import com.starmicronics.starioextension.IMelodySpeakerCommandBuilder.SoundStorageArea;

import java.util.ArrayList;
import java.util.List;

public class SoundCommandBuilder extends AbstractSoundCommandBuilder {
    /**
     * Paired with Area1 when neither storage area nor sound number was set.
     */
    private static final int DEFAULT_SOUND_NUMBER = 1;

    private List<byte[]> commands;

    public SoundCommandBuilder() {
        this.commands = new ArrayList<byte[]>();
    }

    @Override
    public byte[] getCommands() {
        return ByteListUtil.concat(commands);
    }

    @Override
    public void appendSound(SoundSetting setting) {
        // Any name returned by getChangedParameters for this list is treated as unsupported, and
        // all such names are reported together in one exception.
        final String[] notSupportedParameters = setting.getChangedParameters(
            new String[] {
                "SoundStorageArea",
                "SoundNumber",
                "Count",
                "Delay",
                "Interval"
            }
        );

        if (notSupportedParameters.length > 0) {
            throw new IllegalArgumentException(createUnsupportedParametersMessage(notSupportedParameters));
        }

        final SoundStorageAreaCodes soundStorageAreaCodes = new SoundStorageAreaCodes(this);

        final boolean isSoundStorageAreaChanged = setting.isParameterChanged("SoundStorageArea");
        final boolean isSoundNumberChanged = setting.isParameterChanged("SoundNumber");

        final byte commandSoundStorageArea;
        final int commandSoundNumber;

        // Both set: the number must lie in 1-255, and 255 is sent as byte 0xff.
        if (isSoundStorageAreaChanged && isSoundNumberChanged) {
            commandSoundStorageArea = soundStorageAreaCodes.get(setting.getSoundStorageArea());
            commandSoundNumber = setting.getSoundNumber();

            if ((commandSoundNumber < 1) || (commandSoundNumber > 255)) {
                throw new IllegalArgumentException(String.format("SoundNumber %d is out of range. (1-255)", commandSoundNumber));
            }
        }
        else if ((!isSoundStorageAreaChanged && isSoundNumberChanged) || (isSoundStorageAreaChanged && !isSoundNumberChanged)) {
            throw new IllegalArgumentException("Not allowed to specify only one of SoundStorageArea and SoundNumber.");
        }
        else {
            commandSoundStorageArea = soundStorageAreaCodes.get(SoundStorageArea.Area1);
            commandSoundNumber = DEFAULT_SOUND_NUMBER;
        }

        // Unchanged Count, Delay and Interval default to 1, 0 and 0, which all pass their range
        // checks.
        final int commandCount = (setting.isParameterChanged("Count") ? setting.getCount() : 1);

        if ((commandCount < 1) || (commandCount > 65535)) {
            throw new IllegalArgumentException(String.format("Count %d is out of range. (1-65535)", setting.getCount()));
        }

        final int commandDelay = (setting.isParameterChanged("Delay") ? setting.getDelay() : 0);

        if ((commandDelay < 0) || (commandDelay > 65535)) {
            throw new IllegalArgumentException(String.format("Delay %d is out of range. (0-65535)", setting.getDelay()));
        }

        final int commandInterval = (setting.isParameterChanged("Interval") ? setting.getInterval() : 0);

        if ((commandInterval < 0) || (commandInterval > 65535)) {
            throw new IllegalArgumentException(String.format("Interval %d is out of range. (0-65535)", setting.getInterval()));
        }

        // A fixed 5-byte header comes first, then area and number, then count, delay and interval
        // as low-then-high byte pairs; for example, a count of 300 becomes 0x2c, 0x01.
        commands.add(
            new byte[] {
                (byte)0x1b, (byte)0x1d, (byte)0x73, (byte)0x4f,
                (byte)0x00,
                commandSoundStorageArea, (byte)commandSoundNumber,
                (byte)(commandCount % 256), (byte)(commandCount / 256),
                (byte)(commandDelay % 256), (byte)(commandDelay / 256),
                (byte)(commandInterval % 256), (byte)(commandInterval / 256)
            }
        );
    }

    @Override
    public void appendSoundData(byte[] soundData, SoundSetting setting) {
        // Throws on every call whatever the arguments, and nothing is appended.
        throw new UnsupportedOperationException("Unsupported function in this model.");
    }
}
