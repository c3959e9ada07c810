package com.ixtanex.kangarooread.member.address_selector;

import android.content.Context;

import java.util.List;

/**
 * Two-level picker over the same address tree: province, then city (native place, circle city).
 * The callback gets {province, city}.
 */
public class NativePlacePickerView extends AreaPickerView {

    public NativePlacePickerView(Context context, int themeResId, List<AddressBean> addressBeans) {
        this(context, themeResId, addressBeans, "选择籍贯");
    }

    public NativePlacePickerView(Context context, int themeResId, List<AddressBean> addressBeans, String title) {
        // Two levels: the pick ends at the city, and markStatus never touches areas.
        super(context, themeResId, addressBeans, 2, title);
    }
}
