package com.daldadex.comgestonline.utils;

import android.content.Context;

import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.SharedPref;

/**
 * Creates the receipt printer manager for the active printer model (SharedPref).
 */
public class printerFactory
{
	/**
	 * Connects to the printer at address (Bluetooth MAC or ip:port) and, once connected, lets
	 * content print. Throws IllegalArgumentException with a readable message when there is no
	 * address or the active model has no manager.
	 */
	public static WoosimPrnMng createPrnMng(Context ctx, String address, IPrintToPrinter content)
	{
		if (address == null || address.trim().length() == 0) {
			throw new IllegalArgumentException("Não existe impressora configurada.");
		}
		if (SharedPref.getActivePrinter(ctx) != SharedPref.PRN_WOOSIM_SELECTED) {
			throw new IllegalArgumentException("Modelo de impressora não suportado.");
		}
		SharedPref.saveDeviceAddr(ctx, address.trim());
		WoosimPrnMng mng = new WoosimPrnMng(ctx, address.trim(), content);
		mng.liga();
		return mng;
	}

	/**
	 * Characters per line of the configured paper (LoginActivity.papersize, in inches).
	 */
	public static int createPaperMng(Context ctx)
	{
		if (LoginActivity.papersize == 2) {
			return 32;
		} else if (LoginActivity.papersize == 3) {
			return 48;
		}
		return 64;
	}
}
