package com.daldadex.comgestonline.utils;

/**
 * Content of a receipt for WoosimPrnMng. The manager calls printContent on the main thread once it
 * is connected to the printer; the implementation writes through the manager and calls its own
 * printEnded when done.
 */
public interface IPrintToPrinter
{
	void printContent(WoosimPrnMng mMng);

	void printEnded(WoosimPrnMng mMng);
}
