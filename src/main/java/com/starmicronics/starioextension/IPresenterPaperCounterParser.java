package com.starmicronics.starioextension;

/**
 * A presenter paper counter request and the parser of the count the printer returns.
 */
public interface IPresenterPaperCounterParser extends IPeripheralCommandParser {

    enum Counter { Print, Retract }

    Counter getCounter();

    int getCount();
}
