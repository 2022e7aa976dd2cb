package com.starmicronics.starioextension;

public enum StarIoExt$LedModel {
    None,
    Star,
    SK
}
