/*
 * Handles a POST whose body is a Java-serialized Mail, the payload that
 * GaeMailUtils.putMailInTaskQueue enqueues for "/admin/sendmail". It reads the mail and sends it
 * through GaeMailUtils.sendEmailViaJavaMail. While reading, every class the stream names must pass
 * isExpected against a per-request set. That set starts with Mail and grows with the field types
 * of each class it accepts. Send errors are logged and not rethrown, so the request finishes
 * normally.
 */
package com.valtevex.common.server.gae.mail;

import com.valtevex.common.shared.mail.Mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * A generic mail sender servlet, usually called from the Google Task Queue
 * service
 * 
 * 
 */
public class MailSenderServlet extends HttpServlet {

	private static Logger log = LoggerFactory.getLogger(MailSenderServlet.class);
	private static final long serialVersionUID = -3448100095736660493L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		log.info("Handle send-mail-task from task queue");
		InputStream in = req.getInputStream();
		// The set is created per request and isExpected adds to it, so what is accepted depends on
		// the order in which the stream resolves classes.
		final Set<Class<?>> expected = new HashSet<Class<?>>();
		expected.add(Mail.class);
		ObjectInputStream ois = new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// The class is loaded first and checked afterwards, and a rejected class aborts
				// readObject with InvalidClassException.
				Class<?> c = super.resolveClass(desc);
				if(!isExpected(c, expected)) {
					throw new InvalidClassException(desc.getName(), "not part of a mail");
				}
				return c;
			}
		};
		try {
			Mail mail = (Mail)ois.readObject();

			// Any exception while sending is caught here, so the task is not retried.
			try {
				GaeMailUtils.instance().sendEmailViaJavaMail(mail);
			} catch(Exception e) {
				String msg = "Error for sending mail from " + mail.senderMailAddress + " to "
						+ mail.recipientMailAddress;
				GaeMailUtils.instance().createMailToAdmins("mail", msg);
				// do not retry
				log.warn(msg, e);
				// TODO should we crash for auto-retry ?
			}
		} catch(ClassNotFoundException e) {
			// A ClassNotFoundException from readObject is rethrown as an AssertionError.
			throw new AssertionError(e);
		}
	}

	/**
	 * Strips array dimensions and accepts primitives outright. Otherwise a class is accepted when
	 * it is a subtype of an expected class or, if it is not an array, a supertype of one. The
	 * second case admits the superclasses of Mail that serialization resolves. Accepting a class
	 * adds the types of its non-static, non-transient fields, with array dimensions stripped, plus
	 * class-typed generic arguments. For example, a field List<String> adds List and String.
	 */
	private static boolean isExpected(Class<?> c, Set<Class<?>> expected) {
		Class<?> t = c;
		while(t.isArray()) {
			t = t.getComponentType();
		}
		if(t.isPrimitive()) {
			return true;
		}
		for(Class<?> e : expected) {
			if(e.isAssignableFrom(t) || (!c.isArray() && t.isAssignableFrom(e))) {
				List<Class<?>> fieldTypes = new ArrayList<Class<?>>();
				for(Field f : t.getDeclaredFields()) {
					int m = f.getModifiers();
					if(Modifier.isStatic(m) || Modifier.isTransient(m)) {
						continue;
					}
					Class<?> ft = f.getType();
					while(ft.isArray()) {
						ft = ft.getComponentType();
					}
					fieldTypes.add(ft);
					if(f.getGenericType() instanceof ParameterizedType) {
						for(Type a : ((ParameterizedType)f.getGenericType()).getActualTypeArguments()) {
							// Only plain Class arguments are added; wildcards, type variables and
							// nested parameterized arguments are skipped.
							if(a instanceof Class) {
								fieldTypes.add((Class<?>)a);
							}
						}
					}
				}
				expected.addAll(fieldTypes);
				return true;
			}
		}
		return false;
	}

}
