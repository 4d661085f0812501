/*
 * Draws the picker's AreaTemplate rows in one inflated layout. Each row shows either its title
 * view or its name block, depending on its type. The list is held by reference, so the owner
 * changes rows in place and calls notifyDataSetChanged to redraw. A tag-stored ViewHolder lets
 * recycled rows skip the view lookups.
 */
package com.torritix.beethoven.location.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritix.beethoven.R;
import com.torritix.beethoven.location.model.AreaTemplate;

import java.util.List;

/**
 * 国家 省 市选择适配器
 */
public class CityAdapter extends BaseAdapter {
	

	/**
	 * 上下文
	 */
	protected Context context = null;
	/**
	 * 列表项集合
	 */
	protected List<AreaTemplate> items = null;

	/**
	 * @param context
	 *            上下文
	 * @param items
	 *            列表项集合
	 */
	public CityAdapter(Context context, List<AreaTemplate> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Caches the row's views on the row through setTag, so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		private View root;
		private TextView titleView;
		private ViewGroup cityLayout;
		private ImageView itemIcon;
		private TextView nameView;
	}
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is just the position, which the activity's click handler relies on when it
		// indexes items directly.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A holder is built when the view is newly inflated, or when a recycled view has no tag
		// yet.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// 获取列表项根布局
			LayoutInflater inflater = LayoutInflater.from(this.context);

			convertView = inflater.inflate(R.layout.item_city, parent, false);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		if(viewHolder==null){
			viewHolder = new ViewHolder();
			viewHolder.root = convertView;
			viewHolder.titleView = convertView.findViewById(R.id.text_title);
			viewHolder.cityLayout = convertView.findViewById(R.id.layout_item);
			viewHolder.itemIcon = convertView.findViewById(R.id.img_icon);
			viewHolder.nameView = convertView.findViewById(R.id.text_label);
			convertView.setTag(viewHolder);
		}
		
		AreaTemplate m = items.get(position);
		// 渲染
		if (m.getType()==AreaTemplate.TemplateType.City) {
			updateDefaultItem(viewHolder, m, position);
		}else if(m.getType()==AreaTemplate.TemplateType.Title){
			updateTitleItem(viewHolder, m, position);
		}else if(m.getType()==AreaTemplate.TemplateType.Location){
			updateLocationItem(viewHolder, m, position);
		}
		return convertView;

	}
	
	private void updateDefaultItem(ViewHolder holder, AreaTemplate c, int position){
		holder.cityLayout.setVisibility(View.VISIBLE);
		holder.titleView.setVisibility(View.GONE);
		holder.nameView.setTextColor(context.getResources().getColor(
				R.color.color_black_ff333333));
		// Rows with an area show its name, and rows without one show their own title. An empty
		// string leaves the text view as it was.
		setTextView(holder.nameView, c.getArea()==null?c.getTitle():c.getArea().getName());
		
		holder.itemIcon.setVisibility(View.GONE);
		// Only a positive drawable resource id is shown; zero or less keeps the icon hidden.
		if(c.getIcon() > 0){
			holder.itemIcon.setImageResource(c.getIcon());
			holder.itemIcon.setVisibility(View.VISIBLE);
		}
		
		holder.cityLayout.findViewById(R.id.img_indicator).setVisibility(View.GONE);
	}
	
	private void updateTitleItem(ViewHolder holder, AreaTemplate m, int position){
		holder.cityLayout.setVisibility(View.GONE);
		holder.titleView.setVisibility(View.VISIBLE);
		setTextView(holder.titleView, m.getTitle());
	}
	
	private void updateLocationItem(ViewHolder holder, AreaTemplate m, int position){
		updateDefaultItem(holder, m, position);
		// The location row reuses the normal row drawing, then greys the name when disabled and
		// sets a white background.
		holder.nameView.setTextColor(context.getResources().getColor(!m.isEnable() ? R.color.color_black_ff999999 : R.color.color_black_ff333333));
		holder.cityLayout.setBackgroundResource(R.color.white);
	}
	
	/**
	 * 设置项目文本
	 * @param str
	 *            文本
	 */
	private void setTextView(TextView element, String str) {
		// Null views and empty text are skipped, and the view is made visible before its text is
		// set.
		if (element != null && !TextUtils.isEmpty(str)) {
			if(element.getVisibility()!=View.VISIBLE){
				element.setVisibility(View.VISIBLE);
			}
			element.setText(str);
		}
	}
}
