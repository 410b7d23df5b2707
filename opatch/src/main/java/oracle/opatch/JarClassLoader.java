package oracle.opatch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Loads classes and resources from a jar file (or a jar read from a stream), such as the plugin
 * action classes a patch carries in jlib/oext.jar. Classes not in the jar come from the tool's
 * own class loader, so the plugin classes can use the tool's classes.
 */
public class JarClassLoader extends ClassLoader
{
    private final HashMap entries = new HashMap();

    public JarClassLoader(String jarPath)
    {
        // The tool's loader is the parent. ClassLoader.loadClass asks the parent first, so a class
        // present in both places comes from the tool, and only classes it lacks come from the jar.
        super(JarClassLoader.class.getClassLoader());
        try
        {
            InputStream in = new FileInputStream(jarPath);
            try
            {
                read(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            // A read failure is only logged. The loader then holds no entries, or only those read
            // before the error, and findClass throws ClassNotFoundException for the rest.
            OLogger.debug(new StringBuffer("JarClassLoader: cannot read \"" + jarPath + "\": " + e.getMessage()));
        }
    }

    public JarClassLoader(InputStream jarStream)
    {
        super(JarClassLoader.class.getClassLoader());
        try
        {
            // The stream is not closed here; the caller keeps ownership of it.
            read(jarStream);
        }
        catch (IOException e)
        {
            OLogger.debug(new StringBuffer("JarClassLoader: cannot read the jar stream: " + e.getMessage()));
        }
    }

    private void read(InputStream in) throws IOException
    {
        JarInputStream jis = new JarInputStream(in);
        JarEntry entry;
        byte[] b = new byte[8192];
        while ((entry = jis.getNextJarEntry()) != null)
        {
            if (entry.isDirectory())
                continue;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n;
            while ((n = jis.read(b)) > 0)
                out.write(b, 0, n);
            // The whole jar is held in memory. If two entries share a name, the last one read
            // wins.
            entries.put(entry.getName(), out.toByteArray());
        }
    }

    /**
     * The resource name of a properties file, e.g. "OUIVersion" gives "OUIVersion.properties".
     */
    public String formatPropertiesName(String name)
    {
        // Dots become folders, e.g. "a.b.Msgs" gives "a/b/Msgs.properties".
        return name.replace('.', '/') + ".properties";
    }

    protected Class findClass(String name) throws ClassNotFoundException
    {
        byte[] b = (byte[]) entries.get(name.replace('.', '/') + ".class");
        if (b == null)
            throw new ClassNotFoundException(name);
        return defineClass(name, b, 0, b.length);
    }

    public InputStream getResourceAsStream(String name)
    {
        // Jar entry names carry no leading "/", so it is stripped. Names not in the jar go to the
        // parent loader.
        byte[] b = (byte[]) entries.get(name.startsWith("/") ? name.substring(1) : name);
        if (b != null)
            return new ByteArrayInputStream(b);
        return super.getResourceAsStream(name);
    }
}
