package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class RegistryUtil
{
    // Runs "reg query" on the given key and returns the data of the value whose line starts with the given name.
    public static String queryRegistryValue(final String key, final String valueName) {
        // Returns null when the command fails, when no line starts with the name, or when the value has no data.
        final String[] lines = runCommand(new String[] { "reg", "query", key });
        if (lines != null) {
            for (final String line : lines) {
                final String trimmed;
                // Whitespace runs collapse to one space, so name, type and data are separated by
                // single spaces.
                // The type column must follow the name, so that "Path" does not match "PathExt".
                if ((trimmed = line.replaceAll("\\s+", " ").trim()).startsWith(valueName + " REG_")) {
                    // split(" ", 2)[1] drops the type column and keeps the data with its spaces,
                    // e.g. "Path REG_SZ C:\Program Files" gives "C:\Program Files".
                    final String[] typeAndData = trimmed.substring(valueName.length()).trim().split(" ", 2);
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
            final Process process = Runtime.getRuntime().exec(command);
            inputStream = process.getInputStream();
            final byte[] buffer = new byte[1024];
            final StringBuilder sb = new StringBuilder();
            int read;
            while ((read = inputStream.read(buffer)) >= 0) {
                // Each chunk is decoded with the platform charset.
                sb.append(new String(buffer, 0, read));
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
