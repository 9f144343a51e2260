// Stand-in for the JSPF plug-in framework's marker interface (net.xeoh.plugins is not on Maven Central).
package net.xeoh.plugins.base;

public interface Plugin {
}
