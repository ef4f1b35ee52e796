package com.callavia.android.fragments;

import androidx.fragment.app.Fragment;

/**
 * Common parent of the plain (non-Hilt) tab screens. They need nothing beyond Fragment yet.
 */
public class BaseFragment extends Fragment {
}
