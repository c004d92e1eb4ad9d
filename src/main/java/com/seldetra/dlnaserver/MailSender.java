/*
 * Sends plain-text mail over SMTP with implicit SSL and acts as its own JavaMail Authenticator, so
 * the session asks it for the stored user name and password. The constructor builds the session
 * properties once. sendMail then builds a MIME message, resolves the recipients and sends over an
 * smtps transport opened with this instance's host, port and credentials. A nested byte-array
 * DataSource carries the body text.
 */
package com.seldetra.dlnaserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public final class MailSender extends Authenticator {
    private String 		username;
	private String 		password;
	private String 		host;
	private int 		port;
	private Session 	session;
	
	/**
	 * When non-null, this content replaces the plain-text body in sendMail.
	 */
	Multipart multipart = null;
	
	static {
		Security.addProvider(new MailSecurityProvider());
	}

	public MailSender(String host, int port, String user, String password){
		this.username = user;
		this.port = port;
		this.password = password;
		this.host = host;
		
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtps");
		props.setProperty("mail.host", this.host);
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.port", this.port);
		props.put("mail.smtp.socketFactory.port", this.port);
		// Connections use the SSL socket factory on the configured port, and fallback false stops
		// a retry over a plain socket when SSL fails.
		props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		props.put("mail.smtp.socketFactory.fallback", "false");
		props.setProperty("mail.smtp.quitwait", "false");
		
		// getDefaultInstance returns a process-wide session that later instances share; sendMail
		// still passes this instance's host, port and credentials explicitly when connecting.
		session = Session.getDefaultInstance(props, this);
	}

	@Override
	protected final PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
    }
	
	/**
	 * Synchronized so one instance sends one message at a time; on any failure the transport is
	 * closed if it was opened, and the exception's message is returned instead of thrown.
	 */
	public synchronized String sendMail(String subject, String body, String sender, String recipients) throws Exception {
        Transport transport = null;
        try{
        	MimeMessage message = new MimeMessage(session);

        	DataHandler handler = new DataHandler(new BytesDataSource(body.getBytes(), "text/plain"));
            message.setSender(new InternetAddress(sender));
            message.setSubject(subject);
            message.setDataHandler(handler);
            
            if (multipart!=null) message.setContent(multipart);
     
            // A comma after the first character marks a list, parsed by InternetAddress.parse;
            // otherwise the whole string is treated as one address.
            if (recipients.indexOf(',') > 0)
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
            else
                message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
            
            transport = session.getTransport("smtps");
            transport.connect(host, port, username, password);
            transport.sendMessage(message, message.getAllRecipients());
            transport.close();
            
            return "ok";
        }
        catch(Exception ex){
            try { if (transport!=null) transport.close(); } catch (Exception e) { }
            return ex.getMessage();
        }
    }
    
	/**
	 * Read-only in-memory DataSource: each getInputStream call returns a fresh stream over the
	 * same bytes, so the body can be read more than once, and a null content type is reported as
	 * application/octet-stream.
	 */
	public final class BytesDataSource implements DataSource{
	        
        private String contentType;

		private byte[] data;
	    
	    public BytesDataSource(byte[] data, String contentType) {
	        this.data = data;
	        this.contentType = contentType;
	    }

	    public String getContentType(){
	        if(contentType==null) return "application/octet-stream";
	        else return contentType;
	    }

	    public InputStream getInputStream() throws IOException {
	        return new ByteArrayInputStream(data);
	    }

	    public String getName(){ return "ByteArrayDataSource"; }
	    
	    public OutputStream getOutputStream() throws IOException {
	        throw new IOException("Not Supported");
	    }

	}
}
