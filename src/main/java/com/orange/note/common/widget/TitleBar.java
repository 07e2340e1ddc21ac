/*
 * Builds a white title bar from a layout holding a back area, title, tip, two menu slots, a tab
 * layout and a switch. It is set up partly from tb_ XML attributes and otherwise through getters
 * that hand out the inner views. Taps on the back area and on both menu containers go through
 * small helper listeners. These read the package-private barListener at tap time, so
 * setBarListener can be called at any point and a null listener makes taps do nothing. The
 * constructor must inflate the views before reading attributes, because each attribute is applied
 * straight to an inflated view.
 */
package com.orange.note.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.orange.note.common.R;
import com.orange.note.widget.SwitchView;

public class TitleBar extends ConstraintLayout {

  private TextView backTitleView;
  private TextView titleView;
  private TextView tipView;
  private TextView menuTextView;
  private TextView menu2TextView;
  private ImageView rightMenuImageView;
  private LinearLayout menuLayout;
  private ImageView rightMenu2ImageView;
  private LinearLayout menu2Layout;

  private ImageView backIconView;

  private TabLayout tabLayout;
  private SwitchView switchView;

  private View backView;

  public interface BarListener {

    void onMenuClick();

    void onMenuClickV2(View view);

    void onBack();
  }

  /**
   * Package-private so the click listener classes in this package can read it; null until
   * setBarListener is called.
   */
  BarListener barListener;

  public TitleBar(Context context) {
    this(context, null);
  }

  public TitleBar(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Each attribute is applied only when hasValue finds it, so otherwise the layout's own values
   * stay. For absent attributes the defaults passed to getBoolean and getResourceId are therefore
   * never used.
   */
  public TitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);

    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
    // tb_left_visible toggles the whole back area, while the two attributes after it toggle only
    // the icon or the title inside it.
    if (typedArray.hasValue(R.styleable.TitleBar_tb_left_visible)) {
      boolean isShowLeft = typedArray
          .getBoolean(R.styleable.TitleBar_tb_left_visible, true);
      backView.setVisibility(isShowLeft ? View.VISIBLE : View.GONE);
    }
    if (typedArray.hasValue(R.styleable.TitleBar_tb_back_icon_visible)) {
      boolean isShowBackIcon = typedArray
          .getBoolean(R.styleable.TitleBar_tb_back_icon_visible, true);
      backIconView.setVisibility(isShowBackIcon ? View.VISIBLE : View.GONE);
    }
    if (typedArray.hasValue(R.styleable.TitleBar_tb_back_icon)) {
      int resourceId = typedArray
          .getResourceId(R.styleable.TitleBar_tb_back_icon, R.drawable.common_cg_toolbar_back);
      backIconView.setImageResource(resourceId);
    }
    if (typedArray.hasValue(R.styleable.TitleBar_tb_back_title_visible)) {
      boolean isShowBackTitle = typedArray
          .getBoolean(R.styleable.TitleBar_tb_back_title_visible, true);
      backTitleView.setVisibility(isShowBackTitle ? View.VISIBLE : View.GONE);
    }

    if (typedArray.hasValue(R.styleable.TitleBar_tb_back_title)) {
      CharSequence text = typedArray.getText(R.styleable.TitleBar_tb_back_title);
      backTitleView.setText(text);
    }
    if (typedArray.hasValue(R.styleable.TitleBar_tb_bar_title)) {
      CharSequence text = typedArray.getText(R.styleable.TitleBar_tb_bar_title);
      titleView.setText(text);
    }
    // tb_right_visible governs the first menu container only; the second menu has no attribute
    // here and is reached through getMenu2Layout.
    if (typedArray.hasValue(R.styleable.TitleBar_tb_right_visible)) {
      boolean isShowRight = typedArray
          .getBoolean(R.styleable.TitleBar_tb_right_visible, true);
      menuLayout.setVisibility(isShowRight ? View.VISIBLE : View.GONE);
    }
    if (typedArray.hasValue(R.styleable.TitleBar_tb_bar_menu_title)) {
      CharSequence text = typedArray.getText(R.styleable.TitleBar_tb_bar_menu_title);
      menuTextView.setText(text);
    }
    // Recycled once every attribute has been read; the typed array must not be used after this.
    typedArray.recycle();
  }

  private void initView(Context context) {
    // The white background is set on the bar itself before inflating.
    setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
    // With this bar as root, inflate attaches the layout's views into the bar and returns the bar,
    // so the lookups below search its children.
    View view = inflate(context, R.layout.common_view_bar_layout, this);
    tabLayout = view.findViewById(R.id.title_tab_layout);
    backView = view.findViewById(R.id.bar_back);
    backTitleView = view.findViewById(R.id.bar_back_title);
    titleView = view.findViewById(R.id.bar_title);
    tipView = view.findViewById(R.id.bar_tip);
    menuTextView = view.findViewById(R.id.bar_menu);
    menu2TextView = view.findViewById(R.id.bar_menu_2);
    backIconView = view.findViewById(R.id.bar_back_icon);
    menuLayout = view.findViewById(R.id.bar_menu_container);
    menu2Layout = view.findViewById(R.id.bar_menu_2_container);
    rightMenuImageView = view.findViewById(R.id.right_button_icon);
    rightMenu2ImageView = view.findViewById(R.id.right_button_icon_2);
    switchView = view.findViewById(R.id.switch_view);

    // Both menu containers send onMenuClick and onMenuClickV2 alike; only the view passed to
    // onMenuClickV2 tells a listener which one was tapped.
    menuLayout.setOnClickListener(new MenuLayoutClickListener(this));

    menu2Layout.setOnClickListener(new Menu2LayoutClickListener(this));

    backView.setOnClickListener(new BackClickListener(this));
  }

  /**
   * The getters return the live inner views, so changes made through them act on the bar directly.
   */
  public TextView getBackTV() {
    return backTitleView;
  }

  public TextView getTitleTV() {
    return titleView;
  }

  public TextView getTipTV() {
    return tipView;
  }

  public TextView getMenuTV() {
    return menuTextView;
  }

  public LinearLayout getMenu2Layout() {
    return menu2Layout;
  }

  public TextView getMenu2TV() {
    return menu2TextView;
  }

  public ImageView getRightMenuImageView() {
    return rightMenuImageView;
  }

  public ImageView getRightMenu2ImageView() {
    return rightMenu2ImageView;
  }

  public LinearLayout getMenuLayout() {
    return menuLayout;
  }

  public ImageView getBackIcon() {
    return backIconView;
  }

  public TabLayout getTabLayout() {
    return tabLayout;
  }

  public SwitchView getSwitchView() {
    return switchView;
  }

  /**
   * May be replaced or set to null at any time; the helper listeners read the current value on
   * every tap.
   */
  public void setBarListener(BarListener barListener) {
    this.barListener = barListener;
  }

  public View getBackView() {
    return backView;
  }
}
