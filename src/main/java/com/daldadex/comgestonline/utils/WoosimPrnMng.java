package com.daldadex.comgestonline.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daldadex.comgestonline.SharedPref;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Receipt printer manager (ESC/POS). The address is a Bluetooth MAC (00:11:22:33:44:55, serial
 * port profile) or a network printer as ip:port. Connecting and writing run on one worker thread,
 * in order; once connected, the content's printContent runs on the main thread.
 */
public class WoosimPrnMng
{
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private Context context;
	private String address;
	private IPrintToPrinter content;
	private ExecutorService fila = Executors.newSingleThreadExecutor();
	private Closeable ligacao = null;
	private OutputStream out = null;
	private volatile boolean falhou = false;

	WoosimPrnMng(Context ctx, String address, IPrintToPrinter content)
	{
		this.context = ctx;
		this.address = address;
		this.content = content;
	}

	/**
	 * Opens the connection and prepares the printer (reset, code table, bold); then hands over to
	 * the content. If the printer cannot be reached, the content's printEnded reports the failure.
	 */
	void liga()
	{
		fila.execute(new Runnable() {
			@Override
			public void run() {
				try {
					abre();
					out.write(new byte[]{0x1B, 0x40});
					out.write(new byte[]{0x1B, 0x74, (byte) SharedPref.getWoosimCodeTbl()});
					out.write(new byte[]{0x1B, 0x45, (byte) (SharedPref.getBoldPrinting(context) ? 1 : 0)});
					out.flush();
				} catch (Exception e) {
					Log.e("WoosimPrnMng", "Erro ao ligar a " + address + ": " + e.toString());
					falhou = true;
					fecha();
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (falhou) {
							content.printEnded(WoosimPrnMng.this);
						} else {
							content.printContent(WoosimPrnMng.this);
						}
					}
				});
			}
		});
	}

	private void abre() throws IOException
	{
		String addr = address.trim();
		if (BluetoothAdapter.checkBluetoothAddress(addr.toUpperCase())) {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null) {
				throw new IOException("Bluetooth não disponível");
			}
			adapter.cancelDiscovery();
			BluetoothSocket bs = adapter.getRemoteDevice(addr.toUpperCase()).createRfcommSocketToServiceRecord(SPP_UUID);
			ligacao = bs;
			bs.connect();
			out = bs.getOutputStream();
		} else {
			// ip:port
			int i = addr.lastIndexOf(':');
			String host = addr.substring(0, i).trim();
			int port = Integer.parseInt(addr.substring(i + 1).trim());
			Socket s = new Socket();
			ligacao = s;
			s.connect(new InetSocketAddress(host, port), 5000);
			out = s.getOutputStream();
		}
	}

	private void fecha()
	{
		try {
			if (ligacao != null) {
				ligacao.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		ligacao = null;
		out = null;
	}

	private void escreve(final byte[] dados)
	{
		if (fila.isShutdown()) {
			falhou = true;
			return;
		}
		fila.execute(new Runnable() {
			@Override
			public void run() {
				if (out == null) {
					falhou = true;
					return;
				}
				try {
					out.write(dados);
					out.flush();
				} catch (IOException e) {
					Log.e("WoosimPrnMng", "Erro ao imprimir: " + e.toString());
					falhou = true;
				}
			}
		});
	}

	/**
	 * Prints text with the given size (1 = normal, up to 8) and alignment (0 left, 1 centre,
	 * 2 right).
	 */
	public void printStr(String text, int tamanho, int alinhamento)
	{
		int n = Math.max(1, Math.min(8, tamanho)) - 1;
		byte[] texto;
		try {
			texto = text.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			texto = text.getBytes();
		}
		byte[] dados = new byte[6 + texto.length];
		dados[0] = 0x1B;
		dados[1] = 0x61;
		dados[2] = (byte) alinhamento;
		dados[3] = 0x1D;
		dados[4] = 0x21;
		dados[5] = (byte) ((n << 4) | n);
		System.arraycopy(texto, 0, dados, 6, texto.length);
		escreve(dados);
	}

	public void printNewLine()
	{
		escreve(new byte[]{0x0A});
	}

	/**
	 * Waits for everything queued to be written and tells whether all of it reached the printer.
	 * It is the content's last step (printEnded), so the connection is released afterwards.
	 */
	public boolean printSucc()
	{
		if (fila.isShutdown()) {
			return !falhou;
		}
		try {
			fila.submit(new Runnable() {
				@Override
				public void run() {
				}
			}).get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			falhou = true;
		}
		if (!fila.isShutdown()) {
			fila.execute(new Runnable() {
				@Override
				public void run() {
					fecha();
				}
			});
			fila.shutdown();
		}
		return !falhou;
	}
}
