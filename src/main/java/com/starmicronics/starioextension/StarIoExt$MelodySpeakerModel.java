package com.starmicronics.starioextension;

public enum StarIoExt$MelodySpeakerModel {
    None,
    MCS10,
    FVP10
}
