package com.seldetra.dlnaserver;

import java.security.Provider;

import javax.net.ssl.SSLContext;

/**
 * Security provider registered by MailSender: it offers the platform's own TLS implementation
 * under this provider for the SMTPS connection.
 */
public final class MailSecurityProvider extends Provider {

	public MailSecurityProvider() {
		super("MailJSSE", 1.0, "TLS for the log mail sender");
		try {
			// Registers the class name behind the default context's TLS service, so this provider
			// builds the platform's own engine. A missing service ends in the catch.
			put("SSLContext.TLS", SSLContext.getDefault().getProvider().getService("SSLContext", "TLS").getClassName());
		} catch (Exception e) {
			// no TLS on this platform: the provider stays empty
		}
	}
}
