/*
 * Feeds the clip list held by the application into a list view, one row per clip showing name,
 * duration, date and file size. It keeps no copy: each count, item and row is read from
 * getSubApplication().clips at call time, so the list view only shows changes to that list after
 * notifyDataSetChanged. Rows are recycled through a ViewHolder tag, and a selected clip is shown
 * by recoloring and dimming its row.
 */
package com.renvotra.recorder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvotra.recorder.R;
import com.renvotra.recorder.subs.BaseActivity;
import com.renvotra.recorder.utils.AppUtils;

import java.io.File;

public class ClipListAdapter extends BaseAdapter {

	public BaseActivity activity;

	public ClipListAdapter(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.getSubApplication().clips.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.getSubApplication().clips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holds the four text views of an inflated row, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		TextView name, duration, timeDate, size;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		ViewHolder v;

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.row_clip, null);

			v = new ViewHolder();

			v.name = view.findViewById(R.id.tvClipName);
			v.duration = view.findViewById(R.id.tvClipDuration);
			v.timeDate = view.findViewById(R.id.tvClipTimeDate);
			v.size = view.findViewById(R.id.tvClipSize);

			view.setTag(v);
		} else {
			v = (ViewHolder) view.getTag();
		}

		v.name.setText(activity.getSubApplication().clips.get(position).name);
		v.duration.setText(AppUtils.formatDuration(activity.getSubApplication().clips
				.get(position).duration));

		v.timeDate.setText(AppUtils.formatDateTime(activity.getSubApplication().clips
				.get(position).timeMillis));

		File file = new File(activity.getSubApplication().clips.get(position).path);

		// Whole kilobytes, rounded down by integer division: a 3000-byte file gives 2, shown as
		// "2.0 KB".
		float sizeInKb = (int) file.length() / 1024;
		v.size.setText(sizeInKb + " KB");

		// Both branches set every text color, the background and the alpha, because a recycled row
		// still carries whatever the previous clip left on it.
		if (activity.getSubApplication().clips.get(position).selected) {

			v.name.setTextColor(Color.WHITE);
			v.duration.setTextColor(Color.WHITE);
			v.timeDate.setTextColor(Color.WHITE);
			v.size.setTextColor(Color.WHITE);

			view.setBackgroundColor(activity.getResources().getColor(
					R.color.theme_default_primary));

			view.animate().alpha(0.6f).start();

		} else {

			v.name.setTextColor(Color.BLACK);
			v.duration.setTextColor(Color.BLACK);
			v.timeDate.setTextColor(Color.BLACK);
			v.size.setTextColor(Color.BLACK);

			view.setBackgroundColor(Color.parseColor("#ffeeeeee"));
			view.animate().alpha(1f).start();
		}

		return view;
	}

}
