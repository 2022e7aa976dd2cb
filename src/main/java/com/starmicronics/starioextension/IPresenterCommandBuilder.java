package com.starmicronics.starioextension;

/**
 * Builds presenter commands; getCommands returns the bytes to send.
 */
public interface IPresenterCommandBuilder {

    void appendOperation(PresenterSetting setting);

    void appendClearPaperCounter();

    byte[] getCommands();
}
