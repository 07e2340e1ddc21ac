/*
 * Loads an image file into a PhotoEditView, lets the user erase strokes or apply colour filters,
 * and saves the edited bitmap into a cache slot. initViews waits for the editor's first pre-draw
 * so it knows the editor's size, then asks HandleBitmapVM to load the bitmap with the stored wipe
 * mode; the result comes back through bitmapLiveData and is drawn into the editor. The filter
 * buttons, the mode switch and the eraser/colour tabs reset the selection state of the toolbar
 * buttons, reload the bitmap with a new wipe mode, and persist that mode in AppConfig so the next
 * launch starts from it. Confirm passes the editor's output to saveBitmap; the Pair delivered
 * through pairLiveData is stored in the CacheManager slot chosen by sourceMode, and the activity
 * then finishes. Every loadBitmap and saveBitmap call is preceded by showLoading, and both
 * observers call hideLoading before doing anything else.
 */
package com.orange.note.camera.ui.activity;

import android.app.Activity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.camera.R;
import com.orange.note.camera.constant.CameraMode;
import com.orange.note.camera.constant.WipeMode;
import com.orange.note.camera.vm.HandleBitmapVM;
import com.orange.note.camera.widget.PhotoEditView;
import com.orange.note.common.AppConfig;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.base.BaseActivity;
import com.orange.note.common.cache.CacheManager;
import com.orange.note.common.util.DialogUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.RxBus;
import com.orange.note.common.widget.CGSwitchView;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

/**
 * The generated HandleBitmapActivity$$ARouter$$Autowired fills sourceMode and imagePath from the
 * "mode" and "filePath" extras of the Intent that routed here.
 */
@Route(path = "/camera/handle_bitmap")
public class HandleBitmapActivity extends BaseActivity implements CGSwitchView.OnSwitchSelectListener {

    @BindView(R.id.title) TextView title;
    @BindView(R.id.tv_edit_undo) ImageView tvEditUndo;
    @BindView(R.id.tv_eraser) TextView tvEraser;
    @BindView(R.id.tv_color) TextView tvColor;
    @BindView(R.id.iv_edit_width1) TextView ivEditWidth1;
    @BindView(R.id.iv_edit_width2) TextView ivEditWidth2;
    @BindView(R.id.iv_edit_width3) TextView ivEditWidth3;
    @BindView(R.id.iv_edit_rect) TextView ivEditRect;
    @BindView(R.id.tv_filter2) TextView tvFilter2;
    @BindView(R.id.tv_filter3) TextView tvFilter3;
    @BindView(R.id.tv_filter4) TextView tvFilter4;

    /**
     * The eraser and discolour option panels: onSelect shows exactly one of them, and
     * onSwitchSelect hides both.
     */
    @BindView(R.id.eraser_layout) LinearLayout eraserLayout;
    @BindView(R.id.discolor_layout) LinearLayout discolorLayout;

    @BindView(R.id.editor) PhotoEditView mEditor;
    @BindView(R.id.mode) CGSwitchView modeSwitchView;

    /**
     * Compared against CameraMode codes to choose the cache slot for the saved result and the
     * behaviour of back and close.
     */
    @Autowired(name = "mode", desc = "来源") int sourceMode;
    /**
     * The source file that every wipe-mode change decodes again from scratch, so edits made before
     * the reload are not carried over.
     */
    @Autowired(name = "filePath", desc = "图片路径") String imagePath;

    /**
     * Assigned in onCreate; initViews only reads it inside the pre-draw callback, and the click
     * handlers read it after the user acts.
     */
    private HandleBitmapVM viewModel;

