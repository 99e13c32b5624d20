package com.calneno.cn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Custom Gallery that replaces flings above a velocity threshold with a
 * settable fling speed
 */
public class InstructionGallery extends Gallery {

    private float scale = getResources().getDisplayMetrics().density;
    /**
     * 20 dp in pixels, rounded; density 2.0 gives 40 px.
     */
    private int FLINGTHRESHOLD = (int) (20 * scale + 0.5f);
    private int SPEED = 400;

    /**
     * Constructor
     * 
     * @param context Caller's context
     */
    public InstructionGallery (Context context)
    {
        super (context);
        setStaticTransformationsEnabled (true);
    }

    /**
     * Constructor
     * 
     * @param context Caller's context
     * @param attrs XML Properties
     */
    public InstructionGallery (Context context, AttributeSet attrs)
    {
        super (context, attrs);
        setStaticTransformationsEnabled (true);
    }

    /**
     * Constructor
     * 
     * @param context Caller's context
     * @param attrs XML Properties
     * @param defStyle Default style
     */
    public InstructionGallery (Context context, AttributeSet attrs, int defStyle)
    {
        super (context, attrs, defStyle);
        setStaticTransformationsEnabled (true);
    }

    /**
     * Set the speed in which fling motion scrolls<br>
     * 
     * @param speed int
     */
    public void setSpeed (int speed)
    {
        // Takes effect on the next fling. Pass a positive value, since onFling applies the sign.
        this.SPEED = speed;
    }

    /**
     * Override onFling to normalize flings using SPEED
     */
    @Override
    public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Horizontal flings beyond the threshold are replaced by SPEED in the same direction, so
        // all fast flings scroll alike. Slower flings and velocityY pass through unchanged.
        return velocityX > FLINGTHRESHOLD ? super.onFling (e1, e2, SPEED, velocityY) : velocityX < -FLINGTHRESHOLD
                ? super.onFling (e1, e2, -SPEED, velocityY) : super.onFling (e1, e2, velocityX, velocityY);
    }
}
