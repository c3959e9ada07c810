/*
 * Shows identity details handed over by the launching screen so the user can confirm them, then
 * posts them with the logged-in user's id to the real-name endpoint and closes once the server
 * answers. The Intent extras are read lazily, so nothing is parsed until setView or a request
 * first touches a field. Every network call follows the same pattern: show the progress dialog,
 * fill an ArrayMap with the request fields, pass it to RequestHelper.doBaseRequest, and react in
 * whichever callback fires. Two payment helpers submit an order id to an Alipay or a WeChat
 * endpoint and hand the response to shared payment callbacks. A text link opens the purchase
 * agreement, which is stored here as inline HTML.
 */
package com.ixtanex.kangarooread.course.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.member.address_selector.AddressBean
import com.ixtanex.kangarooread.member.address_selector.AreaPickerView
import com.ixtanex.kangarooread.member.entity.IdentityBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack
import kotlinx.android.synthetic.main.activity_join_school.*

class JoinSchoolActivity : CommonActivity() {
    // Extra "bean" cast to IdentityBean. A missing extra or one of another type makes the cast
    // throw on first access, and that first access is setView inside onCreate, so the screen fails
    // at launch rather than later.
    private val identityBean: IdentityBean by lazy {
        intent.getSerializableExtra("bean") as IdentityBean
    }
    private val amount: String? by lazy {
        intent.getStringExtra("amount")
    }
    // Key "id_" with a trailing underscore is a different extra from "id" read by classId below.
    // An absent extra yields 0, not null.
    private val collegeRegisterItemId: Int by lazy {
        intent.getIntExtra("id_", 0)
    }
    // Key "id", defaulting to 0 when the launching Intent does not carry it.
    private val classId: Int by lazy { intent.getIntExtra("id", 0) }
    // Built on first access only, so AppUtil.getAddress is not called unless this list or the
    // picker below is touched. The picker is created from that list with the R.style.Dialog theme.
    private val addressBeans: List<AddressBean> by lazy {
        AppUtil.getAddress(applicationContext)
    }
    private val areaPickerView: AreaPickerView by lazy {
        AreaPickerView(this, R.style.Dialog, addressBeans)
    }
    private var province = ""
    private var city = ""
    private var county = ""