    @Override protected int getLayoutId() {
        return R.layout.camera_activity_handle_bitmap_v1;
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(HandleBitmapVM.class);

        // On an error the toast shows the message and the editor keeps its current bitmap; on
        // success the decoded bitmap replaces it.
        viewModel.bitmapLiveData.observe(this, new Observer<Resource<Bitmap>>() {
            @Override public void onChanged(@Nullable Resource<Bitmap> resource) {

                // Runs before the null and error checks, so the loading indicator is dismissed on
                // every delivery.
                hideLoading();

                if (resource == null) {
                    return;
                }

                Throwable throwable = resource.getError();
                if (throwable != null) {
                    ToastUtils.show(HandleBitmapActivity.this, throwable.getMessage());
                    return;
                }

                Bitmap inputBitmap = resource.getData();
                mEditor.setBitmap(inputBitmap);
            }
        });

        // Receives the outcome of saveBitmap; the Float/String pair is cached as a whole and never
        // unpacked here.
        viewModel.pairLiveData.observe(this, new Observer<Resource<Pair<Float, String>>>() {
            @Override public void onChanged(@Nullable Resource<Pair<Float, String>> resource) {

                hideLoading();

                if (resource == null) {
                    return;
                }

                Throwable throwable = resource.getError();
                if (throwable != null) {
                    ToastUtils.show(HandleBitmapActivity.this, throwable.getMessage());
                    return;
                }

                Pair<Float, String> result = resource.getData();

                // For example, ADD_PROBLEM_PART_1 caches the pair as part 1 and opens the problem
                // detail screen with canEdit true, while both PART_2 codes share the same
                // setProblemPart2 slot.
                if (sourceMode == CameraMode.ADD_PROBLEM_PART_1.code) {
                    // 添加题目面板一的编辑
                    CacheManager.getInstance().setProblemPart1(result);
                    ARouter.getInstance().build("/problem/problem_detail")
                            .withBoolean("canEdit", true).navigation();
                    finish();
                } else if (sourceMode == CameraMode.EDIT_PROBLEM_PART_1.code) {
                    // 修改题目面板一的编辑
                    CacheManager.getInstance().setProblemPart1(result);
                } else if (sourceMode == CameraMode.ADD_PROBLEM_PART_2.code
                        || sourceMode == CameraMode.EDIT_PROBLEM_PART_2.code) {
                    // 添加或修改题目面板二的编辑
                    CacheManager.getInstance().setProblemPart2(result);
                } else if (sourceMode == CameraMode.ORIGINAL_PART_1.code) {
                    // 添加题目原图面板一编辑
                    CacheManager.getInstance().setOriginalPart1(result);
                } else if (sourceMode == CameraMode.ORIGINAL_PART_2.code) {
                    // 添加题目原图面板二编辑
                    CacheManager.getInstance().setOriginalPart2(result);
                } else if (sourceMode == CameraMode.RIGHT_PART_1.code) {
                    // 添加正确答案面板一的编辑
                    CacheManager.getInstance().setRightPart1(result);
                } else if (sourceMode == CameraMode.RIGHT_PART_2.code) {
                    // 添加正确答案面板二的编辑
                    CacheManager.getInstance().setRightPart2(result);
                }
                // Reached after every successful save, including when sourceMode matches no branch
                // and nothing is cached.
                finish();
            }
        });
    }

