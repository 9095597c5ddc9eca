/*
 * Builds the about screen by inflating fragment_about, writing App._APP_NAME into the name view,
 * and writing "Version " plus this package's installed versionName into the version view. The
 * fragment takes no arguments and keeps no state, so getInstance only constructs it.
 */
package com.branetia.mehndi.design.app.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branetia.mehndi.design.app.App;
import com.branetia.mehndi.design.app.R;

/**
 * Shows the app's name and version.
 */
public class AboutFragment extends Fragment {

    public static AboutFragment getInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) v.findViewById(R.id.tv_app_name)).setText(App._APP_NAME);
        // If the package lookup throws, the version view keeps whatever text the layout gave it,
        // and the inflated view is still returned with the name filled in.
        try {
            String version = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            ((TextView) v.findViewById(R.id.tv_version)).setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }
}
