/*
 * Command-line tool that writes index.mu for a folder, one path=md5=size row per file, in the form
 * SynchronizerManager parses. main builds the index path from args[0], and generateIndex scans and
 * hashes the files. compressIfSmaller may gzip the result behind a six-byte <GZIP> header, which
 * decompress later detects and removes. Beside the index it writes index.mu.md5, holding the
 * index's own MD5 and length. The DISABLE_COMPRESSION system property, read at class load, turns
 * compression off.
 */
package com.lorrelia.synchronizer.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class IndexGenerator {
	private String rootPath;
	private File indexFile;
	private SynchUtil synchUtil;
	private static boolean compressionEnabled;

	private IndexGenerator(String rootPath, File indexFile) {
		this.rootPath = rootPath;
		this.indexFile = indexFile;
		this.synchUtil = new SynchUtil();
	}
	
	private File generateIndex() {
		final File root = new File(this.rootPath);
		StringBuffer strBuffer = new StringBuffer();
		System.out.println("Scanning...");
		final String[] files = this.synchUtil.scanDir(root);
		System.out.println("Generating...");
		for (final String pathFile : files) {
			final File file = new File(pathFile);
			try {
				if (!file.isDirectory()) {
					if (!pathFile.equals("")) {
						// Any path containing the index name is skipped, which keeps the old
						// index.mu and index.mu.md5 out of the listing.
						if (!pathFile.contains(this.indexFile.getName())) {
							// strip the root prefix, escaped for use as a regex
							final String filepath = pathFile.replaceAll((root.getCanonicalPath() + "/").replaceAll("[/\\\\]", "[/\\\\\\\\]").replaceAll("\\.", "\\\\."), "");
							// Separators are normalised to /, giving rows such as data/a.txt=<md5
							// hex>=120.
							strBuffer.append(filepath.replaceAll("[/\\\\]", "/") + "=" + SynchUtil.toHexString(SynchUtil.getMD5(file)) + "=" + file.length() + "\n");
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println("Compression enable[" + IndexGenerator.compressionEnabled + "]");
		// Drops the final newline; a folder with no files gives an empty index.
		final String index = strBuffer.substring(0, Math.max(0, strBuffer.length() - 1));
		byte[] indexBytes;
		try {
			// If encoding as ISO-8859-1 throws, the platform default charset is used instead.
			indexBytes = compressIfSmaller(index.getBytes("ISO-8859-1"));
		}
		catch (Exception e2) {
			indexBytes = compressIfSmaller(index.getBytes());
		}
		try {
			// Overwrites any existing index.
			FileOutputStream inDisc = new FileOutputStream(this.indexFile, false);
			inDisc.write(indexBytes);
			inDisc.flush();
			inDisc.close();
			System.out.println("Index generated at: " + this.indexFile);
			// Hashes the bytes as written, so a compressed index gets the MD5 of its compressed
			// form.
			final String indexMd5 = SynchUtil.toHexString(SynchUtil.getMD5(this.indexFile));
			final String indexMuData = indexMd5 + "=" + this.indexFile.length();
			final File indexMdFile = new File(this.indexFile + ".md5");
			inDisc = new FileOutputStream(indexMdFile, false);
			inDisc.write(indexMuData.getBytes("ISO-8859-1"));
			inDisc.flush();
			inDisc.close();
			System.out.println("Index MD5 at: " + indexMdFile);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return this.indexFile;
	}
	
	private static byte[] compressIfSmaller(final byte[] data) {
		// Data under 1024 bytes is stored raw, and so is everything when compression is off.
		if (!IndexGenerator.compressionEnabled || data.length < 1024) {
			return data;
		}
		try {
			final byte[] compressed = gzipCompress(data);
			System.out.println("COMPRESS: " + compressed.length + "/" + data.length);
			// The gzip output is kept only if it is smaller than the raw data. The header is not
			// counted in this comparison.
			if (compressed.length >= data.length) {
				return data;
			}
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write("<GZIP>".getBytes("ISO-8859-1"));
			baos.write(compressed);
			return baos.toByteArray();
		}
		catch (Exception e) {
			e.printStackTrace();
			return data;
		}
	}
	
	/**
	 * Data without the <GZIP> header is returned as is. Input shorter than six bytes fails the
	 * header read and also comes back unchanged, while a corrupt gzip body yields null.
	 */
	public static byte[] decompress(final byte[] data) {
		try {
			final String header = new String(data, 0, 6, "ISO-8859-1");
			if (!header.equals("<GZIP>")) {
				return data;
			}
			return gzipDecompress(data, data.length - 6);
		}
		catch (Exception e) {
			e.printStackTrace();
			return data;
		}
	}
	
	/**
	 * Returns null on failure. compressIfSmaller then fails on the length check and falls back to
	 * the raw data.
	 */
	private static byte[] gzipCompress(final byte[] data) {
		try {
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(data);
			gzip.flush();
			gzip.close();
			bos.flush();
			return bos.toByteArray();
		}
		catch (Exception e) {
			return null;
		}
	}
	
	private static byte[] gzipDecompress(final byte[] data, final int datalen) {
		try {
			final ByteArrayInputStream bais = new ByteArrayInputStream(data, 6, datalen);
			final GZIPInputStream ungzip = new GZIPInputStream(bais);
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			// Reads until -1; zero-length reads just loop again.
			while (true) {
				final int res = ungzip.read(buffer, 0, buffer.length);
				if (res > 0) {
					baos.write(buffer, 0, res);
				}
				if (res < 0) {
					break;
				}
			}
			baos.flush();
			return baos.toByteArray();
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * args[0] is the folder to index and is required. The index is written inside that folder.
	 */
	public static void main(final String[] args) {
		File indexFile;
		if (args[0].endsWith("/")) {
			indexFile = new File(args[0] + "index.mu");
		}
		else {
			indexFile = new File(args[0] + "/" + "index.mu");
		}
		final IndexGenerator indexGenerator = new IndexGenerator(args[0], indexFile);
		indexGenerator.generateIndex();
	}
	
	static {
		IndexGenerator.compressionEnabled = (System.getProperty("DISABLE_COMPRESSION") == null);
	}
}
