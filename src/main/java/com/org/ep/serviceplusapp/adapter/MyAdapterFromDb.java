/*
 * Feeds a ViewPager with slides whose images are stored as byte arrays, one slide per ImageList
 * entry, each inflated from the slide layout and removed again when the pager destroys it.
 */
package com.org.ep.serviceplusapp.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.model.ImageList;

import java.util.ArrayList;

public class MyAdapterFromDb extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ImageList> images;

    public MyAdapterFromDb(Context context, ArrayList<ImageList> images){
        this.context = context;
        this.images=images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned as the page key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    /**
     * Inflates the slide for the given position and shows its stored image.
     *
     * @return the inflated slide view
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.slide, container, false);
        ImageView imageView = view.findViewById(R.id.image);

        byte[] imageBytes=images.get(position).getImg();
        //setting images from DB
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));

        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the slide view itself, so identity with the view decides the match.
        return view.equals(object);
    }


}
