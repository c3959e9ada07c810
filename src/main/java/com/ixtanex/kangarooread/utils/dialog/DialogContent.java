/*
 * Serializable holder for a dialog's title, text, button labels and visibility, gravity, title
 * image and edit length limit; both buttons show by default.
 */
package com.ixtanex.kangarooread.utils.dialog;

import android.view.Gravity;
import android.view.View;

import java.io.Serializable;
import java.util.List;

public class DialogContent implements Serializable {
    public String title, content;
    public SerializableSpannableString spannableContent;
    /** 实现类，必须可以序列化 */
    public List list;
    public String cancel = "取消", ok = "确认";
    public boolean showCancelBtn = true, showOkBtn = true;
    public int gravity = Gravity.CENTER;
    public View body;
    public int titleImageRes = 0;
    public int editMaxLength = 0;

}
