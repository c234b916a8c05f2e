/*
 * Binds MenuDetails items to menu_list rows. Each row shows the item's trimmed menu text between a
 * left and a right image, whose drawable resource ids come from the item's nLeftImage and
 * nRightImage. A null list is replaced by an empty one, and getCount and getItem read that field,
 * so null input gives an empty menu.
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

public class MenuAdapter extends ArrayAdapter<MenuDetails> {
    Context context;
    public ArrayList<MenuDetails> resultList;

    public MenuAdapter(Context context, ArrayList<MenuDetails> resultList) {
        super(context, R.layout.menu_list, resultList);
        this.context = context;
        if (resultList != null ) {
            this.resultList = resultList;
        } else {
            this.resultList = new ArrayList<MenuDetails>();
        }
    }

    /**
     * Inflates a new row on every call. Each item must carry valid drawable ids in both image
     * fields, because they go straight to setImageResource.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.menu_list, parent, false);
        TextView txtMenuString = (TextView) rowView.findViewById(R.id.lblMenuString);
        ImageView imgLeftSide  = (ImageView) rowView.findViewById(R.id.imgLeft);
        ImageView imgRightSide = (ImageView) rowView.findViewById(R.id.imgRight);

        txtMenuString.setText(resultList.get(position).toString());
        imgLeftSide.setImageResource(resultList.get(position).nLeftImage);
        imgRightSide.setImageResource(resultList.get(position).nRightImage);

        return rowView;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public MenuDetails getItem(int position) {
        return resultList.get(position);
    }
}
