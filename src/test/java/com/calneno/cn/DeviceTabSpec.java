package com.calneno.cn;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** The host's part, with {@link DeviceTabHost}: TabHost.TabSpec runs its own code. */
@Implements(TabHost.TabSpec.class)
public class DeviceTabSpec {
}
