/*
 * Stand-in for the fragment transition library, which no registry here serves. It draws no animation:
 * it only offers the calls the details screen makes.
 */
package com.albinmathew.transitions.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class FragmentTransition {
    public static FragmentTransition with(Fragment fragment) {
        return new FragmentTransition();
    }

    public FragmentTransition to(View view) {
        return this;
    }

    public ExitFragmentTransition start(Bundle savedInstanceState) {
        return new ExitFragmentTransition();
    }
}
