// Stand-in for the JSPF plug-in framework's plug-in manager (net.xeoh.plugins is not on Maven Central).
package net.xeoh.plugins.base;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.xeoh.plugins.base.annotations.PluginImplementation;

/**
 * Finds the classes annotated with @PluginImplementation on the class path (folders and jars,
 * following a jar manifest's Class-Path) once, and hands out one instance of each by type.
 */
public class PluginManager {
	private static final String MARKER = "Lnet/xeoh/plugins/base/annotations/PluginImplementation;"; //$NON-NLS-1$
	private static PluginManager instance;
	private final List<Plugin> plugins = new ArrayList<>();

	/**
	 * This stub gives one shared manager that scans the class path once; JSPF creates managers
	 * through PluginManagerFactory and loads plug-ins from the locations passed to addPluginsFrom.
	 */
	public static synchronized PluginManager getInstance() {
		if (instance == null) {
			instance = new PluginManager();
		}
		return instance;
	}

	private PluginManager() {
		Set<String> classNames = new TreeSet<>(); // by name, so the order is the same on every run
		List<File> entries = new ArrayList<>();
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) { //$NON-NLS-1$
			entries.add(new File(path));
		}
		// A program started inside another (such as a build tool) has its class path on its loader.
		if (getClass().getClassLoader() instanceof URLClassLoader) {
			for (URL url : ((URLClassLoader) getClass().getClassLoader()).getURLs()) {
				entries.add(new File(url.getPath()));
			}
		}
		for (int i = 0; i < entries.size(); i++) {
			File entry = entries.get(i);
			try {
				if (entry.isDirectory()) {
					Path root = entry.toPath();
					try (Stream<Path> files = Files.walk(root)) {
						for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) { //$NON-NLS-1$
							addIfMarked(classNames, root.relativize(file).toString(), Files.readAllBytes(file));
						}
					}
				}
				else if (entry.isFile()) {
					try (JarFile jar = new JarFile(entry)) {
						String classPath = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
						if (classPath != null) {
							for (String url : classPath.trim().split("\\s+")) { //$NON-NLS-1$
								entries.add(new File(entry.getParentFile().toURI().resolve(url)));
							}
						}
						for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
							JarEntry jarEntry = e.nextElement();
							if (jarEntry.getName().endsWith(".class")) { //$NON-NLS-1$
								try (InputStream in = jar.getInputStream(jarEntry)) {
									addIfMarked(classNames, jarEntry.getName(), in.readAllBytes());
								}
							}
						}
					}
				}
			} catch (IOException e) {
				// an unreadable class path entry holds no plug-ins
			}
		}
		for (String className : classNames) {
			try {
				Class<?> clazz = Class.forName(className, false, getClass().getClassLoader());
				if (clazz.isAnnotationPresent(PluginImplementation.class) && Plugin.class.isAssignableFrom(clazz)) {
					plugins.add((Plugin) clazz.getDeclaredConstructor().newInstance());
				}
			} catch (ReflectiveOperationException | LinkageError e) {
				// not loadable here: not a plug-in of this program
			}
		}
	}

	private static void addIfMarked(Set<String> classNames, String fileName, byte[] bytes) {
		if (new String(bytes, StandardCharsets.ISO_8859_1).contains(MARKER)) {
			classNames.add(fileName.replace('\\', '/').replace('/', '.').replaceAll("\\.class$", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The plug-ins that are instances of the given type.
	 */
	public <P> List<P> getPlugins(Class<P> type) {
		List<P> list = new ArrayList<>();
		for (Plugin plugin : plugins) {
			if (type.isInstance(plugin)) {
				list.add(type.cast(plugin));
			}
		}
		return list;
	}
}
