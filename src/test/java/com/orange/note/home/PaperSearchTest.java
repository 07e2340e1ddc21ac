/*
 * Opens the resource screen on the curated-papers tab or the my-papers tab, runs a search or a
 * filter, and checks the query requests in the stub backend's log. Filtering takes two steps. The
 * filter button first requests a form; the second option of the form dialog is then ticked and
 * confirmed. The paper query that follows carries the picked value alongside any earlier search
 * text.
 */
package com.orange.note.home;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.home.ui.activity.ResourceActivity;
import com.orange.note.home.ui.fragment.ResourcePaperFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Searching and filtering the paper lists of the resource library: the curated papers by name and
 * by the server's filter form, my papers by the filter form the server sends for them.
 */
public class PaperSearchTest extends AppTest {

    /**
     * Uses the same nested search as PaperEditTest.myPapers, here for the curated page, and fails
     * with an AssertionError when no page matches.
     */
    private static ResourcePaperFragment curated(ResourceActivity a) {
        for (Fragment host : a.getSupportFragmentManager().getFragments()) {
            for (Fragment page : host.getChildFragmentManager().getFragments()) {
                if (page instanceof ResourcePaperFragment) {
                    return (ResourcePaperFragment) page;
                }
            }
        }
        throw new AssertionError("no curated papers page");
    }

    /** Ticks the second option of the filter form in the dialog and confirms. */
    private static void pickSecondOptionAndConfirm(Dialog dialog) throws Exception {
        // Layout comes first so the option list has laid-out view holders, since
        // findViewHolderForLayoutPosition returns null before that.
        ResourceTest.layout(dialog.getWindow().getDecorView());
        RecyclerView options = dialog.findViewById(R.id.recyclerView);
        options.findViewHolderForLayoutPosition(1).itemView.performClick();
        click(dialog.findViewById(R.id.tv_confirm));
        ResourceTest.settle();
    }

    @Test
    public void curatedPapersAreSearchedAndFiltered() throws Exception {
        ResourceActivity a = ResourceTest.openResource(0);
        ResourcePaperFragment page = curated(a);
        ((EditText) page.requireView().findViewById(R.id.et_search)).setText("期中");
        click(page.requireView().findViewById(R.id.ll_search));
        ResourceTest.settle();
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/teach/paper/query/v2")
                && "期中".equals(r.params().get("paperName")) && "0".equals(r.params().get("authType"))));

        click(page.requireView().findViewById(R.id.ll_filter));
        ResourceTest.settle();
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/label/resource/featured/paper")
                && "2".equals(r.params().get("subjectId"))));
        pickSecondOptionAndConfirm(ShadowDialog.getLatestDialog());
        // The later query keeps the earlier paperName next to the picked year, so the filter adds
        // to the search rather than replacing it.
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/teach/paper/query/v2")
                && "2023".equals(r.params().get("year")) && "期中".equals(r.params().get("paperName"))));
    }

    @Test
    public void myPapersAreFilteredByTheServersForm() throws Exception {
        ResourceActivity a = ResourceTest.openResource(3);
        click(PaperEditTest.myPapers(a).requireView().findViewById(R.id.ll_filter));
        ResourceTest.settle();
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/label/precise/paper")));
        pickSecondOptionAndConfirm(ShadowDialog.getLatestDialog());
        // The my-papers query is expected with authType "2", while the curated query above was
        // expected with "0".
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/teach/paper/query/v2")
                && "2".equals(r.params().get("paperTypeId")) && "2".equals(r.params().get("authType"))));
    }
}
