package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class RegistryUtil
{
    // Runs "reg query" on the given key and returns the data of the value whose line starts with the given name.
    public static String queryRegistryValue(final String s, final String str) {
        // Returns null when the command fails, when no line starts with the name, or when the value has no data.
        final String[] runCommand = runCommand(new String[] { "reg", "query", s });
        if (runCommand != null) {
            for (final String s2 : runCommand) {
                final String trim;
                // Whitespace runs collapse to one space, so name, type and data are separated by
                // single spaces.
                // The type column must follow the name, so that "Path" does not match "PathExt".
                if ((trim = s2.replaceAll("\\s+", " ").trim()).startsWith(str + " REG_")) {
                    // split(" ", 2)[1] drops the type column and keeps the data with its spaces,
                    // e.g. "Path REG_SZ C:\Program Files" gives "C:\Program Files".
                    final String[] typeAndData = trim.substring(str.length()).trim().split(" ", 2);
                    return typeAndData.length > 1 ? typeAndData[1].trim() : null;
                }
            }
            return null;
        }
        return null;
    }
    
    /**
     * Returns the lines of standard output with CR removed. Standard error is not read. Any
     * exception gives null.
     */
    private static String[] runCommand(final String[] command) {
        InputStream inputStream = null;
        try {
            final Process exec = Runtime.getRuntime().exec(command);
            inputStream = exec.getInputStream();
            final byte[] array = new byte[1024];
            final StringBuilder sb = new StringBuilder();
            int read;
            while ((read = inputStream.read(array)) >= 0) {
                // Each chunk is decoded with the platform charset.
                sb.append(new String(array, 0, read));
            }
            return sb.toString().replace("\r", "").split("\n");
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
