/*
 * A compound view built from one layout that holds an HtmlWebView, a text box with a character
 * counter, and three image slots with a delete button each. Whether a slot is present is read from
 * its container's visibility, which getImagePartSize and isImageFull count. getImageUrlList
 * instead reads each image's URL. addImage fills the first free slot, and removeImage shifts later
 * images forward to close the gap. Taps are reported to one OnImageActionListener with this view's
 * id and a slot index. updateDeleteButtons shows delete buttons only after enableDeleteButtons,
 * and only when more than one slot is visible.
 */
package com.orange.note.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orange.note.common.R;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.widget.AspectRatioImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:  输入框和图片展示view
 */

public class ProblemDetailInputView extends FrameLayout implements View.OnClickListener {
    /**
     * Equals the three slots; isImageFull compares the visible-slot count against it.
     */
    public static final int MAX_IMAGE_COUNT = 3;
    private ViewGroup imageContainer1;
    private ViewGroup imageContainer2;
    private ViewGroup imageContainer3;
    public HtmlWebView htmlView;
    public AspectRatioImageView image1;
    private AspectRatioImageView image2;
    private AspectRatioImageView image3;
    private View deleteButton1;
    private View deleteButton2;
    private View deleteButton3;
    private FrameLayout textContainer;
    private EditText editText;
    private TextView textCounter;
    private LinearLayout imageLayout;

    /**
     * Null until setOnClickImageListener is called; every callback is guarded, so taps before then
     * do nothing.
     */
    private OnImageActionListener listener;

    /**
     * The default of 5000 only feeds the counter text; a length filter is installed only by
     * setMaxInputSize.
     */
    private int maxInputSize = 5000;

    /**
     * Set to true only by enableDeleteButtons; nothing here sets it back to false.
     */
    private boolean deleteButtonsEnabled = false;

    /**
     * The id passed to each callback is this view's own getId(), so one listener can tell several
     * instances apart.
     */
    public interface OnImageActionListener {
        void onClickImage(int id, AspectRatioImageView imageView, int index);

        void onDeleteImage(int id, int index);

        void onClickHTML( int id, String html );
    }

    public ProblemDetailInputView(@NonNull Context context) {
        this(context, null);
    }

