package com.soltanex.util.io;

import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.springframework.core.io.Resource;

/**
 * Reads the content of Spring resources.
 */
public final class ResourceUtils {

	private ResourceUtils() {
	}

	/**
	 * The bytes of the resource; a read failure is rethrown unchecked.
	 */
	public static byte[] toByteArray(Resource resource) {
		try {
			return read(resource);
		} catch (IOException e) {
			throw new UncategorizedIOException("Unable to read " + resource.getDescription(), e);
		}
	}

	/**
	 * The text of the resource, read as UTF-8.
	 */
	public static String toString(Resource resource) throws IOException {
		return new String(read(resource), Charsets.UTF_8);
	}

	/**
	 * Writes to zipFile a zip holding the resource under the given entry name.
	 */
	public static void zip(Resource resource, File zipFile, String entryName) throws IOException {
		ZipOutputStream out = new ZipOutputStream(FileUtils.openOutputStream(zipFile));
		try {
			out.putNextEntry(new ZipEntry(entryName));
			out.write(read(resource));
			out.closeEntry();
		} finally {
			out.close();
		}
	}

	private static byte[] read(Resource resource) throws IOException {
		InputStream in = resource.getInputStream();
		try {
			return ByteStreams.toByteArray(in);
		} finally {
			in.close();
		}
	}
}
