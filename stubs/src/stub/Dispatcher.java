// Stand-in for the bank's back end (tests only, not the bank's code): REQUESTTYPE -> handler, filled by the area files.
package stub;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;

/**
 * Maps REQUESTTYPE (case ignored), optionally narrowed to one web method (the URL's last segment), to a handler.
 * Handlers are grouped by area, one file each ({@code stub.SignIn}, {@code stub.Accounts}, ...): every class of
 * package {@code stub} that implements {@link Area} is found on the class path and asked to register, so a new
 * area is a new file and nothing else.
 */
public final class Dispatcher {
	/** One REQUESTTYPE's work on the state. Runs with the state locked. */
	public interface Handler {
		Reply handle(Req r, Bank b);
	}

	/** A group of handlers in one file; needs a public no-argument constructor. */
	public interface Area {
		void register(Dispatcher d);
	}

	private final Map<String, Handler> byType = new LinkedHashMap<>();
	private final Map<String, String> owner = new LinkedHashMap<>();
	private String current = "?";

	/** Registers the handler for a REQUESTTYPE; two areas claiming one type is an error. */
	public Dispatcher on(String requestType, Handler h) {
		return put(requestType.toUpperCase(Locale.ROOT), h);
	}

	/** Registers a handler for a REQUESTTYPE sent to one web method only (wins over {@link #on(String, Handler)}). */
	public Dispatcher on(String requestType, String method, Handler h) {
		return put(requestType.toUpperCase(Locale.ROOT) + "@" + method.toUpperCase(Locale.ROOT), h);
	}

	private Dispatcher put(String key, Handler h) {
		if (byType.containsKey(key))
			throw new IllegalStateException("REQUESTTYPE " + key + " registered by " + owner.get(key) + " and " + current);
		byType.put(key, h);
		owner.put(key, current);
		return this;
	}

	public Handler find(String requestType, String method) {
		String t = requestType.toUpperCase(Locale.ROOT);
		Handler h = byType.get(t + "@" + method.toUpperCase(Locale.ROOT));
		return h != null ? h : byType.get(t);
	}

	/** Registered REQUESTTYPEs (with "@method" where narrowed), by area. */
	public Map<String, String> registered() { return Collections.unmodifiableMap(owner); }

	static Dispatcher load() {
		Dispatcher d = new Dispatcher();
		for (String name : areaClasses()) {
			try {
				Class<?> c = Class.forName("stub." + name, true, Dispatcher.class.getClassLoader());
				if (Area.class.isAssignableFrom(c) && !c.isInterface()) {
					d.current = name;
					((Area) c.getDeclaredConstructor().newInstance()).register(d);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("area " + name, e);
			}
		}
		if (d.byType.isEmpty())
			throw new IllegalStateException("no handler areas (classes of package stub implementing Dispatcher.Area) found on the class path");
		return d;
	}

	/** Top-level class names of package stub, from the class path (directory or jar). */
	private static List<String> areaClasses() {
		List<String> names = new ArrayList<>();
		try {
			List<URL> urls = Collections.list(Dispatcher.class.getClassLoader().getResources("stub/"));
			if (urls.isEmpty())
				urls = Collections.list(ClassLoader.getSystemClassLoader().getResources("stub/"));
			for (URL u : urls) {
				if (u.getProtocol().equals("file")) {
					String[] files = new File(u.toURI()).list();
					if (files != null)
						for (String f : files)
							if (f.endsWith(".class") && f.indexOf('$') < 0)
								names.add(f.substring(0, f.length() - 6));
				} else if (u.getProtocol().equals("jar")) {
					Enumeration<JarEntry> es = ((JarURLConnection) u.openConnection()).getJarFile().entries();
					while (es.hasMoreElements()) {
						String n = es.nextElement().getName();
						if (n.startsWith("stub/") && n.endsWith(".class") && n.indexOf('$') < 0 && n.indexOf('/', 5) < 0)
							names.add(n.substring(5, n.length() - 6));
					}
				}
			}
		} catch (IOException | java.net.URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		names = new ArrayList<>(new java.util.TreeSet<>(names));
		return names;
	}
}
