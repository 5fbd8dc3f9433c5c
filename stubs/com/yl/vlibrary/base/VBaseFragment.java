/*
 * Small working replacement for the base fragment of the maker's library com.yl.vlibrary, which
 * is not to be had: it inflates the screen's layout, hands the view to initData and keeps the
 * host activity.
 */
package com.yl.vlibrary.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class VBaseFragment extends Fragment {
    protected Activity activity;

    public abstract int getLayoutResId();

    public abstract void initData(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        initData(view);
        return view;
    }
}
