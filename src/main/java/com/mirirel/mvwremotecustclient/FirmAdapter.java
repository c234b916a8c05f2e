/*
 * Feeds a list of CFirmDetails to a list view, one row per firm showing the item's toString text
 * beside a fixed arrow image. The constructor swaps a null list for an empty one, and getCount and
 * getItem read that same field, so a null argument yields zero rows instead of failing.
 */
package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FirmAdapter extends ArrayAdapter<CFirmDetails> {
    Context context;
    public ArrayList<CFirmDetails> resultList;

    public FirmAdapter(Context context, ArrayList<CFirmDetails> resultList) {
        super(context, R.layout.firm_list, resultList);
        this.context = context;
        if (resultList != null ) {
            this.resultList = resultList;
        } else {
            this.resultList = new ArrayList<CFirmDetails>();
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new firm_list row, passing parent only for layout parameters with
        // attachToRoot false, since the list view adds the returned row itself.
        View rowView = inflater.inflate(R.layout.firm_list, parent, false);
        TextView lblFirmName = (TextView) rowView.findViewById(R.id.lblFirmName);
        ImageView imgFirmList = (ImageView) rowView.findViewById(R.id.imgNext);

        // The label comes from CFirmDetails.toString, so changing that method changes what every
        // row shows.
        lblFirmName.setText(resultList.get(position).toString());
        imgFirmList.setImageResource(R.drawable.ic_arrow);

        return rowView;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public CFirmDetails getItem(int position) {
        return resultList.get(position);
    }
}
