package com.starmicronics.starioextension;

public enum StarIoExt$CharacterCode {
    None,
    Standard,
    Japanese,
    SimplifiedChinese,
    TraditionalChinese
}
