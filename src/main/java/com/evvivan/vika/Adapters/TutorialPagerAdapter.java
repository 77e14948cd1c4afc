/*
 * Supplies a ViewPager with five fixed tutorial images, loaded once in the constructor, each on
 * its own page built from the tutorial_pager layout. instantiateItem inflates a page, adds it to
 * the container and returns the page view as the pager's key, so isViewFromObject and destroyItem
 * can treat that key as the view itself.
 */
package com.evvivan.vika.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvivan.vika.R;

import java.util.ArrayList;
import java.util.List;

public class TutorialPagerAdapter extends PagerAdapter {

    private List<Drawable> drawableList;
    private Context context;
    private LayoutInflater inflater;

    public TutorialPagerAdapter(Context context){
        this.drawableList = getDrawables(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override public int getCount() {
        return drawableList.size();
    }
    @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The cast expects the tutorial_pager root to be a LinearLayout, and the key and the view
        // are the same object.
        return view == ((LinearLayout) object);
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
        View v = inflater.inflate(R.layout.tutorial_pager, container, false);
        ImageView imageView = v.findViewById(R.id.iv_tutorial_pager);
        imageView.setImageDrawable(drawableList.get(position));
        // Tags the image with its page index, which starts at 0.
        imageView.setTag(position);

        container.addView(v);
        return v;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout)object);
    }

    /**
     * The order here is the page order, so tut1 is page 0 and tut5 is page 4.
     */
    List<Drawable> getDrawables(Context context){
        List<Drawable> tempDrawableList = new ArrayList<>();
        tempDrawableList.add(context.getResources().getDrawable(R.drawable.tut1));
        tempDrawableList.add(context.getResources().getDrawable(R.drawable.tut2));
        tempDrawableList.add(context.getResources().getDrawable(R.drawable.tut3));
        tempDrawableList.add(context.getResources().getDrawable(R.drawable.tut4));
        tempDrawableList.add(context.getResources().getDrawable(R.drawable.tut5));
        return tempDrawableList;
    }
}