    public ProblemDetailInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProblemDetailInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.common_problem_detail_input_view, this, true);
        imageContainer1 = root.findViewById(R.id.fl_problem1);
        imageContainer2 = root.findViewById(R.id.fl_problem2);
        imageContainer3 = root.findViewById(R.id.fl_problem3);
        htmlView = root.findViewById(R.id.htv_problem);
        textContainer = root.findViewById(R.id.fl_text_view);
        editText = root.findViewById(R.id.edit_text);
        textCounter = root.findViewById(R.id.text_size);
        image1 = root.findViewById(R.id.aiv_problem1);
        image2 = root.findViewById(R.id.aiv_problem2);
        image3 = root.findViewById(R.id.aiv_problem3);
        deleteButton1 = root.findViewById(R.id.v_problem_delete1);
        deleteButton2 = root.findViewById(R.id.v_problem_delete2);
        deleteButton3 = root.findViewById(R.id.v_problem_delete3);
        imageLayout = root.findViewById(R.id.ll_image);
        deleteButton1.setOnClickListener(this);
        deleteButton2.setOnClickListener(this);
        deleteButton3.setOnClickListener(this);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        htmlView.setOnClickListener(this);
        // The counter shows "length/max" after each change, for example "12/5000" for 12
        // characters under the default limit.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textCounter.setText(String.format("%d/%d", s.length(), maxInputSize));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setInputVisible(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Delete taps map to indexes 0, 1 and 2 and are only reported; the slot is not cleared
        // here.
        if (id == R.id.v_problem_delete1) {
            if (listener != null) {
                listener.onDeleteImage(getId(), 0);
            }
        } else if (id == R.id.v_problem_delete2) {
            if (listener != null) {
                listener.onDeleteImage(getId(), 1);
            }
        } else if (id == R.id.v_problem_delete3) {
            if (listener != null) {
                listener.onDeleteImage(getId(), 2);
            }
        } else if (id == R.id.aiv_problem1 || id == R.id.aiv_problem2 || id == R.id.aiv_problem3) {
            if (listener != null) {
                // Passes the tapped image view together with its slot index, 0 to 2.
                listener.onClickImage(getId(), (id == R.id.aiv_problem1) ? image1 : ((id == R.id.aiv_problem2) ? image2 : image3), (id == R.id.aiv_problem1) ? 0 : ((id == R.id.aiv_problem2) ? 1 : 2));
            }
        } else if(id==R.id.htv_problem){
            if (listener != null) {
                // Reports the raw fragment stored by HtmlWebView, from before template
                // substitution.
                listener.onClickHTML(getId(),htmlView.getHTML());
            }
        }
    }

    private void updateDeleteButtons() {
        // Does nothing while deleting is disabled. With exactly one visible slot all buttons are
        // hidden, so the last image cannot be deleted. Otherwise the buttons of visible slots are
        // shown, and buttons of hidden slots are left as they are.
        if (deleteButtonsEnabled) {
            if (getImagePartSize() == 1) {
                hideDeleteButtons();
            } else {
                if (imageContainer1.getVisibility() == VISIBLE) {
                    deleteButton1.setVisibility(VISIBLE);
                }
                if (imageContainer2.getVisibility() == VISIBLE) {
                    deleteButton2.setVisibility(VISIBLE);
                }
                if (imageContainer3.getVisibility() == VISIBLE) {
                    deleteButton3.setVisibility(VISIBLE);
                }
            }
        }
    }

    public void addImage(String imagePath) {
        // A slot counts as taken only if its container is visible and its URL is non-empty; slots
        // 1 and 2 are checked in that order. Once both are taken, slot 3 is written whatever it
        // holds. No aspect ratio is set here, and filling slot 1 does not refresh the delete
        // buttons.
        if (imageContainer1.getVisibility() == VISIBLE && !TextUtils.isEmpty(image1.getUrl())) {
            if (imageContainer2.getVisibility() == VISIBLE && !TextUtils.isEmpty(image2.getUrl())) {
                image3.loadUrl(imagePath);
                imageContainer3.setVisibility(VISIBLE);
                updateDeleteButtons();
            } else {
                image2.loadUrl(imagePath);
                imageContainer2.setVisibility(VISIBLE);
                updateDeleteButtons();
            }
        } else {
            image1.loadUrl(imagePath);
            imageContainer1.setVisibility(VISIBLE);
        }
    }

    public void removeImage(int indexToRemove) {
        // removing an image shifts the following images one slot forward
        switch (indexToRemove) {
            case 0:
                if (TextUtils.isEmpty(image2.getUrl())) {
                    image1.loadUrl(null);
                    imageContainer1.setVisibility(GONE);
                    return;
                }

                image1.loadUrl(image2.getUrl());
                // The ratio is taken from the bitmap currently shown in the next slot, not
                // recomputed from its URL.
                image1.setAspectRatio(BitmapUtils.getBitmapAspectRatio(image2.getImageBitmap()));
                imageContainer1.setVisibility(VISIBLE);
            case 1:
                if (TextUtils.isEmpty(image3.getUrl())) {
                    image2.loadUrl(null);
                    imageContainer2.setVisibility(GONE);
                    updateDeleteButtons();
                    return;
                }

                image2.loadUrl(image3.getUrl());
                image2.setAspectRatio(BitmapUtils.getBitmapAspectRatio(image3.getImageBitmap()));
                imageContainer2.setVisibility(VISIBLE);
            case 2:
                image3.loadUrl(null);
                imageContainer3.setVisibility(GONE);
                updateDeleteButtons();
                break;
            // An index outside 0 to 2 changes no slot and only refreshes the delete buttons.
            default:
                updateDeleteButtons();
                break;
        }
    }

    /**
     * Counts visible containers, not URLs, so a visible container without an image still counts
     * toward full.
     */
    public boolean isImageFull() {
        return getImagePartSize() == MAX_IMAGE_COUNT;
    }

    public void hideDeleteButtons() {
        deleteButton1.setVisibility(GONE);
        deleteButton2.setVisibility(GONE);
        deleteButton3.setVisibility(GONE);
    }

    public int getImagePartSize() {
        int imagePartSize = 0;
        if (imageContainer1.getVisibility() == VISIBLE) {
            imagePartSize++;
        }

        if (imageContainer2.getVisibility() == VISIBLE) {
            imagePartSize++;
        }

        if (imageContainer3.getVisibility() == VISIBLE) {
            imagePartSize++;
        }

        return imagePartSize;
    }

    /**
     * Lists non-empty URLs in slot order regardless of container visibility; because removeImage
     * shifts images forward, the list stays in display order.
     */
    public List<String> getImageUrlList() {
        List<String> imageUrlList = new ArrayList<>();
        if (image1.getUrl() != null && !image1.getUrl().isEmpty()) {
            imageUrlList.add(image1.getUrl());
        }

        if (image2.getUrl() != null && !image2.getUrl().isEmpty()) {
            imageUrlList.add(image2.getUrl());
        }

        if (image3.getUrl() != null && !image3.getUrl().isEmpty()) {
            imageUrlList.add(image3.getUrl());
        }

        return imageUrlList;
    }

    public String getTextViewContent() {
        return editText.getText().toString();
    }

    /**
     * Places an image directly by index and takes its aspect ratio from the file at imagePath. Any
     * other index changes nothing but still refreshes the delete buttons.
     */
    public void setImage(int index, String imagePath) {
        switch (index) {
            case 0:
                image1.loadUrl(imagePath);
                image1.setAspectRatio(BitmapUtils.getImageAspectRatio(imagePath));
                imageContainer1.setVisibility(VISIBLE);
                break;
            case 1:
                image2.loadUrl(imagePath);
                image2.setAspectRatio(BitmapUtils.getImageAspectRatio(imagePath));
                imageContainer2.setVisibility(VISIBLE);
                break;
            case 2:
                image3.loadUrl(imagePath);
                image3.setAspectRatio(BitmapUtils.getImageAspectRatio(imagePath));
                imageContainer3.setVisibility(VISIBLE);
                break;
        }
        updateDeleteButtons();
    }

    /**
     * An empty template makes HtmlWebView fall back to its configured default template.
     */
    public void setHtmlWithTemplate(String html, String template){
        htmlView.setVisibility(VISIBLE);
        htmlView.loadHtml(html, template);
    }

    /**
     * A null or empty URL hides its slot without calling loadUrl, so that image view keeps
     * whatever URL it already had.
     */
    public void setImages(String imageUrl1, String imageUrl2, String imageUrl3) {
        if (!TextUtils.isEmpty(imageUrl1)) {
            imageContainer1.setVisibility(VISIBLE);
            image1.loadUrl(imageUrl1);
        } else {
            imageContainer1.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(imageUrl2)) {
            imageContainer2.setVisibility(VISIBLE);
            image2.loadUrl(imageUrl2);
        } else {
            imageContainer2.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(imageUrl3)) {
            imageContainer3.setVisibility(VISIBLE);
            image3.loadUrl(imageUrl3);
        } else {
            imageContainer3.setVisibility(GONE);
        }

        updateDeleteButtons();
    }

    /**
     * Shows all three buttons regardless of slot visibility or the enabled flag;
     * updateDeleteButtons is not consulted.
     */
    public void showDeleteButtons() {
        deleteButton1.setVisibility(VISIBLE);
        deleteButton2.setVisibility(VISIBLE);
        deleteButton3.setVisibility(VISIBLE);
    }

    public void enableDeleteButtons() {
        deleteButtonsEnabled = true;
        updateDeleteButtons();
    }

    /**
     * Goes through setHTML, so the default template wraps the fragment.
     */
    public void setHtmlText(String html){
        htmlView.setVisibility(VISIBLE);
        htmlView.setHTML(html);
    }

    public void setHtmlVisible(int visibility){
        htmlView.setVisibility(visibility);
    }

    public void setImageVisible(int visibility) {
        imageLayout.setVisibility(visibility);
    }

    public void setInputHint(String hint) {
        editText.setHint(hint);
    }

    public void setInputValue(String text) {
        editText.setText(text);
    }

    public void setInputVisible(int visibility) {
        textContainer.setVisibility(visibility);
    }

    /**
     * Replaces every existing input filter with one length limit and resets the counter to zero.
     * With 10 characters already typed, setMaxInputSize(200) shows "0/200" until the next edit.
     */
    public void setMaxInputSize(int size) {
        maxInputSize = size;
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(size) });
        textCounter.setText(String.format("%d/%d", 0, maxInputSize));
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnClickImageListener(OnImageActionListener listener) {
        this.listener = listener;
    }

}
