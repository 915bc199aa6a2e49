/*
 * Gives a ViewPager one page for each image address. Each page is inflated from the slide layout
 * and its image request is queued on the shared Volley queue. The view itself is returned as the
 * page's key object, which isViewFromObject and destroyItem then use to match and remove it. The
 * page count follows the list's size.
 */
package com.org.ep.serviceplusapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.core.MySingleton;

import java.util.ArrayList;

/**
 * Banner pages by image address. Each page's image is fetched on Volley's threads and set when it
 * arrives; a failed fetch leaves the page empty.
 */
public class MyAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> images;

    public MyAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.slide, container, false);
        final ImageView imageView = view.findViewById(R.id.image);
        // A max width and height of 0 make Volley decode the bitmap at full size. The listener
        // holds this page's ImageView, so a late response still lands on the view it was made for.
        ImageRequest request = new ImageRequest(images.get(position), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888, null);
        MySingleton.getInstance(context).addToRequestQueue(request);
        // The view was inflated unattached above, so it is added to the pager here by hand.
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
