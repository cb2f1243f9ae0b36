/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.restless;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemHeaders;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IMultipartFormDataHandler.IProgressReporter;
import org.xydra.restless.utils.HostUtils;

/**
 * A servlet that routes requests to Java methods.
 * 
 * On init it calls the static <code>restless(Restless, String prefix)</code> of the app class
 * named by the servlet init parameter <code>app</code>; the prefix is the init parameter
 * <code>pathPrefix</code> (default ""). The app registers routes with
 * {@link #addMethod(String, String, Object, String, boolean, RestlessParameter...)}.
 * 
 * Path templates are matched, segment by segment, against the request path below the servlet
 * mapping; a <code>{var}</code> segment matches any non-empty segment, and a trailing slash is
 * optional. Where routes overlap, one with a literal segment is tried before one with a variable
 * there; otherwise routes are tried in the order they were added. A route whose required parameters are
 * missing is skipped; if no other route fits, the answer is 400.
 * 
 * Handler parameters are injected by type: {@link IRestlessContext}, {@link HttpServletRequest},
 * {@link HttpServletResponse}, {@link Restless}; the String parameters get the values of the
 * route's {@link RestlessParameter}s in their order. A non-null return value is written as
 * text/html.
 * 
 * Requests that match no route go to the container's default servlet if
 * {@link #DELEGATE_UNHANDLED_TO_DEFAULT} is set, else to the app's static
 * <code>error404(IRestlessContext)</code> with the status 404, if it has one, else they get a 404.
 */
public class Restless extends HttpServlet {

	/** Listens to the start and end of each request. */
	public interface IRequestListener {

		void onRequestStarted(IRestlessContext context);

		void onRequestFinished(IRestlessContext context);

	}

	private static class Context implements IRestlessContext {

		private final Restless restless;
		private final HttpServletRequest req;
		private final HttpServletResponse res;
		private final String requestIdentifier;

		Context(final Restless restless, final HttpServletRequest req, final HttpServletResponse res,
				final String requestIdentifier) {
			this.restless = restless;
			this.req = req;
			this.res = res;
			this.requestIdentifier = requestIdentifier;
		}

		@Override
		public HttpServletRequest getRequest() {
			return this.req;
		}

		@Override
		public String getRequestIdentifier() {
			return this.requestIdentifier;
		}

		@Override
		public HttpServletResponse getResponse() {
			return this.res;
		}

		@Override
		public Restless getRestless() {
			return this.restless;
		}

	}

	private static class Route {

		final String httpMethod;
		final String[] segments;
		final Object instanceOrClass;
		final Method method;
		final boolean adminOnly;
		final RestlessParameter[] parameters;
		final boolean multipart;
		/** '0' per literal and '1' per variable segment: where routes overlap, a literal segment wins */
		final String shape;

		Route(final String pathTemplate, final String httpMethod, final Object instanceOrClass,
				final String methodName, final boolean adminOnly, final RestlessParameter[] parameters,
				final boolean multipart) {
			this.httpMethod = httpMethod;
			this.segments = segments(pathTemplate);
			this.instanceOrClass = instanceOrClass;
			this.method = findMethod(instanceOrClass instanceof Class ? (Class<?>) instanceOrClass
					: instanceOrClass.getClass(), methodName);
			this.adminOnly = adminOnly;
			this.parameters = parameters;
			this.multipart = multipart;
			StringBuilder b = new StringBuilder();
			for (String seg : this.segments) {
				b.append(seg.startsWith("{") && seg.endsWith("}") ? '1' : '0');
			}
			this.shape = b.toString();
		}

		/** @return the path variables, or null if the path does not match */
		Map<String, String> match(final String[] pathSegments) {
			if (pathSegments.length != this.segments.length) {
				return null;
			}
			Map<String, String> vars = new HashMap<String, String>();
			for (int i = 0; i < this.segments.length; i++) {
				String s = this.segments[i];
				if (s.startsWith("{") && s.endsWith("}")) {
					if (pathSegments[i].isEmpty()) {
						return null;
					}
					vars.put(s.substring(1, s.length() - 1), pathSegments[i]);
				} else if (!s.equals(pathSegments[i])) {
					return null;
				}
			}
			return vars;
		}

	}

	private static final long serialVersionUID = 1L;

	/** If true, requests that match no route go to the container's default servlet. */
	public static boolean DELEGATE_UNHANDLED_TO_DEFAULT = false;

	private static final AtomicLong requestCounter = new AtomicLong();

	private static final String START = Long.toString(System.currentTimeMillis(), 36);

	/** @return the segments of the path, without trailing empty ones ('/a/' and '/a' are the same) */
	private static String[] segments(final String path) {
		return path.isEmpty() ? new String[0] : path.split("/");
	}

	private static Method findMethod(final Class<?> clazz, final String methodName) {
		for (Method m : clazz.getMethods()) {
			if (m.getName().equals(methodName)) {
				return m;
			}
		}
		throw new IllegalArgumentException("No public method '" + methodName + "' in " + clazz.getName());
	}

