/*
 * Returns a bare labelled TextView as the whole tab view; DashboardTest expects this fragment in
 * rootLayout as soon as Dashboard starts.
 */
package com.mobile.androidapprecharge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** Dashboard's Home tab: shows which tab it is. */
public class HomeFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built from the attached context, so no layout or container is inflated.
		TextView title = new TextView(getContext());
		title.setText("Home");
		return title;
	}
}
