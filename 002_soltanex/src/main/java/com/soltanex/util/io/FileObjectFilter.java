package com.soltanex.util.io;

/**
 * Chooses, by path, the files a FileAccessor lists.
 */
public interface FileObjectFilter {

	boolean accept(String path);
}
