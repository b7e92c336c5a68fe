/*
 * An ImageView that tints its drawable with a color filter taken from a ColorStateList, using the
 * color for the current drawable state. The list comes from the first styled attribute at
 * construction or from setTint, and drawableStateChanged reapplies it so state changes such as
 * pressed can change the tint.
 */
package com.mivorio.dev113735.app407068;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {
    private ColorStateList tintList;
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public TintableImageView(Context context, AttributeSet attrs){
        super(context, attrs);

        loadTintAttributes(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadTintAttributes(context, attrs, defStyleAttr);
    }

    private void applyTint(){
        if (tintList != null){
            // Falls back to color 0 when the list has no entry for the current state.
            setColorFilter(tintList.getColorForState(getDrawableState(), 0),
                    tintMode);
        }
    }

    private void loadTintAttributes(Context context, AttributeSet attrs,
                                    int defStyleAttr){
        try {
            if (context != null){
                TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs,
                        ResourceAttrs.Styleable.TintableImageView, defStyleAttr, 0);

                int resourceId = a.getResourceId(0, 0);
                // A resource reference is resolved through AppCompatResources; otherwise the
                // attribute is read as a direct color list, which leaves tintList null when the
                // attribute is absent.
                if (resourceId != 0){
                    tintList = AppCompatResources.getColorStateList(
                            context, resourceId);
                }
                else {
                    tintList = a.getColorStateList(0);
                }

                a.recycle();

                applyTint();
            }
        }
        catch (Resources.NotFoundException ignored){

        }
    }

    public final void setTint(ColorStateList tint, PorterDuff.Mode mode){
        tintList = tint;
        tintMode = mode;

        if (tintList != null) {
            super.setColorFilter(tintList.getColorForState(getDrawableState(),
                    0), tintMode);
            invalidate();
        }
        else {
            // A null list removes any existing filter instead of keeping the old tint.
            super.clearColorFilter();
        }
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Only stateful lists can change color with state, so other lists skip the reapply.
        if (tintList != null &&
                tintList.isStateful()){
            applyTint();
        }
    }
}
