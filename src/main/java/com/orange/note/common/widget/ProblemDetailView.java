/*
 * Shows a problem or answer as up to three image parts, an HTML view and a plain text view, all
 * inflated into this frame and switched on and off by visibility. The shared state is the
 * visibility of the part containers: a part counts as present when its container is VISIBLE, and
 * this drives the part count, isFull, the delete buttons and the emptiness checks. Each set*
 * method resets the view to one mode, and the combined ones call setImages or setHtmlAnswer first
 * and then add HTML or text. The whole view is hidden when nothing is left to show. Taps on
 * images, HTML, text and delete buttons all go through one onClick to an optional
 * OnClickImageListener, tagged with this view's id.
 */
package com.orange.note.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orange.note.common.R;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.singleclick.SingleClick;
import com.orange.note.widget.AspectRatioImageView;

public class ProblemDetailView extends FrameLayout implements View.OnClickListener {

  /**
   * The upper bound on image parts; isFull compares the count of visible parts against it.
   */
  public static final int MAX_IMAGE_PARTS = 3;

  /**
   * parentId is always this view's own id, so one listener can serve several views, and partIndex
   * is 0, 1 or 2 for the first, second or third part.
   */
  public interface OnClickImageListener {

    void onClickImage(int parentId, AspectRatioImageView imageView, int partIndex);

    void onClickHTML(int parentId, String html);

    void onClickText(int parentId, String text);

    void onDeleteImage(int parentId, int partIndex);
  }

  public AspectRatioImageView imageViewOne;

  private AspectRatioImageView imageViewTwo;

  private AspectRatioImageView imageViewThree;

  /**
   * A part is present when its container is visible; the image view inside may be visible while
   * its container is gone.
   */
  private ViewGroup partOneContainer;

  private ViewGroup partTwoContainer;

  private ViewGroup partThreeContainer;

  public HtmlWebView htmlView;

  private TextView textView;

  private View deleteButtonOne;

  private View deleteButtonTwo;

  private View deleteButtonThree;

  /**
   * Optional; while it is null every tap is ignored.
   */
  private OnClickImageListener listener;

  public ProblemDetailView(@NonNull Context context) {
    this(context, null);
  }

