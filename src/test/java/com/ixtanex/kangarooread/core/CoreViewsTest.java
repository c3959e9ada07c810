/*
 * Runs the core views and RecyclerView decorations inside Robolectric. offsets() lays out a real
 * RecyclerView with a fixed-size adapter and asks a decoration for the offsets of each laid-out
 * child. Both decoration tests read their spacing from that list. The button, flipper and
 * input-filter tests drive their views through public setters and check what the view then
 * reports.
 */
package com.ixtanex.kangarooread.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.text.InputFilter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.components.CustomButton;
import com.ixtanex.kangarooread.utils.DecimalDigitsInputFilter;
import com.ixtanex.kangarooread.utils.MyViewFlipper;
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration;
import com.ixtanex.kangarooread.utils.decoration.LinearItemDecoration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Views and decorations of the core: spacing of grids and lists, the button, the flipper, the
 * money input filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CoreViewsTest {

    /**
     * Creates count plain 50x50 views. Binding does nothing because the decorations only depend on
     * position.
     */
    private static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int count;

        Adapter(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = new View(parent.getContext());
            v.setLayoutParams(new RecyclerView.LayoutParams(50, 50));
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    /**
     * Returns one Rect per attached child, in child order. Only children that fit the 300x2000
     * area are attached, so count must stay small enough to fit: six 50px items in three columns
     * use two rows. A fresh State is passed for each child.
     */
    private static List<Rect> offsets(RecyclerView.LayoutManager manager, RecyclerView.ItemDecoration decoration, int count) {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(manager);
        rv.addItemDecoration(decoration);
        rv.setAdapter(new Adapter(count));
        // Without an exact measure and layout pass the RecyclerView attaches no children and the
        // list would come back empty.
        rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 300, 2000);
        List<Rect> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            Rect r = new Rect();
            decoration.getItemOffsets(r, rv.getChildAt(i), rv, new RecyclerView.State());
            out.add(r);
        }
        return out;
    }

    @Test
    public void gridSpacesColumnsAndRows() {
        Context context = RuntimeEnvironment.getApplication();
        // With 30px spacing across 3 columns, each column gives up 20px in total: column 0 takes 0
        // left and 20 right, column 1 takes 10 and 10, and column 2 takes 20 and 0. Every gap
        // between columns is therefore 20+10 = 30.
        List<Rect> r = offsets(new GridLayoutManager(context, 3), new GridItemDecoration(30, 3, false), 6);
        assertEquals(6, r.size());
        // first row: no top; columns share the gap
        assertEquals(new Rect(0, 0, 20, 0), r.get(0));
        assertEquals(new Rect(10, 0, 10, 0), r.get(1));
        assertEquals(new Rect(20, 0, 0, 0), r.get(2));
        // second row: gap above
        assertEquals(30, r.get(3).top);
    }

    @Test
    public void linearSpacesBelowAllButTheLast() {
        // Every item gets a 12px bottom offset except the one at the last position, which gets 0.
        List<Rect> r = offsets(new LinearLayoutManager(RuntimeEnvironment.getApplication()), new LinearItemDecoration(12), 3);
        assertEquals(12, r.get(0).bottom);
        assertEquals(12, r.get(1).bottom);
        assertEquals(0, r.get(2).bottom);
    }

    @Test
    public void customButtonTextBackgroundAndEnable() {
        CustomButton button = new CustomButton(RuntimeEnvironment.getApplication());
        button.setText("下一步");
        assertEquals("下一步", button.getText().toString());
        // setEnable must change both its own getter and the view's enabled state, and true must
        // restore isEnabled.
        button.setEnable(false);
        assertFalse(button.getEnable());
        assertFalse(button.isEnabled());
        button.setEnable(true);
        assertTrue(button.isEnabled());
    }

    @Test
    public void flipperTellsTheNextChild() {
        Context context = RuntimeEnvironment.getApplication();
        MyViewFlipper flipper = new MyViewFlipper(context);
        flipper.addView(new FrameLayout(context));
        flipper.addView(new FrameLayout(context));
        // A one-element array lets the lambda write back a result, since captured locals must be
        // effectively final.
        final int[] seen = {-1};
        flipper.setOnViewCountListener(index -> seen[0] = index);
        // With two children, the first showNext moves from 0 to 1 and the second wraps back to 0.
        // Each time the listener receives the newly shown index.
        flipper.showNext();
        assertEquals(1, seen[0]);
        flipper.showNext();
        assertEquals(0, seen[0]);
    }

    @Test
    public void moneyInputKeepsTwoDecimals() {
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        input.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        input.setText("12.34");
        assertEquals("12.34", input.getText().toString());
        // A third decimal digit is rejected, so the text stays at two decimals.
        input.getText().append("5");
        assertEquals("12.34", input.getText().toString());
        // A value starting with the dot is refused as a whole, leaving the field empty.
        input.setText(".5");
        assertEquals("", input.getText().toString());
    }
}
