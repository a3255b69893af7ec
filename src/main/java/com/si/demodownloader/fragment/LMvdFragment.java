/*
 * Base fragment whose subclasses reach their host cast to LMvdActivity; any other host type throws
 * ClassCastException.
 */
package com.si.demodownloader.fragment;

import androidx.fragment.app.Fragment;

import com.si.demodownloader.LMvdActivity;

public class LMvdFragment extends Fragment {

    public LMvdActivity getLMvdActivity() {
        return (LMvdActivity) getActivity();
    }
}
