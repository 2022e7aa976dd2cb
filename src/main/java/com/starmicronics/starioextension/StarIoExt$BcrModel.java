package com.starmicronics.starioextension;

public enum StarIoExt$BcrModel {
    None,
    POP1,
    DS9208
}
