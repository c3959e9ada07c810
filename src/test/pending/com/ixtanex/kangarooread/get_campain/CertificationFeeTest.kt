// Fails: served with needCommitData true, the first open of the 2680 detail ends in onFail ("网络连接错误") before GET_CAMP_BUYS; cause not found yet.
// Belongs in CampsTest (uses its openApplied2680, sent, and imports Looper, DialogFragment, PayAppLink, ShadowToast).
    @Test
    fun theCertificationFeeIsPaidOnTheCampsOrder() {
        PayAppLink.reset()
        val detail = openApplied2680("\"haveNoClass\":false,\"needCommitData\":true,\"dataStatus\":0,\"payCertification\":true,\"certificationPrice\":30,\"orderId\":66")
        backend.setData(Urls.CAMP_ORDER_ALI_PAY, """{"orderInfo":"order=66","orderId":66,"orderType":3}""")
        detail.findViewById<View>(R.id.rl_add_datas_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val ask = detail.supportFragmentManager.findFragmentByTag("CommonDialogFragment") as DialogFragment
        assertTrue(visibleTexts(ask.dialog!!.window!!.decorView).contains("须支付30元证书制证费用\n若无需考证则无需填写资料"))
        ask.dialog!!.findViewById<View>(R.id.ok).performClick()
        waitUntil { shadowOf(app).latestPopupWindow?.contentView?.findViewById<View>(R.id.tv_pay) != null }
        val pay = shadowOf(app).latestPopupWindow.contentView
        pay.findViewById<View>(R.id.rl_alipay).performClick()
        pay.findViewById<View>(R.id.tv_pay).performClick()
        waitUntil { backend.getRequests(Urls.CAMP_ORDER_ALI_PAY).isNotEmpty() }
        assertEquals(66, sent(backend.getRequests(Urls.CAMP_ORDER_ALI_PAY).single()).getIntValue("orderId"))
        // the pay app answers unpaid: nothing counts as paid
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付已取消" }
        assertEquals(listOf<Any>("order=66"), PayAppLink.getSent())
    }

