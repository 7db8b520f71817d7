/*
 * ArrayAdapter that shows each SocialNetwork as a row with its service name and icon, and starts
 * that entry's stored intent when the row is tapped. It keeps its own reference to the list passed
 * in and reads rows from it by position.
 */
package com.jaltezo.core.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltezo.core.R;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends ArrayAdapter<SocialNetwork> {
    private Context mContext;
    private ArrayList<SocialNetwork> mList;

    public ShareAdapter(Context context, int resource, int textViewResourceId,
                        List<SocialNetwork> objects) {
        super(context, resource, textViewResourceId, objects);
        // The cast means callers must pass an ArrayList; the adapter and mList then share one
        // list.
        mList = (ArrayList<SocialNetwork>) objects;
        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and puts the item's toString() in
        // share_service; the next lines replace that text with the service name.
        final View currentView = super.getView(position, convertView, parent);
        // A new listener is set on every bind, so a recycled row starts the entry for its current
        // position.
        currentView.setOnClickListener(this.setServiceClickListener(position));

        TextView text = (TextView) currentView.findViewById(R.id.share_service);
        text.setText(mList.get(position).getServiceName());

        ImageView img = (ImageView) currentView.findViewById(R.id.share_img);
        img.setImageDrawable(mList.get(position).getImg());

        return currentView;
    }

    /**
     * Captures the position rather than the item, so the list is read when the click happens.
     */
    private View.OnClickListener setServiceClickListener(final int position) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    public void run() {
                        mContext.startActivity(mList.get(position).getService());
                    }
                }).start();
            }
        };
    }
}
