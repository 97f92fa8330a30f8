/*
 * Maps each FileAccessor call onto java.io.File and commons-io FileUtils on the local disk.
 * listPaths walks folders depth-first, calling itself on each sub-folder when recursive is set.
 */
package com.soltanex.util.io;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * FileAccessor on the local file system.
 */
public class LocalFileAccessorImpl implements FileAccessor {

	@Override
	public boolean exists(String path) {
		return new File(path).exists();
	}

	@Override
	public InputStream getInputStream(String path) throws IOException {
		return new FileInputStream(path);
	}

	@Override
	public OutputStream getOutputStream(String path, boolean append) throws IOException {
		return FileUtils.openOutputStream(new File(path), append);
	}

	@Override
	public void write(byte[] content, String path) throws IOException {
		FileUtils.writeByteArrayToFile(new File(path), content);
	}

	@Override
	public List<String> listPaths(String folderPath, boolean recursive, FileObjectFilter filter) throws IOException {
		List<String> paths = Lists.newArrayList();
		File[] files = new File(folderPath).listFiles();
		// listFiles gives null when the folder is missing or is not a folder, so the result is an
		// empty list rather than an error.
		if (null == files) {
			return paths;
		}
		// File sorts by path name, so within one folder the listing follows name order, and a
		// sub-folder's files come at that sub-folder's place.
		Arrays.sort(files);
		for (File file : files) {
			String path = folderPath + "/" + file.getName();
			if (file.isDirectory()) {
				if (recursive) {
					paths.addAll(listPaths(path, true, filter));
				}
			} else if (filter.accept(path)) {
				paths.add(path);
			}
		}
		return paths;
	}
}
