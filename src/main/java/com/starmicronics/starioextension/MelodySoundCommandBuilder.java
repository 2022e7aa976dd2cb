/*
 * Builds melody-speaker commands into a private list. appendSound selects a stored sound, a volume
 * or both, appendSoundData sends a WAV clip's samples after a header, and getCommands joins
 * everything appended so far. Each method first asks the SoundSetting for a list of parameter
 * names; if that list is not empty, the method throws IllegalArgumentException before anything is
 * appended. Calls accumulate, and nothing in the class removes entries.
 */
package com.starmicronics.starioextension;

import java.util.ArrayList;
import java.util.List;

public class MelodySoundCommandBuilder extends AbstractSoundCommandBuilder {
    /**
     * Filled by appendSound and appendSoundData in the order they are called.
     */
    private List<byte[]> commands;

    public MelodySoundCommandBuilder() {
        this.commands = new ArrayList<byte[]>();
    }

    // Maps the special volume values to the levels 15, 1 and 0
    private int mapVolume(SoundSetting value) {
        switch (value.getVolume()) {
            case SoundSetting.VOLUME_MAX:
                return 15;
            case SoundSetting.VOLUME_MIN:
                return 1;
            case SoundSetting.VOLUME_OFF:
                return 0;
            default:
                // Any other value is returned unchanged, so out-of-range numbers reach the 0-15
                // check in the callers.
                return value.getVolume();
        }
    }

    /**
     * Adds a sound command for the given storage area, sound number and volume.
     *
     * @param settings Setting include storage area, sound number and volume parameters
     */
    @Override
    public void appendSound(SoundSetting settings) {
        // Any name returned here makes the call fail at once, before any command is appended.
        String[] noneList = settings.getChangedParameters(new String[]{"SoundStorageArea", "SoundNumber", "Volume"});

        if (noneList.length > 0) {
            throw new IllegalArgumentException(createErrorMessage(noneList));
        }

        IMelodySpeakerCommandBuilder.SoundStorageArea area = settings.getSoundStorageArea();
        int soundNumber = settings.getSoundNumber();

        final byte NonArea = 3;

        int numberByte;
        int soundVolume;

        // -1 marks an absent value and is never sent, because the exists flags pick branches that
        // write 0x00 in its place.
        final int NoSound = -1;
        boolean existsSoundNumber = false;
        boolean existsVolume = false;

        // Area and number must come together. With both set a sound is selected, with neither set
        // no sound is selected, and exactly one set is rejected. For example, a number of 8 with
        // an area fails the 0-7 check below.
        if (settings.isParameterChanged("SoundStorageArea") && settings.isParameterChanged("SoundNumber")) {
            if (soundNumber < 0 || soundNumber > 7) {
                throw new IllegalArgumentException(String.format("SoundNumber %d is out of range. (0-7)", soundNumber));
            }

            // It is the ThresholdLookup result, not the raw 0-7 number, that is sent later.
            numberByte = ThresholdLookup.getValue(soundNumber);
            existsSoundNumber = true;
        }
        else if (!settings.isParameterChanged("SoundStorageArea") && !settings.isParameterChanged("SoundNumber")) {
            numberByte = NoSound;
        }
        else {
            throw new IllegalArgumentException("Not allowed to specify only one of SoundStorageArea and SoundNumber.");
        }

        if (settings.isParameterChanged("Volume")) {
            // The range check runs on the mapped level, so the special constants pass as 15, 1 or
            // 0, while a plain value of 16 fails.
            soundVolume = this.mapVolume(settings);

            if (soundVolume < 0 || soundVolume > 15) {
                throw new IllegalArgumentException(String.format("Volume %d is out of range. (0-15)", soundVolume));
            }

            // As with the sound number, the level is sent in its ThresholdLookup form.
            soundVolume = ThresholdLookup.getValue(soundVolume);
            existsVolume = true;
        }
        else {
            soundVolume = NoSound;
        }

        // Every branch below appends four entries, each looked up through CommandTableLookup: the
        // 0xFD prefix, a selector for the case, the number slot and the volume slot, with 0x00
        // filling any slot that is absent. For example, Area1 with sound 2 and no volume gives the
        // prefix, then 0x01, then the looked-up 2, then 0x00.
        final int VolumePrefix = 0xFD;
        final byte AreaCommands = 0x0F;
        final byte SoundNumberOnly = 0x07;
        final byte AreaOnly = 0x01;

        if (existsSoundNumber) {
            if (existsVolume) {
                if (area == IMelodySpeakerCommandBuilder.SoundStorageArea.Area1) {
                    commands.add(CommandTableLookup.getCommand(VolumePrefix));
                    commands.add(CommandTableLookup.getCommand(AreaCommands));
                    commands.add(CommandTableLookup.getCommand(numberByte));
                    commands.add(CommandTableLookup.getCommand(soundVolume));
                }
                else {
                    commands.add(CommandTableLookup.getCommand(VolumePrefix));
                    commands.add(CommandTableLookup.getCommand((byte)0x10));
                    commands.add(CommandTableLookup.getCommand(numberByte));
                    commands.add(CommandTableLookup.getCommand(soundVolume));
                }
            }
            else {
                if (area == IMelodySpeakerCommandBuilder.SoundStorageArea.Area1) {
                    commands.add(CommandTableLookup.getCommand(VolumePrefix));
                    commands.add(CommandTableLookup.getCommand(AreaOnly));
                    commands.add(CommandTableLookup.getCommand(numberByte));
                    commands.add(CommandTableLookup.getCommand(0x00));
                }
                else {
                    commands.add(CommandTableLookup.getCommand(VolumePrefix));
                    commands.add(CommandTableLookup.getCommand(NonArea));
                    commands.add(CommandTableLookup.getCommand(numberByte));
                    commands.add(CommandTableLookup.getCommand(0x00));
                }
            }
        }
        else {
            if (existsVolume) {
                commands.add(CommandTableLookup.getCommand(VolumePrefix));
                commands.add(CommandTableLookup.getCommand(SoundNumberOnly));
                commands.add(CommandTableLookup.getCommand(0x00));
                commands.add(CommandTableLookup.getCommand(soundVolume));
            }
            else {
                // With neither a sound nor a volume given, four entries are still appended, using
                // selector 0b00011111 with both slots at 0x00.
                commands.add(CommandTableLookup.getCommand(VolumePrefix));
                commands.add(CommandTableLookup.getCommand((byte)0b00011111));
                commands.add(CommandTableLookup.getCommand(0x00));
                commands.add(CommandTableLookup.getCommand(0x00));
            }
        }
    }