    // The synthetic view lookups right after super.onCreate rely on the layout named by
    // getLayoutId already being set by that call. All three views share this activity as their
    // listener, and onClick tells them apart by id.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tv_agree_protocol.setOnClickListener(this)
        tv_protocol.setOnClickListener(this)
        btn.setOnClickListener(this)
        // Reading identityBean here resolves the lazy Intent extra, so a bad "bean" extra shows up
        // immediately on creation.
        setView(identityBean)
    }

    // Copies the confirmed identity into the read-only form. Apart from the phone line, every
    // value shown comes from the passed-in bean, and bindUserRealInfo later submits the bean's
    // values rather than the view text.
    private fun setView(pData: IdentityBean) {
        // The phone comes from the logged-in session's account, not from the identity bean, so it
        // shows the account's contact number even if the bean holds other data.
        et_phone.text = BaseApplication.getInstance().user.accountVo.contactPhone
        et_realname.text = pData.realName
        et_wechat_no.text = if (pData.gender == "1") "男" else "女"
        tv_id_no.text = pData.ocrIdentity
        tv_area_info.text = pData.address
    }

    // Dispatches the three registered clicks by view id.
    @SuppressLint("NewApi")
    override fun onClick(view: View?) {
        // Calls the base class first so any handling it does for shared views still runs before
        // this dispatch.
        super.onClick(view)
        // A null view gives a null id, which matches no branch, so the call does nothing beyond
        // the super call.
        when (view?.id) {
            // The confirm button submits the identity data. The submission itself closes the
            // screen on success.
            R.id.btn -> {
                bindUserRealInfo()
            }
            // Flips the selected state on each tap, so the view's selected drawable acts as an
            // agree checkbox. Tapping twice returns it to its starting state.
            R.id.tv_agree_protocol -> tv_agree_protocol.isSelected = !tv_agree_protocol.isSelected
            // Opens the help detail screen with a fixed title and the full agreement as one inline
            // HTML literal. Editing the agreement text means editing this string, and it must stay
            // valid HTML with escaped quotes because the target screen renders it as markup.
            R.id.tv_protocol -> IntentHelper.showHelpDetailActivity(applicationContext, "好奇说绘本在线课程用户购买协议", "<section class=\"_135editor\" data-role=\"paragraph\" >\n" +
                    "    <h1 style=\"margin: 0px; text-indent: 0px; border-bottom: 1px solid #d2d2d2; padding: 0px; background: #ffffff; text-align: center;\">\n" +
                    "        <span style=\"font-size: 20px;\"><strong><span style=\"color: #000000; letter-spacing: 0px; font-weight: bold; font-style: normal; background: #ffffff; font-family: 宋体;\">好奇说绘本</span></strong><strong><span style=\"color: #000000; letter-spacing: 0px; font-weight: bold; font-style: normal; background: #ffffff; font-family: 宋体;\">在线课程用户</span></strong><strong><span style=\"color: #000000; letter-spacing: 0px; font-weight: bold; font-style: normal; background: #ffffff; font-family: 宋体;\">购买</span></strong><strong><span style=\"color: #000000; letter-spacing: 0px; font-weight: bold; font-style: normal; background: #ffffff; font-family: 宋体;\">协议</span></strong></span>\n" +
                    "    </h1>\n" +
                    "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                    "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><span style=\"font-family:宋体\">示例网络服务商提醒您认真、充分理解好奇说绘本在线课程用户购买协议（以下简称</span>“本服务”或“好奇说绘本在线课程服务”）。示例网络服务商同意按本协议的规定及其不时发布的操作规则提供基于互联网的相关服务。服务使用人（以下简称“用户”）使用前应认真阅读并同意本协议下的所有条款，然后按照页面上的提示完成全部的购买程序。用户在进行操作过程中点击“同意”按钮即表示用户完全接受本协议下的全部条款。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">本协议由用户与示例网络服务商共同缔结，本协议具有合同效力。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">本协议中协议双方合称协议方。</span>\n" +
                    "    </p>\n" +
                    "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                    "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff\"><span style=\"font-family:宋体\">一、</span> <span style=\"font-family:宋体\">协议内容及签署</span></span></strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">1.用户应当在使用好奇说绘本在线课程服务之前认真阅读全部协议内容。只要用户按照程序完成课程购买，平台将默认用户已认真阅读本协议并自愿使用好奇说绘本一亲子阅读小程序（以下简称“小程序”“平台”）提供的好奇说绘本在线课程服务。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">2. 如果您为未成年人，则您应在法定监护人陪同下审阅本隐私保护政策，经法定监护人审阅并同意后，您方可使用。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">3.用户承诺接受并遵守本协议的约定。如果用户不同意本协议的约定，应立即停止购买行为。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">4. 示例网络服务商有权根据需要不时地制订、修改本协议，并以小程序公示的方式进行公告，不再单独通知用户。变更后的协议和规则一经在小程序公布后，立即自动生效。如用户不同意相关变更，应当立即停止使用好奇说绘本在线课程服务。用户继续使用本服务，即表示用户接受经修订的协议。</span>\n" +
                    "    </p>\n" +
                    "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                    "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">二、购买者资格</span></strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">进行购买行为的用户，应当是具备完全民事权利能力和完全民事行为能力的自然人、法人或其他组织。若用户不具备前述主体资格，则用户及用户的监护人承担因此而导致的一切后果，且示例网络服务商有权注销（永久冻结）用户的好奇说绘本在线课程服务账户，并向用户及用户的监护人索偿。</span>\n" +
                    "    </p>\n" +
                    "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                    "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">三、购买者须承担的责任</span></strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">1．自备上网所需要的设备，自行承担上网产生的各项费用。使用自己的设备能够顺利地接入互联网，并能访问小程序主页。对于购买者已购买的课程因自身网络环境造成无法正常观看的，示例网络服务商将对此不承担任何责任。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">2．不得利用软件或网络系统漏洞干扰或混乱网络服务。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">3．不得侵犯示例网络服务商所享有的著作权以及其它权益。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">4．用户需要对自己在好奇说绘本在线课程服务小程序上发布的内容单独承担相应的法律责任。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">5. 用户应当确保好奇说绘本在线课程服务账号及密码的安全性。如果丢失或损坏，造成的损失将由本人承担全部后果。用户应当对利用该账号及密码所进行的一切活动负全部责任。对上述行为所衍生的任何损失或损害，示例网络服务商不承担任何责任。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">6. 好奇说绘本在线课程用户账号所有权归平台所有。用户账号仅限于用户本人使用，禁止赠与、借用、租用、转让或售卖。如果平台发现好奇说绘本在线课程使用者并非账号初始注册人，有权不经通知收回账号而无需向账号使用人承担法律责任，由此带来的包括并不限于通讯中断、资料、已购服务清空等损失由用户自行承担。</span>\n" +
                    "    </p>\n" +
                    "    <p style=\"margin-top:0;margin-right:0;margin-bottom:0;padding:0 0 0 0 ;background:#ffffff\">\n" +
                    "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">四、课程退费规则</span></strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><span style=\"font-family:宋体\">好奇说绘本在线课程为虚拟内容产品，在购买后</span>24小时内可联系小程序在线客服申请退款，过时不接受任何理由的退款申请，请您理解。</span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><span style=\"font-family:宋体\">注：</span>24小时内退课余额原路退回；退费时如无法原路退回，需根据客服人员要求提供“身份证正反面复印件、开户行、开户名、银行账号”等信息，如提供信息不全，将无法办理退费。</span>\n" +
                    "    </p>\n" +
                    "    <p style=\"margin-top:0;margin-right:0;margin-bottom:0;padding:0 0 0 0 ;background:#ffffff\">\n" +
                    "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">五、未成年人信息保护（含儿童个人信息保护）</span></strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">我们严格遵守《儿童个人信息网络保护规定》，未征得儿童法定监护人同意的情况下，不非法收集、使用、转移、披露儿童个人信息，并指定专人来负责儿童个人信息保护工作。</span>\n" +
                    "    </p>\n" +
                    "    <p style=\"margin-top:0;margin-right:0;margin-bottom:0;padding:0 0 0 0 ;background:#ffffff\">\n" +
                    "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">六、知识产权</span></strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">1.本服务中所涉及的好奇说绘本在线课程图形、音频、文字或其组成，以及其他好奇说绘本在线课程标志及产品、服务名称，均为本平台标识。未经本平台事先书面同意，用户不得将本平台标识以任何方式展示、使用或申请注册商标、进行域名注册等，也不得实施向他人明示或暗示有权展示、使用、或其他有权处理本平台标识的行为。用户由于非法使用本平台标识给本平台或他人造成损失的，由用户承担相关法律责任。</span>\n" +
                    "    </p>\n" +
                    "    <p style=\"margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;padding:0 0 0 0 ;background:#ffffff\">\n" +
                    "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">&nbsp;</span>\n" +
                    "    </p>\n" +
                    "    <p style=\"margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;padding:0 0 0 0 ;background:#ffffff\">\n" +
                    "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">2. 经由本平台传送的文字、图片、音频、视频及其他内容，受到著作权法、商标法、专利法或其他法律的保护；未经本平台书面授权许可，用户不得自行或许可第三方进行复制、转载、传播、修改、售卖、衍生其他作品或者从事其他侵犯本平台知识产权的行为。用户在好奇说绘本在线课程购买内容仅供用户自己合法使用，用户不得以任何形式，有偿或无偿使得第三方获得内容的全部或部分内容。</span>\n" +
                    "    </p>\n" +
                    "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                    "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">七、特别声明</span></strong>\n" +
                    "    </p>\n" +
                    "    <p style=\"margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;padding:0 0 0 0 ;background:#ffffff\">\n" +
                    "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">1. 为免疑义，用户在此不可撤销地确认其知悉并同意专家及其他用户在好奇说绘本在线课程平台发布的内容只代表个人观点，并不反映或代表本平台的观点、立场或政策。平台有权审核、修改、自行删除且无需通知所有用户及专家发布的内容，但对其合法性、准确性和完整性不作任何保证，对任何因此导致的直接的或间接的损失不承担任何责任。</span>\n" +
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
                    "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\">3. 用户充分理解并同意：因业务发展需要、突发情势等，好奇说绘本在线课程可能会变更，暂停、限制或者终止部分或全部服务，平台做出该等行为不需要事先进行通知。用户知悉并自愿承担该类风险及相关法律责任。</span>\n" +
                    "    </p>\n" +
                    "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                    "        <strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff\">&nbsp;</span></strong>\n" +
                    "    </p>\n" +
                    "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                    "        <strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">八、适用的法律和管辖权</span></strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">用户和示例网络服务商之间的契约将适用中华人民共和国的法律，所有的争端将诉诸于示例网络服务商所在地的人民法院。</span>\n" +
                    "    </p>\n" +
                    "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                    "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">九、如本协议中的任何条款无论因何种原因完全或部分无效或不具有执行力，本协议的其余条款仍应有效并且有约束力。</span></strong>\n" +
                    "    </p>\n" +
                    "    <p style=\"text-align:left;margin-top:0;margin-right:0;margin-bottom:0;margin-left:0;text-indent:0;background:#ffffff\" align=\"left\">\n" +
                    "        <span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><strong><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-weight:bold;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">十、示例网络服务商对本服务条款拥有最终解释权</span></strong><span style=\";font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff\"><br/></span><span style=\";;font-family:宋体;color:#000000;letter-spacing:0;font-style:normal;font-size:13px;background:#ffffff;font-family:宋体\">关于本协议不明之处，示例网络服务商对其拥有最终解释权。</span>\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        <span style=\";font-family:Calibri;font-size:21px\">&nbsp;</span>\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        <br/>\n" +
                    "    </p>\n" +
                    "</section>")
        }
    }

    private fun createRegisterOrder() {
        val map = ArrayMap<String, Any>()
        map["collegeRegisterItemId"] = collegeRegisterItemId
        map["classInfoId"] = classId
        map["realName"] = et_realname.text.toString()
        map["wechatNo"] = et_wechat_no.text.toString()
        map["phone"] = et_phone.text.toString()
        map["province"] = province
        map["city"] = city
        map["district"] = county
        showProgressDialog()
        RequestHelper.doBaseRequest(this,
                1,
                map,
                null,
                Urls.CREATE_REGISTER_ORDER, object : RequestHelper.OnDataBack<CreateOrderBean> {
            override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null && !pData.free) {

                    PaymentTypeDialog(applicationContext, object : PaymentTypeDialog.OnPayClickListener {
                        override fun onAliPay() {
                            alipay(pData.orderId, pData.orderType.toInt())
                        }

                        override fun onWechatPay() {
                            wechatpay(pData.orderId, pData.orderType.toInt())
                        }
                    }).showPopupWindow()
                }else if (pData != null && pData.free) {
                    AppUtil.showShort("支付成功")

                    finish()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) AppUtil.showShort(resultStatus.message)
            }
        }
        )
    }

    // Requests Alipay payment data for an existing order. Only orderId goes into the request body.
    // orderType is never sent and is only handed to AliPayOnDataBack, together with the
    // SCHOOL_COURSE_PAY tag and the same orderId, which handles the response.
    internal fun alipay(orderId: Int, orderType: Int) {
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        // The dialog is shown before the request starts. No dismiss call appears in this method,
        // because the response goes straight to the AliPayOnDataBack object instead of an inline
        // callback.
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.REGISTER_ORDER_PAY_ALIPAY,
                AliPayOnDataBack(this, Constants.PAYMENT.SCHOOL_COURSE_PAY, orderId, orderType))
    }

    // Same flow as alipay, but against the WeChat payment endpoint and with WechatPayOnDataBack
    // receiving the response. orderType again travels only to the callback and not in the request
    // map.
    internal fun wechatpay(orderId: Int, orderType: Int) {
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.REGISTER_ORDER_PAY_WECHAT
                , WechatPayOnDataBack(this, Constants.PAYMENT.SCHOOL_COURSE_PAY, orderId, orderType))
    }

    // Submits the identity confirmed on this screen. The progress dialog goes up before the map is
    // built, and each callback dismisses it.
    private fun bindUserRealInfo() {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        // Every identity value is read from the Intent bean and not from the displayed views, so
        // what is sent does not depend on the form's text.
        map["address"] = identityBean.address
        map["authImg"] = identityBean.authImg
        map["gender"] = identityBean.gender
        // The OCR identity number is sent twice, under both "identity" and "ocrIdentity". The
        // server therefore receives the same value in each field.
        map["identity"] = identityBean.ocrIdentity
        map["ocrIdentity"] = identityBean.ocrIdentity
        map["realName"] = identityBean.realName
        // userId comes from the current session's user, so this call relies on a logged-in user
        // being present in BaseApplication.
        map["userId"] = BaseApplication.getInstance().user.id
        RequestHelper.doBaseRequest(this,
                1,
                map,
                null,
                Urls.USER_REAL_INFO, object : RequestHelper.OnDataBack<Boolean> {

            // Finishes the screen whenever a response arrives, whatever the Boolean is. That
            // includes false and null.
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                finish()
            }

            // On failure the dialog is dismissed and the screen stays open, so the user can press
            // the button again. A server message is shown only when a status object is supplied; a
            // null status fails silently.
            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        }
        )
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    // Title shown in the action bar, which showActionBar below enables.
    override fun getActionBarTitle(): String {
        return "确认认证信息页"
    }

    // Configuration hooks read by the base activity: the layout to use, a visible back button and
    // action bar, no EventBus registration, and immersive mode on.
    override fun getLayoutId(): Int = R.layout.activity_join_school
    override fun showBackBtn(): Boolean = true
    override fun showActionBar(): Boolean = true
    override fun registerEventbus(): Boolean = false
    override fun isImmerse(): Boolean = true
}
