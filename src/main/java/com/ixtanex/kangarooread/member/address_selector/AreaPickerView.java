/*
 * Shows a bottom dialog with one tabbed RecyclerView page per level and walks the AddressBean tree
 * through a shared selected array. Each tap goes to pick, which stores the index, clears deeper
 * levels and calls refresh. refresh writes status flags into the beans, rebuilds the tab titles in
 * strings and reloads each visible level's NameAdapter. ViewPagerAdapter sizes itself from
 * strings, so the tabs grow and shrink with the selection, and a setSelect made before showing is
 * applied in onCreate.
 */
package com.ixtanex.kangarooread.member.address_selector;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;
import com.ixtanex.kangarooread.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bottom-sheet dialog that picks province, city and area from the address tree, one tabbed page
 * per level. The callback gets the picked indexes (three, or two when the city has no areas) and
 * runs only for a complete pick.
 */
public class AreaPickerView extends Dialog {
    private final Context context;
    private final List<AddressBean> addressBeans;
    /**
     * Sets the size of selected and the number of pages built; itemsOf and markStatus walk at most
     * three levels.
     */
    private final int levels;
    private final String title;

    private AreaPickerViewCallback areaPickerViewCallback;
    /**
     * False until onCreate builds the views; refresh must not run before that.
     */
    private boolean isCreate;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * These three lists are indexed by level and are filled together in onCreate.
     */
    private final List<View> views = new ArrayList<>();
    private final List<RecyclerView> recyclerViews = new ArrayList<>();
    private final List<NameAdapter> adapters = new ArrayList<>();

    /**
     * Picked index per level, -1 when that level is still open.
     */
    private final int[] selected;
    /**
     * One tab title per shown page; its size is the page count.
     */
    private final List<String> strings = new ArrayList<>();

    public AreaPickerView(Context context, int themeResId, List<AddressBean> addressBeans) {
        this(context, themeResId, addressBeans, 3, "选择地区");
    }

