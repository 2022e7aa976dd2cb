package com.starmicronics.starioextension;

public enum StarIoExt$DisplayModel {
    None,
    SCD222
}
