/*
 * Shows the Answers screen layout and sets the activity title on each resume. The inflated view is
 * kept in rootView and reused when the fragment's view is recreated.
 */
package com.teltezo.treadmilltrails.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltezo.treadmilltrails.R;
import com.teltezo.treadmilltrails.global.ScreenType;

public class FragAnswers extends BaseFragment {
    private View rootView;
    private ProgressDialog progressDialog;
    private Handler handle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the cached view, which onDestroyView
        // has detached from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_answers, container, false);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume so the title is restored when this screen returns from the back stack.
        setTitle(ScreenType.ANSWERS, "Answers");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // -----------------------------------
        // The fragment reuses the previous view (and doesn't call onCreateView and onViewCreated),
        // if the view was not previously removed from its parent.
        // -----------------------------------
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
