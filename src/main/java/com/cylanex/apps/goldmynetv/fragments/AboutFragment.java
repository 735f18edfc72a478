/*
 * An empty support fragment with no view or behaviour of its own.
 */
package com.cylanex.apps.goldmynetv.fragments;

import android.support.v4.app.Fragment;

public class AboutFragment extends Fragment {
}