    protected AreaPickerView(Context context, int themeResId, List<AddressBean> addressBeans, int levels, String title) {
        super(context, themeResId);
        this.context = context;
        this.addressBeans = addressBeans;
        this.levels = levels;
        this.title = title;
        this.selected = new int[levels];
        for (int i = 0; i < levels; i++) selected[i] = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_area_pickerview);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        // Anchors the dialog to the bottom at full screen width.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.PickerAnim);
        }
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        findViewById(R.id.iv_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Pages for all levels are built up front; which ones show depends on strings.
        for (int level = 0; level < levels; level++) {
            View page = LayoutInflater.from(context).inflate(R.layout.layout_recyclerview, null, false);
            RecyclerView recyclerView = page.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            NameAdapter adapter = new NameAdapter(new ArrayList<Object>());
            // Copied to a final local so each listener keeps its own level.
            final int pageLevel = level;
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter a, View view, int position) {
                    pick(pageLevel, position);
                }
            });
            recyclerView.setAdapter(adapter);
            views.add(page);
            recyclerViews.add(recyclerView);
            adapters.add(adapter);
        }
        viewPagerAdapter = new ViewPagerAdapter();
        // A limit equal to levels keeps every page alive while switching tabs.
        viewPager.setOffscreenPageLimit(levels);
        viewPager.setAdapter(viewPagerAdapter);
        isCreate = true;
        // Uses any selection stored by an earlier setSelect.
        refresh(lastOpenLevel());
    }

    public void setAreaPickerViewCallback(AreaPickerViewCallback areaPickerViewCallback) {
        this.areaPickerViewCallback = areaPickerViewCallback;
    }

    /**
     * Null clears the selection; an index array preselects that province/city(/area) path. Indexes
     * that do not fit the tree are ignored.
     */
    public void setSelect(int[] index) {
        for (int i = 0; i < levels; i++) selected[i] = -1;
        if (index != null) {
            for (int i = 0; i < index.length && i < levels; i++) {
                // Stops at the first index that does not fit and leaves deeper levels open. Order
                // matters because itemsOf(i) reads the level just stored. Example: {3, 99, 0} when
                // province 3 has 10 cities leaves {3, -1, -1}.
                if (index[i] < 0 || index[i] >= itemsOf(i).size()) break;
                selected[i] = index[i];
            }
        }
        // Before onCreate only selected changes; onCreate applies it.
        if (isCreate) refresh(lastOpenLevel());
    }

    private void pick(int level, int position) {
        selected[level] = position;
        // A new parent invalidates every deeper pick.
        for (int i = level + 1; i < levels; i++) selected[i] = -1;
        // The pick is complete at the last level or when the next level has no items; e.g. a city
        // without areas ends at level 1 with a result of length 2.
        boolean last = level == levels - 1 || itemsOf(level + 1).isEmpty();
        refresh(last ? level : level + 1);
        if (last) {
            // Copies only the picked levels, so the callback gets level + 1 indexes.
            int[] result = new int[level + 1];
            System.arraycopy(selected, 0, result, 0, level + 1);
            if (areaPickerViewCallback != null) areaPickerViewCallback.callback(result);
            dismiss();
        }
    }

    /**
     * The deepest level whose page should show: the first open level, or the last picked one.
     */
    private int lastOpenLevel() {
        // Example: selected {2, -1, -1} returns 1, and {2, 5, -1} also returns 1 if city 5 has no
        // areas, keeping the last picked page in front. If all three levels are picked, it returns
        // 2.
        for (int i = 0; i < levels; i++) {
            if (selected[i] == -1) return i;
            if (i + 1 < levels && itemsOf(i + 1).isEmpty()) return i;
        }
        return levels - 1;
    }

    /**
     * Items of one level under the current selection; empty when the parent is not picked.
     */
    private List<?> itemsOf(int level) {
        // A null tree yields no items at any level.
        if (addressBeans == null) return Collections.emptyList();
        if (level == 0) return addressBeans;
        // An unset or out-of-range parent index gives an empty list rather than an exception.
        if (selected[0] < 0 || selected[0] >= addressBeans.size()) return Collections.emptyList();
        AddressBean province = addressBeans.get(selected[0]);
        if (level == 1) return province.getChildren() != null ? province.getChildren() : Collections.emptyList();
        if (selected[1] < 0 || province.getChildren() == null || selected[1] >= province.getChildren().size())
            return Collections.emptyList();
        AddressBean.CityBean city = province.getChildren().get(selected[1]);
        return city.getChildren() != null ? city.getChildren() : Collections.emptyList();
    }

    private void refresh(int showLevel) {
        // Runs first so the adapters, which read status while binding, see the new selection.
        markStatus();
        strings.clear();
        // Only levels up to showLevel get titles, so deeper pages drop out of the pager.
        for (int i = 0; i <= showLevel; i++) {
            List<?> items = itemsOf(i);
            // An open level is titled "请选择"; a picked one shows its label.
            strings.add(selected[i] >= 0 && selected[i] < items.size() ? labelOf(items.get(selected[i])) : "请选择");
            // The copy gives the adapter a List<Object> of its own instead of the tree's list.
            adapters.get(i).setNewData(new ArrayList<Object>(items));
        }
        viewPagerAdapter.notifyDataSetChanged();
        // Re-linked each time so the tabs are rebuilt from the new titles.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(showLevel);
        TabLayout.Tab tab = tabLayout.getTabAt(showLevel);
        if (tab != null) tab.select();
        // Brings the picked row into view when a picked level is shown again.
        if (selected[showLevel] >= 0) recyclerViews.get(showLevel).scrollToPosition(selected[showLevel]);
    }

    /**
     * Keeps each bean's status flag in step with the selection, so only the picked path is marked.
     */
    private void markStatus() {
        if (addressBeans == null) return;
        for (int p = 0; p < addressBeans.size(); p++) {
            AddressBean province = addressBeans.get(p);
            // With selected[0] at -1 no province matches, so every flag below is cleared too.
            province.setStatus(p == selected[0]);
            if (province.getChildren() == null) continue;
            for (int c = 0; c < province.getChildren().size(); c++) {
                AddressBean.CityBean city = province.getChildren().get(c);
                city.setStatus(p == selected[0] && c == selected[1]);
                // Area flags read selected[2], which exists only with three or more levels.
                if (city.getChildren() == null || levels < 3) continue;
                for (int a = 0; a < city.getChildren().size(); a++) {
                    city.getChildren().get(a).setStatus(p == selected[0] && c == selected[1] && a == selected[2]);
                }
            }
        }
    }

    /**
     * Picks the label by the item's type; anything else falls back to String.valueOf.
     */
    private static String labelOf(Object item) {
        if (item instanceof AddressBean) return ((AddressBean) item).getLabel();
        if (item instanceof AddressBean.CityBean) return ((AddressBean.CityBean) item).getLabel();
        if (item instanceof AddressBean.CityBean.AreaBean) return ((AddressBean.CityBean.AreaBean) item).getLabel();
        return String.valueOf(item);
    }

    /**
     * Unknown items count as not picked.
     */
    private static boolean statusOf(Object item) {
        if (item instanceof AddressBean) return ((AddressBean) item).isStatus();
        if (item instanceof AddressBean.CityBean) return ((AddressBean.CityBean) item).isStatus();
        if (item instanceof AddressBean.CityBean.AreaBean) return ((AddressBean.CityBean.AreaBean) item).isStatus();
        return false;
    }

    public interface AreaPickerViewCallback {
        /**
         * Receives the picked indexes from province down, as built in pick.
         */
        void callback(int... selects);
    }

    /**
     * One row per name of the level; the picked one is highlighted and checked.
     */
    static class NameAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
        NameAdapter(List<Object> data) {
            super(R.layout.item_address, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            boolean status = statusOf(item);
            helper.setText(R.id.tv_address, labelOf(item));
            helper.setTextColor(R.id.tv_address, status ? Color.parseColor("#FF6A00") : Color.parseColor("#333333"));
            helper.setGone(R.id.iv_check, status);
        }
    }

    /**
     * One page per title in strings, so deeper pages appear only once their parent is picked.
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return strings.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return strings.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page stale, so notifyDataSetChanged in refresh drops and recreates them,
            // which a shrinking page count needs.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // A page may still hang on a container from an earlier instantiation, and a View that
            // has a parent cannot be added again, so it is detached first.
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the view; it stays in views for reuse.
            container.removeView((View) object);
        }
    }
}
