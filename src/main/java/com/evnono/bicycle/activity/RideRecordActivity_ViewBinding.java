/*
 * Finds the ride-record list by id in the source view and stores it in the activity's field,
 * failing if it is missing. unbind clears that field and the target. A second unbind throws
 * because the target is already gone.
 */
package com.evnono.bicycle.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.bicycle.R;
import com.evnono.bicycle.view.StickyHeadersAutoLoadListView;

public class RideRecordActivity_ViewBinding<T extends RideRecordActivity>
		implements Unbinder {
	protected T target;

	@UiThread
	public RideRecordActivity_ViewBinding(T target, View source) {
		this.target = target;

		target.mLstRecords = Utils.findRequiredViewAsType(source,
				R.id.lst_records, "field 'mLstRecords'",
				StickyHeadersAutoLoadListView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");

		target.mLstRecords = null;

		this.target = null;
	}
}
