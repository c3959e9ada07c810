/*
 * A confirmation dialog that shows the current book's cover next to a candidate replacement with
 * its cover, sale title, detail text and tag chips. newInstance stores the old cover string and
 * the new ReadBookBean in the arguments. onCreateView binds the views, and onActivityCreated fills
 * them from those arguments. Only the OK button reports back, through OnEnterListener, and both
 * buttons dismiss the dialog.
 */
package com.ixtanex.kangarooread.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.components.Book;
import com.ixtanex.kangarooread.components.CustomButton;
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

/**
 * 确定换书弹窗
 */
public class ConfirmChangeBookDialogFragment extends DialogFragment implements View.OnClickListener {

    private ImageView mCancel;
    private CustomButton mOk;
    private Book  oldBook,newBook;
    private TextView bookName,bookDetail;
    private TagFlowLayout flowlayout;

    /**
     * Set by setOnEnterListener or taken from the host activity in onAttach. It stays null when
     * neither applies, and OK then only closes the dialog.
     */
    private OnEnterListener onEnterListener;
    private String oldBookImg;
    private ReadBookBean newBookBean;

    /**
     * 新建弹窗
     */
    public static ConfirmChangeBookDialogFragment newInstance(String oldBook,ReadBookBean newBook) {
        Bundle args = new Bundle();
        // The two keys differ only by the trailing underscore and must match the reads in
        // onActivityCreated.
        args.putString("DIALOG_CONTNET", oldBook);
        args.putSerializable("DIALOG_CONTNET_", newBook);
        ConfirmChangeBookDialogFragment fragment = new ConfirmChangeBookDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs when the fragment is added, after chained setters. So a host activity
        // implementing OnEnterListener replaces a listener passed earlier.
        if (context instanceof OnEnterListener) {
            onEnterListener = (OnEnterListener) context;
        }
    }

    public ConfirmChangeBookDialogFragment setOnEnterListener(OnEnterListener onEnterListener) {
        this.onEnterListener = onEnterListener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_change_book, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mCancel = view.findViewById(R.id.cancel);
        mOk = view.findViewById(R.id.ok);
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);


        oldBook = view.findViewById(R.id.old_book);
        newBook = view.findViewById(R.id.book_img);
        bookName = view.findViewById(R.id.book_name);
        bookDetail = view.findViewById(R.id.tv_book_detail);
        flowlayout = view.findViewById(R.id.flowlayout);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        oldBookImg = getArguments().getString("DIALOG_CONTNET");
        // The new book bean is read here without a null check, so newInstance must receive a
        // non-null bean. The old cover string goes straight to setBookImage.
        newBookBean = (ReadBookBean) getArguments().getSerializable("DIALOG_CONTNET_");
        oldBook.setBookImage(oldBookImg);
        newBook.setBookImage(newBookBean.getCoverPicture());
        bookName.setText(newBookBean.getSaleTitle());
        bookDetail.setText(newBookBean.getBookDetail());
        // Each tag is inflated against flowlayout without attaching, so it picks up that layout's
        // params while TagFlowLayout adds the view. A null tag keeps the chip's inflated text.
        flowlayout.setAdapter(new TagAdapter<String>(newBookBean.getTagArr()) {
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


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Width spans the screen and height comes from the style. An outside tap cancels the
        // dialog without calling the listener.
        Dialog dialog = new Dialog(getActivity(), R.style.CustomPushDialog);//这里注意把自己的Dialog Style传进去
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_confirm_change_book);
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
            // Cancel only closes the dialog, since the interface has no cancel callback.
            case R.id.cancel://关闭弹窗
                dismissAllowingStateLoss();
                break;
            case R.id.ok:
                // The listener runs before the dismissal, while the fragment is still attached.
                if(onEnterListener!=null){
                    onEnterListener.onClickOk();
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * Single-method callback for the confirm button, implemented by the caller or by the host
     * activity.
     */
    public interface OnEnterListener {
        void onClickOk();
    }
}
