/*
 * Serializable settings for a list dialog: its items, button labels, and which of cancel, ok and
 * close show.
 */
package com.ixtanex.kangarooread.utils.dialog;

import java.io.Serializable;
import java.util.List;

public class PresentListDialogContent<T> implements Serializable {
    /** 实现类，必须可以序列化 */
    public List<T> list;
    public String cancel = "取消", ok = "确认";
    public boolean showCancelBtn = true, showOkBtn = true,showCloseBtn = false;

}
