/*
 * Displays the contact screen by inflating fragment_contact, with no other behaviour.
 */
package com.cylanex.apps.goldmynetv.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylanex.apps.goldmynetv.R;

public class ContactFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment manager, which adds the view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }
}
