/*
 * Base fragment of the framework, built on support-library fragments.
 */
package com.obnomex.p4p.compat;

import android.support.v4.app.Fragment;

public class P4PFragmentBase extends Fragment {
}
