/*
 * Shows a delivery address card, switching between a no-address placeholder and the filled card
 * depending on the bean passed to setAddress. Two styleable flags, read once in init, control
 * whether the card is clickable with its modify link, and whether a shadow or a plain rounded
 * white background is used. A click on the root opens the address list screen with the current
 * address id, only while clicking is enabled. Both flags can be changed later through their
 * setters, which also update the views.
 */
package com.ixtanex.kangarooread.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.member.entity.MyAddressBean;
import com.ixtanex.kangarooread.utils.IntentHelper;
import com.ixtanex.kangarooread.utils.Logs;

public class Address extends RelativeLayout implements View.OnClickListener {

    private View mNoAddress, mAddress, mNoService, mRoot;

    private TextView mName, mPhone, mAddressText, mModifyAddress;

    /**
     * Starts as an empty bean and may become null through setAddress; onClick handles both.
     */
    private MyAddressBean addressBean = new MyAddressBean();

    private boolean canClick = true;
    private boolean showShadow = true;

    /**
     * Inflates with no attributes, so both settings take their defaults.
     */
    public Address(Context context) {
        super(context);
        init(context, null);
    }

    public Address(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Address(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_address, this, true);
        mNoAddress = view.findViewById(R.id.ll_address);
        mAddress = view.findViewById(R.id.rl_address);
        mName = view.findViewById(R.id.tv_name);
        mPhone = view.findViewById(R.id.tv_phone);
        mAddressText = view.findViewById(R.id.tv_address);
        mNoService = view.findViewById(R.id.tv_not_service);
        mRoot = view.findViewById(R.id.rl_root);
        mRoot.setOnClickListener(this);
        mModifyAddress = view.findViewById(R.id.tv_modify_address);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Address);
        try {
            // Both flags default to true when the attribute is missing or attrs is null.
            canClick = typedArray.getBoolean(1, true);
            canClick(canClick);

            showShadow = typedArray.getBoolean(2, true);
            showShadow(showShadow);
        } catch (Exception e) {
            Logs.loge("error", e.toString());
        } finally {
            typedArray.recycle();
        }
    }

    public void setAddress(MyAddressBean address) {
        this.addressBean = address;
        // An id of 0 counts as no address, the same as null, so the placeholder shows.
        if (address == null || address.getId() == 0) {
            mNoAddress.setVisibility(View.VISIBLE);
            mAddress.setVisibility(View.GONE);
        } else {
            mNoAddress.setVisibility(View.GONE);
            mAddress.setVisibility(View.VISIBLE);
            mName.setText(address.getName());
            mPhone.setText(address.getPhone());
            // Parts are joined with no separator, so province, city, county and street read as one
            // run of text.
            mAddressText.setText(address.getProvince() + address.getCity() + address.getCounty() + address.getAddress());
            mNoService.setVisibility(address.getUnServerArea() ? VISIBLE : GONE);
            // Re-applied here because canClick may have changed since init.
            mModifyAddress.setVisibility(canClick ? VISIBLE : GONE);
        }
    }

    public void canClick(boolean canClick) {
        // The flag also gates onClick, so false disables navigation as well as hiding the modify
        // link.
        this.canClick = canClick;
        mModifyAddress.setVisibility(canClick ? VISIBLE : GONE);
    }

    public void showShadow(boolean showShadow) {
        this.showShadow = showShadow;
        // True uses the shadow image as background; false uses the rounded white drawable.
        mRoot.setBackgroundResource(showShadow ? R.mipmap.shadow_white_2 : R.drawable.bg_white_radius_8dp);
    }

    @Override
    public void onClick(View v) {
        if (v != null && v.getId() == R.id.rl_root && canClick) {
            // no address set yet: open the list without a selected id
            IntentHelper.showMyAddressListActivity(getContext(), addressBean == null ? 0 : addressBean.getId());
        }
    }

}
