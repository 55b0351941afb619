/*
 * Shows one registered fragment at a time inside a single container view, hiding the others, and
 * keeps one helper per activity in a static registry. Callers register fragments by tag with
 * addFragment, then activate, recreate or destroy them by tag. Each of those calls either joins a
 * batch opened by beginTransaction, which lasts until commit or commitAllowingStateLoss, or opens
 * and commits its own transaction. The pending transaction and the auto-commit flag are the state
 * these calls share.
 */
package com.evnono.bicycle.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FragmentUtils {
	/**
	 * Keyed by activity; entries whose activity has been destroyed are dropped on the next
	 * getInstance call.
	 */
	private static Map<Activity, FragmentUtils> utilsInstances = new HashMap<Activity, FragmentUtils>();

	/**
	 * True means each mutating call commits its own transaction; beginTransaction clears it so
	 * calls collect in one transaction until a commit method sets it again.
	 */
	boolean autoCommitTransaction = true;
	FragmentTransaction fragmentTransaction;

	Map<String, Fragment> fragments = new HashMap<String, Fragment>();
	/**
	 * Tags this helper has already added to the container, so a fragment is not added twice while
	 * its add is still pending and isAdded() is still false.
	 */
	List<String> addedFragmentTabs = new ArrayList<String>();
	int containerViewId;
	FragmentManager fragmentManager;

	private FragmentUtils(FragmentManager fragmentManager, int containerViewId) {
		this.fragmentManager = fragmentManager;
		this.containerViewId = containerViewId;
	}

	/**
	 * containerViewId is only used when the activity has no instance yet; later calls return the
	 * existing helper with its first id.
	 */
	public static FragmentUtils getInstance(AppCompatActivity activity, int containerViewId) {
		// Instances of destroyed activities are let go.
		for (Iterator<Activity> iterator = utilsInstances.keySet().iterator(); iterator.hasNext(); ) {
			if (iterator.next().isDestroyed()) iterator.remove();
		}
		FragmentUtils instance = utilsInstances.get(activity);
		if (instance == null) {
			instance = new FragmentUtils(activity.getSupportFragmentManager(), containerViewId);
			utilsInstances.put(activity, instance);
		}
		return instance;
	}


	public Fragment getFragment(String tag) {
		return fragments.get(tag);
	}

	public FragmentUtils beginTransaction() {
		fragmentTransaction = fragmentManager.beginTransaction();

		autoCommitTransaction = false;
		return this;
	}

	/**
	 * Only records the fragment; it reaches the container on its first activeFragmentByTag.
	 * Reusing a tag replaces the map entry.
	 */
	public FragmentUtils addFragment(Fragment fragment, String tag) {

		fragments.put(tag, fragment);
		return this;
	}

	/**
	 * The tag must have been registered, otherwise the lookup below yields null. For tags "home"
	 * and "map", activating "map" hides a visible "home", adds "map" on first use and only shows
	 * it afterwards.
	 */
	public FragmentUtils activeFragmentByTag(String tag) {
		if (fragmentTransaction == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			autoCommitTransaction = true;
		}
		// Hiding is queued before the add or show, within the same transaction.
		hideOtherFragments(tag);
		Fragment fragment = fragments.get(tag);
		if (!fragment.isAdded() && !addedFragmentTabs.contains(tag)) {
			fragmentTransaction.add(containerViewId, fragment, tag);
			addedFragmentTabs.add(tag);
		} else if (!fragment.isVisible()) {
			fragmentTransaction.show(fragment);
		}
		if (autoCommitTransaction) {
			commit();
		}
		return this;
	}
	public FragmentUtils destroyFragment(String tag){
		if (fragmentTransaction == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			autoCommitTransaction = true;
		}
		// After this the tag must be registered again before it can be activated.
		Fragment fragment = fragments.remove(tag);
		fragmentTransaction.remove(fragment);
		addedFragmentTabs.remove(tag);
		if (autoCommitTransaction) {
			commit();
		}
		return this;
	}
	/**
	 * The new fragment is only registered; since its tag leaves addedFragmentTabs, the next
	 * activeFragmentByTag adds it to the container. An unknown tag just registers newFragment.
	 */
	public FragmentUtils reCreateFragmentByTag(String tag, Fragment newFragment) {
		if (fragmentTransaction == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			autoCommitTransaction = true;
		}
		Fragment fragment = fragments.get(tag);
		if (fragment != null) {
			fragmentTransaction.remove(fragment);
			addedFragmentTabs.remove(tag);
		}
		fragments.put(tag, newFragment);
		if (autoCommitTransaction) {
			commit();
		}
		return this;
	}

	private void hideOtherFragments(String excludeTag) {
		for (Map.Entry<String, Fragment> fragmentEntry : fragments.entrySet()) {
			if (!fragmentEntry.getKey().equals(excludeTag)) {
				Fragment fragment = fragmentEntry.getValue();
				if (fragment.isAdded() && fragment.isVisible()) {
					fragmentTransaction.hide(fragment);
				}
			}
		}
	}

	/**
	 * Returns -1 when nothing is pending, else the id from commit, and returns to auto-commit
	 * mode.
	 */
	public int commit() {
		int i = -1;
		if (fragmentTransaction == null) {

		} else {
			i = fragmentTransaction.commit();
			fragmentTransaction = null;
			autoCommitTransaction = true;
		}
		return i;
	}

	/**
	 * Same as commit, but lets the transaction run after the activity's state has been saved.
	 */
	public int commitAllowingStateLoss() {
		int i = -1;
		if (fragmentTransaction == null) {

		} else {
			i = fragmentTransaction.commitAllowingStateLoss();
			fragmentTransaction = null;
			autoCommitTransaction = true;
		}
		return i;
	}

	/**
	 * Answers from this helper's own bookkeeping, not from the fragment manager.
	 */
	public boolean isFragmentAdded(String tag) {
		return addedFragmentTabs.contains(tag);
	}
}
