/*
 * Gathers static helpers for a desktop synchronizer: choosing download, site and install locations
 * from the locale, fetching over HTTP with per-address fallback and retries, copying, hashing and
 * cleaning files, account calls to a site service, and checks for a second running instance. The
 * static initializer computes the home path once and caches it in homePath, and most path helpers
 * build on it. LOCALE_* system properties drive locale selection. When setLocale has to probe
 * bundles, it also sets the matching property, so the URL and path getters that test these
 * properties agree with it. Account methods turn server error codes into bundle message keys
 * through errorKeys.
 */
package com.lorrelia.synchronizer.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JFrame;

import com.lorrelia.synchronizer.managers.OperatingSystem;

import lombok.SneakyThrows;
import unnamed.Base64Encoder;
import unnamed.RegistryUtil;

/**
 * Nearly all members are static; scanDir and collectFiles are instance methods but read no
 * instance fields.
 */
public class SynchUtil {

	public static final Color textColor = Color.decode("#333333");
	/**
	 * Picks one of two spellings of the family name, depending on whether os.name contains
	 * lowercase "mac". The check is case sensitive, unlike the lower-cased os.name checks
	 * elsewhere in this class.
	 */
	public static final String condensedLightFontName = System.getProperty("os.name").contains("mac") ? "OpenSans-CondensedLight" : "Open Sans Condensed Light";
	public static final String regularFontName = System.getProperty("os.name").contains("mac") ? "OpenSans" : "Open Sans";
	public static final String semiboldFontName = System.getProperty("os.name").contains("mac") ? "OpenSans-Semibold" : "Open Sans Semibold";
	/**
	 * Shared 16 KiB read buffer for getMD5; callers lock on it, so concurrent hashing runs one
	 * file at a time.
	 */
	private static final byte[] md5Buffer = new byte[16384];
	/**
	 * Cached result of getHomePath, set in the static initializer; if the lookup fails, the empty
	 * string is cached and returned from then on, because only null triggers a recomputation.
	 */
	private static String homePath;
	/**
	 * Maps error codes, as carried in exception messages, to MessagesBundle keys; "0" is the code
	 * getStringData uses for I/O failures, and the others are HTTP or server statuses.
	 */
	private static Map errorKeys;
	
	static {
		// Runs while homePath is still null, so getHomePath does the lookup once here and returns
		// the cached value on every later call.
		homePath = getHomePath();
		
		// Several codes share a key, e.g. 903 and 912 both resolve to invalidPass, and 404 and 500
		// both to error; any code not listed here falls back to "error" at the lookup sites.
		errorKeys = new HashMap();
		errorKeys.put("0", "internetError");
		errorKeys.put("404", "error");
		errorKeys.put("500", "error");
		errorKeys.put("901", "invalidMail");
		errorKeys.put("902", "mailInUse");
		errorKeys.put("903", "invalidPass");
		errorKeys.put("909", "cantChangeNick");
		errorKeys.put("910", "falseAvailable");
		errorKeys.put("911", "invalidNick");
		errorKeys.put("912", "invalidPass");
	}
	
