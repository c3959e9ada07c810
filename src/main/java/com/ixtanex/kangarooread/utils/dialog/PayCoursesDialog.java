/*
 * A pay-course confirmation dialog fragment that makes the user accept a purchase agreement before
 * confirming payment. It is created through newInstance, which stores a PayCourseContent in the
 * arguments. onActivityCreated reads that content back to decide whether the content view is
 * shown. Clicks on the four wired views go through onClick: the confirm button checks the
 * agreement toggle, calls the OnEnterListener and dismisses. The listener comes either from the
 * host context in onAttach or from setOnEnterListener, and show adds the fragment with a commit
 * that tolerates saved state.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.ixtanex.kangarooread.utils.IntentHelper;
import com.ixtanex.kangarooread.utils.Logs;

import java.lang.reflect.Field;

/**
 * The fragment is its own click listener, so every clickable view wired in initView is routed
 * through the single switch in onClick by view id.
 */
public class PayCoursesDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Receives the confirm callback. It may stay null, in which case confirming only dismisses the
     * dialog. Whichever of onAttach or setOnEnterListener assigns it last wins.
     */
    private OnEnterListener onEnterListener;

    private TextView mOk;
    private View mProtocol;
    private View mAgreeProtocol;
    private View mClose;
    private View mContent;
    /**
     * The content read back from the arguments in onActivityCreated. It stays null if the fragment
     * was built without a PayCourseContent under the expected key.
     */
    private PayCourseContent mDialogContent;

    /**
     * Factory that puts the content into a Bundle under the key "DIALOG_CONTNET".
     * onActivityCreated reads that same literal key, so the two strings must stay identical or the
     * content is silently lost.
     */
    public static PayCoursesDialog newInstance(PayCourseContent content) {
        Bundle args = new Bundle();
        // The content is stored as Serializable, so PayCourseContent must implement Serializable.
        // This lets it survive in the arguments when the fragment is recreated by the framework.
        args.putSerializable("DIALOG_CONTNET", content);
        PayCoursesDialog dialog = new PayCoursesDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnEnterListener) {
            onEnterListener = (OnEnterListener) context;
        }
    }

    /**
     * Returns this so the setter can be chained after newInstance. A value set before showing can
     * be overwritten by onAttach as described there; calling it after attach keeps it.
     */
    public PayCoursesDialog setOnEnterListener(OnEnterListener onEnterListener) {
        this.onEnterListener = onEnterListener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pay_courses, null);
        initView(view);
        return view;
    }

    /**
     * Looks up the clickable views and registers this fragment for the confirm button, the
     * agreement link, the agreement toggle and the close icon. Each of those ids must exist in the
     * layout, otherwise setOnClickListener is called on null.
     */
    private void initView(View view) {
        mOk = (TextView) view.findViewById(R.id.ok);
        mOk.setOnClickListener(this);
        mProtocol = view.findViewById(R.id.protocol);
        mProtocol.setOnClickListener(this);
        mAgreeProtocol = view.findViewById(R.id.agree_protocol);
        mAgreeProtocol.setOnClickListener(this);
        mClose = view.findViewById(R.id.iv_close);
        mClose.setOnClickListener(this);
        // The content view is looked up with an id from the com.lihang R class rather than the
        // app's own R. It is not clickable; onActivityCreated only toggles its visibility.
        mContent = view.findViewById(com.lihang.R.id.content);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments is only non-null when the fragment was created through newInstance or
        // otherwise given arguments; constructing it directly and showing it fails here.
        mDialogContent = (PayCourseContent) getArguments().getSerializable("DIALOG_CONTNET");
        if (mDialogContent != null) {
            // GONE rather than INVISIBLE removes the view from layout, so the wrap-content window
            // shrinks when getNeedCommitData is false.
            mContent.setVisibility(mDialogContent.getNeedCommitData() ? View.VISIBLE : View.GONE);
            // The button caption is only replaced when content is present; with null content the
            // button keeps whatever text the layout defines.
            mOk.setText("提交并支付");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomPushDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setContentView(R.layout.dialog_pay_courses);
        // Touching outside the window cancels the dialog without going through onClick, so the
        // listener is not called in that case.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // The window attributes are read, modified and written back with setAttributes; changing
        // the LayoutParams object alone would not update the window.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // The agreement acceptance lives only in the toggle view's selected flag, flipped
                // in the agree_protocol case. Confirming before the toggle is selected shows a
                // toast asking the user to view and accept the purchase agreement, and returns
                // without calling the listener or dismissing.
                if (!mAgreeProtocol.isSelected()) {
                    AppUtil.showShort("请点击查看并同意《小书虫读物在线课程用户购买协议》");
                    return;
                }
                // The listener is notified before dismissal, so it runs while the fragment is
                // still added. With no listener the dialog just closes.
                if (onEnterListener != null) {
                    onEnterListener.onClickOk();
                }
                // dismissAllowingStateLoss lets the dialog close even if the host's state has
                // already been saved, where a plain dismiss would throw.
                dismissAllowingStateLoss();
                break;
            case R.id.protocol:
                // Opens a separate help-detail screen, passing the agreement title and the full
                // agreement as an inline HTML document. The dialog stays open underneath, so the
                // user can return and tick the toggle.
                IntentHelper.showHelpDetailActivity(getContext(), "小书虫读物在线课程用户购买协议",
                        "<section class=\"_135editor\" data-role=\"paragraph\" >\n" +
                                "    <h1 style=\"margin: 0px; text-indent: 0px; border-bottom: 1px solid #d2d2d2; padding: 0px; background: #ffffff; text-align: center;\">\n" +
                                "        <span style=\"font-size: 20px;\"><strong><span style=\"color: #000000; letter-spacing: 0px; font-weight: bold; font-style: normal; background: #ffffff; font-family: 宋体;\">小书虫读物</span></strong><strong><span style=\"color: #000000; letter-spacing: 0px; font-weight: bold; font-style: normal; background: #ffffff; font-family: 宋体;\">在线课程用户</span></strong><strong><span style=\"color: #000000; letter-spacing: 0px; font-weight: bold; font-style: normal; background: #ffffff; font-family: 宋体;\">购买</span></strong><strong><span style=\"color: #000000; letter-spacing: 0px; font-weight: bold; font-style: normal; background: #ffffff; font-family: 宋体;\">协议</span></strong></span>\n" +
                                "    </h1>\n" +
                                "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                                "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><span style=\"font-family:宋体\">蓝鲸示范网络集团提醒您认真、充分理解小书虫读物在线课程用户购买协议（以下简称</span>“本服务”或“小书虫读物在线课程服务”）。蓝鲸示范网络集团同意按本协议的规定及其不时发布的操作规则提供基于互联网的相关服务。服务使用人（以下简称“用户”）使用前应认真阅读并同意本协议下的所有条款，然后按照页面上的提示完成全部的购买程序。用户在进行操作过程中点击“同意”按钮即表示用户完全接受本协议下的全部条款。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">本协议由用户与蓝鲸示范网络集团共同缔结，本协议具有合同效力。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">本协议中协议双方合称协议方。</span>\n" +
                                "    </p>\n" +
                                "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                                "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff\"><span style=\"font-family:宋体\">一、</span> <span style=\"font-family:宋体\">协议内容及签署</span></span></strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">1.用户应当在使用小书虫读物在线课程服务之前认真阅读全部协议内容。只要用户按照程序完成课程购买，平台将默认用户已认真阅读本协议并自愿使用小书虫读物一亲子阅读小程序（以下简称“小程序”“平台”）提供的小书虫读物在线课程服务。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">2. 如果您为未成年人，则您应在法定监护人陪同下审阅本隐私保护政策，经法定监护人审阅并同意后，您方可使用。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">3.用户承诺接受并遵守本协议的约定。如果用户不同意本协议的约定，应立即停止购买行为。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">4. 蓝鲸示范网络集团有权根据需要不时地制订、修改本协议，并以小程序公示的方式进行公告，不再单独通知用户。变更后的协议和规则一经在小程序公布后，立即自动生效。如用户不同意相关变更，应当立即停止使用小书虫读物在线课程服务。用户继续使用本服务，即表示用户接受经修订的协议。</span>\n" +
                                "    </p>\n" +
                                "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                                "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">二、购买者资格</span></strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">进行购买行为的用户，应当是具备完全民事权利能力和完全民事行为能力的自然人、法人或其他组织。若用户不具备前述主体资格，则用户及用户的监护人承担因此而导致的一切后果，且蓝鲸示范网络集团有权注销（永久冻结）用户的小书虫读物在线课程服务账户，并向用户及用户的监护人索偿。</span>\n" +
                                "    </p>\n" +
                                "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                                "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">三、购买者须承担的责任</span></strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">1．自备上网所需要的设备，自行承担上网产生的各项费用。使用自己的设备能够顺利地接入互联网，并能访问小程序主页。对于购买者已购买的课程因自身网络环境造成无法正常观看的，蓝鲸示范网络集团将对此不承担任何责任。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">2．不得利用软件或网络系统漏洞干扰或混乱网络服务。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">3．不得侵犯蓝鲸示范网络集团所享有的著作权以及其它权益。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">4．用户需要对自己在小书虫读物在线课程服务小程序上发布的内容单独承担相应的法律责任。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">5. 用户应当确保小书虫读物在线课程服务账号及密码的安全性。如果丢失或损坏，造成的损失将由本人承担全部后果。用户应当对利用该账号及密码所进行的一切活动负全部责任。对上述行为所衍生的任何损失或损害，蓝鲸示范网络集团不承担任何责任。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">6. 小书虫读物在线课程用户账号所有权归平台所有。用户账号仅限于用户本人使用，禁止赠与、借用、租用、转让或售卖。如果平台发现小书虫读物在线课程使用者并非账号初始注册人，有权不经通知收回账号而无需向账号使用人承担法律责任，由此带来的包括并不限于通讯中断、资料、已购服务清空等损失由用户自行承担。</span>\n" +
                                "    </p>\n" +
                                "    <p style=\"margin-top:0;margin-right:0;margin-bottom:0;padding:0 0 0 0 ;background:#ffffff\">\n" +
                                "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">四、课程退费规则</span></strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><span style=\"font-family:宋体\">小书虫读物在线课程为虚拟内容产品，在购买后</span>24小时内可联系小程序在线客服申请退款，过时不接受任何理由的退款申请，请您理解。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><span style=\"font-family:宋体\">注：</span>24小时内退课余额原路退回；退费时如无法原路退回，需根据客服人员要求提供“身份证正反面复印件、开户行、开户名、银行账号”等信息，如提供信息不全，将无法办理退费。</span>\n" +
                                "    </p>\n" +
                                "    <p style=\"margin-top:0;margin-right:0;margin-bottom:0;padding:0 0 0 0 ;background:#ffffff\">\n" +
                                "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">五、未成年人信息保护（含儿童个人信息保护）</span></strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">我们严格遵守《儿童个人信息网络保护规定》，未征得儿童法定监护人同意的情况下，不非法收集、使用、转移、披露儿童个人信息，并指定专人来负责儿童个人信息保护工作。</span>\n" +
                                "    </p>\n" +
                                "    <p style=\"margin-top:0;margin-right:0;margin-bottom:0;padding:0 0 0 0 ;background:#ffffff\">\n" +
                                "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">六、知识产权</span></strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">1.本服务中所涉及的小书虫读物在线课程图形、音频、文字或其组成，以及其他小书虫读物在线课程标志及产品、服务名称，均为本平台标识。未经本平台事先书面同意，用户不得将本平台标识以任何方式展示、使用或申请注册商标、进行域名注册等，也不得实施向他人明示或暗示有权展示、使用、或其他有权处理本平台标识的行为。用户由于非法使用本平台标识给本平台或他人造成损失的，由用户承担相关法律责任。</span>\n" +
                                "    </p>\n" +
                                "    <p style=\"margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;padding:0 0 0 0 ;background:#ffffff\">\n" +
                                "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">&nbsp;</span>\n" +
                                "    </p>\n" +
                                "    <p style=\"margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;padding:0 0 0 0 ;background:#ffffff\">\n" +
                                "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">2. 经由本平台传送的文字、图片、音频、视频及其他内容，受到著作权法、商标法、专利法或其他法律的保护；未经本平台书面授权许可，用户不得自行或许可第三方进行复制、转载、传播、修改、售卖、衍生其他作品或者从事其他侵犯本平台知识产权的行为。用户在小书虫读物在线课程购买内容仅供用户自己合法使用，用户不得以任何形式，有偿或无偿使得第三方获得内容的全部或部分内容。</span>\n" +
                                "    </p>\n" +
                                "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                                "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">七、特别声明</span></strong>\n" +
                                "    </p>\n" +
                                "    <p style=\"margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;padding:0 0 0 0 ;background:#ffffff\">\n" +
                                "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">1. 为免疑义，用户在此不可撤销地确认其知悉并同意专家及其他用户在小书虫读物在线课程平台发布的内容只代表个人观点，并不反映或代表本平台的观点、立场或政策。平台有权审核、修改、自行删除且无需通知所有用户及专家发布的内容，但对其合法性、准确性和完整性不作任何保证，对任何因此导致的直接的或间接的损失不承担任何责任。</span>\n" +
                                "    </p>\n" +
                                "    <p style=\"margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;padding:0 0 0 0 ;background:#ffffff\">\n" +
                                "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">&nbsp;</span>\n" +
                                "    </p>\n" +
                                "    <p style=\"margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;padding:0 0 0 0 ;background:#ffffff\">\n" +
                                "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">2. 用户因平台公告之系统停机维护、升级、调整，第三方原因如电信部门的通讯设备故障、计算机病毒或黑客攻击、技术问题、网络、电脑故障、系统不稳定性、台风、地震、海啸、洪水、停电、战争、恐怖袭击、政府管制及其他各种不可抗力原因而遭受的一切损失，平台及其合作单位不承担责任；平台对账号上所有服务将尽力维护其安全性及方便性，但对服务中出现的信息（包括但不限于用户发布的信息）删除或储存失败不承担任何责任。因技术故障等不可抗事件影响到服务的正常运行的，平台及其合作单位承诺在第一时间内与相关单位配合，及时处理进行修复，但用户因此而遭受的一切损失，平台及其合作单位不承担责任。</span>\n" +
                                "    </p>\n" +
                                "    <p style=\"margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;padding:0 0 0 0 ;background:#ffffff\">\n" +
                                "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">&nbsp;</span>\n" +
                                "    </p>\n" +
                                "    <p style=\"margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;padding:0 0 0 0 ;background:#ffffff\">\n" +
                                "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">3. 用户充分理解并同意：因业务发展需要、突发情势等，小书虫读物在线课程可能会变更，暂停、限制或者终止部分或全部服务，平台做出该等行为不需要事先进行通知。用户知悉并自愿承担该类风险及相关法律责任。</span>\n" +
                                "    </p>\n" +
                                "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                                "        <strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff\">&nbsp;</span></strong>\n" +
                                "    </p>\n" +
                                "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                                "        <strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">八、适用的法律和管辖权</span></strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">用户和蓝鲸示范网络集团之间的契约将适用中华人民共和国的法律，所有的争端将诉诸于蓝鲸示范网络集团所在地的人民法院。</span>\n" +
                                "    </p>\n" +
                                "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                                "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">九、如本协议中的任何条款无论因何种原因完全或部分无效或不具有执行力，本协议的其余条款仍应有效并且有约束力。</span></strong>\n" +
                                "    </p>\n" +
                                "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                                "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">十、蓝鲸示范网络集团对本服务条款拥有最终解释权</span></strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">关于本协议不明之处，蓝鲸示范网络集团对其拥有最终解释权。</span>\n" +
                                "    </p>\n" +
                                "    <p>\n" +
                                "        <span style=\";font-family:Calibri;font-size:21px\">&nbsp;</span>\n" +
                                "    </p>\n" +
                                "    <p>\n" +
                                "        <br/>\n" +
                                "    </p>\n" +
                                "</section>");
                break;
            // Each tap inverts the selected state, which the layout can render as checked or
            // unchecked. Two taps return it to unaccepted, and the ok case reads this same flag.
            case R.id.agree_protocol:
                mAgreeProtocol.setSelected(!mAgreeProtocol.isSelected());
                break;
            case R.id.iv_close:
                // Closing via the icon only dismisses; the listener is never called on this path.
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Mark the fragment as shown via reflection so the commit can skip the state-loss check
            Field mDismissed = this.getClass().getSuperclass().getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this, false);
            // Both fields are looked up on the direct superclass of the runtime class. A further
            // subclass of this dialog would look on PayCoursesDialog instead, fail to find them,
            // and land in the catch block.
            Field mShownByMe = this.getClass().getSuperclass().getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, true);
            // The fragment is added without a container, so it exists only as the dialog window
            // and not inside any layout of the host.
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } catch (Throwable e) {
            // Any failure, including a missing reflected field, is only logged under the "debug"
            // tag. The add transaction is never reached, so the dialog simply does not appear and
            // the caller gets no error.
            Logs.loge("debug", e.toString());
        }
    }

    /**
     * Callback for a confirmed purchase. It fires only after the agreement toggle is selected and
     * the confirm button is pressed, and it carries no data, so the implementer must already hold
     * whatever it needs to proceed with payment.
     */
    public interface OnEnterListener {
        void onClickOk();
    }
}
