package com.calneno.cn;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** The host's part, with {@link DeviceTabHost}: TabActivity finds and sets up its TabHost itself. */
@SuppressWarnings("deprecation")
@Implements(TabActivity.class)
public class DeviceTabActivity extends ShadowActivityGroup {
}
