package com.seldetra.dlnaserver;

import com.icegreen.greenmail.util.GreenMail;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * GreenMail's SMTPS server, in a class loader of its own: GreenMail asks javax.mail for the
 * process's default session, which MailSender has already claimed with its own authenticator.
 */
final class MailServer {
	private final Object greenMail;
	private final ClassLoader loader;

	MailServer(int port, String email, String login, String password) throws Exception {
		// The platform loader as parent keeps the test's javax.mail out, so GreenMail gets a
		// default session of its own.
		loader = new URLClassLoader(new URL[] { jar(GreenMail.class), jar(javax.mail.Session.class),
				jar(javax.activation.DataHandler.class), jar(org.slf4j.Logger.class) }, ClassLoader.getPlatformClassLoader());
		Class<?> setup = loader.loadClass("com.icegreen.greenmail.util.ServerSetup");
		greenMail = loader.loadClass(GreenMail.class.getName()).getConstructor(setup)
				.newInstance(setup.getConstructor(int.class, String.class, String.class).newInstance(port, "127.0.0.1", "smtps"));
		call(greenMail, "setUser", email, login, password);
		call(greenMail, "start");
	}

	/** The jar that holds the class, as the test's class path has it. */
	private static URL jar(Class<?> type) throws Exception {
		String resource = ClassLoader.getSystemResource(type.getName().replace('.', '/') + ".class").toString();
		// "jar:file:/x/mail.jar!/javax/mail/Session.class" gives "file:/x/mail.jar"; a class not
		// loaded from a jar has no "!/" and fails here.
		return new URL(resource.substring("jar:".length(), resource.indexOf("!/")));
	}

	/** javax.mail looks its providers up through the thread's loader, and GreenMail's threads keep it. */
	private Object call(Object target, String name, Object... args) throws Exception {
		ClassLoader before = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(loader);
		try {
			// The first public method with this name and argument count is called; overloads with
			// the same count are not told apart.
			for (Method method : target.getClass().getMethods())
				if (method.getName().equals(name) && method.getParameterCount() == args.length)
					return method.invoke(target, args);
			throw new NoSuchMethodException(name);
		} finally {
			// Restored even on failure, so the test thread keeps its own loader.
			Thread.currentThread().setContextClassLoader(before);
		}
	}

	int count() throws Exception {
		// Reflection is used because the messages' classes come from the other loader and can't be
		// cast to the test's own.
		return Array.getLength(call(greenMail, "getReceivedMessages"));
	}

	/** The subject, first recipient and text of the i-th message received. */
	String[] message(int i) throws Exception {
		Object message = Array.get(call(greenMail, "getReceivedMessages"), i);
		return new String[] { (String) call(message, "getSubject"), Array.get(call(message, "getAllRecipients"), 0).toString(),
				(String) call(message, "getContent") };
	}

	void stop() throws Exception {
		call(greenMail, "stop");
	}
}
