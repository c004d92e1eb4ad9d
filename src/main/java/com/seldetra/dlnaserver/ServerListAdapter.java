/*
 * Renders each ServerConfig as a list row with a name, a status line and an icon, reusing a
 * recycled row view when one is supplied. Only the dlna1 and dydns1 types get text and an icon
 * set, and every other type is left without either.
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

public final class ServerListAdapter extends ArrayAdapter<ServerConfig> {

    private ArrayList<ServerConfig> servers;

    public ServerListAdapter(Context context, ArrayList<ServerConfig> items) {
        super(context, R.layout.list_servers, items);
        this.servers = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is reused, so a new row is not inflated for every visible
        // position.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_servers, null);
        }
        final ServerConfig o = servers.get(position);
        if (o != null) {
            TextView t1 = (TextView) v.findViewById(R.id.text1);
            TextView t2 = (TextView) v.findViewById(R.id.text2);
            ImageView img = (ImageView) v.findViewById(R.id.imgserver);

            if (o.type.equals("dlna1")) {
            	if (t1 != null) 	t1.setText(o.name);
            	
            	if (t2 != null) {
            		// Builds the plural from the count: 1 gives "1 root", 3 gives "3 roots", and 0
            		// gives "0 roots".
            		String rootstxt = o.options.size()+" roots";
            		if (o.options.size()==1)
            			rootstxt = o.options.size()+" root";
            		
            		// The status line reads e.g. "started - 2 roots - port N", with N taken from
            		// the interval field.
            		if (o.running) {
            			t2.setText("started - "+rootstxt+" - port "+o.interval);
            		} else {
            			t2.setText("stopped - "+rootstxt+" - port "+o.interval);
            		}
            	}
            	
            	if (img != null) img.setImageResource(R.drawable.dlna_icon);
            } else if (o.type.equals("dydns1")) {
            	if (t1 != null) t1.setText(o.name);
            	
            	if (t2 != null) {
            		// dydns1 rows show only the running state and carry no root count or port.
            		if (o.running) {
            			t2.setText("started");
            		} else {
            			t2.setText("stopped");
            		}
            	}
            	
            	if (img != null) img.setImageResource(R.drawable.ddns_icon);
            }
        }
        return v;
    }

}
