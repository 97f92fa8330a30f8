package com.soltanex.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes files by path, so that results can be stored elsewhere than the local disk.
 * Paths use '/' as separator.
 */
public interface FileAccessor {

	boolean exists(String path);

	InputStream getInputStream(String path) throws IOException;

	/**
	 * Opens the file for writing, creating its parent folders, at its end if append is true.
	 */
	OutputStream getOutputStream(String path, boolean append) throws IOException;

	/**
	 * Replaces the file content with the given bytes, creating its parent folders.
	 */
	void write(byte[] content, String path) throws IOException;

	/**
	 * Paths of the files of the folder accepted by the filter, also in sub-folders if recursive,
	 * in name order. A missing folder gives no path.
	 */
	Iterable<String> listPaths(String folderPath, boolean recursive, FileObjectFilter filter) throws IOException;
}
