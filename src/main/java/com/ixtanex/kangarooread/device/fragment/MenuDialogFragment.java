/*
 * Bottom sheet that lists Menu entries. newInstance stores the list in the arguments. onCreateView
 * builds a RecyclerView with a 1dp divider and a MenuAdapter, and onActivityCreated, which runs
 * later, hands the stored list to that adapter.
 */
package com.ixtanex.kangarooread.device.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.device.adapter.MenuAdapter;
import com.ixtanex.kangarooread.device.entity.Menu;
import com.ixtanex.kangarooread.utils.recyclerview.HorizontalDividerItemDecoration;

import java.io.Serializable;
import java.util.List;

public class MenuDialogFragment extends BottomSheetDialogFragment {

    private View contentView;
    private RecyclerView mRvMenu;
    private MenuAdapter mAdapter;
    private BaseQuickAdapter.OnItemClickListener onItemClickListener;

    /**
     * @param data 显示菜单内容
     */
    public static MenuDialogFragment newInstance(List<Menu> data) {
        Bundle args = new Bundle();
        // The cast requires a list type that is itself Serializable, such as ArrayList; Menu items
        // serialize too.
        args.putSerializable("data", (Serializable) data);
        MenuDialogFragment fragment = new MenuDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole layout is inflated and kept so initView can look up rvMenu, but only that
        // RecyclerView is returned as the sheet's content.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fragment_menu, null);
        initView();
        return mRvMenu;
    }

    private void initView() {
        mRvMenu = contentView.findViewById(R.id.rvMenu);
        // The divider is 1dp converted to pixels and is also drawn under the last row.
        mRvMenu.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .size(ConvertUtils.dp2px(1))
                .colorResId(R.color.colorE6E6E6)
                .showLastDivider()
                .build());
        mAdapter = new MenuAdapter();
        mRvMenu.setAdapter(mAdapter);
    }

    public MenuDialogFragment setOnItemClickListener(BaseQuickAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unchecked cast of the list stored by newInstance; mAdapter already exists because
        // onCreateView ran first.
        List<Menu> data = (List<Menu>) getArguments().getSerializable("data");
        mAdapter.setNewData(data);
    }

}
