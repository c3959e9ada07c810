/*
 * Shows a bottom-anchored two-level picker dialog: a ViewPager holds two pages, each a
 * RecyclerView, so the user picks a first-level tag and then one of its children, with the tab
 * titles kept in the strings list. Picking a first-level item refills secondTags from its children
 * and moves to the second tab. Picking a child records it and closes the dialog, and dismiss
 * reports both indexes, or null, to the callback. strings is created only by setSelect and is read
 * by the pager adapter as soon as onCreate attaches it, so setSelect has to be called before the
 * dialog is created; later calls also sync tabs, flags and lists. Each pick is tracked both by the
 * status flag on its MaterialTagBean and by the index fields.
 */
package com.ixtanex.kangarooread.member.address_selector;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.member.adapter.MaterialTagAdapter;
import com.ixtanex.kangarooread.member.entity.MaterialTagBean;

import java.util.ArrayList;
import java.util.List;

public class TagPickerView extends Dialog {
    private Context context;
    private List<MaterialTagBean> secondTags;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<View> views;
    private ViewPagerAdapter viewPagerAdapter;
    private List<String> strings;
    private ImageView ivBtn;

    /**
     * Index of the confirmed pick in firstTags, and of the child in the current first tag's
     * children; -1 means nothing is picked.
     */
    private int firstTagSelected = -1;
    private int secondTagSelected = -1;

    /**
     * Previous picks, used to clear the status flag of the item being replaced and to choose
     * scroll positions when a page is selected.
     */
    private int oldFirstTagSelected = -1;
    private int oldSecondTagSelected = -1;


    private AreaPickerView.AreaPickerViewCallback areaPickerViewCallback;
    /**
     * Set once onCreate has built the views; setSelect checks it so it only touches tabs, adapters
     * and lists that already exist.
     */
    private boolean isCreate;
    private List<MaterialTagBean> firstTags;
    private RecyclerView secondRecyclerView;
    private MaterialTagAdapter secondTagAdapter;
    private MaterialTagAdapter firstTagAdapter;

    /**
     * The list is kept by reference, and status flags are set directly on its items.
     */
    public TagPickerView(Context context, int themeResId, List<MaterialTagBean> addressBeans) {
        super(context, themeResId);
        this.firstTags = addressBeans;
        this.context = context;
    }

