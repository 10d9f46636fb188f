/*
 * Stand-in for the fragment transition library, which no registry here serves. It draws no exit animation.
 */
package com.albinmathew.transitions.fragment;

public class ExitFragmentTransition {
    public void startExitListening() {
    }
}
