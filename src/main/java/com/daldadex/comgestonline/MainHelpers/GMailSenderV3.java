package com.daldadex.comgestonline.MainHelpers;

import java.util.Properties;

/**
 * Like GMailSenderV2, but for any mail account: the SMTP server is taken from the domain of the
 * account (smtp.gmail.com for Gmail, smtp.&lt;domain&gt; otherwise), port 587 with STARTTLS.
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
		} else if (dominio.startsWith("[") && dominio.endsWith("]")) {
			// domain literal (user@[address]): the mail server is that address
			mailhost = dominio.substring(1, dominio.length() - 1);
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
