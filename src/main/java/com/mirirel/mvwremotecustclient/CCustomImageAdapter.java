/*
 * Pager adapter that shows one page per image URI, each inflated from the banner layout with its
 * ImageView loaded from that URI.
 */
package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

class CCustomImageAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<Uri> arrURIs;

    /**
     * Keeps the caller's list itself, so getCount follows its current size; after the list changes
     * the pager must be told through notifyDataSetChanged.
     */
    public CCustomImageAdapter(Activity activity, ArrayList<Uri> arrURIs) {
        this.activity = activity;
        this.arrURIs = arrURIs;
    }

    @Override
    public int getCount() {
        return arrURIs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The inflated page is both added to the container and returned as the page key, which is why
     * isViewFromObject compares by identity and destroyItem casts the key back to a View.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = activity.getLayoutInflater().inflate(R.layout.activity_banner_image, container, false);
        ImageView imag = view.findViewById(R.id.imgBannerImage);
        imag.setImageURI(arrURIs.get(position));
        container.addView(view);

        return view;
    }
}
