/*
 * Shows a web page in a fragment. onCreateView inflates fragment_browser, then onActivityCreated
 * sets the activity title and loads the URL, both taken from the fragment's arguments.
 */
package com.cylanex.apps.goldmynetv.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cylanex.apps.goldmynetv.R;

public class BrowserFragment extends Fragment {

    WebView webView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires arguments holding TITLE and URL strings; getArguments() is null when none were
        // set.
        getActivity().setTitle(getArguments().getString("TITLE"));
        // The view is found through the activity, which works because this fragment's view is
        // already attached by now.
        webView = (WebView) getActivity().findViewById(R.id.webView);
        webView.loadUrl(getArguments().getString("URL"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser, container, false);
    }
}
