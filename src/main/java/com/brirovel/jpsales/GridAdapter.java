/*
 * Lists MapShortcut entries in a RecyclerView as a name with an icon. Tapping an entry opens a map
 * search for its keywords in the Google Maps app and logs a mapPop analytics event with the
 * displayed name. Each holder keeps the keywords of the entry it last bound, which its click
 * listener reads at tap time.
 */
package com.brirovel.jpsales;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirovel.jpsales.data.MapShortcut;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class GridAdapter extends RecyclerView.Adapter {
    private ArrayList<MapShortcut> list = new ArrayList<>();
    private Context context;

    /**
     * Static so the static ViewHolder can reach it; each new adapter overwrites it with the
     * instance for its context.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;


    public GridAdapter(ArrayList<MapShortcut> list, Context context) {
        // The given list object is kept as is, so getItemCount and binding follow whatever it
        // holds when they run.
        this.list = list;
        this.context = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.map_unit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates only this ViewHolder type.
        ViewHolder v = (ViewHolder) holder;
        MapShortcut product = list.get(position);
        v.bindData(product);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private String keywords;
        SimpleDraweeView mLogo;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.headline);
            mLogo = itemView.findViewById(R.id.logo);

            // The listener is attached once per holder and reads textView and keywords when
            // tapped, so it follows whatever bindData set last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println(keywords);
                    // Keywords "ramen" give "geo:0,0?q=ramen", a search not tied to fixed
                    // coordinates; setPackage limits the intent to the Maps app.
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + keywords);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");

                    // open the location in Google Maps
                    v.getContext().startActivity(mapIntent);
                    //analytics
                    Bundle bundle = new Bundle();
                    bundle.putString("location", textView.getText().toString());
                    mFirebaseAnalytics.logEvent("mapPop", bundle);
                }
            });
        }

        public void bindData(MapShortcut product) {
            textView.setText(product.name);
            keywords = product.keywords;
            // Icons are loaded only when they contain "http"; otherwise the placeholder shows, not
            // the image of a recycled holder's previous item.
            if(product.icon.contains("http")) {
                mLogo.setImageURI(product.icon);
            } else {
                mLogo.setImageURI((String) null);
            }
        }
    }

}
