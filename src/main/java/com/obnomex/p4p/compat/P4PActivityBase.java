package com.obnomex.p4p.compat;

import android.support.v4.app.FragmentActivity;

/** Base of the framework's activities (support fragments). */
public class P4PActivityBase extends FragmentActivity {
}
