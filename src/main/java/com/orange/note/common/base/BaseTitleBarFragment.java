/*
 * Wraps each subclass screen in one shared layout, with a title bar above a content container.
 * getLayoutId is final, and initView inflates the subclass's getLayout into that container. It
 * then configures the back area, the title and the right menu from the overridable hooks, and only
 * after that hands the inflated page view to initContentView. Title-bar clicks come back through
 * the BarListener callbacks, and back finishes the activity.
 */
package com.orange.note.common.base;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.orange.note.common.R;
import com.orange.note.common.widget.TitleBar;

public abstract class BaseTitleBarFragment extends BaseFragment implements TitleBar.BarListener {

  protected TitleBar mTitleBar;
  protected ViewGroup backLayout;
  protected ViewGroup rightLayout;
  protected TextView mBackTitle;
  protected TextView mTitleView;
  protected TextView mRightView;
  protected ImageView mBackIcon;

  /**
   * 是否显示标题栏
   */
  public boolean showTitleBar() {
    return true;
  }

  public abstract String getBarTitle();

  public boolean isCanBack() {
    return true;
  }

  /**
   * The layout of the page body, which is inflated into the shared content container rather than
   * used as the fragment's own layout.
   */
  public abstract @LayoutRes int getLayout();


  public String getBackTitle() {
    return null;
  }

  public String getRightTitle() {
    return null;
  }

  /**
   * Called last in initView with the inflated page view, after all title-bar fields have been set.
   */
  protected abstract void initContentView(final View contentView);

  @Override
  public final int getLayoutId() {
    return R.layout.common_base_title_activity_layout;
  }

  @Override
  protected final void initView(final View contentView) {
    mTitleBar = contentView.findViewById(R.id.titleBar);
    mTitleBar.setBarListener(this);
    // A hidden bar still gets its listener and child lookups, so the setBar methods keep working
    // on it.
    if (!showTitleBar()) {
      mTitleBar.setVisibility(View.GONE);
    }
    ViewGroup contentLayout = contentView.findViewById(R.id.content);
    View pageView = getLayoutInflater().inflate(getLayout(), null);
    contentLayout.addView(pageView);
    backLayout = mTitleBar.findViewById(R.id.bar_back);
    rightLayout = mTitleBar.findViewById(R.id.bar_menu_container);
    mBackTitle = mTitleBar.findViewById(R.id.bar_back_title);
    mTitleView = mTitleBar.findViewById(R.id.bar_title);
    mRightView = mTitleBar.findViewById(R.id.bar_menu);
    mBackIcon = mTitleBar.findViewById(R.id.bar_back_icon);
    if (isCanBack()) {
      backLayout.setVisibility(View.VISIBLE);
      // An empty or null back title hides only the text and leaves the back area visible.
      if (TextUtils.isEmpty(getBackTitle())) {
        mBackTitle.setVisibility(View.GONE);
      } else {
        mBackTitle.setVisibility(View.VISIBLE);
        mBackTitle.setText(getBackTitle());
      }
    } else {
      backLayout.setVisibility(View.GONE);
    }
    // With an empty title, the text from the layout is left as it is.
    if (!TextUtils.isEmpty(getBarTitle())) {
      mTitleView.setText(getBarTitle());
    }
    if (TextUtils.isEmpty(getRightTitle())) {
      rightLayout.setVisibility(View.GONE);
    } else {
      rightLayout.setVisibility(View.VISIBLE);
      mRightView.setText(getRightTitle());
    }
    initContentView(pageView);
  }

  @Override
  public void onBack() {
    finishActivity();
  }

  @Override
  public void onMenuClick() {
  }

  @Override
  public void onMenuClickV2(View v) {

  }

  protected void setBarBackIcon(int resId) {
    mBackIcon.setImageResource(resId);
  }

  /**
   * Empty or null text is ignored, so this can show or change the right button but never hide it.
   */
  protected void setBarRightButton(String text) {
    if (!TextUtils.isEmpty(text)) {
      rightLayout.setVisibility(View.VISIBLE);
      mRightView.setVisibility(View.VISIBLE);
      mRightView.setText(text);
    }
  }

  /**
   * Unlike initView, this applies even an empty or null title.
   */
  public void setBarTitle(String title) {
    mTitleView.setText(title);
  }
}
