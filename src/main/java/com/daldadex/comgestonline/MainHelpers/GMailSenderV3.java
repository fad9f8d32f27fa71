package com.daldadex.comgestonline.MainHelpers;

import java.util.Properties;

/**
 * Like GMailSenderV2, but for any mail account: the SMTP server is taken from the domain of the
 * account (smtp.gmail.com for Gmail, the address itself for user@address, smtp.&lt;domain&gt; otherwise), port 587
 * with STARTTLS.
 */
public class GMailSenderV3 extends GMailSenderV2 {

	public GMailSenderV3(String user, String password) {
		super(user, password, propriedades(user));
	}

	private static Properties propriedades(String user) {
		String dominio = user.substring(user.indexOf('@') + 1).trim().toLowerCase();
		String mailhost;
		if (dominio.equals("gmail.com") || dominio.equals("googlemail.com")) {
			mailhost = "smtp.gmail.com";
		} else if (dominio.matches("\\[?[0-9.]+]?")) {
			// an address as the domain (user@127.0.0.1, as the settings screen accepts it, or user@[127.0.0.1]): the mail
			// server is that address
			mailhost = dominio.replace("[", "").replace("]", "");
		} else {
			mailhost = "smtp." + dominio;
		}
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.host", mailhost);
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.port", "587");
		props.put("mail.smtp.starttls.enable", "true");
		props.setProperty("mail.smtp.quitwait", "false");
		return props;
	}
}