    /**
     * Reports two indexes only when both levels are chosen; otherwise it passes a null varargs
     * array. It runs for the close button and after a child pick alike.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (firstTagSelected != -1 && secondTagSelected != -1) {
            areaPickerViewCallback.callback(firstTagSelected, secondTagSelected);
        } else {
            areaPickerViewCallback.callback(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_area_pickerview);
        TextView textBtn = findViewById(R.id.tv_title);
        textBtn.setText("选择分类");

        Window window = getWindow();
        isCreate = true;
        // Anchor the window to the bottom at full width, with the picker animation.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PickerAnim);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        ivBtn = findViewById(R.id.iv_btn);
        ivBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Two inflations of the same layout give the two pages: index 0 in views is the first
        // level, index 1 the children.
        View view1 = LayoutInflater.from(context).inflate(R.layout.layout_recyclerview, null, false);
        View view2 = LayoutInflater.from(context).inflate(R.layout.layout_recyclerview, null, false);

        RecyclerView provinceRecyclerView = view1.findViewById(R.id.recyclerView);
        secondRecyclerView = view2.findViewById(R.id.recyclerView);
        views = new ArrayList<>();
        views.add(view1);
        views.add(view2);
        // The page count follows strings, so only the first page shows until a first-level pick
        // adds a second title.
        viewPagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        firstTagAdapter = new MaterialTagAdapter(R.layout.item_address, firstTags);
        provinceRecyclerView.setAdapter(firstTagAdapter);
        provinceRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        firstTagAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Log.e("AreaPickerView", oldFirstTagSelected + "~~~" + oldSecondTagSelected);

                // Cleared and refilled in place because secondTagAdapter holds this same list
                // instance.
                secondTags.clear();

                firstTags.get(position).setStatus(true);
                firstTagSelected = position;
                // Clear the flag on the previously picked first-level item only when a different
                // one is chosen; picking the same one again leaves it set.
                if (oldFirstTagSelected != -1 && oldFirstTagSelected != firstTagSelected) {
                    firstTags.get(oldFirstTagSelected).setStatus(false);
                    Log.e("AreaPickerView", "清空");
                }

                // A new parent invalidates the child pick. Its flag is cleared through the old
                // parent, since secondTags no longer holds it. Example: the old pick is (2,3) and
                // the user clicks 5, so child 3 of item 2 is unflagged, both child indexes become
                // -1, and secondTags becomes item 5's children.
                if (position != oldFirstTagSelected) {
                    if (oldSecondTagSelected != -1) {
                        firstTags.get(oldFirstTagSelected).getChildren().get(oldSecondTagSelected).setStatus(false);
                    }
                    oldSecondTagSelected = -1;
                    secondTagSelected = -1;
                }

                secondTags.addAll(firstTags.get(position).getChildren());
                firstTagAdapter.notifyDataSetChanged();
                secondTagAdapter.notifyDataSetChanged();

                // Tab 0 shows the chosen parent's text. Tab 1 is added, or reset to the
                // placeholder when the parent changed, so it keeps the child's text only when the
                // same parent is picked again.
                strings.set(0, firstTags.get(position).getContent());
                if (strings.size() == 1) {
                    strings.add("请选择");
                } else if (strings.size() > 1 && position != oldFirstTagSelected) {
                    strings.set(1, "请选择");
                }

                // Running setupWithViewPager again rebuilds the tabs from getPageTitle, so the new
                // titles appear.
                tabLayout.setupWithViewPager(viewPager);
                viewPagerAdapter.notifyDataSetChanged();

                // Tab 1 exists at this point because strings now has two entries.
                tabLayout.getTabAt(1).select();
                // Stored last, since every step above compares against the previous value.
                oldFirstTagSelected = firstTagSelected;

            }
        });

        secondTags = new ArrayList<>();
        // firstTagSelected is -1 here unless setSelect ran earlier with an index pair; in that
        // case the children list is filled up front.
        if (firstTagSelected != -1) secondTags.addAll(firstTags.get(firstTagSelected).getChildren());
        secondTagAdapter = new MaterialTagAdapter(R.layout.item_address, secondTags);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        secondRecyclerView.setLayoutManager(layoutManager);
        secondRecyclerView.setAdapter(secondTagAdapter);
        secondTagAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                secondTags.get(position).setStatus(true);
                secondTagSelected = position;
                // The old child is reached through oldFirstTagSelected, which equals the current
                // parent because the first-level handler resets oldSecondTagSelected whenever the
                // parent changes.
                if (oldSecondTagSelected != -1 && oldSecondTagSelected != secondTagSelected) {
                    firstTags.get(oldFirstTagSelected).getChildren().get(oldSecondTagSelected).setStatus(false);
                }
                oldSecondTagSelected = secondTagSelected;

                strings.set(1, secondTags.get(position).getContent());
                tabLayout.setupWithViewPager(viewPager);
                viewPagerAdapter.notifyDataSetChanged();

                // Closing right after a child pick makes dismiss report both indexes.
                dismiss();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Scroll the shown page to its last pick, or to the top if there is none.
                switch (position) {
                    case 0:
                        provinceRecyclerView.scrollToPosition(oldFirstTagSelected != -1 ? oldFirstTagSelected : 0);
                        break;
                    case 1:
                        secondRecyclerView.scrollToPosition(oldSecondTagSelected != -1 ? oldSecondTagSelected : 0);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setAreaPickerViewCallback(AreaPickerView.AreaPickerViewCallback areaPickerViewCallback) {
        this.areaPickerViewCallback = areaPickerViewCallback;
    }

    /**
     * Rebuilds the tab titles. A null array resets to one placeholder tab and clears every pick. A
     * two-element array {parent, child} flags both items and shows their texts, e.g. {1,0} gives
     * [item 1's text, its child 0's text] with tab 1 selected. Any other length leaves strings
     * empty.
     */
    public void setSelect(int[] index) {
        strings = new ArrayList<>();

        if (index == null) {
            strings.add("请选择");

            if (isCreate) {
                tabLayout.setupWithViewPager(viewPager);
                viewPagerAdapter.notifyDataSetChanged();

                tabLayout.getTabAt(0).select();
                // Flags are cleared before the indexes are reset, because the reset loses the
                // positions.
                if (firstTagSelected != -1) firstTags.get(firstTagSelected).setStatus(false);
                if (secondTagSelected != -1) firstTags.get(firstTagSelected).getChildren().get(secondTagSelected).setStatus(false);
                firstTagSelected = secondTagSelected = oldFirstTagSelected = oldSecondTagSelected = -1;
                secondTags.clear();
                firstTagAdapter.notifyDataSetChanged();
                secondTagAdapter.notifyDataSetChanged();
            }
        } else if (index.length == 2) {
            strings.add(firstTags.get(index[0]).getContent());
            strings.add(firstTags.get(index[0]).getChildren().get(index[1]).getContent());

            if (isCreate) {
                tabLayout.setupWithViewPager(viewPager);
                viewPagerAdapter.notifyDataSetChanged();

                tabLayout.getTabAt(index.length - 1).select();
            }

            // Runs even before onCreate, because the flags live on the shared beans rather than in
            // the adapters.
            if (firstTagSelected != -1) firstTags.get(firstTagSelected).setStatus(false);
            if (secondTagSelected != -1) firstTags.get(firstTagSelected).getChildren().get(secondTagSelected).setStatus(false);
            firstTags.get(index[0]).setStatus(true);
            firstTags.get(index[0]).getChildren().get(index[1]).setStatus(true);

            if (isCreate) {
                secondTags.clear();

                secondTags.addAll(firstTags.get(index[0]).getChildren());
                firstTagAdapter.notifyDataSetChanged();
                secondTagAdapter.notifyDataSetChanged();
            }

            // Old and current indexes are set alike, so later clicks clear these flags when they
            // are replaced.
            firstTagSelected = oldFirstTagSelected = index[0];
            secondTagSelected = oldSecondTagSelected = index[1];

            if (isCreate) secondRecyclerView.scrollToPosition(oldSecondTagSelected != -1 ? oldSecondTagSelected : 0);
        }

    }



    public interface AreaPickerViewCallback {
        void callback(int... selects);
    }

    /**
     * Pages come from views and titles from strings; strings never grows past two entries,
     * matching the two views.
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return strings.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the view itself, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return strings.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            Log.e("AreaPickView", "------------instantiateItem");
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
            Log.e("AreaPickView", "------------destroyItem");
        }
    }
}
