package com.soltanex.grid.worker.execution.progress;

/**
 * Receives the progress of a running job, as a ratio done / total.
 */
public interface ProgressCallback {

	/**
	 * Ignores every progress notification.
	 */
	ProgressCallback NULL = new ProgressCallback() {
		@Override
		public void setRatio(int done, int total) {
		}
	};

	void setRatio(int done, int total);
}
