/*
 * Binds one InstitutionModel to a list row showing its logo, name and province/city. The logo is
 * fetched asynchronously for each bind, and a tap opens the institution's detail screen.
 */
package com.torritix.beethoven.institution.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.recycleview.TViewHolder;
import com.torritix.beethoven.institution.activity.InstitutionActivity;
import com.torritix.beethoven.model.org.InstitutionModel;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.service.ResourceService;

public class InstitutionViewHolder extends TViewHolder<InstitutionModel> implements View.OnClickListener {
    private ImageView logoImage;
    private TextView nameText;
    private TextView addressText;

    @Override
    protected int getResId() {
        return R.layout.item_institution;
    }

    @Override
    protected void inflate() {
        logoImage = findView(R.id.image_logo);
        nameText = findView(R.id.name);
        addressText = findView(R.id.address);
    }

    @Override
    protected void bindView(int position) {
        // A null item hides the whole row instead of showing stale text from a previous bind.
        if(item == null) {
            root.setVisibility(View.GONE);
        } else {
            root.setVisibility(View.VISIBLE);
            // The logo loads asynchronously into a cleared image, and is shown only while the
            // holder still shows the item it was loaded for.
            logoImage.setImageBitmap(null);
            // Holders are recycled. For example, if row A's logo arrives after the holder was
            // rebound to row B, item no longer equals loading and the bitmap is dropped.
            final InstitutionModel loading = item;
            ResourceService.loadImage(item.getLogoPath(), new HttpRequestCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap data) {
                    if (item == loading) {
                        logoImage.setImageBitmap(data);
                    }
                }

                @Override
                public void onFail(VolleyError error) {

                }
            });
            nameText.setText(item.getName());
            // Shows the region rather than the street address, which the detail screen shows.
            addressText.setText(item.getProvinceName() + " " + item.getCityName());
            root.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // No isShown flag is passed, so the detail screen keeps its default: generic title and no
        // join button.
        InstitutionActivity.start(context, item);
    }
}
