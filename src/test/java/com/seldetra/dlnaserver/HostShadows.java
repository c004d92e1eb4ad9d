package com.seldetra.dlnaserver;

import android.content.Intent;
import android.widget.AbsSpinner;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Where Robolectric's own shadows act otherwise than a phone does, these take their place
 * (robolectric.properties names them).
 */
public final class HostShadows {
	/**
	 * Robolectric's TabHost shadow keeps the tabs in a list and shows none of them; with these
	 * empty shadows the platform's TabHost and TabSpec code runs and the tabs show.
	 */
	@Implements(TabHost.class)
	public static final class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static final class Spec {
	}

	/**
	 * Robolectric's spinner shadow tells the listener of a new selection at once, with no selected
	 * view; with this one the platform lays the spinner out first, as a phone does.
	 */
	@Implements(AbsSpinner.class)
	public static final class Spinner extends ShadowAdapterView {
	}

	/**
	 * A phone copies a broadcast's intent when it is sent; Robolectric hands the same object to
	 * the receivers later, after the sender may have changed its extras for the next broadcast.
	 */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static final class Broadcasts extends ShadowContextImpl {
		@Implementation
		@Override
		protected void sendBroadcast(Intent intent) {
			// Sending a copy means receivers see the extras as they were at send time, even if the
			// sender then changes and resends the same Intent.
			super.sendBroadcast(new Intent(intent));
		}
	}
}
