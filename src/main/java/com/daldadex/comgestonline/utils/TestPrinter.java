/*
 * Prints a receipt through a WoosimPrnMng manager and reports the result with a toast. The
 * constructor stores shop, order and total values plus a mode flag. printContent either prints one
 * blank line at once when the flag is 1, or waits two seconds, builds a Code 128 bitmap from the
 * invoice id and prints three text blocks read from MainScreenActivity. Both paths finish in
 * printEnded.
 */
package com.daldadex.comgestonline.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.Toast;

import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class TestPrinter implements IPrintToPrinter
{
	//Private Attributes
	private Context context;
	/**
	 * The first argument s becomes init, which selects the print path in printContent.
	 */
	public TestPrinter(int s, Context c, String shopName, String shopAddress, String
			shopEmail, String shopContact, String invoiceId, String orderDate,
					   String orderTime, String customerName, String footer,
					   double subTotal, double totalPrice, String tax,
					   String discount, String currency)
	{
		this.context		= c;
		this.shopName		= shopName;
		this.shopAddress	= shopAddress;
		this.shopEmail		= shopEmail;
		this.shopContact	= shopContact;
		this.invoiceId		= invoiceId;
		this.orderDate		= orderDate;
		this.orderTime		= orderTime;
		this.customerName	= customerName;
		this.footer			= footer;
		this.subTotal		= subTotal;
		this.totalPrice		= totalPrice;
		this.tax			= tax;
		this.discount		= discount;
		this.currency		= currency;
		this.init 			= s;
		// With this pattern, 3.5 is formatted as 3.50 and 0 as 0.00.
		this.f 				= new DecimalFormat("#0.00");
		DatabaseHandler.getInstance(c);
	}

	List<HashMap<String, String>> orderDetailsList;
		String name,
	price, qty, weight;

	double cost_total;
	DecimalFormat f;
	int init;
	String shopName, shopAddress,
			shopEmail, shopContact, invoiceId, orderDate,
			orderTime, customerName, footer, tax, discount, currency;
	double subTotal, totalPrice;
	Bitmap bm;
	DatabaseHandler db;

	@Override
	public void printContent(final WoosimPrnMng mMng)
	{
		// Only the value 1 takes this short path; any other value of init runs the delayed receipt
		// print below.
		if (init==1)
		{
			// Initialize the printer.
			printerFactory.createPaperMng(context);
			mMng.printNewLine();

			printEnded(mMng);
		}
		else {

			// The no-argument Handler binds to the calling thread's Looper, so printContent must
			// run on a thread that has one.
			final Handler messageHandler = new Handler();
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

					// parseDouble throws if discount or tax is null or not numeric, and the print
					// then does not run.
					double t = Double.parseDouble(discount);
					double ta = Double.parseDouble(tax);

				//GENERA SEGUNDO CODIGO!

					BarCodeEncoder encoder = new BarCodeEncoder();
					bm = null;
					// If encoding fails, bm stays null.
					try {
						bm = encoder.encodeAsBitmap(invoiceId, BarcodeFormat.CODE_128,400, 48);

					} catch (WriterException e) {
						e.printStackTrace();
					}

					printerFactory.createPaperMng(context);

					// GUARDAR CABEZA
					mMng.printStr(Utils.formatAscii(MainScreenActivity.cab.toString().replace("\n\n", "\n")), 1, 0);
					// GUARDAR ITEMS
					mMng.printStr(Utils.formatAscii(MainScreenActivity.det.toString().replace("\n\n", "\n")), 1, 0);
					// GUARDAR TOTAL
					mMng.printStr(Utils.formatAscii(MainScreenActivity.rod.toString().replace("\n\n", "\n")), 1, 0);
					//FIN
					mMng.printNewLine();
					mMng.printNewLine();

					printEnded(mMng);



				}
			}, 2000); //Fin de cola de impresion

		}
	}

	@Override
	public void printEnded(WoosimPrnMng mMng)
	{
		// Chooses the success or error toast from the manager's result.
		if(mMng.printSucc())
			// Show that the printing was successful.
			Toast.makeText(context, R.string.print_succ, Toast.LENGTH_LONG).show();
		else
			// Show that the printing was failed.
			Toast.makeText(context, R.string.print_error, Toast.LENGTH_LONG).show();
	}
}