    /**
     * Adds sound data
     *
     * @param data Waveform data (bytes)
     * @param settings Setting include the volume parameter
     */
    @Override
    public void appendSoundData(byte[] data, SoundSetting settings) {
        // Only Volume is checked here; a non-empty result aborts before the WAV data is parsed.
        String[] noneList = settings.getChangedParameter("Volume");

        if (noneList.length > 0) {
            throw new IllegalArgumentException(createErrorMessage(noneList));
        }

        final int DataMax = 128000;
        // When no volume is given, 255 goes into the header's volume byte. Unlike appendSound,
        // this method sends the volume as the plain level, without ThresholdLookup.
        final int Default = 255;

        int soundVolume;

        if (settings.isParameterChanged("Volume")) {
            soundVolume = this.mapVolume(settings);

            if (soundVolume < 0 || soundVolume > 15) {
                throw new IllegalArgumentException(String.format("Volume %d is out of range. (0-15)", soundVolume));
            }
        }
        else {
            soundVolume = Default;
        }

        // Parsing happens after the volume check, so a bad volume fails without reading the data.
        // The four checks below then require linear PCM, 12800 Hz, 8 or 16 bits per sample and one
        // channel.
        WavInfo info = WavParser.parse(data);

        if (info.getEncoding() != WavEncoding.Linear_PCM) {
            throw new IllegalArgumentException("Unsupported sound format (required WAV format is Linear PCM). Please refer to the SDK manual for supported format.");
        }

        final int SamplingRate = 12800;

        if (info.getSampleRate() != SamplingRate) {
            throw new IllegalArgumentException("Unsupported sound format (required sampling rate is 12.8kHz). Please refer to the SDK manual for supported format.");
        }

        if (info.getBitsPerSample() != 16 && info.getBitsPerSample() != 8) {
            throw new IllegalArgumentException("Unsupported sound format (required bit depth is 8 or 16). Please refer to the SDK manual for supported format.");
        }

        if (info.getChannels() != 1) {
            throw new IllegalArgumentException("Unsupported sound format (required number of channel is one). Please refer to the SDK manual for supported format.");
        }

        final byte pcmCoding16Bit = (byte)0x02;
        final byte pcmCoding8Bit = (byte)0x01;

        // 16-bit samples use coding 0x02 and 8-bit samples use 0x01; the check above allows no
        // other depth.
        byte soundCoding = info.getBitsPerSample() == 16 ? pcmCoding16Bit : pcmCoding8Bit;

        // The limit applies to the length of getSamples() and is checked before that length is
        // split into bytes.
        if (info.getSamples().length > DataMax) {
            throw new IllegalArgumentException(String.format("Data length %d is out of range. (Upper limit is %d bytes)", info.getSamples().length, DataMax));
        }

        // The length is split into three bytes: mSecond is the remainder mod 256, mThird counts
        // the 256s left within the 65536 unit, and mFourth counts 65536 units. For 70000, mFourth
        // = 1 with 4464 left, mThird = 17 with 112 left, and mSecond = 112. Because the length is
        // at most 128000, mFourth is at most 1.
        final int Unit = 0x10000;
        final int SecondUnit = 256;

        int remain = info.getSamples().length;

        int mFourth = remain / Unit;
        remain = remain - (mFourth * Unit);

        int mThird = remain / SecondUnit;
        remain = remain - (mThird * SecondUnit);

        int mSecond = remain;

        final byte Prefix = (byte)0x1B;
        final byte Command = (byte)0x1D;
        final byte Suffix = (byte)'s';

        // The header is 0x1B 0x1D 's' 'R', then the coding byte, the volume byte and the length
        // bytes from low to high. The samples are added as the very next entry, so they follow the
        // header directly.
        commands.add(new byte[]{Prefix, Command, Suffix, (byte)'R', soundCoding, (byte)soundVolume, (byte)mSecond, (byte)mThird, (byte)mFourth});

        commands.add(info.getSamples());
    }

    /**
     * Returns the built commands.
     *
     * @return An instance of byte[]
     */
    @Override
    public byte[] getCommands() {
        // Nothing here clears the list, so each call includes every command appended since
        // construction.
        return ByteListUtil.concat(commands);
    }
}
