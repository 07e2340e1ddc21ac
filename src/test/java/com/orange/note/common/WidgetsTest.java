/*
 * Builds each common widget in a fresh Robolectric activity, as its callers use it, and checks
 * what a caller would see. For dialogs, that is the values handed to the listener and whether the
 * dialog closes. For pagers, it is which indicator dot holds the focused drawable and how the loop
 * pager wraps after its automatic turn. Other tests cover the switch reporting only real changes,
 * the edit field's text and cursor, image height from a picture's ratio, dialog size from ratios,
 * and the problem views' picture lists and callbacks.
 */
package com.orange.note.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.orange.note.AppTest;
import com.orange.note.common.help.DialogSizeHelper;
import com.orange.note.common.util.DensityUtils;
import com.orange.note.common.widget.CGSwitchView;
import com.orange.note.common.widget.CommonSelectDialog;
import com.orange.note.common.widget.CommonSelectInputDialog;
import com.orange.note.common.widget.IconEditView;
import com.orange.note.common.widget.Indicator;
import com.orange.note.common.widget.PageIndicator;
import com.orange.note.common.widget.ProblemDetailInputView;
import com.orange.note.common.widget.ProblemDetailView;
import com.orange.note.common.widget.loopviewpager.LoopViewPager;
import com.orange.note.widget.AspectRatioImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The common widgets as their callers use them: the select dialogs, the page indicators with
 * their pagers (the loop pager wrapping), the two-way switch, the icon edit field, the aspect
 * ratio image and the bottom-sheet sizing.
 */
public class WidgetsTest extends AppTest {

    /**
     * A new activity each call, already created, started and resumed, so tests share no views.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Measures and lays out at exactly 480 by 800 px so lists and pagers create their children,
     * then calls idle().
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        idle();
    }

    /** Pages that are plain text views, one per title. */
    private static PagerAdapter pages(String... titles) {
        // The adapter adds each page's view to the container itself and returns that view as the
        // page key, so isViewFromObject is a plain identity check and destroyItem removes the same
        // view.
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText(titles[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        };
    }

    /**
     * Two rows: grade, a radio choice with "7" checked at start, and a one-item row shown as a
     * checkbox. Picking grade "8" and ticking the box must reach canConfirm as grade 8 and wrong
     * 1, and returning true closes the dialog.
     */
    @Test
    public void selectDialogReturnsTheChoice() {
        Activity activity = activity();
        CommonSelectDialog dialog = new CommonSelectDialog(activity, "筛选", Arrays.asList(
            new CommonSelectDialog.SelectModel("grade", "年级", Arrays.asList(
                new CommonSelectDialog.SelectItemModel("7", "七年级", true),
                new CommonSelectDialog.SelectItemModel("8", "八年级", false))),
            new CommonSelectDialog.SelectModel("wrong", "错题", Collections.singletonList(
                new CommonSelectDialog.SelectItemModel("1", "只看错题", false)))), "取消", "确定");
        // The anonymous listener can only write to an effectively final holder, so the map passes
        // through an AtomicReference.
        AtomicReference<Map<String, String>> chosen = new AtomicReference<>();
        dialog.setListener(new CommonSelectDialog.SelectListener() {
            @Override
            public void onCancel() { }

            @Override
            public boolean canConfirm(@NonNull Map<String, String> selectedMap) {
                chosen.set(selectedMap);
                return true;
            }
        });
        dialog.show();
        // The dialog's decor view is laid out so the list binds its rows.
        View root = dialog.getWindow().getDecorView();
        layout(root);
        RecyclerView list = root.findViewById(R.id.rv_list);
        View gradeRow = list.findViewHolderForLayoutPosition(0).itemView;
        assertEquals("年级", ((TextView) gradeRow.findViewById(R.id.tv_name)).getText().toString());
        RadioGroup grades = gradeRow.findViewById(R.id.radio_group);
        // a spacer before each option: the second option is child 3
        ((RadioButton) grades.getChildAt(3)).performClick();
        ((CheckBox) list.findViewHolderForLayoutPosition(1).itemView.findViewById(R.id.single_radio)).performClick();

        // Confirm hands the selections, keyed by each row's key, to canConfirm.
        root.findViewById(R.id.tv_confirm).performClick();
        idle();
        assertEquals("8", chosen.get().get("grade"));
        assertEquals("1", chosen.get().get("wrong"));
        assertFalse(dialog.isShowing());
    }

    /** Set up as the paper list's edit dialog: a name and a paper type, both required. */
    private static CommonSelectInputDialog paperDialog(Activity activity, List<String[]> saved) {
        // Pairs are value then label; "2" is passed as the starting choice, so tv_select shows the
        // label paired with "2", and the name field starts empty.
        List<Pair<String, String>> types = Arrays.asList(Pair.create("1", "单元测试"), Pair.create("2", "期中考试"));
        CommonSelectInputDialog dialog = new CommonSelectInputDialog(activity, "修改试卷", types, "2", "",
            "试卷名称", "试卷类型", "取消", "保存");
        dialog.setOnInputListener(new CommonSelectInputDialog.InputListener() {
            @Override
            public boolean onConfirm(String selectValue, String inputValue) {
                // Returning false after the toast keeps the dialog open; returning true after
                // saving lets it close.
                if (TextUtils.isEmpty(inputValue)) {
                    android.widget.Toast.makeText(activity, "请输入试卷名称", android.widget.Toast.LENGTH_SHORT).show();
                    return false;
                }
                saved.add(new String[]{selectValue, inputValue});
                return true;
            }

            @Override
            public void onCancel() { }
        });
        dialog.show();
        idle();
        return dialog;
    }

    /**
     * An empty name is refused with the toast and nothing saved; once a name is typed, save passes
     * the chosen type's value "2" and the name to the listener, and the dialog closes.
     */
    @Test
    public void inputDialogRefusesAnEmptyNameAndSavesTheTypedOne() throws Exception {
        Activity activity = activity();
        List<String[]> saved = new ArrayList<>();
        CommonSelectInputDialog dialog = paperDialog(activity, saved);
        assertEquals("期中考试", ((TextView) dialog.findViewById(R.id.tv_select)).getText().toString());

        dialog.findViewById(R.id.tv_save).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertTrue(saved.isEmpty());
        assertEquals("请输入试卷名称", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.et_input)).setText("第一单元测验");
        click(dialog.findViewById(R.id.tv_save));
        assertFalse(dialog.isShowing());
        assertEquals("2", saved.get(0)[0]);
        assertEquals("第一单元测验", saved.get(0)[1]);
    }