	   /**
	    * Emits two lowercase hex digits per byte, high nibble first, so the result is exactly
	    * twice the byte count, matching the builder's capacity; e.g. byte 0xA3 gives "a3". Masking
	    * before the shift strips the sign extension of negative bytes.
	    */
	   public static String toHexString(byte[] data) {
		      final char[] characters = new char[] { '0', '1', '2', '3', '4',
		            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		      StringBuilder builder = new StringBuilder(data.length << 1);
		      for (int i = 0; i < data.length; i++) {
		         builder.append(characters[(data[i] & 0xf0) >>> 4]);
		         builder.append(characters[data[i] & 0x0f]);
		      }
		      return builder.toString();
		   }
	
	/**
	 * Builds an identifier from the hardware address of the interface bound to the local host
	 * address, then appends two random bytes. Each byte goes through Integer.toHexString without
	 * zero padding, so 0x05 becomes "5" and the length varies; e.g. bytes 0x0A, 0xFF give "aff".
	 * If the lookup throws or yields null, eight random bytes take the hardware address's place.
	 */
	public static String getKeyID() {
		byte[] macAddress = null;
		try {
			InetAddress ip = InetAddress.getLocalHost();
			NetworkInterface network = NetworkInterface.getByInetAddress(ip);
		    macAddress = network.getHardwareAddress();
		} catch (Exception e) {
			macAddress = new byte[8];
			new Random().nextBytes(macAddress);
		}
		// Interfaces without a hardware address (e.g. loopback) return null
		if (macAddress == null) {
			macAddress = new byte[8];
			new Random().nextBytes(macAddress);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < macAddress.length; i++) {
			sb.append(Integer.toHexString(macAddress[i] & 0xff));
		}
		// The random tail makes repeated calls on the same machine usually give different
		// identifiers.
		byte[] uuid = new byte[2];
		new Random().nextBytes(uuid);
		for (int i = 0; i < uuid.length; i++) {
			sb.append(Integer.toHexString(uuid[i] & 0xff));
		}
		return sb.toString();
	}
	
	public static final String getJreUrlFromLocale(OperatingSystem opSys) {
		// The URL depends only on the lower-cased text of opSys; no locale property is read.
		return "http://files.portal-central.example/jre-" + opSys.toString().toLowerCase();
	}

	/**
	 * Manual check: fetches the full index, from the test multiplayer URL or else a fixed local
	 * address, decompresses it and prints it.
	 */
	public static void main(String[] args) {
		String url = ServerUrls.isTestEnvironment() ? ServerUrls.getMultiplayerUrl() + "/" : "http://192.168.1.51/multiplayer-it/";
		String index = SynchUtil.readIndexMu(url,"fullIndex.mu");
		System.out.println("SynchUtil.main()"+ index);
	}
	
	public static final String readIndexMu(String url, String indexFileName) {
		// Always starts with HTTPS by rewriting the scheme; getStreamDataFromURL switches back to
		// HTTP if that fails. url must end with a slash, because the file name is appended
		// directly.
		final String httpsUrl = url.replace("http:", "https:");
		// The current time in milliseconds, added as a query, gives each request a distinct URL,
		// so a cache keyed on the URL cannot return an earlier copy.
		ByteArrayOutputStream baos = getStreamDataFromURL(httpsUrl + indexFileName + "?" + System.currentTimeMillis());
		// The decompressed bytes are turned into text with the platform default charset.
		return new String(IndexGenerator.decompress(baos.toByteArray()));
	}

	@SneakyThrows
	public static URLConnection getAvailableConnection(String url, int timeout) {
		URL urlObj = new URL(url);
		String host = urlObj.getHost();
		String path = urlObj.getPath();
		String protocol = urlObj.getProtocol();
		String query = urlObj.getQuery();
		InetAddress addresses[] = InetAddress.getAllByName(host);
		
		if (addresses.length == 1) {
			URLConnection connection = urlObj.openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			return connection;
		}	
		List addressList = Arrays.asList(addresses);
		// Arrays.asList wraps the array in a fixed-size list, which shuffle can reorder in place;
		// the random order spreads requests across the addresses.
		Collections.shuffle(addressList);
		
		Iterator iter = addressList.iterator();
		while (iter.hasNext()) {
			final InetAddress address = (InetAddress) iter.next();
			final String file = query == null ? path : path + "?" + query;
			final URL newUrlObj = new URL(protocol, address.getHostAddress(), file);
			System.out.println("Trying host address: " + newUrlObj);
			try {
				URLConnection connection = urlObj.openConnection();
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
				return connection;
			} catch (IOException e) {
				System.out.println("Connect exception for " + newUrlObj + " " + e + ": " + e.getMessage());
			}
		}
		return null;
	}
	
	/**
	 * Unlike getAvailableConnection, this connects by calling getInputStream, so each address can
	 * fail on its own. Every per-address URL keeps the original port (getPort gives -1 when none
	 * is set, meaning the protocol default) and the path plus query. It returns null only when the
	 * host has several addresses and all of them fail; a failure with a single address throws
	 * IOException instead.
	 */
	public static InputStream getAvailableInputStream(String url, int timeout) throws IOException {
		URL urlObj = new URL(url);
		String host = urlObj.getHost();
		String path = urlObj.getPath();
		String protocol = urlObj.getProtocol();
		String query = urlObj.getQuery();
		InetAddress addresses[] = InetAddress.getAllByName(host);
		
		if (addresses.length == 1) {
			// A lone address gets twice the timeout for both connect and read, e.g. 30000 becomes
			// 60000 ms, and its failure propagates to the caller.
			return openInputStream(urlObj, timeout << 1); 
		}	
		List addressList = Arrays.asList(addresses);
		Collections.shuffle(addressList);
		System.out.println("Found " + addressList.size() + " addresses for host " + host);
		Iterator iter = addressList.iterator();
		while (iter.hasNext()) {
			final InetAddress address = (InetAddress) iter.next();
			final String file = query == null ? path : path + "?" + query;
			final URL newUrlObj = new URL(protocol, address.getHostAddress(), urlObj.getPort(), file);
			System.out.println("Trying host address: " + newUrlObj);
			try {
				return openInputStream(newUrlObj, timeout);
			} catch (IOException e) {
				System.out.println("Connect exception for " + newUrlObj + " " + e + ": " + e.getMessage());
			}
		}
		return null;
	}
	
	/**
	 * Both timeouts apply, one to the connect and one to each read. getInputStream performs the
	 * request and throws IOException when the connection fails or, for HTTP, when the status is an
	 * error.
	 */
	private static InputStream openInputStream(URL urlObj, int timeout) throws IOException {
		URLConnection connection = urlObj.openConnection();
		connection.setDoInput(true);
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		return connection.getInputStream();
	}
	
	@SneakyThrows
	public static ByteArrayOutputStream getStreamDataFromURL(String urlString) {
		final int attemptsNumber = 10;
		int attempt = 0;
		
		while (true) {
			attempt++;
			try {
				InputStream in = getAvailableInputStream(urlString, 30000);
				// A null stream means the host had several addresses and none answered; this same
				// attempt then tries once more over HTTP.
				if (in == null && urlString.contains("https:")) {
					System.out.println("HTTPS not working lets use HTTP");
					urlString = urlString.replace("https:", "http:"); 
					in = getAvailableInputStream(urlString, 30000);
				}
				// Turning null into an IOException sends it through the retry path below, so it
				// counts as one attempt.
				if (in == null) {
					throw new IOException("No address answered for " + urlString);
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int bytesRead = -1;
						
				while ((bytesRead = in.read(buffer)) != -1) {
					baos.write(buffer, 0, bytesRead);
				}
						
				// Closing a ByteArrayOutputStream has no effect, so baos stays readable for the
				// caller.
				in.close();
				baos.flush();
				baos.close();

				return baos;
			} catch (IOException e) {
				System.out.println("HTTPS not working lets use HTTP");
				urlString = urlString.replace("https:", "http:");
				if (attempt >= attemptsNumber) {
					throw e;
				}
			}
		}
		
	}
	
	/**
	 * Matches the start of the lower-cased os.name; anything that starts with neither win nor mac,
	 * e.g. linux, gets the .bin name.
	 */
	public static final String getStarterName() {
		final String systemName = System.getProperty("os.name").toLowerCase();
		if (systemName.startsWith("win")) {
			return "starter.exe";
		} else if (systemName.startsWith("mac")) {
			return "starter";
		} else {
			return "starter.bin";
		}
	}
	
	/**
	 * First tries a plain stream copy and returns true when it completes. On any exception, it
	 * falls back to an external copy: the target is renamed to name_old and scheduled for deletion
	 * at exit, the system copy command writes name_new, and name_new is renamed onto the target.
	 * Success is then judged only by comparing lengths; e.g. a 2048-byte source and a 2048-byte
	 * result return true. It returns false if the fallback itself throws.
	 */
	public static boolean copyFile(File input, File out) {
		System.out.println("SynchUtil.copyFile("+ input + ", " + out);
		try (InputStream in = new FileInputStream(input); OutputStream output = new FileOutputStream(out)) {

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				output.write(buf, 0, len);
			}
			// try-with-resources closes both streams again on exit; a second close on a file
			// stream has no effect.
			in.close();
			output.close();
			return true;
		} catch (Exception e2) {
			final String systemName = System.getProperty("os.name").toLowerCase();
			try {
				final String outAbsolutePath = out.getAbsolutePath();
				String command; 
				// Separate arguments keep paths with spaces intact
				String[] commandArgs = null;
				if (systemName.contains("linux") || systemName.contains("mac")) {
					command = "cp " + input.getAbsolutePath() + " " + out.getAbsolutePath() + "_new";
					commandArgs = new String[] { "cp", input.getAbsolutePath(), out.getAbsolutePath() + "_new" };
				} else {
					// Windows goes through cmd with both paths in quotes, and /Y overwrites an
					// existing name_new without prompting.
					command = "cmd /C copy /Y \"" + input.getAbsolutePath() + "\" \"" + out.getAbsolutePath() + "_new\""; 
				}
				File outOld = new File(out.getAbsolutePath() + "_old");
				// renameTo reports failure by returning false rather than throwing, and that
				// result is not read here.
				out.renameTo(outOld);
				try {
					outOld.deleteOnExit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("CMD> " + command);
				Process copyProcess = commandArgs != null ? Runtime.getRuntime().exec(commandArgs) : Runtime.getRuntime().exec(command);
				// waitFor blocks until the copy process exits; its exit status is not read, so the
				// length comparison below is the only success test.
				copyProcess.waitFor();
				// out still holds the original path, because a File names a path rather than the
				// file moved by the earlier rename, so this puts the copy at that path.
				new File(out.getAbsolutePath() + "_new").renameTo(new File(outAbsolutePath));
				System.out.println("SynchUtil.copyFile() ok " + (input.length() == out.length()));
				if (input.length() == out.length()) {
					return true;
				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				e2.printStackTrace();
				return false;
			}
		}
	}
	
	/**
	 * The test environment wins over every property, then SYNCHRONIZER_TEST, then the locale
	 * properties in this fixed order. Each property is checked only for presence, not for its
	 * value. With none set, the -br address is returned.
	 */
	public static final String getSynchronizerUrlFromLocale() {		
		if (ServerUrls.isTestEnvironment()) {
			return ServerUrls.getSynchronizerUrl();
		}
		
		if (System.getProperty("SYNCHRONIZER_TEST") != null) {
			return "http://files.portal-central.example/synchronizer-test";
		} else if (System.getProperty("LOCALE_CLUBDELGIOCO") != null) {
			return "http://files.portal-central.example/synchronizer-it";
		} else  if (System.getProperty("LOCALE_CLUBDEJEUX") != null) {
			return "http://files.portal-central.example/synchronizer-fr";
		} else  if (System.getProperty("LOCALE_MAGNOJUEGOS") != null) {
			return "http://files.portal-central.example/synchronizer-es";
		} else if (System.getProperty("LOCALE_GAMEVELVET") != null) {
			return "http://files.portal-central.example/synchronizer-us";
		} else  if (System.getProperty("LOCALE_CLUBDERSPIELE") != null) {
				return "http://files.portal-central.example/synchronizer-de";
		}
		return "http://files.portal-central.example/synchronizer-br";
		
	}
	
	/**
	 * Follows the same precedence as getSynchronizerUrlFromLocale, but UNITEDJOY_URL is the
	 * override ahead of the locales, and each locale picks its own host. None of the returned URLs
	 * ends with a slash.
	 */
	public static final String getPremiumDownloadUrlFromLocale() {
		if (ServerUrls.isTestEnvironment()) {
			return ServerUrls.getMultiplayerUrl();
		}
		if (System.getProperty("UNITEDJOY_URL") != null) {
			return "http://files.portal-central.example/multiplayer";
		} else if (System.getProperty("LOCALE_CLUBDELGIOCO") != null) {
			return "http://files.games-italy.example/multiplayer-it"; 
		}  else if (System.getProperty("LOCALE_CLUBDEJEUX") != null) {
			return "http://files.games-france.example/multiplayer-fr";
		} else if (System.getProperty("LOCALE_MAGNOJUEGOS")  != null) {
			return "http://files.games-spain.example/multiplayer-es";	
		} else if (System.getProperty("LOCALE_GAMEVELVET") != null) {
			return "http://files.games-usa.example/multiplayer-us";
		} else if (System.getProperty("LOCALE_CLUBDERSPIELE") != null) {
			return "http://files.games-germany.example/multiplayer-de";
		} else {
			return "http://files.games-brazil.example/multiplayer";
		}
	}
	public static final String getSite() {
		if (ServerUrls.isTestEnvironment()) {
			return ServerUrls.getSiteBaseUrl();
		}
		if (System.getProperty("LOCALE_CLUBDELGIOCO") != null) {
			return "www.games-italy.example/"; 
		}  else if (System.getProperty("LOCALE_CLUBDEJEUX") != null) {
			return "www.games-france.example/";
		} else if (System.getProperty("LOCALE_MAGNOJUEGOS")  != null) {
			return "www.games-spain.example/";	
		} else if (System.getProperty("LOCALE_GAMEVELVET") != null) {
			return "www.games-usa.example/";
		} else if (System.getProperty("LOCALE_CLUBDERSPIELE") != null) {
			return "www.games-germany.example/";
		} else {
			return "www.games-brazil.example/";
		}
	}
	
	/**
	 * OFFLINE takes precedence over both the test environment and the locales, because getSite is
	 * consulted only when OFFLINE is absent. Callers append paths such as service/register
	 * directly and rely on the trailing slash.
	 */
	public static final String getSiteUrl() {
		if (System.getProperty("OFFLINE") != null) {
			return "http://intranet.company.example/";
		}
		return  "http://" + getSite();
	}
	
	/**
	 * Removes the decorations unconditionally, then makes the window non-opaque by reflection on
	 * com.sun.awt.AWTUtilities. Loading that class by name lets this class link even where it is
	 * absent. setUndecorated throws once the frame is displayable, so this must run before pack or
	 * setVisible.
	 */
	public static void configureTranslucency(JFrame frame) {
		final boolean translucencyCapable = isTranslucencyCapable(frame);
        frame.setUndecorated(true);
		if (translucencyCapable) {
			try {
      			Class clazz = SynchUtil.class.getClassLoader().loadClass("com.sun.awt.AWTUtilities");
      			Method setWindowOpaqueMethod = clazz.getMethod("setWindowOpaque", new Class[] { Window.class, boolean.class });
      			setWindowOpaqueMethod.invoke(null, new Object[] { frame, false }); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Calls the reflective capability check on the frame's GraphicsConfiguration; it returns
	 * false, after printing the error, when the class or method is missing or the call fails.
	 */
	public static final boolean isTranslucencyCapable(JFrame frame) {
		boolean translucencyCapable = false;
		try {
			Class clazz = SynchUtil.class.getClassLoader().loadClass("com.sun.awt.AWTUtilities");
			Method isTranslucencyCapableMethod = clazz.getMethod("isTranslucencyCapable", new Class[] { GraphicsConfiguration.class });
			Object result = isTranslucencyCapableMethod.invoke(null, new Object[] { frame.getGraphicsConfiguration() });
			translucencyCapable = ((Boolean) result).booleanValue(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return translucencyCapable;
	}
	
	/**
	 * The lookup uses Locale.getDefault, so the result depends on what setLocale last set. A
	 * missing bundle throws MissingResourceException, which setLocale uses to probe locales.
	 */
	public static ResourceBundle getResourceBundle() {
		return ResourceBundle.getBundle("com.lorrelia.synchronizer.MessagesBundle");
	}
	
	/**
	 * Handles an install found in apps/multiplayer while the locale now maps to a suffixed folder
	 * such as apps/multiplayer-it. If the suffixed folder does not exist, the old folder is
	 * renamed to it; otherwise the old one is deleted. Nothing happens when the locale maps to
	 * plain multiplayer, because the old folder is then the right one.
	 */
	public static void fixWrongFolder() {
		String installPath = SynchUtil.getInstallPathFromLocale();
		if (installPath.endsWith("multiplayer")) {
			return;
		}
		File appsFolder = new File(SynchUtil.getHomePath(), "apps");
		File multiplayerWrongFolder = new File(appsFolder, "multiplayer");
		if (multiplayerWrongFolder.exists()) {
			System.out.println("SynchUtil.fixWrongFolder()");
			File rightMultiplayer = new File(installPath);
			if (!rightMultiplayer.exists()) {
				multiplayerWrongFolder.renameTo(rightMultiplayer);
			} else {
				deleteRecursively(multiplayerWrongFolder);
			}
		}
	}
	
	/**
	 * Writes the home path and a newline to .mjsync_ followed by the default locale in the user's
	 * home, e.g. .mjsync_it_IT, replacing any earlier content. ISO-8859-1 encoding turns
	 * characters outside Latin-1 into '?'. Errors are only printed.
	 */
	public static void saveInstallLocation() {
		try {
			String userHome = System.getProperty("user.home");
			// Falls back to the filesystem root when user.home is unset or empty.
			if (userHome == null || userHome.equals("")) {
				userHome = "/";
			}
			File installFile = new File(userHome + "/.mjsync_" + Locale.getDefault());
			FileOutputStream fos = new FileOutputStream(installFile);
			fos.write((SynchUtil.getHomePath() + "\n").getBytes("ISO-8859-1")); 
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only macOS is checked; every other system passes. The version string is cut to its first two
	 * numeric parts and parsed as a double: 1.8.0_292 gives 1.8 and passes, and 1.7.0_80 gives 1.7
	 * and fails. A bare 17 does not match the pattern, stays unchanged and parses as 17.0.
	 */
	public static boolean isJavaVersionValid() {
		final String systemName = System.getProperty("os.name").toLowerCase();
		if (systemName.contains("mac")) {
			final String javaVersionString = System.getProperty("java.version");
			double javaVersion = Double.parseDouble(javaVersionString.replaceFirst("(\\d+\\.\\d+).*", "$1"));
			if (javaVersion >= 1.8) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Builds apps/multiplayer plus a locale suffix under the home path, with the same precedence
	 * as the URL getters. With no locale property set, or only MEGAJOGOS, the folder is plain
	 * multiplayer, which is how fixWrongFolder recognises the case that needs no move.
	 */
	public static final String getInstallPathFromLocale() {
		String suffix = "multiplayer";
		if (System.getProperty("LOCALE_CLUBDELGIOCO") != null) {
			suffix += "-it";
		} else if (System.getProperty("LOCALE_CLUBDEJEUX") != null) {
			suffix += "-fr";
		} else if (System.getProperty("LOCALE_MAGNOJUEGOS") != null) {
			suffix += "-es";
		} else if (System.getProperty("LOCALE_GAMEVELVET") != null) {
			suffix += "-us";
		} else  if (System.getProperty("LOCALE_CLUBDERSPIELE") != null) {
			suffix += "-de";
		}
		File appsFolder = new File(SynchUtil.getHomePath(), "apps");
		File installFolder = new File(appsFolder, suffix);
		return installFolder.getAbsolutePath();
	}
	
	/**
	 * Works in two passes. First, the earliest LOCALE_ property set, in array order, picks the
	 * locale. Otherwise, each locale in turn becomes the default and is kept as soon as the bundle
	 * loads, and its LOCALE_ property is set to an empty string so the getters, which test only
	 * for presence, agree with it. If no bundle loads, InvalidParameterException is thrown and the
	 * last tried locale stays the default.
	 */
	public static Locale setLocale() {
		final Locale[] locales = { new Locale("pt", "BR"), new Locale("it", "IT"), new Locale("de", "DE"),
				new Locale("en", "US"), new Locale("fr", "FR"), new Locale("es", "ES") };
		final String[] names = { "MEGAJOGOS", "CLUBDELGIOCO", "CLUBDERSPIELE", "GAMEVELVET", "CLUBDEJEUX", "MAGNOJUEGOS" };

		// The arrays pair up by index, e.g. index 1 pairs it_IT with CLUBDELGIOCO; the assert runs
		// only when assertions are enabled.
		assert names.length == locales.length;

		for (int i = 0; i < locales.length; i++) {
			if (System.getProperty("LOCALE_" + names[i]) != null) {
				System.out.println("Detected locale " + names[i]);
				Locale.setDefault(locales[i]);
				return locales[i];
			}
		}
		// getBundle can fall back to a base bundle, so if one exists the first locale tried,
		// pt_BR, is accepted at once.
		for (int i = 0; i < locales.length; i++) {
			Locale.setDefault(locales[i]);
			try {
				SynchUtil.getResourceBundle();
			} catch (MissingResourceException e) {
				continue;
			}
			System.out.println("Detected locale " + names[i]);
			System.setProperty("LOCALE_" + names[i], "");
			return locales[i];
		}
		throw new InvalidParameterException("Could not determine locale");
	}

	/**
	 * On Windows, it first deletes the desktop shortcut named after the bundle's brand and the
	 * brand folder under the Start Menu path read from the registry, expanding %USERPROFILE% in
	 * that path. On every system, it then deletes the whole home path tree. Errors in the Windows
	 * part are printed and do not stop that final deletion.
	 */
	public static void uninstall() {
		String systemName = System.getProperty("os.name").toLowerCase();
		if (systemName.contains("win")) {
			try {
				String userDesktop = System.getProperty("user.home") + "\\Desktop";
				ResourceBundle resources = SynchUtil.getResourceBundle();
				String brand = resources.getString("brand");
				File desktopShortcut = new File(userDesktop + "\\" + brand + ".lnk");
				if (desktopShortcut.exists()) {
					desktopShortcut.delete();
				}
				String keyValue = RegistryUtil.queryRegistryValue("HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\User Shell Folders",
						"Start Menu");
				String homeDir = System.getenv("USERPROFILE");
				if (homeDir != null && keyValue != null) {
					keyValue = keyValue.replace("%USERPROFILE%", homeDir);
					File startMenu = new File(keyValue);
					deleteRecursively(new File(startMenu, brand));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		deleteRecursively(new File(SynchUtil.getHomePath()));
	}

	/**
	 * Children go before their directory, because File.delete cannot remove a non-empty directory;
	 * delete signals failure only through its return value, which is ignored.
	 */
	private static void deleteRecursively(File target) {
		if (target.isDirectory()) {
			for (final File file : target.listFiles()) {
				deleteRecursively(file);
			}
		}
		try {
			target.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Derives the home folder from where MegaInitializer's class file was loaded. Inside a jar,
	 * the jar name and everything after it are stripped, then the scheme and the synchronizer
	 * folder segment; e.g. jar:file:/opt/app/synchronizer/x.jar!/... becomes /opt/app/. Outside a
	 * jar, the working directory with a trailing separator is used. The result is published as the
	 * MEGAJOKER_HOME_PATH property; on failure it returns an empty string without setting that
	 * property.
	 */
	public static String getHomePath() {
		if (homePath != null) {
			return homePath;
		}
		String path = "";
		/*
		 * Pega o class path da classe utilizada para iniciar a
		 * aplicacao, e retira o caminho do arquivo dela
		 */
		try {
			Class initializerClass = Class.forName("com.lorrelia.synchronizer.MegaInitializer");
			String nomeClasse = initializerClass.getCanonicalName().replaceAll("\\.", "/") + ".class";
			path = initializerClass.getClassLoader()
					.getResource(nomeClasse)
					.toString().
					replaceAll("file:", "")
					.replaceAll(initializerClass.getSimpleName() + "\\.class", "");
		} catch (Exception e) {
			System.out.println("Exce\u00e7\u00e3o ocorrida: caminho inv\u00e1lido");
			return "";
		}
		// Se a classe estiver dentro de um jar
		if (path.contains("jar:")) {
			// Pega toda outra coisa que nao seja o diretorio onde o jar esta
			// colocado
			path = path.replaceAll("\\w+\\.jar!.*", "");

			// caso o SO seja windows, retira o caminho jar:/ no comeco

			if (System.getProperty("os.name").startsWith("Windows")) {
				// On Windows, the leading slash goes with the scheme, so
				// jar:/C:/Games/synchronizer/ becomes C:/Games/; the folder segment is removed
				// with either separator.
				path = path.replace("jar:/", "").replace("\\synchronizer", "").replace("/synchronizer", "");
			} else {
				// se nao fica apenas como jar: no inicio
				// porem com o caminho absoluto em seguida
				path = path.replace("jar:", "").replace("/synchronizer", "");
			}
			// Apos toda a filtragem sobra somente o caminho do diretorio onde
			// o
			// jar esta colocado
		} else {
			// fora de um jar usa o diretorio de trabalho, um caminho simples que nao se decodifica
			path = (System.getProperty("user.dir") + File.separatorChar).replace('\\', '/');
			// This branch returns before the URL decoding below, so it sets the property itself.
			System.setProperty("MEGAJOKER_HOME_PATH", path);
			return path;
		}
		try {
			// In a URL's path "+" is a plus, not a space
			path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Decodes only spaces; UTF-8 is a required charset, so this branch is not reached in
			// practice.
			path = path.replaceAll("%20", " ");
			e.printStackTrace();
		}
		System.setProperty("MEGAJOKER_HOME_PATH", path);
		return path;
	}

	/**
	 * Doubles each lone apostrophe that sits between two other characters, so MessageFormat prints
	 * it literally instead of starting a quoted section; e.g. l'{0} becomes l''{0} and formats as
	 * l' followed by the argument. Matches cannot overlap, so in a'b'c only the first apostrophe
	 * is doubled. If formatting fails, the escaped pattern is returned unformatted.
	 */
	public static String format(String pattern, Object... arguments) {
		try {
			// Escape broken messageFormat arguments
			pattern = pattern.replaceAll("([^'])'([^'])", "$1''$2"); //$NON-NLS-1$ $1''$2

			MessageFormat mf = new MessageFormat(pattern);

			return mf.format(arguments);
		} catch (Exception ex) {
			ex.printStackTrace();
			return pattern;
		}
	}
	
	/**
	 * Streams the file through MD5 in 16 KiB chunks and returns the 16-byte digest. On any error,
	 * e.g. a missing file, it prints the exception and returns an empty array, so callers can
	 * detect failure by a length of 0.
	 */
	public static byte[] getMD5(File file) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			FileInputStream fis = new FileInputStream(file);
			int length;
			try {
				// Holding the lock for the whole file stops another thread from overwriting the
				// shared buffer between a read and its update.
				synchronized (md5Buffer){
					while ((length = fis.read(md5Buffer)) > 0) {
						md.update(md5Buffer, 0, length);
					}
				}
			} finally {
				fis.close();
			}
			return md.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new byte[0];
	}

	/**
	 * Lists every file and folder below path as canonical paths, descending into subfolders.
	 */
	public String[] scanDir(File path) {
		return scanDir(path, null, 0, true);
	}

	/**
	 * filesType 1 leaves out files, 2 leaves out folders, and any other value keeps both. The
	 * filter applies at every level, so a folder it rejects is neither listed nor entered. Each
	 * folder is followed at once by its own contents, in listFiles order.
	 */
	public String[] scanDir(File path, FilenameFilter filter, int filesType, boolean inSubFolders) {
		Vector files = new Vector();
		collectFiles(path, filter, files, filesType, inSubFolders);
		// Copy the files over
		String fileStrings[] = new String[files.size()];
		// index starts at -1 and is incremented before use, so the first path lands in slot 0.
		int index = -1;
		Iterator iterator = files.iterator();
		while (iterator.hasNext()) {
			index++;
			fileStrings[index] = (String) iterator.next();
		}
		return fileStrings;
	}

	/**
	 * Canonical paths resolve symbolic links, and a folder already in the list is not walked
	 * again, which stops loops through links. The guard relies on folders being in the list, so
	 * with filesType 2 it never applies. Entries whose canonical path throws are silently skipped.
	 */
	private void collectFiles(File path, FilenameFilter filter, Vector files, int filesType, boolean inSubFolders) {
		File[] list;
		if (filter != null) {
			list = path.listFiles(filter);
		} else {
			list = path.listFiles();
		}
		for (int i = 0; i < list.length; i++) {
			File file = list[i];
			if (file.isFile()) {
				String absolutePath = null;
				try {
					absolutePath = file.getCanonicalPath();
				} catch (Exception ex) {
					// Nothing
				}
				if ((absolutePath != null) && (filesType != 1)) {
					files.add(absolutePath);
				}
			} else if (file.isDirectory()) {
				String absolutePath = null;
				try {
					absolutePath = file.getCanonicalPath();
				} catch (Exception ex) {
					// Nothing
				}
				if ((absolutePath != null) && !(files.contains(absolutePath))) {
					if (filesType != 2) {
						files.add(absolutePath);
					}
					if (inSubFolders) {
						collectFiles(new File(absolutePath), filter, files, filesType, inSubFolders);
					}
				}
			}
		}
	}
	
	public static File getSynchronizerFolder() {
		File homeFolder = new File(SynchUtil.getHomePath());
		return new File(homeFolder, "synchronizer");
	}

	/**
	 * Deletes each file below dir whose slash-normalised absolute path ends with none of the names
	 * in packagesToKeep, or one of them plus .tmp. Matching is by suffix, so keeping b.mu also
	 * keeps x/ab.mu. Entries must be Strings using forward slashes. dir itself is never deleted.
	 */
	public static final void clear(File dir, Collection packagesToKeep) {
		File files[] = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (!f.isDirectory()) {
				String path = f.getAbsolutePath().replace("\\", "/");
				boolean shouldErase = true;
				for (Iterator iterator = packagesToKeep.iterator(); iterator.hasNext();) {
					String mu = (String) iterator.next();
					if (path.endsWith(mu) || path.endsWith(mu + ".tmp")) {
						shouldErase = false;
						break;
					}
				} 
				if (shouldErase) {
					f.delete();
				}
			} else {
				clear(f, packagesToKeep);
				// This runs after the recursive clear, so a folder whose files were all erased is
				// removed in the same pass.
				if (f.listFiles().length == 0) {
					f.delete();
				}
			}
		}
	}
	
	/**
	 * Returns the HMAC-SHA256 of the UTF-8 message, keyed by the UTF-8 secret, as 64 uppercase hex
	 * characters; it returns null if any step throws.
	 */
	public static String hashHmac(String secret, String message) {
		Mac sha256_HMAC;
		String hash = null;
		try {
			sha256_HMAC = Mac.getInstance("HmacSHA256");
			SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
			sha256_HMAC.init(secret_key);

			hash = toHexString(sha256_HMAC.doFinal(message.getBytes("UTF-8"))).toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hash;
	}
	
	public static String getStringData(String url) {
		// Passing null form data makes this a plain GET with no request body.
		return getStringData(url, null);
	}

	/**
	 * With form data, POSTs it in the request body, so that a password stands in no URL or log.
	 */
	@SneakyThrows
	public static String getStringData(String url, String formData) {
		// Returns the body only for status 200, with line breaks dropped, because lines are joined
		// without separators. Any other status throws an Exception whose message is the code, e.g.
		// "404", and this is not caught below. Any IOException, including a failed connection,
		// becomes the message "0"; callers look these codes up in errorKeys. The body is decoded
		// with the platform default charset.
		URL registerUrl = new URL(url);
        try {
        	HttpURLConnection httpConn = (HttpURLConnection) registerUrl.openConnection();
        	httpConn.setReadTimeout(45000);
        	httpConn.setConnectTimeout(45000);
        	// Enabling output with a body makes HttpURLConnection send a POST; the caller must
        	// URL-encode formData.
        	if (formData != null) {
        		httpConn.setDoOutput(true);
        		httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        		OutputStream out = httpConn.getOutputStream();
        		out.write(formData.getBytes("UTF-8"));
        		out.close();
        	}
        	
			int responseCode = httpConn.getResponseCode();
			System.out.println("Response code: " + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpConn.getInputStream();
				BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder responseStrBuilder = new StringBuilder();
				String inputStr;
				while ((inputStr = streamReader.readLine()) != null) {
					responseStrBuilder.append(inputStr);
				}
				streamReader.close();
				return responseStrBuilder.toString();
			} else {
				throw new Exception("" + responseCode);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception("0", e);
		}
	}
	
	/**
	 * Parses only a flat object: it strips the outer braces, splits pairs on commas and splits
	 * keys from values on colons, each with optional surrounding quotes. E.g.
	 * {"userId":"42","nick":"bob"} gives userId to 42 and nick to bob. Values must contain no
	 * comma, colon or nesting, and a part without a colon throws ArrayIndexOutOfBoundsException.
	 */
	public static Map jsonToMap(String json) {
		json = json.replaceAll("^\\s*\\{([^}]*)\\}\\s*$","$1");
		String[] parts = json.split("\"?,\"?");
		Map map = new HashMap();
		for (String part : parts) {
			String[] valores = part.split("\"?:\"?");
			map.put(valores[0].replaceFirst("^\"", ""), valores[1].replace("\"", ""));
		}
		return map;
	}
	
	/**
	 * Signs the email followed by the password with hashHmac, then posts the email, the Base64 of
	 * the password and the signature to service/register, and reads userId and nick from the
	 * reply. With SYNC_IGNORE_LOGIN set, it returns a fixed user without contacting the server. On
	 * success, SINGUP_SESSION is set to true.
	 */
	@SneakyThrows
	public static SynchronizerUser registerUser(String email, String pass) {
		try {
		    final String hashPass = hashHmac("HMAC_SECRET_PLACEHOLDER", email+ pass);
			if (System.getProperty("SYNC_IGNORE_LOGIN") != null) {
				return new SynchronizerUser(11111111, "aaaaa", pass, email);
			}
			String registerForm = "email=" + URLEncoder.encode(email, "UTF-8") + "&origin=premium&pass=" + URLEncoder.encode(Base64Encoder.encode(pass), "UTF-8") + "&sign_request=" + URLEncoder.encode(hashPass, "UTF-8");
			System.out.println(getSiteUrl() + "service/register");
			final String res = getStringData(getSiteUrl() + "service/register", registerForm);
			System.out.println(res);
			Map resultMap = jsonToMap(res);
			final int id = Integer.parseInt((String) resultMap.get("userId"));
			final String nickName = (String) resultMap.get("nick");
			System.setProperty("SINGUP_SESSION", "true");
			return new SynchronizerUser(id, nickName, pass, email);
		} catch (Exception e) {
			// Every failure is rethrown with the localised text for its mapped key, e.g. "902"
			// gives mailInUse, and any unmapped message gives error; the bundle lookup itself can
			// still throw MissingResourceException.
			throw new Exception(getResourceBundle().getString((String) errorKeys.getOrDefault(e.getMessage(), "error")));
		}
	}
	
	/**
	 * Sends the HMAC of the stored password instead of the password, and signs the user id, the
	 * new nick and that hash joined together, e.g. id 7 and nick bob sign 7bob followed by the
	 * hash. Any reply containing success counts as success; errors map through errorKeys as in
	 * registerUser.
	 */
	@SneakyThrows
	public static boolean changeNick(SynchronizerUser user, String newNick) {
		try {
			String pass = hashHmac("HMAC_SECRET_PLACEHOLDER", user.getPass());
			final String hashNick = hashHmac("HMAC_SECRET_PLACEHOLDER", user.getUserId() + newNick + pass);
			String changeNickForm = "user_id=" + user.getUserId() + "&new_nick=" + URLEncoder.encode(newNick, "UTF-8") + "&pass=" + URLEncoder.encode(pass, "UTF-8") + "&sign_request=" + URLEncoder.encode(hashNick, "UTF-8");
			String res = getStringData(getSiteUrl() + "service/change_nick", changeNickForm);
			return res.contains("success");
		} catch (Exception e) {
			throw new Exception(getResourceBundle().getString((String) errorKeys.getOrDefault(e.getMessage(), "error")));
		}
	}
	
	/**
	 * Pings the connect page with the key, then asks the remote login service. A reply containing
	 * aborted yields null; otherwise the reply must hold four semicolon-separated fields, filling
	 * the constructor's id, nick, pass and email positions in that order. AUTO_FACEBOOK_CONNECT
	 * adds a flag to the key used in both URLs. Errors map through errorKeys.
	 */
	@SneakyThrows
	public static SynchronizerUser facebookLogin(String key, JFrame frame) {
		if (System.getProperty("AUTO_FACEBOOK_CONNECT") != null) {
			key += "&FACEBOOK_CONNECT";
		}
		try {
			FacebookConnectPinger.ping(getSiteUrl() + "facebook/appFacebookConnect.jsp?key=" + key); 
			final String loginServiceUrl = getSiteUrl() + "FBRemoteLoginService?key=" + key;
			final String response = SynchUtil.getStringData(loginServiceUrl);
			// The frame is raised before the aborted check, so it comes to the front whatever the
			// outcome.
			frame.toFront();
			if (response.contains("aborted")) {
				return null;
			}
			String[] values = response.split(";");
			return new SynchronizerUser(Integer.parseInt(values[0]), values[1], values[2], values[3]);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(getResourceBundle().getString((String) errorKeys.getOrDefault(e.getMessage(), "error")));
		}
	}
	
	/**
	 * Follows the same flow as facebookLogin against different endpoints, but errors are not
	 * mapped: an exception from getStringData escapes with its raw code message, and a malformed
	 * reply throws NumberFormatException or ArrayIndexOutOfBoundsException.
	 */
	public static SynchronizerUser googlePlusLogin(String key, JFrame frame) {
		FacebookConnectPinger.ping(getSiteUrl() + "google/appGoogleConnect.jsp?key=" + key);
		final String loginServiceUrl = getSiteUrl() + "GoogleRemoteLoginService?key=" + key;
		final String response = SynchUtil.getStringData(loginServiceUrl);
		frame.toFront();
		if (response.contains("aborted")) {
			return null;
		}
		String[] values = response.split(";");
		return new SynchronizerUser(Integer.parseInt(values[0]), values[1], values[2], values[3]);
	}
	
	public static boolean checkInternet() {
		// Tries three fixed sites in order and stops at the first that answers; it returns false
		// only if all three fail.
		return isReachable("http://www.facebook.com") || isReachable("http://www.terra.com.br") || isReachable("http://www.google.com");
	}

	/**
	 * getContent performs the request, and any response it can read counts as reachable; an HTTP
	 * error status surfaces as an IOException and counts as unreachable. An unknown host also
	 * waits two seconds before returning false, which slows each failing site in checkInternet.
	 */
	private static boolean isReachable(String site) {
		try {
			URL obj = new URL(site);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.getContent();
			return true;
		} catch (UnknownHostException e) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean neverLoggedIn() {
		// The marker path is relative, so it resolves against the working directory, as do the
		// other two marker methods.
		File file = new File(".neverlogged");
		return file.exists();
	}
	
	public static void removeNeverLoggedIn() {
		File file = new File(".neverlogged");
		if (file.exists()) {
			// deleteOnExit also schedules a second attempt at JVM exit, in case delete returned
			// false.
			file.delete();
			file.deleteOnExit();
		}
	}

	public static void createNeverLoggedIn() {
		File file = new File(".neverlogged");
		if (!file.exists()) {
			try {
				// Prints the result of createNewFile, which is false if the file appeared after
				// the exists check.
				System.out.println(file.createNewFile());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Tests the working directory twice: first its write permission flag, then by creating and
	 * deleting a .canWrite file there. Either failure gives false; a createNewFile that returns
	 * false because the file already exists still counts as writable.
	 */
	public static boolean checkCanWrite() {
		final String userDir = System.getProperty("user.dir");
		if (!(new File(userDir).canWrite())) {
			return false;
		}
		File file = new File(".canWrite");
		try {
			file.createNewFile();
			file.delete();
			file.deleteOnExit();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static int getPID() {
        final String pr = ManagementFactory.getRuntimeMXBean().getName();
        // Relies on the runtime name having the form pid@host, e.g. 4242@box gives 4242; any other
        // form throws NumberFormatException.
        return Integer.parseInt(pr.split("@")[0]);
	}
	
	/**
	 * Windows only: runs wmic for the pid and returns the trimmed integer from the third output
	 * line, reading the first line as a header and skipping the second. It returns null when the
	 * output ends early.
	 */
	public static Integer getParentPID(int pid) throws IOException {
		Process process = Runtime.getRuntime().exec("cmd /c  wmic process where (processid=\"" + pid + "\") get parentprocessid");
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Closing the child's input at once means wmic never waits on stdin.
		process.getOutputStream().close();
		try {
			String line = reader.readLine();
			if (line == null) {
				return null;
			}
			line = reader.readLine();
			line = reader.readLine();
			if (line == null) {
				return null;
			}
			return Integer.parseInt(line.trim());
		} finally {
			reader.close();
			if (process.getInputStream() != null) {
				process.getInputStream().close();
			}
		}
	}

	/**
	 * Lists verbose CSV task rows, keeps those find matches for both javaw and the window title,
	 * and collects the PID of each row whose CPU time column, index 7, is under 5 seconds.
	 * Splitting on "," strips the inner quotes, so parts[1] is the bare PID. Rows mentioning
	 * starter.exe are skipped, and at the end the current process and its parent are removed.
	 */
	private static List findRunningJavaPids(String windowTitle) throws IOException {
		List pids = new ArrayList();
		Process process = Runtime.getRuntime().exec("cmd /c tasklist /v /FO csv | find \"javaw\" | find \"" + windowTitle + "\"");
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		process.getOutputStream().close();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.contains("starter.exe")) {
					continue;
				}
				String[] parts = line.split("\",\"");
				System.out.println(Arrays.toString(parts));
				if (parseElapsedSeconds(parts[7]) < 5) {
					pids.add(Integer.parseInt(parts[1]));
				}
			} 
			
			final int myPid = getPID();
			Integer parentPid = getParentPID(myPid);

			// Integer.valueOf selects remove(Object); a bare int would call remove(int) and drop
			// an entry by index.
			pids.remove(Integer.valueOf(myPid));
			if (parentPid != null) {
				pids.remove(parentPid);
			}
		} finally {
			reader.close();
			if (process.getInputStream() != null) {
				process.getInputStream().close();
			}
		}
		return pids;
	}
	
	/**
	 * Splits on - and : and reads the fields from the left; e.g. 1-02:03:04 gives 86400+7200+180+4
	 * = 93784, 02:03:04 gives 7384, and 03:04 gives 184. A non-numeric field throws
	 * NumberFormatException.
	 */
	private static long parseElapsedSeconds(String strSeconds) {
		String[] parts = strSeconds.split("[-:]");
		long seconds = 0;
		
		if (parts.length == 4) { //dd-HH:mm:ss
			seconds = Integer.parseInt(parts[0]) * 24L * 60L * 60L + Integer.parseInt(parts[1]) * 60L * 60L + Integer.parseInt(parts[2]) * 60L + Integer.parseInt(parts[3]);
		} else if (parts.length == 3) { //HH:mm:ss
			seconds = Integer.parseInt(parts[0]) * 60L * 60L + Integer.parseInt(parts[1]) * 60L + Integer.parseInt(parts[2]);
		} else if (parts.length == 2) { //mm:ss
			seconds = Integer.parseInt(parts[0]) * 60L + Integer.parseInt(parts[1]);
		} else { //seconds
			seconds = Integer.parseInt(parts[0]);
		} 
		
		return seconds;
	}
	
	/**
	 * On Windows, it returns true when findRunningJavaPids finds any entry. On Linux, it lists
	 * java processes younger than two minutes and counts those, other than this one, whose
	 * working-directory listing contains the brand text from the bundle. Other systems, and any
	 * Throwable, give false.
	 */
	public static boolean isProcessAlreadyRunning() {
		String systemName = System.getProperty("os.name").toLowerCase();
		try {
			ResourceBundle resources = SynchUtil.getResourceBundle();
			String windowTitle = resources.getString("brand");
			
			if (systemName.contains("win")) {
				List pids = findRunningJavaPids(windowTitle);
				if (pids.size() > 0) {
					return true;
				}
			} else if (systemName.contains("linux")) {
				final int myPid = getPID();
				
				final String appName = "java";
				List pids = new ArrayList();
				
		        // The commands go to an interactive bash through stdin and end with exit, so the
		        // shell terminates and the read loop below reaches end of stream.
		        final Process process = Runtime.getRuntime().exec("bash");
		        OutputStream stdin = process.getOutputStream();
		        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		        BufferedReader readerErr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
	
		        stdin.write(("ps -eo pid,etime,cmd | grep " + appName + " | grep -v grep | grep -v \"sh -c\" \n").getBytes());
	            stdin.flush();
	
		        stdin.write("exit \n".getBytes());
		        stdin.flush();
		        String psInfo;
		        while ((psInfo = reader.readLine()) != null) {
		        	// The columns are pid, etime and cmd, so parts[0] is the PID and parts[1] the
		        	// elapsed time; e.g. 01:30 gives 90 seconds, which is under the 120-second
		        	// limit.
		        	String[] parts = psInfo.trim().split("\\s+");
		        	if (parseElapsedSeconds(parts[1]) < 2 * 60) {
		        		pids.add(Integer.parseInt(parts[0]));
		        	}
		        }
		        
		        while ((psInfo = readerErr.readLine()) != null) {
		              System.out.println("Err: " + psInfo);
		        }
		        process.destroy();
		        
				int pidsMatched = 0;
				for (Iterator iterator = pids.iterator(); iterator.hasNext();) {
					Integer pid = (Integer) iterator.next();
					if (pid.intValue() == myPid) {
						continue;
					}
					// ls -l on the cwd link prints one line ending in the link target, so a
					// process whose working directory path contains the brand text counts as a
					// match.
					Process cwdProcess = Runtime.getRuntime().exec("ls -l /proc/" + pid + "/cwd");
					BufferedReader cwdReader = new BufferedReader(new InputStreamReader(cwdProcess.getInputStream()));
					String path = cwdReader.readLine();
					cwdProcess.destroy();
					if (path != null && path.contains(windowTitle)) {
						System.out.println("Pid running: " + pid);
						pidsMatched++;
					}
				}
				if (pidsMatched > 0) {
					return true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isMac() {
		// MACMENU forces true on any system; this os.name check is case-insensitive, unlike the
		// one in the font name fields.
		return System.getProperty("os.name").toLowerCase().contains("mac") || System.getProperty("MACMENU") != null;
	}
	
	/**
	 * Registers three bundled TrueType fonts so that fonts can then be created from their family
	 * names. All three share one try, so an error on one skips the rest and is only printed.
	 */
	public static void loadFonts() {
		try {
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, 
		    		SynchUtil.class.getResourceAsStream("/com/lorrelia/synchronizer/gui/resources/fonts/OpenSans-CondLight.ttf")));
			ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, 
		    		SynchUtil.class.getResourceAsStream("/com/lorrelia/synchronizer/gui/resources/fonts/OpenSans-Regular.ttf")));
			ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, 
		    		SynchUtil.class.getResourceAsStream("/com/lorrelia/synchronizer/gui/resources/fonts/OpenSans-Semibold.ttf")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
