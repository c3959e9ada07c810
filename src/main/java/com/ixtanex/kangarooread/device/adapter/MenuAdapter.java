/*
 * Binds each Menu to an item_menu row: the name goes to tvName and the icon resource to ivIcon.
 */
package com.ixtanex.kangarooread.device.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.device.entity.Menu;

public class MenuAdapter extends BaseQuickAdapter<Menu, BaseViewHolder> {

    public MenuAdapter() {
        super(R.layout.item_menu);
    }

    @Override
    protected void convert(BaseViewHolder helper, Menu item) {
        helper.setText(R.id.tvName, item.name)
                .setImageResource(R.id.ivIcon, item.icon);
    }
}
