package com.renverix.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One calendar page that inflates homegal_item into itself.
 */
public class DetailPager extends LinearLayout {
    private TextView tv_title;
    private ImageView homegal_iv;

    public DetailPager(Context context) {
        super(context);
        layoutInit(context);
    }

    public DetailPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutInit(context);
    }

    private void layoutInit(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.homegal_item, this);
        tv_title = ((TextView) view.findViewById(R.id.tv_title));
        homegal_iv = ((ImageView) view.findViewById(R.id.homegal_iv));
    }

    /**
     * img must be a drawable resource id.
     */
    public void setData(int img) {
    	homegal_iv.setImageResource(img);
    }
    
    /**
     * Clears the image so its drawable is no longer held by this page.
     */
    public void dataNull(){
    	homegal_iv.setImageDrawable(null);
    }

}
