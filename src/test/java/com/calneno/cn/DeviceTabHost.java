package com.calneno.cn;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's own TabHost shadow builds every tab's content when the tab is
 * added, never puts it on the screen and fires the tab listener even for the tab already shown.
 * Named in robolectric.properties, this shadow (with {@link DeviceTabSpec}) replaces it, so that
 * TabHost and TabSpec run their own code as on a device.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {
}