    @Override protected void initViews(@Nullable Bundle savedInstanceState) {
        // what ButterKnife.bind(this) does: the generated binding looks the views up
        new HandleBitmapActivity_ViewBinding<>(this, getWindow().getDecorView());
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Falls back to BLACK_WHITE when nothing is stored. The value may also be a combined
        // filter-flag value written by onDiscolorLayoutSelect; the listener below captures it.
        int wipeMode = AppConfig.getInt(AppConfig.WIPE_MODE_KEY, WipeMode.BLACK_WHITE.value);

        // The editor's width and height are zero until it has been laid out, so the first load
        // waits until just before its first draw.
        mEditor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override public boolean onPreDraw() {

                showLoading();

                // Removing the listener at once makes the load run a single time instead of on
                // every frame.
                mEditor.getViewTreeObserver().removeOnPreDrawListener(this);

                // 按 mEditor 的宽高加载图片
                viewModel.loadBitmap(imagePath, mEditor.getWidth(), mEditor.getHeight(), wipeMode);

                // Returning false cancels this drawing pass; because the listener is already
                // removed, the next pass draws normally.
                return false;
            }
        });

        // Only the exact COLOUR value selects the second option; BLACK_WHITE, any filter-flag
        // combination or any other value selects the first.
        if (wipeMode == WipeMode.COLOUR.value) {
            modeSwitchView.selectSecond();
        } else {
            modeSwitchView.selectFirst();
        }

        // Starts the stroke width at 2 so that it matches the width-2 button, which is highlighted
        // as selected on the next line.
        mEditor.setPaintWidth(2);
        ivEditWidth2.setSelected(true);

        // Swipe mode stays off until the eraser tab is chosen in onSelect.
        mEditor.setSwipeMode(false);

        // The listener is set after the initial selection above, so that selection is made before
        // this activity listens for changes.
        modeSwitchView.setOnSwitchSelectListener(this);
    }

    /**
     * Receives the OpenCV load status: SUCCESS takes no further action here, and any other status
     * goes to BaseLoaderCallback's own handling.
     */
    private BaseLoaderCallback openCvLoaderCallback = new BaseLoaderCallback(this) {
        @Override public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {

                }
                break;
                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };

    /**
     * Runs on every resume. initDebug tries the libraries packaged with the app; when that fails,
     * initAsync reports the status through the callback later, and otherwise the callback gets
     * SUCCESS directly so both paths end in the same place.
     */
    @Override protected void onResume() {
        super.onResume();
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync("3.3.0", this, openCvLoaderCallback);
        } else {
            openCvLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    /**
     * Back and close both ask for confirmation before leaving, confirm starts the save, and undo
     * goes straight to the editor.
     */
    @OnClick({R.id.tv_edit_back, R.id.iv_close_editor, R.id.iv_edit_confirm, R.id.tv_edit_undo})
    void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_edit_back || id == R.id.iv_close_editor) {
            new AlertDialog.Builder(this).setMessage(R.string.camera_edit_tip1)
                    .setPositiveButton(R.string.camera_confirm, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // In the ADD_PROBLEM_PART_1 flow, confirming posts a
                            // FINISH_SUBMIT_ACTIVITY Intent on RxBus instead of setting a result;
                            // every other mode returns RESULT_CANCELED to its caller.
                            if (sourceMode == CameraMode.ADD_PROBLEM_PART_1.code) {
                                RxBus.getInstance().post(new Intent("FINISH_SUBMIT_ACTIVITY"));
                                finish();
                            } else {
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            }
                        }
                    }).setNegativeButton(R.string.camera_cancel, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else if (id == R.id.iv_edit_confirm) {
            showLoading();
            // The loading indicator stays up until the pairLiveData observer receives the save
            // result.
            viewModel.saveBitmap(mEditor.getOutputBitmap());
        } else if (id == R.id.tv_edit_undo) {
            // Undo affects only edits made in the editor; a wipe-mode reload is not undone by it.
            mEditor.undo();
        }
    }

    /**
     * Follows the same two branches as the close dialog but without asking, and runs after
     * super.onBackPressed.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        if (sourceMode == CameraMode.ADD_PROBLEM_PART_1.code) {
            RxBus.getInstance().post(new Intent("FINISH_SUBMIT_ACTIVITY"));
            finish();
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Works like a radio group: all four buttons are first reset to unselected white, then the
     * clicked one is highlighted and sets the width, 1 to 3 for the width buttons and 4 for the
     * rect button.
     */
    @OnClick({
            R.id.iv_edit_width1, R.id.iv_edit_width2, R.id.iv_edit_width3, R.id.iv_edit_rect
    }) void onEraserLayoutSelect(View view) {
        int id = view.getId();

        ivEditWidth1.setSelected(false);
        ivEditWidth1.setTextColor(ContextCompat.getColor(this, R.color.common_white));

        ivEditWidth2.setSelected(false);
        ivEditWidth2.setTextColor(ContextCompat.getColor(this, R.color.common_white));

        ivEditWidth3.setSelected(false);
        ivEditWidth3.setTextColor(ContextCompat.getColor(this, R.color.common_white));

        ivEditRect.setSelected(false);
        ivEditRect.setTextColor(ContextCompat.getColor(this, R.color.common_white));

        if (id == R.id.iv_edit_width1) {
            ivEditWidth1.setSelected(true);
            ivEditWidth1.setTextColor(ContextCompat.getColor(this, R.color.common_theme_color));

            mEditor.setPaintWidth(1);
        } else if (id == R.id.iv_edit_width2) {
            ivEditWidth2.setSelected(true);
            ivEditWidth2.setTextColor(ContextCompat.getColor(this, R.color.common_theme_color));

            mEditor.setPaintWidth(2);
        } else if (id == R.id.iv_edit_width3) {
            ivEditWidth3.setSelected(true);
            ivEditWidth3.setTextColor(ContextCompat.getColor(this, R.color.common_theme_color));

            mEditor.setPaintWidth(3);
        } else if (id == R.id.iv_edit_rect) {
            ivEditRect.setSelected(true);
            ivEditRect.setTextColor(ContextCompat.getColor(this, R.color.common_theme_color));

            mEditor.setPaintWidth(4);
        }
    }

    /**
     * Unlike the width buttons, each filter toggles on its own, so any combination of the three
     * can be active.
     */
    @OnClick({
            R.id.tv_filter2, R.id.tv_filter3, R.id.tv_filter4
    }) void onDiscolorLayoutSelect(final View view) {
        int id = view.getId();

        if (id == R.id.tv_filter2) {
            boolean selected = tvFilter2.isSelected();
            tvFilter2.setSelected(!selected);
            tvFilter2.setTextColor(ContextCompat.getColor(this,
                    selected ? R.color.common_white : R.color.common_theme_color));
        } else if (id == R.id.tv_filter3) {
            boolean selected = tvFilter3.isSelected();
            tvFilter3.setSelected(!selected);
            tvFilter3.setTextColor(ContextCompat.getColor(this,
                    selected ? R.color.common_white : R.color.common_theme_color));
        } else if (id == R.id.tv_filter4) {
            boolean selected = tvFilter4.isSelected();
            tvFilter4.setSelected(!selected);
            tvFilter4.setTextColor(ContextCompat.getColor(this,
                    selected ? R.color.common_white : R.color.common_theme_color));
        }

        // Combines the three toggle states into one mode value; with filter2 and filter4 on, for
        // example, this calls buildWipeFlags(true, false, true).
        final int wipeFloodsMode = viewModel.buildWipeFlags(tvFilter2.isSelected(),
                tvFilter3.isSelected(), tvFilter4.isSelected());

        // Filters apply only in the first switch mode, the one onSwitchSelect maps to BLACK_WHITE,
        // where the image is reloaded and the combined value is stored as the wipe mode.
        if (modeSwitchView.isFirstSelected()) {
            showLoading();
            viewModel.loadBitmap(imagePath, mEditor.getWidth(), mEditor.getHeight(), wipeFloodsMode);
            AppConfig.putInt(AppConfig.WIPE_MODE_KEY, wipeFloodsMode);
        } else {
            // In the second mode the user can switch to the first mode and apply the filters, or
            // cancel; cancelling leaves the clicked button unselected.
            DialogUtils.createTwoButtonDialogWithCancel(this, getString(R.string.camera_origin_mode_cannot_discolor),
                    getString(R.string.camera_toggle_now), getString(R.string.camera_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // wipeFloodsMode was computed before the dialog opened, so the filters
                            // chosen at the click are the ones applied.
                            modeSwitchView.selectFirst();

                            showLoading();
                            viewModel.loadBitmap(imagePath, mEditor.getWidth(), mEditor.getHeight(), wipeFloodsMode);
                            AppConfig.putInt(AppConfig.WIPE_MODE_KEY, wipeFloodsMode);

                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // Only the button that was just clicked is reset, and it ends up
                            // unselected whichever way the click had toggled it.
                            view.setSelected(false);
                            ((TextView) view).setTextColor(ContextCompat.getColor(HandleBitmapActivity.this,
                                    R.color.common_white));
                            dialog.dismiss();
                        }
                    }, true, new DialogInterface.OnCancelListener() {
                        // Dismissing the dialog without pressing a button resets the clicked
                        // button in the same way as the cancel button.
                        @Override public void onCancel(DialogInterface dialog) {
                            view.setSelected(false);
                            ((TextView) view).setTextColor(ContextCompat.getColor(HandleBitmapActivity.this,
                                    R.color.common_white));
                        }
                    });
        }
    }

    /**
     * Switches between the eraser tab and the colour tab: the eraser tab turns swipe mode on and
     * shows the width options, while the colour tab turns it off and shows the filters.
     */
    @OnClick({
            R.id.tv_eraser, R.id.tv_color
    }) void onSelect(View view) {
        int id = view.getId();

        tvEraser.setSelected(false);
        tvEraser.setTextColor(ContextCompat.getColor(this, R.color.common_white));

        tvColor.setSelected(false);
        tvColor.setTextColor(ContextCompat.getColor(this, R.color.common_white));

        if (id == R.id.tv_eraser) {
            mEditor.setSwipeMode(true);

            title.setText(getText(R.string.camera_edit_tip));

            tvEraser.setTextColor(ContextCompat.getColor(this, R.color.common_theme_color));
            tvEraser.setSelected(true);

            eraserLayout.setVisibility(View.VISIBLE);
            discolorLayout.setVisibility(View.GONE);
        } else if (id == R.id.tv_color) {
            mEditor.setSwipeMode(false);

            title.setText(getText(R.string.camera_edit_tip_discolor));

            tvColor.setTextColor(ContextCompat.getColor(this, R.color.common_theme_color));
            tvColor.setSelected(true);

            eraserLayout.setVisibility(View.GONE);
            discolorLayout.setVisibility(View.VISIBLE);

            // In the first mode the filter buttons are restored from the stored wipe mode;
            // parseWipeFlags entries 0, 1 and 2 map to filter2, filter3 and filter4.
            if (modeSwitchView.isFirstSelected()) {
                int wipeFloodsMode = AppConfig.getInt(AppConfig.WIPE_MODE_KEY, WipeMode.BLACK_WHITE.value);
                boolean[] wipeFlags = viewModel.parseWipeFlags(wipeFloodsMode);
                tvFilter2.setSelected(wipeFlags[0]);
                tvFilter2.setTextColor(ContextCompat.getColor(this,
                        wipeFlags[0] ? R.color.common_theme_color : R.color.common_white));
                tvFilter3.setSelected(wipeFlags[1]);
                tvFilter3.setTextColor(ContextCompat.getColor(this,
                        wipeFlags[1] ? R.color.common_theme_color : R.color.common_white));
                tvFilter4.setSelected(wipeFlags[2]);
                tvFilter4.setTextColor(ContextCompat.getColor(this,
                        wipeFlags[2] ? R.color.common_theme_color : R.color.common_white));
            } else {
                // In the second mode filters cannot apply, so all three buttons are shown cleared.
                tvFilter2.setSelected(false);
                tvFilter2.setTextColor(ContextCompat.getColor(this, R.color.common_white));

                tvFilter3.setSelected(false);
                tvFilter3.setTextColor(ContextCompat.getColor(this, R.color.common_white));

                tvFilter4.setSelected(false);
                tvFilter4.setTextColor(ContextCompat.getColor(this, R.color.common_white));
            }
        }
    }

    /**
     * Puts the toolbar back to its initial state: no tab selected, both panels hidden, all filters
     * off, width 2 and swipe mode off. It then reloads the image in the chosen mode.
     */
    @Override public void onSwitchSelect(View view, boolean isFirstSelected) {
        tvFilter2.setSelected(false);
        tvFilter2.setTextColor(ContextCompat.getColor(this, R.color.common_white));

        tvFilter3.setSelected(false);
        tvFilter3.setTextColor(ContextCompat.getColor(this, R.color.common_white));

        tvFilter4.setSelected(false);
        tvFilter4.setTextColor(ContextCompat.getColor(this, R.color.common_white));

        discolorLayout.setVisibility(View.GONE);

        ivEditWidth1.setSelected(false);
        ivEditWidth1.setTextColor(ContextCompat.getColor(this, R.color.common_white));

        ivEditWidth2.setSelected(false);
        ivEditWidth2.setTextColor(ContextCompat.getColor(this, R.color.common_white));

        ivEditWidth3.setSelected(false);
        ivEditWidth3.setTextColor(ContextCompat.getColor(this, R.color.common_white));

        ivEditRect.setSelected(false);
        ivEditRect.setTextColor(ContextCompat.getColor(this, R.color.common_white));

        eraserLayout.setVisibility(View.GONE);

        tvColor.setSelected(false);
        tvColor.setTextColor(ContextCompat.getColor(this, R.color.common_white));

        tvEraser.setSelected(false);
        tvEraser.setTextColor(ContextCompat.getColor(this, R.color.common_white));

        title.setText(getText(R.string.camera_edit_tip_eraser_or_discolor));

        mEditor.setPaintWidth(2);
        mEditor.setSwipeMode(false);

        ivEditWidth2.setSelected(true);

        // Stores the plain BLACK_WHITE or COLOUR value, replacing any combined filter flags saved
        // earlier.
        if (isFirstSelected) {
            AppConfig.putInt(AppConfig.WIPE_MODE_KEY, WipeMode.BLACK_WHITE.value);
            showLoading();
            viewModel.loadBitmap(imagePath, mEditor.getWidth(), mEditor.getHeight(), WipeMode.BLACK_WHITE.value);
        } else {
            AppConfig.putInt(AppConfig.WIPE_MODE_KEY, WipeMode.COLOUR.value);
            showLoading();
            viewModel.loadBitmap(imagePath, mEditor.getWidth(), mEditor.getHeight(), WipeMode.COLOUR.value);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Drops this activity's reference to the callback, which was built with the activity as
        // its context.
        openCvLoaderCallback = null;
    }
}
