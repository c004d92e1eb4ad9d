package com.seldetra.dlnaserver;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list and shows none of them; these empty
 * shadows take its place, so the platform's TabHost and TabSpec code runs and the tabs show.
 */
public final class RealTabHost {
	@Implements(TabHost.class)
	public static final class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static final class Spec {
	}
}