	private final List<Route> routes = new ArrayList<Route>();

	private final List<RestlessExceptionHandler> exceptionHandlers = new ArrayList<RestlessExceptionHandler>();

	private final List<IRequestListener> requestListeners = new ArrayList<IRequestListener>();

	private final List<RestlessUnloadHandler> unloadHandlers = new ArrayList<RestlessUnloadHandler>();

	private ServletContext servletContext;

	/** the app's static error404(IRestlessContext), or null */
	private Method error404;

	@Override
	public void init() throws ServletException {
		this.servletContext = getServletContext();
		String appClassName = Objects.requireNonNull(getInitParameter("app"),
				"Restless needs the servlet init parameter 'app'");
		String prefix = getInitParameter("pathPrefix");
		try {
			Class<?> appClass = Class.forName(appClassName, true, Thread.currentThread().getContextClassLoader());
			appClass.getMethod("restless", Restless.class, String.class).invoke(null, this,
					prefix == null ? "" : prefix);
			try {
				this.error404 = appClass.getMethod("error404", IRestlessContext.class);
			} catch (NoSuchMethodException e) {
				this.error404 = null;
			}
		} catch (InvocationTargetException e) {
			throw new ServletException("Restless app " + appClassName + " failed to set up", e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new ServletException("Restless app " + appClassName
					+ " not found or without public static restless(Restless,String)", e);
		}
	}

	@Override
	public void destroy() {
		for (RestlessUnloadHandler h : this.unloadHandlers) {
			h.onBeforeUnload();
		}
	}

	/**
	 * Adds a route.
	 * 
	 * @param pathTemplate e.g. '/cron/{job}'
	 * @param httpMethod e.g. 'GET' or 'POST'
	 * @param instanceOrClass on which the handler is called; a class is instantiated per request
	 *            (no-arg constructor) if the handler is not static
	 * @param methodName of the public handler method
	 * @param adminOnly if true, only requests from the local machine or of a user the container puts in
	 *            the role 'admin' are served, others get 403
	 * @param parameters filling the String parameters of the handler, in order
	 */
	public void addMethod(final String pathTemplate, final String httpMethod, final Object instanceOrClass,
			final String methodName, final boolean adminOnly, final RestlessParameter... parameters) {
		add(new Route(pathTemplate, httpMethod, instanceOrClass, methodName, adminOnly, parameters, false));
	}

	/** Keeps the routes ordered by shape, so that of two matching routes the more literal one is tried first */
	private void add(final Route route) {
		int i = this.routes.size();
		while (i > 0 && this.routes.get(i - 1).shape.compareTo(route.shape) > 0) {
			i--;
		}
		this.routes.add(i, route);
	}

	/** Adds a GET route open to all. */
	public void addGet(final String pathTemplate, final Object instanceOrClass, final String methodName,
			final RestlessParameter... parameters) {
		addMethod(pathTemplate, "GET", instanceOrClass, methodName, false, parameters);
	}

	/**
	 * Adds a POST route for multipart/form-data: the handler method returns an
	 * {@link IMultipartFormDataHandler}, which then gets the parts of the request.
	 */
	public void addPostMultipart(final String pathTemplate, final Object instanceOrClass, final String methodName,
			final boolean adminOnly) {
		add(new Route(pathTemplate, "POST", instanceOrClass, methodName, adminOnly, new RestlessParameter[0], true));
	}

	public void addExceptionHandler(final RestlessExceptionHandler handler) {
		this.exceptionHandlers.add(handler);
	}

	public void addRequestListener(final IRequestListener listener) {
		this.requestListeners.add(listener);
	}

	public void addUnloadHandler(final RestlessUnloadHandler handler) {
		this.unloadHandlers.add(handler);
	}

	/**
	 * Forwards the request to the container's servlet named 'default' (static files); where the
	 * container has none (the App Engine dev server serves static files before any servlet), 404.
	 */
	public void delegateToDefaultServlet(final HttpServletRequest req, final HttpServletResponse res)
			throws IOException {
		final RequestDispatcher staticFiles = this.servletContext.getNamedDispatcher("default");
		if (staticFiles == null) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		try {
			staticFiles.forward(req, res);
		} catch (ServletException e) {
			throw new IOException(e);
		}
	}

	public Object getServletContextAttribute(final String name) {
		return this.servletContext.getAttribute(name);
	}

	/** @return the servlet context this servlet was initialised with */
	public ServletContext getServletContextFromInit() {
		return this.servletContext;
	}

	/** @return all servlet init parameters from web.xml */
	public Map<String, String> getWebXmlInitParameter() {
		Map<String, String> map = new HashMap<String, String>();
		Enumeration<String> names = getInitParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			map.put(name, getInitParameter(name));
		}
		return map;
	}

