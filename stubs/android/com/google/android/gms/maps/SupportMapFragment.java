// Stand-in (stubs/android) for Google Maps SDK class SupportMapFragment; not the real library.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.MapController;

/**
 * Stand-in for Google Maps' {@code SupportMapFragment}: a support fragment whose view is a plain
 * FrameLayout on which its {@link MapController} draws and takes taps.
 */
public class SupportMapFragment extends Fragment {

    private MapController map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new MapController(view);
        return view;
    }

    /** The map shown by this fragment; null before the view exists. */
    public MapController getMap() {
        // Gives this MapController where Google's fragment gives a GoogleMap.
        return map;
    }
}
