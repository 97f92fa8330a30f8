package com.soltanex.util.io;

import com.google.common.base.Predicate;

/**
 * Factories of FileObjectFilter.
 */
public final class FilenameFilters {

	private FilenameFilters() {
	}

	/**
	 * Accepts the paths that the predicate accepts.
	 */
	public static FileObjectFilter fromPredicate(final Predicate<String> predicate) {
		return new FileObjectFilter() {
			@Override
			public boolean accept(String path) {
				return predicate.apply(path);
			}
		};
	}
}
