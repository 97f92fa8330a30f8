package com.soltanex.util.io;

import com.soltanex.util.collections.Pair;
import com.google.common.base.Charsets;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives held in byte arrays, with text entries. Text is written in UTF-8.
 */
public final class ZipUtils {

	private ZipUtils() {
	}

	/**
	 * A zip holding one entry with the given text.
	 */
	public static byte[] zip(String content, String entryName) throws IOException {
		return addEntryToZip(null, content, entryName);
	}

	/**
	 * A copy of the zip (none if null) with one more entry holding the given text.
	 */
	public static byte[] addEntryToZip(byte[] zip, String content, String entryName) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		if (null != zip) {
			ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
			for (ZipEntry entry = in.getNextEntry(); null != entry; entry = in.getNextEntry()) {
				out.putNextEntry(new ZipEntry(entry.getName()));
				ByteStreams.copy(in, out);
				out.closeEntry();
			}
		}
		out.putNextEntry(new ZipEntry(entryName));
		out.write(content.getBytes(Charsets.UTF_8));
		out.closeEntry();
		out.close();
		return bytes.toByteArray();
	}

	/**
	 * The (name, text) of the entries whose name the predicate accepts, in zip order.
	 */
	public static List<Pair<String, String>> readEntries(byte[] zip, Predicate<String> names, Charset charset)
			throws IOException {
		List<Pair<String, String>> entries = Lists.newArrayList();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry entry = in.getNextEntry(); null != entry; entry = in.getNextEntry()) {
			if (names.apply(entry.getName())) {
				entries.add(Pair.of(entry.getName(), new String(ByteStreams.toByteArray(in), charset)));
			}
		}
		return entries;
	}

	/**
	 * Same as readEntries, as a map from name to text keeping the zip order.
	 */
	public static Map<String, String> readEntriesAsMap(byte[] zip, Predicate<String> names, Charset charset)
			throws IOException {
		Map<String, String> entries = Maps.newLinkedHashMap();
		for (Pair<String, String> entry : readEntries(zip, names, charset)) {
			entries.put(entry.left(), entry.right());
		}
		return entries;
	}
}
