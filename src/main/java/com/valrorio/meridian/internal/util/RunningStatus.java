/*
 * Tracks one task's lifecycle with flags. start() may run once, and finish() requires it. cancel()
 * and error() end the task whether or not it started.
 */
package com.valrorio.meridian.internal.util;

public class RunningStatus {
	private boolean started;
	private boolean done;
	private boolean canceled;
	private boolean failed;
	private Throwable error;
	
	public RunningStatus() {
		this(false);
	}
	
	public RunningStatus(boolean running) {
		started = false;
		done = false;
		canceled = false;
		failed = false;
		// Passing true creates the status already started, so a later start() throws.
		started = running;
	}
	
	public boolean isStarted() {
		return started;
	}
	
	public boolean isRunning() {
		return started && !done;
	}
	
	public boolean isDone() {
		return done;
	}
	
	public boolean isSuccessful() {
		return done && !failed && !canceled;
	}
	
	public boolean isCanceled() {
		return canceled;
	}
	
	public boolean isError() {
		return failed;
	}
	
	public Throwable getError() {
		return error;
	}
	
	public void start() {
		if (!started) {
			started = true;
		} else {
			throw new RuntimeException("Started Twice");
		}
	}
	
	public void finish() {
		if (started) {
			done = true;
		} else {
			throw new RuntimeException("Never Started");
		}
	}
	
	public void cancel() {
		// A task that is already done never becomes canceled, so a finished task stays successful.
		// done is set either way.
		if (!done) {
			canceled = true;
		}
		done = true;
	}
	
	/**
	 * Needs no start, and it overrides success even after finish or cancel.
	 */
	public void error(Throwable error) {
		this.error = error;
		this.failed = true;
		this.done = true;
	}
}