  public ProblemDetailView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProblemDetailView(
      @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  /**
   * Inflates with this view as the attached parent, then registers this view as the click listener
   * on every tappable child so all taps arrive at onClick.
   */
  private void initViews() {
    View view = LayoutInflater.from(getContext())
        .inflate(R.layout.common_problem_detail_view, this, true);
    partOneContainer = view.findViewById(R.id.fl_problem1);
    partTwoContainer = view.findViewById(R.id.fl_problem2);
    partThreeContainer = view.findViewById(R.id.fl_problem3);
    htmlView = view.findViewById(R.id.htv_problem);
    textView = view.findViewById(R.id.text_view);
    imageViewOne = view.findViewById(R.id.aiv_problem1);
    imageViewTwo = view.findViewById(R.id.aiv_problem2);
    imageViewThree = view.findViewById(R.id.aiv_problem3);
    deleteButtonOne = view.findViewById(R.id.v_problem_delete1);
    deleteButtonTwo = view.findViewById(R.id.v_problem_delete2);
    deleteButtonThree = view.findViewById(R.id.v_problem_delete3);

    deleteButtonOne.setOnClickListener(this);
    deleteButtonTwo.setOnClickListener(this);
    deleteButtonThree.setOnClickListener(this);
    imageViewOne.setOnClickListener(this);
    imageViewTwo.setOnClickListener(this);
    imageViewThree.setOnClickListener(this);
    htmlView.setOnClickListener(this);
    textView.setOnClickListener(this);
  }

  @SingleClick
  @Override
  public void onClick(View v) {
    // Dispatches by child id: a delete button reports its fixed part index, an image tap passes
    // the tapped view with its index, and HTML and text taps pass their current content.
    int id = v.getId();
    if (id == R.id.v_problem_delete1) {
      if (null != listener) {
        listener.onDeleteImage(getId(), 0);
      }
    } else if (id == R.id.v_problem_delete2) {
      if (null != listener) {
        listener.onDeleteImage(getId(), 1);
      }
    } else if (id == R.id.v_problem_delete3) {
      if (null != listener) {
        listener.onDeleteImage(getId(), 2);
      }
    } else if (id == R.id.aiv_problem1 || id == R.id.aiv_problem2 || id == R.id.aiv_problem3) {
      if (null != listener) {
        // The index comes from the id: aiv_problem1 gives 0, aiv_problem2 gives 1, and the
        // remaining id in this branch gives 2.
        listener
            .onClickImage(getId(), (AspectRatioImageView) v,
                id == R.id.aiv_problem1 ? 0 : (id == R.id.aiv_problem2 ? 1 : 2));
      }
    } else if (id == R.id.htv_problem) {
      if (null != listener) {
        listener.onClickHTML(getId(), htmlView.getHTML());
      }
    } else if (id == R.id.text_view) {
      if (null != listener) {
        listener.onClickText(getId(), textView.getText().toString());
      }
    }
  }

  public void setOnClickImageListener(OnClickImageListener onClickImageListener) {
    this.listener = onClickImageListener;
  }

  /**
   * With exactly one visible part, all three buttons are hidden. Otherwise only the buttons of
   * visible parts are switched on, and the others are not touched. With zero parts the else branch
   * runs and changes nothing.
   */
  public void updateDeleteButtons() {
    if (getImagePartSize() == 1) {
      hideDeleteButtons();
    } else {
      if (partOneContainer.getVisibility() == VISIBLE) {
        deleteButtonOne.setVisibility(VISIBLE);
      }
      if (partTwoContainer.getVisibility() == VISIBLE) {
        deleteButtonTwo.setVisibility(VISIBLE);
      }
      if (partThreeContainer.getVisibility() == VISIBLE) {
        deleteButtonThree.setVisibility(VISIBLE);
      }
    }
  }

  public void hideDeleteButtons() {
    deleteButtonOne.setVisibility(GONE);
    deleteButtonTwo.setVisibility(GONE);
    deleteButtonThree.setVisibility(GONE);
  }

  public void showDeleteButtons() {
    deleteButtonOne.setVisibility(VISIBLE);
    deleteButtonTwo.setVisibility(VISIBLE);
    deleteButtonThree.setVisibility(VISIBLE);
  }

  /**
   * Slot one is used unless its container is visible and it holds a bitmap; slot two is then
   * tested the same way; otherwise slot three is used. Example: slot one holds a bitmap and slot
   * two's container is gone, so the path loads into slot two. When slots one and two both hold
   * bitmaps, the path goes to slot three whatever it holds. Neither the ratio nor the delete
   * buttons are set here.
   */
  public void addImage(String path) {
    if (partOneContainer.getVisibility() == VISIBLE && imageViewOne.getImageBitmap() != null) {
      if (partTwoContainer.getVisibility() == VISIBLE && imageViewTwo.getImageBitmap() != null) {
        imageViewThree.loadUrl(path);
        imageViewThree.setVisibility(VISIBLE);
        partThreeContainer.setVisibility(VISIBLE);
      } else {
        imageViewTwo.loadUrl(path);
        imageViewTwo.setVisibility(VISIBLE);
        partTwoContainer.setVisibility(VISIBLE);
      }
    } else {
      imageViewOne.loadUrl(path);
      imageViewOne.setVisibility(VISIBLE);
      partOneContainer.setVisibility(VISIBLE);
    }
  }

  public Bitmap getImagePartOne() {
    return imageViewOne.getImageBitmap();
  }

  /**
   * Counts visible part containers, from 0 to 3; a container that is shown while its image is
   * still empty is counted too.
   */
  public int getImagePartSize() {
    int count = 0;
    if (partOneContainer.getVisibility() == VISIBLE) {
      ++count;
    }
    if (partTwoContainer.getVisibility() == VISIBLE) {
      ++count;
    }
    if (partThreeContainer.getVisibility() == VISIBLE) {
      ++count;
    }

    return count;
  }

  // Removing a part shifts the following images forward; cases fall through on purpose.
  public void removeImage(int part) {
    // Example with parts A, B, C and part 0: slot one takes B, slot two takes C because part three
    // is visible, and slot three is cleared and hidden, leaving B, C. With two parts and part 1:
    // slot two gets null because part three is hidden, so its container goes GONE, and then slot
    // three is cleared. A part outside 0 to 2 changes nothing.
    switch (part) {
      case 0:
        imageViewOne.setImageBitmap(imageViewTwo.getImageBitmap());
        // The ratio follows the bitmap just moved in, so the shifted image keeps its own shape.
        imageViewOne.setAspectRatio(BitmapUtils.getBitmapAspectRatio(imageViewTwo.getImageBitmap()));
        imageViewOne.setVisibility(VISIBLE);

        if (imageViewOne.getImageBitmap() != null) {
          partOneContainer.setVisibility(VISIBLE);
        } else {
          partOneContainer.setVisibility(GONE);
        }
      case 1:
        imageViewTwo
            .setImageBitmap(partThreeContainer.getVisibility() == VISIBLE
                ? imageViewThree.getImageBitmap() : null);
        imageViewTwo
            .setAspectRatio(BitmapUtils.getBitmapAspectRatio(imageViewThree.getImageBitmap()));
        imageViewTwo.setVisibility(VISIBLE);
        if (imageViewTwo.getImageBitmap() != null) {
          partTwoContainer.setVisibility(VISIBLE);
        } else {
          partTwoContainer.setVisibility(GONE);
        }
      case 2:
        // Every case that reaches here has moved its later images forward, so slot three is always
        // emptied and its container hidden.
        imageViewThree.setImageBitmap(null);
        imageViewThree.setVisibility(VISIBLE);
        partThreeContainer.setVisibility(GONE);
      default:
        break;
    }
  }

  public boolean isFull() {
    return getImagePartSize() == MAX_IMAGE_PARTS;
  }

  /**
   * Only the first container is checked.
   */
  public boolean hasPartOne() {
    return partOneContainer.getVisibility() == VISIBLE;
  }

  public AspectRatioImageView getImageView() {
    return imageViewOne;
  }

  public String getTextViewContent() {
    return textView.getText().toString();
  }

  public Bitmap getTextViewDrawingBitmap() {
    // The white background is set before the cache is built so the captured bitmap is drawn on
    // white; the text view keeps this background afterwards.
    textView.setBackgroundColor(Color.WHITE);
    textView.buildDrawingCache();
    return textView.getDrawingCache();
  }

  public boolean isTextVisible() {
    return textView.getVisibility() == View.VISIBLE;
  }

  /**
   * Empty when the text, the HTML and part one are all hidden; parts two and three are not
   * consulted.
   */
  public boolean isEmpty() {
    return !(textView.getVisibility() == VISIBLE || hasPartOne()
             || htmlView.getVisibility() == VISIBLE);
  }

  /**
   * Sets one part directly and takes its ratio from the image at the path. A part outside 0 to 2
   * is ignored, and no delete button changes.
   */
  public void setImage(int part, String realPath) {
    switch (part) {
      case 0:
        imageViewOne.loadUrl(realPath);
        imageViewOne.setVisibility(VISIBLE);
        imageViewOne.setAspectRatio(BitmapUtils.getImageAspectRatio(realPath));
        partOneContainer.setVisibility(VISIBLE);
        break;
      case 1:
        imageViewTwo.loadUrl(realPath);
        imageViewTwo.setVisibility(VISIBLE);
        imageViewTwo.setAspectRatio(BitmapUtils.getImageAspectRatio(realPath));
        partTwoContainer.setVisibility(VISIBLE);
        break;
      case 2:
        imageViewThree.loadUrl(realPath);
        imageViewThree.setVisibility(VISIBLE);
        imageViewThree.setAspectRatio(BitmapUtils.getImageAspectRatio(realPath));
        partThreeContainer.setVisibility(VISIBLE);
        break;
      default:
        break;
    }
  }

  /**
   * Image-only mode: the text view is hidden, the HTML is hidden and cleared, all delete buttons
   * are hidden, and each part is shown only for a non-empty path. When all three paths are null or
   * empty, the whole view becomes GONE.
   */
  public void setImages(String path1, String path2, String path3) {
    setVisibility(VISIBLE);
    textView.setVisibility(GONE);
    htmlView.setVisibility(GONE);
    htmlView.clearHtml();
    deleteButtonOne.setVisibility(GONE);
    deleteButtonTwo.setVisibility(GONE);
    deleteButtonThree.setVisibility(GONE);

    if (!TextUtils.isEmpty(path1)) {
      partOneContainer.setVisibility(VISIBLE);
      imageViewOne.loadUrl(path1);
    } else {
      partOneContainer.setVisibility(GONE);
    }
    if (!TextUtils.isEmpty(path2)) {
      partTwoContainer.setVisibility(VISIBLE);
      imageViewTwo.loadUrl(path2);
    } else {
      partTwoContainer.setVisibility(GONE);
    }
    if (!TextUtils.isEmpty(path3)) {
      partThreeContainer.setVisibility(VISIBLE);
      imageViewThree.loadUrl(path3);
    } else {
      partThreeContainer.setVisibility(GONE);
    }

    if (partOneContainer.getVisibility() == GONE && partTwoContainer.getVisibility() == GONE
        && partThreeContainer.getVisibility() == GONE) {
      setVisibility(View.GONE);
    }
  }

  /**
   * Runs image mode first. Non-empty text then makes the view visible again even when no image
   * path was given; empty text is cleared and hidden, and the visibility that setImages chose is
   * kept.
   */
  public void setImagesWithText(String path1, String path2, String path3, String text) {
    setImages(path1, path2, path3);
    if (TextUtils.isEmpty(text)) {
      textView.setText("");
      textView.setVisibility(GONE);
    } else {
      textView.setVisibility(VISIBLE);
      textView.setText(text);
      htmlView.setVisibility(GONE);
      htmlView.clearHtml();
      setVisibility(View.VISIBLE);
    }
  }

  /**
   * HTML-only mode with a template: every part is hidden, its bitmap dropped and its delete button
   * hidden. An empty html is still loaded before the check hides the whole view.
   */
  public void setHtmlOnly(String html, String template) {
    setVisibility(View.VISIBLE);
    textView.setVisibility(GONE);
    htmlView.setVisibility(VISIBLE);
    htmlView.loadHtml(html, template);

    partOneContainer.setVisibility(GONE);
    imageViewOne.setImageBitmap(null);
    deleteButtonOne.setVisibility(GONE);

    partTwoContainer.setVisibility(GONE);
    imageViewTwo.setImageBitmap(null);
    deleteButtonTwo.setVisibility(GONE);

    partThreeContainer.setVisibility(GONE);
    imageViewThree.setImageBitmap(null);
    deleteButtonThree.setVisibility(GONE);

    if (TextUtils.isEmpty(html)) {
      setVisibility(View.GONE);
    }
  }

  /**
   * The same reset as setHtmlOnly, but the content goes through setHTML with no template, into the
   * HTML view; the text view is hidden.
   */
  public void setTextMode(String content) {
    setVisibility(View.VISIBLE);
    textView.setVisibility(GONE);
    htmlView.setVisibility(VISIBLE);
    htmlView.setHTML(content);

    partOneContainer.setVisibility(GONE);
    imageViewOne.setImageBitmap(null);
    deleteButtonOne.setVisibility(GONE);

    partTwoContainer.setVisibility(GONE);
    imageViewTwo.setImageBitmap(null);
    deleteButtonTwo.setVisibility(GONE);

    partThreeContainer.setVisibility(GONE);
    imageViewThree.setImageBitmap(null);
    deleteButtonThree.setVisibility(GONE);

    if (TextUtils.isEmpty(content)) {
      setVisibility(View.GONE);
    }
  }

  /**
   * Images come first, then HTML. The view is forced visible because setImages may have hidden it,
   * and hidden again at the end only when no part is visible and html is null, empty or
   * whitespace. Example: with no images, html of three spaces shows the HTML view, yet the whole
   * view ends GONE.
   */
  public void setHtmlAnswer(String path1, String path2, String path3, String html) {
    setImages(path1, path2, path3);
    setVisibility(View.VISIBLE);

    if (!TextUtils.isEmpty(html)) {
      htmlView.setVisibility(VISIBLE);
      htmlView.setHTML(html);
    } else {
      htmlView.setVisibility(GONE);
      htmlView.clearHtml();
    }
    textView.setVisibility(GONE);

    if (partOneContainer.getVisibility() == GONE && partTwoContainer.getVisibility() == GONE
        && partThreeContainer.getVisibility() == GONE && (TextUtils.isEmpty(html)
                                                          || TextUtils.isEmpty(html.trim()))) {
      setVisibility(View.GONE);
    }
  }

  public void setHtmlAnswerWithTemplate(String path1, String path2, String path3, String question, String template) {
    setImages(path1, path2, path3);
    // Same rule as setHtmlAnswer, but this loads the HTML with the given template.
    setVisibility(View.VISIBLE);

    if (!TextUtils.isEmpty(question)) {
      htmlView.setVisibility(VISIBLE);
      htmlView.loadHtml(question, template);
    } else {
      htmlView.setVisibility(GONE);
      htmlView.clearHtml();
    }
    textView.setVisibility(GONE);

    if (partOneContainer.getVisibility() == GONE && partTwoContainer.getVisibility() == GONE
        && partThreeContainer.getVisibility() == GONE && (TextUtils.isEmpty(question)
                                                          || TextUtils.isEmpty(question.trim()))) {
      setVisibility(View.GONE);
    }
  }

  /**
   * Builds on setHtmlAnswer; non-empty text is shown and makes the view visible even where the
   * HTML step hid it.
   */
  public void setTextAnswer(String path1, String path2, String path3, String html, String text) {
    setHtmlAnswer(path1, path2, path3, html);

    if (TextUtils.isEmpty(text)) {
      textView.setText("");
      textView.setVisibility(GONE);
    } else {
      textView.setVisibility(VISIBLE);
      textView.setText(text);
      setVisibility(View.VISIBLE);
    }
  }

  /**
   * Works like setTextAnswer, but the HTML goes through setHtmlAnswerWithTemplate.
   */
  public void setTextAndHtmlAnswer(String path1, String path2, String path3, String html, String text, String template) {
    setHtmlAnswerWithTemplate(path1, path2, path3, html, template);
    if (TextUtils.isEmpty(text)) {
      textView.setText("");
      textView.setVisibility(GONE);
    } else {
      textView.setVisibility(VISIBLE);
      textView.setText(text);
      setVisibility(View.VISIBLE);
    }
  }

  /**
   * The older two-part form: each part as (width-to-height ratio, path or URL); a null pair hides
   * its part.
   */
  public void setImages(android.util.Pair<Float, String> part1, android.util.Pair<Float, String> part2) {
    // Part three always gets a null path and is hidden; the ratios are applied after the paths.
    setImages(part1 == null ? null : part1.second, part2 == null ? null : part2.second, null);
    applyRatios(part1, part2);
  }

  /**
   * The pair form of setHtmlAnswer: part three is hidden, and the answer string is used as the
   * HTML.
   */
  public void setImagesWithAnswer(android.util.Pair<Float, String> part1, android.util.Pair<Float, String> part2, String answer) {
    setHtmlAnswer(part1 == null ? null : part1.second, part2 == null ? null : part2.second, null, answer);
    applyRatios(part1, part2);
  }

  /**
   * A ratio is applied only when its pair is non-null and the ratio is positive; zero or a
   * negative value leaves the image view's current ratio.
   */
  private void applyRatios(android.util.Pair<Float, String> part1, android.util.Pair<Float, String> part2) {
    if (part1 != null && part1.first > 0) {
      imageViewOne.setAspectRatio(part1.first);
    }
    if (part2 != null && part2.first > 0) {
      imageViewTwo.setAspectRatio(part2.first);
    }
  }

  /** All parts are taken: each can be deleted. */
  public void applyFullState() {
    // Both states call updateDeleteButtons, which tells them apart by the count of visible parts.
    updateDeleteButtons();
  }

  /** Room for more parts: the shown ones can be deleted unless only one is left. */
  public void applyPartialState() {
    updateDeleteButtons();
  }
}
