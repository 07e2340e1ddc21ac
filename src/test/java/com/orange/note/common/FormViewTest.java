/*
 * Builds FormView instances from form JSON with FormViewFactory in a bare Robolectric activity,
 * lays them out, and edits inputs through their views. Values are read back with getUiData, keyed
 * by each input's name. The shared form holds one input of each common type plus a hidden one. The
 * small tests cover a link row with no value, a step input with no start value and a switch with
 * no open option.
 */
package com.orange.note.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.layout.FormViewFactory;
import com.orange.note.layout.R;
import com.orange.note.layout.view.FormView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/**
 * A form built by FormViewFactory from the server's JSON, filled in, and read back with getUiData.
 */
public class FormViewTest extends AppTest {

    /**
     * Six inputs: empty text, a number starting at "5", a single choice valued 1 or 2 with none
     * checked, a switch whose close option "no" is checked, a step from 1 to 3 starting at 3 with
     * unit "pcs", and a hidden text.
     */
    private static final String FORM = "{\"formId\":\"problem\",\"inputList\":["
        + "{\"type\":\"text\",\"name\":\"remark\",\"label\":\"Remark\",\"placeholder\":\"Write a remark\"},"
        + "{\"type\":\"number\",\"name\":\"score\",\"label\":\"Score\",\"value\":\"5\"},"
        + "{\"type\":\"single\",\"name\":\"difficulty\",\"label\":\"Difficulty\",\"selectLimit\":1,\"options\":["
        + "{\"displayName\":\"easy\",\"value\":1},{\"displayName\":\"hard\",\"value\":2}]},"
        + "{\"type\":\"switch\",\"name\":\"share\",\"label\":\"Share\","
        + "\"openOption\":{\"displayName\":\"on\",\"value\":\"yes\"},\"closeOption\":{\"displayName\":\"off\",\"value\":\"no\",\"checked\":true}},"
        + "{\"type\":\"change\",\"name\":\"copies\",\"label\":\"Copies\",\"min\":1,\"max\":3,\"step\":1,\"value\":3,\"unit\":\"pcs\"},"
        + "{\"type\":\"text\",\"name\":\"secret\",\"label\":\"Hidden\",\"hidden\":true}]}";

    /**
     * Measures at exactly 480 px wide and at most 1600 px tall, then lays out, so the RecyclerView
     * has bound view holders the tests can find and click.
     */
    private View lay(Activity activity, View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, view.getMeasuredHeight());
        idle();
        return view;
    }

    @Test
    public void formBuiltFromJsonAndReadBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FormView form = FormViewFactory.getInstance().createForm(activity, FORM);
        activity.setContentView(form);
        lay(activity, form);

        // Untouched values: text reads "", the number keeps "5", a choice with nothing picked
        // reads "", the switch reports its checked close option "no", and the step input its start
        // value 3.
        Map<String, String> initial = form.getUiData();
        assertEquals("", initial.get("remark"));
        assertEquals("5", initial.get("score"));
        assertEquals("", initial.get("difficulty"));
        assertEquals("no", initial.get("share"));
        assertEquals("3", initial.get("copies"));
        // The hidden input gives no entry; the later check confirms the key is absent.
        assertNull(initial.get("secret"));

        EditText remark = form.findViewById(R.id.edit_text); // the first input: the remark
        remark.setText("check the sign");
        // Position 1 of the option list is "hard", whose value 2 is what difficulty reads
        // afterwards.
        RecyclerView tags = form.findViewById(R.id.recyclerView);
        tags.findViewHolderForLayoutPosition(1).itemView.performClick();
        SwitchCompat share = form.findViewById(R.id.switch_view);
        // Switched on, the input reports the open option's value "yes".
        share.setChecked(true);
        click(form.findViewById(R.id.add)); // above max: stays at 3
        // One step down from the capped 3 gives 2.
        click(form.findViewById(R.id.sub));
        lay(activity, form);
        capture(activity, "common-form");

        Map<String, String> data = form.getUiData();
        assertEquals("check the sign", data.get("remark"));
        assertEquals("2", data.get("difficulty"));
        assertEquals("yes", data.get("share"));
        assertEquals("2", data.get("copies"));
        TextView unit = form.findViewById(R.id.unit);
        assertEquals("pcs", unit.getText().toString());
        assertFalse(data.containsKey("secret"));
    }

    /**
     * The first option is a link_unit with no name or value; the form still builds, and the named
     * option "low" is reported under its own name with "2".
     */
    @Test
    public void linkRowWithoutValueStillBuildsTheForm() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FormView form = FormViewFactory.getInstance().createForm(activity, "{\"formId\":\"mf\",\"inputList\":["
            + "{\"type\":\"multifunction\",\"name\":\"range\",\"label\":\"Range\",\"options\":["
            + "{\"type\":\"link_unit\"},{\"name\":\"low\",\"value\":\"2\"}]}]}");
        activity.setContentView(form);
        lay(activity, form);
        assertEquals("2", form.getUiData().get("low"));
    }

    /**
     * With no value given, the step input starts at its min 1, both in its content field and in
     * getUiData.
     */
    @Test
    public void stepWithoutValueStartsAtItsMinimum() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FormView form = FormViewFactory.getInstance().createForm(activity, "{\"formId\":\"st\",\"inputList\":["
            + "{\"type\":\"change\",\"name\":\"copies\",\"label\":\"Copies\",\"min\":1,\"max\":3,\"step\":1}]}");
        activity.setContentView(form);
        lay(activity, form);
        assertEquals("1", ((EditText) form.findViewById(R.id.content)).getText().toString());
        assertEquals("1", form.getUiData().get("copies"));
    }

    /**
     * With no open option, turning the switch on leaves nothing to report, so "share" is absent
     * while the other inputs are still read.
     */
    @Test
    public void switchWithoutAnOpenOptionCanBeTurnedOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FormView form = FormViewFactory.getInstance().createForm(activity, "{\"formId\":\"sw\",\"inputList\":["
            + "{\"type\":\"switch\",\"name\":\"share\",\"label\":\"Share\","
            + "\"closeOption\":{\"displayName\":\"off\",\"value\":\"no\",\"checked\":true}},"
            + "{\"type\":\"text\",\"name\":\"remark\",\"label\":\"Remark\"}]}");
        activity.setContentView(form);
        lay(activity, form);
        ((SwitchCompat) form.findViewById(R.id.switch_view)).setChecked(true);
        Map<String, String> data = form.getUiData();
        assertFalse(data.containsKey("share"));
        assertEquals("", data.get("remark"));
    }
}
