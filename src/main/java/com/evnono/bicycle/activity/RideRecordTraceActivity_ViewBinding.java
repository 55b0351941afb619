/*
 * Connects RideRecordTraceActivity to its layout with ButterKnife. The Baidu MapView is stored in
 * mMapView, and the back image gets a debounced listener. unbind() nulls both references and
 * throws on a second call.
 */
package com.evnono.bicycle.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.evnono.bicycle.R;

/**
 * Binds the map view. The back image goes to onClick().
 */
public class RideRecordTraceActivity_ViewBinding<T extends RideRecordTraceActivity> implements Unbinder {
    protected T target;

    private View viewImgBack;

    @UiThread
    public RideRecordTraceActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mMapView'", MapView.class);
        view = Utils.findRequiredView(source, R.id.img_back, "method 'onClick'");
        viewImgBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The tapped view is dropped and the no-argument onClick() is called, which fits
                // because only img_back is wired here.
                target.onClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling mMapView only drops the field; this binding does nothing with the map's own
        // lifecycle.
        target.mMapView = null;

        viewImgBack.setOnClickListener(null);
        viewImgBack = null;

        this.target = null;
    }
}
