/*
 * TimerTask that restarts the given updater's resolve-and-send cycle through start() on each run.
 */
package com.seldetra.dlnaserver;

import java.util.TimerTask;

final class UpdateTimerTask extends TimerTask {
	
	final DynamicDnsUpdater updater;

	UpdateTimerTask(DynamicDnsUpdater updater) {
		super();
		this.updater = updater;
	}

	@Override
	public final void run() {
		updater.start();
	}
	
}
