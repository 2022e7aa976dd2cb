/*
 * Holds six melody speaker parameters and records which of them a caller has set. Each setter
 * stores its value and adds that parameter's PARAM_STRING name to mChangedParameterList. This lets
 * callers tell an explicit value from an untouched default. The getters just return the fields,
 * which are 0 (INITIAL_VALUE), or null for the storage area, until they are set.
 */
package com.starmicronics.starioextension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoundSetting {
    public static final String PARAM_STRING_SOUND_STORAGE_AREA = "SoundStorageArea";
    public static final String PARAM_STRING_SOUND_NUMBER       = "SoundNumber";
    public static final String PARAM_STRING_VOLUME             = "Volume";
    public static final String PARAM_STRING_COUNT              = "Count";
    public static final String PARAM_STRING_DELAY              = "Delay";
    public static final String PARAM_STRING_INTERVAL           = "Interval";

    public static final int INITIAL_VALUE = 0;
    /**
     * All three volume constants are negative, so none of them equals INITIAL_VALUE.
     */
    public static final int VOLUME_MAX    = -4;
    public static final int VOLUME_MIN    = -3;
    public static final int VOLUME_OFF    = -2;

    private IMelodySpeakerCommandBuilder.SoundStorageArea mSoundStorageArea = null;
    private int mSoundNumber = INITIAL_VALUE;
    private int mVolume      = INITIAL_VALUE;
    private int mCount       = INITIAL_VALUE;
    private int mDelay       = INITIAL_VALUE;
    private int mInterval    = INITIAL_VALUE;


    /**
     * Names of the parameters set so far, in order of first set, with no duplicates.
     */
    private List mChangedParameterList;

    public SoundSetting() {
        mChangedParameterList = new ArrayList();
    }

    private void setAsChangedParameter(String paramString) {
        // Setting a parameter again keeps its first position: setVolume, setCount, setVolume gives
        // [Volume, Count]. Setting the same value as before still counts as a change.
        if (!mChangedParameterList.contains(paramString)) {
            mChangedParameterList.add(paramString);
        }
    }

    /**
     * Despite its singular name, this returns every changed name except paramString.
     */
    public String[] getChangedParameter(String paramString) {
        return this.getChangedParameters(new String[] { paramString });
    }

    public String[] getChangedParameters() {
        return (String[]) mChangedParameterList.toArray(new String[mChangedParameterList.size()]);
    }

    /**
     * Returns the changed names that are not in arrparamString, in recorded order. With [Volume,
     * Count] recorded, passing {Volume} returns [Count], and an empty array returns both.
     */
    public String[] getChangedParameters(String[] arrparamString) {
        List list = Arrays.asList(arrparamString);
        ArrayList<String> arrayList = new ArrayList<String>();
        for (String string : (List<String>) mChangedParameterList) {
            if (list.contains(string)) continue;
            arrayList.add(string);
        }
        return arrayList.toArray(new String[arrayList.size()]);
    }

    public int getCount() {
        return this.mCount;
    }

    public int getDelay() {
        return this.mDelay;
    }

    public int getInterval() {
        return this.mInterval;
    }

    public int getSoundNumber() {
        return this.mSoundNumber;
    }

    public IMelodySpeakerCommandBuilder.SoundStorageArea getSoundStorageArea() {
        return this.mSoundStorageArea;
    }

    public int getVolume() {
        return this.mVolume;
    }

    /**
     * True once the matching setter has run, whatever value it stored.
     */
    public boolean isParameterChanged(String paramString) {
        return mChangedParameterList.contains(paramString);
    }

    public void setCount(int count) {
        this.mCount = count;
        this.setAsChangedParameter(PARAM_STRING_COUNT);
    }

    public void setDelay(int delay) {
        this.mDelay = delay;
        this.setAsChangedParameter(PARAM_STRING_DELAY);
    }

    public void setInterval(int interval) {
        this.mInterval = interval;
        this.setAsChangedParameter(PARAM_STRING_INTERVAL);
    }

    public void setSoundNumber(int soundNumber) {
        this.mSoundNumber = soundNumber;
        this.setAsChangedParameter(PARAM_STRING_SOUND_NUMBER);
    }

    public void setSoundStorageArea(IMelodySpeakerCommandBuilder.SoundStorageArea soundStorageArea) {
        this.mSoundStorageArea = soundStorageArea;
        this.setAsChangedParameter(PARAM_STRING_SOUND_STORAGE_AREA);
    }

    public void setVolume(int volume) {
        this.mVolume = volume;
        this.setAsChangedParameter(PARAM_STRING_VOLUME);
    }
}
