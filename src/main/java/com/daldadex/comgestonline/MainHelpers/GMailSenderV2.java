package com.daldadex.comgestonline.MainHelpers;

import com.daldadex.comgestonline.MainScreenActivity;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends an email through Gmail's SMTP server (smtp.gmail.com, SSL on port 465) with the account
 * given. The outcome is left in MainScreenActivity.sendemail (1 when sent) and
 * MainScreenActivity.senderror (the text the caller shows).
 */
public class GMailSenderV2 extends javax.mail.Authenticator {
	private String user;
	private String password;
	private Session session;

	public GMailSenderV2(String user, String password) {
		this(user, password, propriedadesGmail());
	}

	GMailSenderV2(String user, String password, Properties props) {
		this.user = user;
		this.password = password;
		session = Session.getInstance(props, this);
	}

	private static Properties propriedadesGmail() {
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.host", "smtp.gmail.com");
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.port", "465");
		props.put("mail.smtp.socketFactory.port", "465");
		props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		props.put("mail.smtp.socketFactory.fallback", "false");
		props.setProperty("mail.smtp.quitwait", "false");
		return props;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * Sends body (of type mimeType) from sender to recipients (comma-separated). When filePath
	 * is not empty, that file goes attached under fileName. On failure the error text is set and
	 * the exception is thrown again to the caller.
	 */
	public synchronized void sendMail(String subject, String body, String sender, String recipients,
			String mimeType, String filePath, String fileName) throws Exception {
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(sender));
			message.setSubject(subject, "UTF-8");
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
			if (filePath != null && filePath.length() > 0) {
				Multipart multipart = new MimeMultipart();
				MimeBodyPart texto = new MimeBodyPart();
				texto.setContent(body, mimeType + "; charset=UTF-8");
				multipart.addBodyPart(texto);
				MimeBodyPart anexo = new MimeBodyPart();
				anexo.setDataHandler(new DataHandler(new FileDataSource(filePath)));
				anexo.setFileName(fileName);
				multipart.addBodyPart(anexo);
				message.setContent(multipart);
			} else {
				message.setContent(body, mimeType + "; charset=UTF-8");
			}
			Transport.send(message);
			MainScreenActivity.sendemail = 1;
			MainScreenActivity.senderror = "Email enviado com sucesso.";
		} catch (Exception e) {
			MainScreenActivity.sendemail = 0;
			MainScreenActivity.senderror = "Erro ao Enviar Email: " + e.toString();
			throw e;
		}
	}
}
