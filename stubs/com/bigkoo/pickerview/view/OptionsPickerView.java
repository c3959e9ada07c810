// Stand-in for Android-PickerView (not served): a bottom dialog with one or two linked wheels and cancel / submit.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {

    private final OptionsPickerBuilder mBuilder;
    private final Dialog mDialog;
    private final WheelView mWheel1;
    private final WheelView mWheel2;
    private List<List<T>> mOptions2Items;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        mBuilder = builder;
        // This stub always shows the picker in a Dialog; Android-PickerView by default adds its
        // view to the activity's decor view and uses a dialog only when asked to.
        mDialog = new Dialog(builder.context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = builder.context.getResources().getDisplayMetrics().density;
        int pad = (int) (15 * density);

        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);

        LinearLayout titleBar = new LinearLayout(builder.context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setBackgroundColor(builder.titleBgColor);
        final TextView cancel = button("取消", builder.cancelColor, pad);
        final TextView submit = button("确定", builder.submitColor, pad);
        titleBar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleBar.addView(new View(builder.context), new LinearLayout.LayoutParams(0, 1, 1f));
        titleBar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(builder.context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        mWheel1 = new WheelView(builder.context);
        mWheel2 = new WheelView(builder.context);
        for (WheelView wheel : new WheelView[]{mWheel1, mWheel2}) {
            wheel.setCyclic(false);
            wheel.setLineSpacingMultiplier(builder.lineSpacingMultiplier);
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        mWheel2.setVisibility(View.GONE);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mWheel1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (mOptions2Items != null && index < mOptions2Items.size()) {
                    mWheel2.setAdapter(new ListAdapter<T>(mOptions2Items.get(index)));
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuilder.optionsSelectListener != null) {
                    // This stub has two wheels, so the third index passed on is always 0, while
                    // Android-PickerView can link a third wheel through a three-list setPicker.
                    int option2 = mWheel2.getVisibility() == View.VISIBLE ? mWheel2.getCurrentItem() : 0;
                    mBuilder.optionsSelectListener.onOptionsSelect(mWheel1.getCurrentItem(), option2, 0, v);
                }
                dismiss();
            }
        });

        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView button(String text, int color, int pad) {
        TextView view = new TextView(mBuilder.context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null);
    }

    /** Second column lists options2Items.get(i) for the item i chosen in the first. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        mOptions2Items = options2Items;
        mWheel1.setAdapter(new ListAdapter<T>(options1Items == null ? Collections.<T>emptyList() : options1Items));
        if (options2Items != null && !options2Items.isEmpty()) {
            mWheel2.setVisibility(View.VISIBLE);
            mWheel2.setAdapter(new ListAdapter<T>(options2Items.get(0)));
        } else {
            mWheel2.setVisibility(View.GONE);
        }
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    private static class ListAdapter<T> implements WheelAdapter<T> {
        private final List<T> items;

        ListAdapter(List<T> items) {
            this.items = items == null ? Collections.<T>emptyList() : items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public T getItem(int index) {
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        @Override
        public int indexOf(T o) {
            return items.indexOf(o);
        }
    }
}
