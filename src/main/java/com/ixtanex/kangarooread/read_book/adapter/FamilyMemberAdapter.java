/*
 * Shows family relatives as rows in an Android list. The owner hands in a list through setList,
 * and the list view calls getCount, then getView for each position. getView inflates
 * item_family_member only when no recycled row is offered, then fills the avatar, nickname and
 * role from the bean at that position. Inflated rows carry a ViewHolder in their tag, so reused
 * rows skip the view lookups.
 */
package com.ixtanex.kangarooread.read_book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.read_book.entity.FamilyRelativesBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 亲友列表适配器
 */

public class FamilyMemberAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 before any setList call. A null passed to setList would
     * make getCount throw.
     */
    private List<FamilyRelativesBean> mList = new ArrayList<>();
    private Context context;

    public FamilyMemberAdapter(Context context) {
        this.context = context;
    }

    public List<FamilyRelativesBean> getList() {
        return mList;
    }

    /**
     * Keeps the caller's list object itself, so later changes to it appear in the next getView
     * calls. This method does not call notifyDataSetChanged.
     */
    public void setList(List<FamilyRelativesBean> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids follow list order rather than any field of the
        // bean.
        return position;
    }

    class ViewHolder {

        SimpleDraweeView iv_icon;
        TextView tv_name;
        TextView tv_identity;

        public ViewHolder(View view) {
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_name =  view.findViewById(R.id.tv_name);
            tv_identity = view.findViewById(R.id.tv_identity);
            view.setTag(this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflates with a null parent, so the row root's layout parameters are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_family_member, null);
            // the holder attaches itself to the view as its tag
            new ViewHolder(convertView);
        }
        // A recycled convertView already carries its holder from the constructor's setTag, so
        // findViewById runs once per inflated row.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        FamilyRelativesBean familyRelativesBean = (FamilyRelativesBean) getItem(position);
        // Appends "（我）", Chinese for "(me)", to the role label when the relative is marked as
        // self.
        holder.tv_identity.setText(familyRelativesBean.getSelf() ? familyRelativesBean.getRoleStr() + "（我）" : familyRelativesBean.getRoleStr());
        holder.tv_name.setText(familyRelativesBean.getNickName());
        holder.iv_icon.setImageURI(familyRelativesBean.getIcon());
        return convertView;
    }
}
