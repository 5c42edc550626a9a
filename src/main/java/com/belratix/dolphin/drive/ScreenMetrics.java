/*
 * Holds screen metrics in static fields, derived from the native pixel size passed to
 * setNativeDimensions, and offers helpers that shrink a TextView's font to fit its width. Until
 * setNativeDimensions runs, the fields keep their 480 by 320 defaults while the native width and
 * height stay zero.
 */
package com.belratix.dolphin.drive;

import android.graphics.Paint;
import android.widget.TextView;

import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;

public class ScreenMetrics
{
    protected static final float scale = 1.0f;
    
    public static int largestDimension = 480;
    public static int smallestDimension = 320;
    public static float landscapeAspect = 3 / 4f;
    public static float screenSizeRatio = largestDimension / 480f;
    public static float density = 1f;
    
    public static int nativeWidth = 0;
    public static int nativeHeight = 0;
    
    /**
     * Example: 1920x1080 gives an aspect of 0.5625, which is below 0.75, so the ratio is 1080/320
     * = 3.375. For 1024x768 the aspect is exactly 0.75, so the ratio is 1024/480, about 2.13.
     */
    public static void setNativeDimensions(int w, int h) {
        nativeWidth = w;
        nativeHeight = h;
        largestDimension = Math.max(nativeWidth, nativeHeight);
        smallestDimension = Math.min(nativeWidth, nativeHeight);
        landscapeAspect = smallestDimension / (float)largestDimension;
        screenSizeRatio = landscapeAspect < 3 / 4f ? smallestDimension / 320f : largestDimension
                / 480f;
    }
    
    public static float scale(){
        return scale;
    }

    public static int orientedWidth()
    {
        return nativeWidth;
    }
    
    public static int orientedHeight()
    {
        return nativeHeight;
    }
    
    public static float screenSizeRatio() {
        return screenSizeRatio;
    }
    
    public static Rect orientedRect()
    {
        return new Rect(0, 0, nativeWidth, nativeHeight);    
    }
    
    public static void adjustTextSizeForLabel( TextView label )
    {
        // Starts from the label's layout width and its current size. The size is converted from
        // pixels back to scaled units by dividing by scaledDensity and rounding.
        adjustTextSizeToFitString( label, label.getLayoutParams().width, (String)label.getText(), Math.round( label.getTextSize() / label.getResources().getDisplayMetrics().scaledDensity ) );
    }
    
    public static void adjustTextSizeToFitString( TextView label, float labelWidth, String s, int desiredFontSize )
    {
        float scale = density;
        int fontSize = desiredFontSize;
        Paint testPaint = new Paint();
        testPaint.set( label.getPaint() );
        
        // shrink the font until the text fits, but not below 4
        for ( ;; )
        {
            testPaint.setTextSize( fontSize );
            // Paint sizes are in pixels, so the measured width is multiplied by density before it
            // is compared with labelWidth. Once the size reaches 4, the loop stops even if the
            // text still overflows.
            float width = testPaint.measureText( s ) * scale;
            if(  width > labelWidth && fontSize > 4 )
                fontSize--;
            else
                break ;
        }
        
        // TextView.setTextSize with a single argument takes scaled units, the same units
        // adjustTextSizeForLabel passes in as desiredFontSize.
        label.setTextSize(fontSize);
    }
    
    public static CGPoint center()
    {
        // Halves use integer division: a 1081-pixel width puts the center x at 540.
        return new CGPoint(orientedWidth()/2, 
                        orientedHeight()/2);
    }
}
