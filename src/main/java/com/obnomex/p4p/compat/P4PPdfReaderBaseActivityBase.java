package com.obnomex.p4p.compat;

import android.support.v4.app.FragmentActivity;

/** Base of the PDF reader activities (support fragments). */
public class P4PPdfReaderBaseActivityBase extends FragmentActivity {
}
