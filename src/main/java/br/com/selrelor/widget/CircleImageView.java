/*
 * CardImageView that makes itself a square with a corner radius of half its side, so the card
 * becomes a circle.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CircleImageView extends CardImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        post(new Runnable() {
            @Override
            public void run() {
                // The side is the average of width and height: 100 by 80 gives 90, with radius 45.
                int size = (getWidth() + getHeight()) / 2;

                getLayoutParams().height = size;
                getLayoutParams().width = size;

                setRadius(size / 2);
            }
        });
    }

}
