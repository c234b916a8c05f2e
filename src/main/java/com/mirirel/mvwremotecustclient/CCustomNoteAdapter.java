/*
 * Supplies ViewPager pages from an array of note strings, one page per entry. Each page is
 * inflated from the banner note layout, gets the text of its array slot, is attached to the
 * container and is returned as its own key. That is why isViewFromObject only compares identity,
 * and why destroyItem can cast the key back to a View and detach it.
 */
package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

class CCustomNoteAdapter extends PagerAdapter {
    private Activity activity;
    private String[] notesArray;


    public CCustomNoteAdapter(Activity act, String[] notesArray) {
        this.activity = act;
        this.notesArray = notesArray;
    }

    @Override
    public int getCount() {
        return notesArray.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int index) {
        View vwNote = activity.getLayoutInflater().inflate(R.layout.activity_banner_note, container, false);

        TextView lblBannerNote = vwNote.findViewById(R.id.lblBannerNote);

        lblBannerNote.setText(notesArray[index]);

        container.addView(vwNote);
        return vwNote;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
