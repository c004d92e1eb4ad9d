/*
 * Renders each SharedRoot as a list row showing its path, an empty second line and a fixed user
 * icon; list_users is inflated only when no recycled view is given.
 */
package com.seldetra.dlnaserver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class UserListAdapter extends ArrayAdapter<SharedRoot> {

    private ArrayList<SharedRoot> roots;

    public UserListAdapter(Context context, ArrayList<SharedRoot> items) {
        super(context, R.layout.list_users, items);
        this.roots = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_users, null);
        }
        final SharedRoot o = roots.get(position);
        // A null entry leaves the row as inflated or recycled.
        if (o != null) {
            TextView t1 = (TextView) v.findViewById(R.id.text1);
            TextView t2 = (TextView) v.findViewById(R.id.text2);
            ImageView img = (ImageView) v.findViewById(R.id.imgserver);
            if (t1 != null) 	t1.setText(o.path);
            // The second line is cleared explicitly, so a recycled row does not keep text from an
            // earlier item.
            if (t2 != null) 	t2.setText("");
            if (img != null) 	img.setImageResource(R.drawable.user);
        }
        return v;
    }

}
