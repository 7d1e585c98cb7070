/*
 * Inflates the goodbye layout and finishes the hosting activity 1500 ms later, through a Handler
 * on the thread that builds the view.
 */
package com.draritro.screenlock;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The exit page: shows a goodbye, then closes the app.
 */
public class ByeFragment extends Fragment {

    /**
     * The argument bundle is always empty, and nothing in the fragment reads it.
     */
    public static ByeFragment newInstance() {
        ByeFragment fragment = new ByeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bye, container, false);
        // The activity is captured now because getActivity() can return null by the time the
        // delayed runnable runs, if the fragment has been detached.
        final Activity activity = getActivity();
        // The goodbye stays up for a moment before the activity finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, 1500);
        return view;
    }
}
