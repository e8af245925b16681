/*
 * Renders an array of Coupon records as list rows showing a logo, headline, description, validity
 * range and download button. Row views are reused through a holder stored in each row's tag. The
 * button opens the coupon's download address with a view intent, then logs a CouponDownload
 * analytics event naming the company.
 */
package com.brirovel.jpsales;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brirovel.jpsales.data.Coupon;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class CouponAdapter extends ArrayAdapter<Coupon> {
    private Context mContext;
    private Coupon[] mCoupons;
    private FirebaseAnalytics mFirebaseAnalytics;

    public CouponAdapter(Context context, Coupon[] values, FirebaseAnalytics firebaseAnalytics) {
        // Passes -1 as the row layout because getView always inflates coupon_list_view itself
        // instead of using the adapter's default row.
        super(context, -1, values);
        this.mContext = context;
        this.mCoupons = values;
        this.mFirebaseAnalytics = firebaseAnalytics;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        View rowView;
        // Child views are looked up only when a row is first inflated; recycled rows read the
        // cached holder from the tag instead of searching the view tree again.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.coupon_list_view, parent, false);
            // configure view holder
            holder = new ViewHolder();
            holder.mHeadline = rowView.findViewById(R.id.headline);
            holder.mDesc = rowView.findViewById(R.id.description);
            holder.mValid = rowView.findViewById(R.id.valid);
            holder.mLogo = rowView.findViewById(R.id.logo);
            holder.mButton = rowView.findViewById(R.id.download);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }

        // fill data
        if (mCoupons[position] != null) {
            holder.mLogo.setImageURI(Uri.parse(mCoupons[position].company_logo));
            // The headline joins the company name and the tags with every comma removed, so name
            // "Shop" with tags "sale,food" shows "Shopsalefood".
            holder.mHeadline.setText(mCoupons[position].company_name + mCoupons[position].tags.replace(",",""));
            holder.mDesc.setText(mCoupons[position].short_desc);

            holder.mValid.setText(mContext.getString(R.string.coupon_valid) + mCoupons[position].valid_from + " ~ " + mCoupons[position].valid_to);
            // The listener is replaced on every bind, so a recycled button acts on the position
            // the row now shows rather than the one it was built for.
            holder.mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = mCoupons[position].download;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    mContext.startActivity(i);
                    //analytics
                    Bundle bundle = new Bundle();
                    bundle.putString("couponName", mCoupons[position].company_name);
                    mFirebaseAnalytics.logEvent("CouponDownload", bundle);
                }
            });
            }

        return rowView;
    }

    static class ViewHolder {
        TextView mHeadline;
        TextView mDesc;
        TextView mValid;
        SimpleDraweeView mLogo;
        Button mButton;
    }


}
