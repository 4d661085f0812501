/*
 * Renders a list of SettingTemplate rows in three forms: a thin blank separator, a labelled
 * switch, or a default row with title, detail, optional icon and arrow. Every row view holds both
 * a default and a toggle sub-layout. getView reuses a view when it can and resets it, then picks
 * an update method by item type that shows just one sub-layout and fills it. Switch changes go to
 * the SwitchChangeListener passed in at construction. A row that is last or sits just before a
 * separator gets a different background.
 */
package com.torritix.beethoven.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritix.beethoven.R;
import com.torritix.beethoven.main.model.SettingTemplate;
import com.netease.nim.uikit.common.ui.widget.SwitchButton;

import java.util.List;

public class SettingsAdapter extends BaseAdapter {
    /**
     * The items list is stored by reference, not copied, so an owner that refills the same list
     * and calls notifyDataSetChanged sees the new rows.
     */
    protected Context context;
    protected List<SettingTemplate> items;

    /**
     * Row layout to inflate; it must contain views with ids base_layout and toggle_layout, because
     * getView looks both up.
     */
    private int layoutID;

    private SwitchChangeListener switchChangeListener;

    public SettingsAdapter(Context context, SwitchChangeListener switchChangeListener, List<SettingTemplate> items) {
        this(context, switchChangeListener, items, R.layout.item_setting_container);
    }

    public SettingsAdapter(Context context, SwitchChangeListener switchChangeListener, List<SettingTemplate> items, int layoutID) {
        this.context = context;
        this.switchChangeListener = switchChangeListener;
        this.items = items;
        this.layoutID = layoutID;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // New rows look up both sub-layouts once and cache them in a ViewHolder kept as the
            // view's tag, so recycled rows skip findViewById.
            convertView = LayoutInflater.from(context).inflate(layoutID, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.root = convertView;
            viewHolder.itemLayout = convertView.findViewById(R.id.base_layout);
            viewHolder.toggleLayout = convertView.findViewById(R.id.toggle_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled view may still show the previous row's layout, or a separator's height.
            // Both are hidden and the height restored first so the update method below reveals
            // only its own.
            viewHolder.itemLayout.setVisibility(View.GONE);
            viewHolder.toggleLayout.setVisibility(View.GONE);
            viewHolder.root.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        final SettingTemplate item = items.get(position);

        // Any type other than Seperator and Toggle falls through to the default row.
        if (item.getType() == SettingTemplate.ItemType.Seperator) {
            updateSeparatorItem(viewHolder);
        } else if (item.getType() == SettingTemplate.ItemType.Toggle) {
            updateToggleItem(viewHolder, item, position);
        } else {
            updateDefaultItem(viewHolder, item, position);
        }

        return convertView;
    }

    /**
     * 开关按钮
     */
    private void updateToggleItem(ViewHolder viewHolder, final SettingTemplate item, int position) {
        viewHolder.toggleLayout.setVisibility(View.VISIBLE);
        ((TextView) viewHolder.toggleLayout.findViewById(R.id.text_label)).setText(item.getTitle());
        SwitchButton switchButton = viewHolder.toggleLayout.findViewById(R.id.swich_toggle);
        switchButton.setCheck(item.isChecked());
        // A new listener is set on every bind, so a recycled switch reports the item it now shows,
        // not the one it showed before.
        switchButton.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                switchChangeListener.onSwitchChange(item, checkState);
            }
        });
        // For rows [info, institution, separator, setting], positions 1 and 3 match: 1 because
        // position 2 is a separator, 3 because it is last.
        boolean lastItem = position == getCount() - 1;
        // The lastItem check short-circuits first, so items.get(position + 1) is never read past
        // the end.
        boolean nextIsSeparator = !lastItem && SettingTemplate.ItemType.Seperator == items.get(position + 1).getType();
        if (lastItem || nextIsSeparator) {
            viewHolder.toggleLayout.setBackgroundResource(R.color.white);
        }
    }

    private void updateDefaultItem(ViewHolder viewHolder, final SettingTemplate item, int position) {
        viewHolder.itemLayout.setVisibility(View.VISIBLE);
        ((TextView) viewHolder.itemLayout.findViewById(R.id.text_label)).setText(item.getTitle());
        ((TextView) viewHolder.itemLayout.findViewById(R.id.text_detail)).setText(item.getDetail());
        // The icon is shown only for a positive resource id; zero or negative leaves the icon view
        // as it is.
        if (item.getIcon() > 0) {
            viewHolder.itemLayout.findViewById(R.id.img_icon).setVisibility(View.VISIBLE);
            ((ImageView) viewHolder.itemLayout.findViewById(R.id.img_icon)).setImageResource(item.getIcon());
        }

        viewHolder.itemLayout.findViewById(R.id.img_indicator).setVisibility(item.isHideArrow() ? View.GONE : View.VISIBLE);
        // setEnabled is applied to the whole default layout, which can change how it responds to
        // touches.
        viewHolder.itemLayout.setEnabled(item.isEnable());

        boolean lastItem = position == getCount() - 1;
        boolean nextIsSeparator = !lastItem && SettingTemplate.ItemType.Seperator == items.get(position + 1).getType();

        if (lastItem || nextIsSeparator) {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.nim_semitransparency_selector);
        }
    }

    private void updateSeparatorItem(ViewHolder viewHolder) {
        ViewGroup.LayoutParams lp = viewHolder.root.getLayoutParams();
        if (lp != null) {
            // The row shrinks to the gutter_common dimension. getView restores WRAP_CONTENT when
            // the view is later reused for another row type.
            lp.height = context.getResources().getDimensionPixelSize(R.dimen.gutter_common);
            viewHolder.root.setLayoutParams(lp);
            viewHolder.root.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Holds the row root and its two sub-layouts so that a recycled view can be reset and refilled
     * without looking them up again.
     */
    private class ViewHolder {
        private View root;
        private ViewGroup itemLayout;
        private ViewGroup toggleLayout;
    }

    /**
     * Implemented by the owner to receive the item whose switch changed and the switch's new
     * state.
     */
    public interface SwitchChangeListener {
        void onSwitchChange(SettingTemplate item,boolean checkState);
    }
}
