/*
 * Forwards each lifecycle step to the embedded MapView, as the Maps SDK requires, and places the
 * marker once getMapAsync delivers the map.
 */
package com.calmelin.sidraworkers.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.calmelin.sidraworkers.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows an order's place on a Google map, centred on it with a marker there.
 */
public class MapDialog extends DialogFragment implements OnMapReadyCallback {

    private MapView mapView;
    private String lat, lng;

    public MapDialog(String lat, String lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_map, container, false);
        mapView = v.findViewById(R.id.dialog_map_view);
        // MapView needs onCreate before getMapAsync and the other lifecycle calls.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        return v;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Parsed only when the map is ready; text that is not a decimal number throws
        // NumberFormatException in this callback.
        LatLng place = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        googleMap.addMarker(new MarkerOptions().position(place));
        // Zoom 15 is applied with no animation, so the map opens already centred on the marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 15));
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Pause, stop and destroy go to the map before super, mirroring start and resume, which go
        // after.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Destroyed with the view, not the fragment, since onCreateView makes a new MapView each
        // time.
        mapView.onDestroy();
        super.onDestroyView();
    }
}
