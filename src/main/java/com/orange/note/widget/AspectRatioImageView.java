/*
 * An image view whose height follows its measured width through a width-to-height ratio. The ratio
 * starts from an XML attribute (default 2), is replaced by a guess from the source string when
 * loadUrl begins, and is replaced again by the real drawable size once Glide delivers the image.
 * Every change goes through setAspectRatio, which asks for a new layout only when the value
 * differs. onMeasure then turns the ratio into an exact height. ImageRequestProvider may supply a
 * prepared request for a source; otherwise a plain Glide load is used.
 */
package com.orange.note.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

@SuppressLint("AppCompatCustomView") public class AspectRatioImageView extends ImageView {

    /**
     * Width divided by height, so the default of 2 makes the view half as tall as it is wide.
     */
    private static final float DEFAULT_ASPECT_RATIO = 2f;
    private String url;
    /**
     * Shared by the constructor, loadUrl, the Glide callback and onMeasure; a value above zero
     * switches onMeasure to the fixed-height path.
     */
    private float aspectRatio;

    public AspectRatioImageView(Context context) {
        this(context, null);
    }

    public AspectRatioImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAdjustViewBounds(true);
        setBackgroundColor(Color.parseColor("#EEEEEE"));
        // Uses the caller's defStyleAttr, so a theme style can set aspect_ratio as well as the
        // layout XML.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyleAttr, 0);
        this.aspectRatio = ta.getFloat(R.styleable.AspectRatioImageView_aspect_ratio, DEFAULT_ASPECT_RATIO);
        ta.recycle();
    }

    public void loadUrl(String source) {
        url = source;
        // Sets a provisional ratio before any network work, so the placeholder already shows at
        // roughly the final height. For example, a name ending "_1200x800.jpg" gives 1.5 right
        // away.
        setAspectRatio(AspectRatioUtils.parseAspectRatio(source));
        // A null result means no prepared request exists for this source, so the next line builds
        // an ordinary Glide request from the string.
        BaseRequestOptions<?> request = ImageRequestProvider.getRequest(getContext(), source);
        if (request == null) {
            request = Glide.with(this).load(source);
        }
        ((RequestBuilder<Drawable>) request.override(4000, 4000)
                .placeholder(R.drawable.widget_ic_image_load)
                .error(R.drawable.widget_ic_image_error))
                .listener(new RequestListener<Drawable>() {

                    @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on to show the error drawable in the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Recomputes the ratio from the decoded drawable, which replaces the guess
                        // taken from the URL; an 800 by 600 image gives 800 / 600 = 1.333.
                        float ratio = (resource.getMinimumWidth() * 1f) / resource.getMinimumHeight();
                        setAspectRatio(ratio);
                        // Returning false lets Glide still set the drawable into this view itself.
                        return false;
                    }
                })
                .into(AspectRatioImageView.this);
    }

    /**
     * Returns the current bitmap only when the view holds a BitmapDrawable; any other drawable
     * type, or no drawable, yields null.
     */
    public Bitmap getImageBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    public String getUrl() {
        return url;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of zero or below skips the override and measures like a plain ImageView.
        if (Float.compare(aspectRatio, 0) > 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // With a width of 1080 px and a ratio of 2, the height becomes 540 px and is forced as
            // EXACTLY, so the parent cannot stretch it.
            int height = (int) (width / aspectRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAspectRatio(float aspectRatio) {
        // Comparing with Float.compare avoids a layout pass when the new ratio equals the old one,
        // for example when the decoded image matches the ratio guessed from the URL.
        if (Float.compare(aspectRatio, this.aspectRatio) != 0) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
