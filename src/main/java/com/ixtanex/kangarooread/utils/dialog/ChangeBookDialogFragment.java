/*
 * A dialog that shows one candidate book from a ReadBookBean: cover, sale title, detail text and
 * tag chips. It lets the user either close it or open the change-book screen. newInstance packs
 * the bag order id and the bean into the arguments, and onCreateView builds and binds the views.
 * onActivityCreated runs after those views exist, reads the arguments back and fills the views.
 * onClick routes both buttons, and both end by dismissing.
 */
package com.ixtanex.kangarooread.utils.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.components.Book;
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean;
import com.ixtanex.kangarooread.utils.IntentHelper;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

/**
 * 换书弹窗
 */
public class ChangeBookDialogFragment extends DialogFragment implements View.OnClickListener {

    private Book bookImg;
    private TextView bookName,bookDetail;
    private TagFlowLayout flowlayout;
    /**
     * Bag order id read from the arguments and forwarded unchanged to the change-book screen.
     */
    private int bagOrderId;
    private ReadBookBean bean;

    /**
     * 新建弹窗
     */
    public static ChangeBookDialogFragment newInstance(int id,ReadBookBean contnet) {
        // These keys must match the ones onActivityCreated reads back.
        Bundle args = new Bundle();
        args.putSerializable("DIALOG_CONTNET", contnet);
        args.putInt("id", id);
        ChangeBookDialogFragment fragment = new ChangeBookDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_change_book, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        bookImg = view.findViewById(R.id.book_img);
        bookName = view.findViewById(R.id.book_name);
        bookDetail = view.findViewById(R.id.tv_book_detail);
        flowlayout = view.findViewById(R.id.flowlayout);

        view.findViewById(R.id.close_dialog).setOnClickListener(this);
        view.findViewById(R.id.tv_change_book_unlike).setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects the arguments set by newInstance; a missing id reads as 0.
        bagOrderId = getArguments().getInt("id");
        bean = (ReadBookBean) getArguments().getSerializable("DIALOG_CONTNET");
        // A null bean leaves the views empty, and the unlike button then only closes the dialog.
        if(bean != null){
            bookImg.setBookImage(bean.getCoverPicture());
            bookImg.setIconVisible(View.VISIBLE);
            bookName.setText(bean.getSaleTitle());
            bookDetail.setText(bean.getBookDetail());
            // Chips come from the bean's tag array. Each chip is inflated against flowlayout
            // without attaching, so it gets that layout's params while TagFlowLayout adds it
            // itself. A null tag leaves the chip with its inflated text.
            flowlayout.setAdapter(new TagAdapter<String>(bean.getTagArr()) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_change_book_tag, flowlayout, false);
                    if (s != null) {
                        tv.setText(s);
                    }
                    return tv;
                }
            });
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Width spans the screen, height is left to the style, and a touch outside the window
        // cancels the dialog.
        Dialog dialog = new Dialog(getActivity(), R.style.CustomPushDialog);//这里注意把自己的Dialog Style传进去
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_fragment_common);
        dialog.setCanceledOnTouchOutside(true);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(lp);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_dialog://关闭弹窗
                dismissAllowingStateLoss();
                break;
            case R.id.tv_change_book_unlike:
                if (bean != null) {
                    // Passes the bag order id, the book id, the fixed value 4 and the cover
                    // picture to the change-book screen. The dialog closes whether or not a bean
                    // was present.
                    IntentHelper.showChangeReadBookActivity(getActivity(), bagOrderId, bean.getId(),4,bean.getCoverPicture());
                }
                dismissAllowingStateLoss();
                break;
        }
    }
}
