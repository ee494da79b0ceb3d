/*
 * Feeds a GridView from a list of GridInfo. Each cell is a centered TextView with its image drawn
 * above the name.
 */
package com.aldaza.grid;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类网格的Adapter：每格图片在上，分类名在下
 */
public class GridAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Starts empty, so getCount is 0 before setList is called.
	 */
	private List<GridInfo> list = new ArrayList<GridInfo>();

	public GridAdapter(Context context)
	{
		this.context = context;
	}

	public void setList(List<GridInfo> list)
	{
		// Only the list reference is replaced. Views built by BaseAdapter refresh only after
		// notifyDataSetChanged is called.
		this.list = list;
	}

	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled view is always a TextView, because this adapter creates no other kind.
		TextView textView = convertView == null ? new TextView(context)
				: (TextView) convertView;
		GridInfo info = list.get(position);
		textView.setGravity(Gravity.CENTER);
		textView.setText(info.getName());
		// The image ID goes in the top slot, and 0 means no image.
		textView.setCompoundDrawablesWithIntrinsicBounds(0, info.getImageId(), 0, 0);
		return textView;
	}
}