    /**
     * One dot per page; the current page's dot holds a drawable that differs from the last dot's,
     * and assertSame shows the same Drawable instance moves from dot to dot. Moving the pager
     * moves it, and tapping a dot moves the pager.
     */
    @Test
    public void pageIndicatorFollowsThePagerAndMovesItOnATap() throws Exception {
        Activity activity = activity();
        FrameLayout root = new FrameLayout(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(pages("one", "two", "three"));
        PageIndicator indicator = new PageIndicator(activity);
        root.addView(pager);
        root.addView(indicator);
        activity.setContentView(root);
        indicator.setViewPager(pager);
        layout(root);
        assertEquals(3, indicator.getChildCount());
        ImageView first = (ImageView) indicator.getChildAt(0);
        ImageView last = (ImageView) indicator.getChildAt(2);
        android.graphics.drawable.Drawable focused = first.getDrawable();
        assertFalse(focused == last.getDrawable());

        pager.setCurrentItem(2);
        idle();
        assertSame(focused, last.getDrawable());
        assertFalse(focused == first.getDrawable());

        click(first);
        assertEquals(0, pager.getCurrentItem());
        assertSame(focused, first.getDrawable());
    }

    /**
     * The indicator gets the pager's real count, 3. Starting on the last real page, the automatic
     * turn goes to item 3, reported to the listener as real position 0 and showing page "one";
     * focus moves from the third dot to the first.
     */
    @Test
    public void loopPagerWrapsFromTheLastPageToTheFirst() {
        Activity activity = activity();
        FrameLayout root = new FrameLayout(activity);
        LoopViewPager pager = new LoopViewPager(activity);
        pager.setAdapter(pages("one", "two", "three"));
        Indicator indicator = new Indicator(activity, null);
        indicator.setPageCount(pager.getRealCount());
        indicator.bindViewPager(pager);
        List<Integer> selected = new ArrayList<>();
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        root.addView(pager);
        root.addView(indicator);
        activity.setContentView(root);
        layout(root);
        assertEquals(3, pager.getRealCount());

        // false turns off smooth scrolling, so the jump takes effect at once.
        pager.setCurrentItem(2, false);
        idle();
        android.graphics.drawable.Drawable focused = indicator.getChildAt(2).getBackground();
        // the pager turns a page by itself every 5 s while attached
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        // Laid out again so the pages sit at their offsets before findPageShowing looks for them.
        layout(root);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(Integer.valueOf(0), selected.get(selected.size() - 1));
        assertEquals("one", ((TextView) pager.getChildAt(findPageShowing(pager, 3))).getText().toString());
        assertSame(focused, indicator.getChildAt(0).getBackground());
    }

    /** Index among the pager's children of the page laid out at the current item's place. */
    private static int findPageShowing(ViewPager pager, int item) {
        // Pages sit one pager width apart, so item n starts at n times the width; at 480 px, item
        // 3 starts at 1440. Returns -1 when no child starts there.
        int left = item * pager.getWidth();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == left) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Starts with the first side selected; tapping the second side twice reports one change,
     * false, because the second tap hits the side already selected.
     */
    @Test
    public void switchReportsTheTappedSideOnce() {
        Activity activity = activity();
        CGSwitchView switchView = new CGSwitchView(activity);
        List<Boolean> told = new ArrayList<>();
        switchView.setOnSwitchSelectListener((view, firstSelected) -> told.add(firstSelected));
        assertTrue(switchView.isFirstSelected());

        switchView.findViewById(R.id.tv_select_second).performClick();
        switchView.findViewById(R.id.tv_select_second).performClick();
        assertFalse(switchView.isFirstSelected());
        assertEquals(Collections.singletonList(false), told);
    }

    /**
     * setText places the cursor at the end, 2 for a two-character name, and null reads back as an
     * empty string.
     */
    @Test
    public void iconEditFieldGivesBackWhatIsTyped() {
        IconEditView nameEdit = new IconEditView(activity());
        nameEdit.setText("张三");
        assertEquals("张三", nameEdit.getText());
        assertEquals(2, ((EditText) nameEdit.findViewById(R.id.edit)).getSelectionEnd());
        nameEdit.setText(null);
        assertEquals("", nameEdit.getText());
    }

    /**
     * The picture is 300 by 100 px; at an exact width of 450 the view takes height 450 × 100 / 300
     * = 150, within the 800 px limit.
     */
    @Test
    public void imageTakesItsHeightFromTheLoadedPicturesRatio() throws Exception {
        Activity activity = activity();
        File picture = new File(activity.getCacheDir(), "problem_part.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AspectRatioImageView image = new AspectRatioImageView(activity);
        activity.setContentView(image);
        image.loadUrl(picture.getPath());
        assertEquals(picture.getPath(), image.getUrl());
        image.measure(View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        assertEquals(150, image.getMeasuredHeight());
    }

    /**
     * Width ratio 1.0 gives the full screen width; the height is the screen height times 0.65 cut
     * to an int, so an 800 px tall screen would give 520.
     */
    @Test
    public void bottomSheetTakesItsShareOfTheScreen() {
        Activity activity = activity();
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new FrameLayout(activity));
        new DialogSizeHelper().attachToDialog(dialog, new DialogSizeHelper.SizeProvider() {
            @Override
            public float getWidthRatio() {
                return 1.0f;
            }

            @Override
            public float getHeightRatio() {
                return 0.65f;
            }
        });
        assertEquals(DensityUtils.getScreenWidth(activity), dialog.getWindow().getAttributes().width);
        assertEquals((int) (DensityUtils.getScreenHeight(activity) * 0.65f), dialog.getWindow().getAttributes().height);
    }

    /**
     * Writes a blank PNG of the given size into the cache dir and returns its path.
     */
    private static String picture(Activity activity, String name, int width, int height) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The problem detail view as the detail fragment uses it: parts shown, a tapped part and a deleted one reported. */
    @Test
    public void problemDetailReportsTheTappedAndDeletedParts() throws Exception {
        // The view's ids run from 1, while the part indexes it reports run from 0: tapping image 2
        // reports part 1 and the first delete button reports part 0. Two pictures make two parts,
        // short of full, and updateDeleteButtons is called before the delete tap.
        Activity activity = activity();
        ProblemDetailView detail = new ProblemDetailView(activity);
        detail.setId(R.id.text_view);
        activity.setContentView(detail);
        List<String> told = new ArrayList<>();
        detail.setOnClickImageListener(new ProblemDetailView.OnClickImageListener() {
            @Override
            public void onClickImage(int parentId, AspectRatioImageView imageView, int partIndex) {
                told.add("image " + partIndex);
            }

            @Override
            public void onClickHTML(int parentId, String html) { }

            @Override
            public void onClickText(int parentId, String text) { }

            @Override
            public void onDeleteImage(int parentId, int partIndex) {
                told.add("delete " + partIndex);
            }
        });
        // Two picture paths, no third picture and empty text.
        detail.setImagesWithText(picture(activity, "p1.png", 200, 100), picture(activity, "p2.png", 100, 100), null, "");
        assertEquals(2, detail.getImagePartSize());
        assertFalse(detail.isFull());
        detail.updateDeleteButtons();
        detail.findViewById(R.id.aiv_problem2).performClick();
        click(detail.findViewById(R.id.v_problem_delete1));
        assertEquals(Arrays.asList("image 1", "delete 0"), told);
    }

    /** The editable problem view as the camera's match screens use it: pictures added, one removed, the rest moved up. */
    @Test
    public void problemInputKeepsItsPicturesInOrder() throws Exception {
        // Added pictures keep their order; removing index 0 moves the second up to the front and
        // leaves one part.
        Activity activity = activity();
        ProblemDetailInputView input = new ProblemDetailInputView(activity);
        activity.setContentView(input);
        String one = picture(activity, "i1.png", 300, 100);
        String two = picture(activity, "i2.png", 100, 100);
        input.addImage(one);
        input.addImage(two);
        assertEquals(Arrays.asList(one, two), input.getImageUrlList());
        input.removeImage(0);
        assertEquals(Collections.singletonList(two), input.getImageUrlList());
        assertEquals(1, input.getImagePartSize());
    }

    /** The only picture deleted: none is left to save with the problem. */
    @Test
    public void problemInputForgetsItsOnlyPictureWhenDeleted() throws Exception {
        // Removing the only picture leaves no parts and an empty url list.
        Activity activity = activity();
        ProblemDetailInputView input = new ProblemDetailInputView(activity);
        activity.setContentView(input);
        input.addImage(picture(activity, "i1.png", 300, 100));
        input.removeImage(0);
        assertEquals(0, input.getImagePartSize());
        assertEquals(Collections.emptyList(), input.getImageUrlList());
    }
}