	@Override
	protected void service(final HttpServletRequest req, final HttpServletResponse res)
			throws ServletException, IOException {
		IRestlessContext context = new Context(this, req, res, START + "-" + requestCounter.incrementAndGet());
		for (IRequestListener l : this.requestListeners) {
			l.onRequestStarted(context);
		}
		try {
			dispatch(context);
		} catch (Throwable e) {
			Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
			for (RestlessExceptionHandler h : this.exceptionHandlers) {
				if (h.handleException(t, context)) {
					return;
				}
			}
			LoggerFactory.getLogger(Restless.class).warn("Request " + req.getRequestURI() + " failed", t);
			if (t instanceof IOException) {
				throw (IOException) t;
			} else if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			} else if (t instanceof Error) {
				throw (Error) t;
			}
			throw new ServletException(t);
		} finally {
			for (IRequestListener l : this.requestListeners) {
				l.onRequestFinished(context);
			}
		}
	}

	private void dispatch(final IRestlessContext context) throws Exception {
		HttpServletRequest req = context.getRequest();
		HttpServletResponse res = context.getResponse();
		// raw path below the servlet mapping, so that encoded slashes stay inside one segment
		String[] path = segments(req.getRequestURI().substring(
				req.getContextPath().length() + req.getServletPath().length()));
		for (int i = 0; i < path.length; i++) {
			path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), "UTF-8");
		}
		String missing = null;
		for (Route route : this.routes) {
			Map<String, String> vars;
			if (!route.httpMethod.equals(req.getMethod()) || (vars = route.match(path)) == null) {
				continue;
			}
			if (route.adminOnly && !HostUtils.isLocalRequest(req) && !req.isUserInRole("admin")) {
				res.sendError(HttpServletResponse.SC_FORBIDDEN, "Admin only");
				return;
			}
			String[] values = new String[route.parameters.length];
			String lacking = null;
			for (int i = 0; i < values.length && lacking == null; i++) {
				RestlessParameter p = route.parameters[i];
				values[i] = vars.containsKey(p.name) ? vars.get(p.name) : req.getParameter(p.name);
				if (values[i] == null) {
					values[i] = p.defaultValue;
					lacking = p.isRequired ? p.name : null;
				}
			}
			if (lacking != null) {
				missing = lacking;
				continue;
			}
			Object result = invoke(route, context, values);
			if (route.multipart) {
				multipart((IMultipartFormDataHandler) result, context);
			} else if (result != null) {
				res.setContentType("text/html");
				res.setCharacterEncoding("utf-8");
				res.getWriter().write(result.toString());
			}
			return;
		}
		if (missing != null) {
			res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Missing required parameter '" + missing + "'");
		} else if (DELEGATE_UNHANDLED_TO_DEFAULT) {
			delegateToDefaultServlet(req, res);
		} else if (this.error404 != null) {
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
			this.error404.invoke(null, context);
		} else {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	private Object invoke(final Route route, final IRestlessContext context, final String[] values)
			throws Exception {
		Method m = route.method;
		Object target = null;
		if (!Modifier.isStatic(m.getModifiers())) {
			target = route.instanceOrClass instanceof Class ? ((Class<?>) route.instanceOrClass)
					.getDeclaredConstructor().newInstance() : route.instanceOrClass;
		}
		Class<?>[] types = m.getParameterTypes();
		Object[] args = new Object[types.length];
		int s = 0;
		for (int i = 0; i < types.length; i++) {
			if (types[i] == String.class) {
				args[i] = s < values.length ? values[s++] : null;
			} else if (types[i] == IRestlessContext.class) {
				args[i] = context;
			} else if (types[i] == HttpServletRequest.class) {
				args[i] = context.getRequest();
			} else if (types[i] == HttpServletResponse.class) {
				args[i] = context.getResponse();
			} else if (types[i] == Restless.class) {
				args[i] = this;
			}
		}
		return m.invoke(target, args);
	}

	/** Streams the parts of a multipart/form-data request to the handler. */
	private static void multipart(final IMultipartFormDataHandler handler, final IRestlessContext context)
			throws Exception {
		IProgressReporter progress = ProgressManager.createDefaultProgressReporter(context.getRequestIdentifier());
		FileItemIterator items = new ServletFileUpload().getItemIterator(context.getRequest());
		while (items.hasNext()) {
			FileItemStream item = items.next();
			Map<String, String> headers = new HashMap<String, String>();
			FileItemHeaders h = item.getHeaders();
			if (h != null) {
				for (Iterator<String> names = h.getHeaderNames(); names.hasNext();) {
					String name = names.next();
					headers.put(name, h.getHeader(name));
				}
			}
			try (InputStream in = item.openStream()) {
				if (item.isFormField()) {
					handler.onContentPartString(item.getFieldName(), item.getName(), headers, item.getContentType(),
							Streams.asString(in, "UTF-8"), progress);
				} else {
					handler.onContentPartStream(item.getFieldName(), item.getName(), headers,
							item.getContentType(), in, progress);
				}
			}
		}
		handler.onEndOfRequest(context, progress);
	}

}
