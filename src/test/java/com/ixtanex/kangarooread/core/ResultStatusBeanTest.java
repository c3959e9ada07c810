/*
 * Parses the resultStatus part of the response envelope with fastjson and checks that the message
 * reaches getMessage whether the JSON names it "msg" or "message". The one-argument constructor
 * builds a status for failures raised on the device, and its code reads 0.
 */
package com.ixtanex.kangarooread.core;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.ixtanex.kangarooread.net.entity.ResultStatusBean;

import org.junit.Test;

/**
 * The resultStatus of the envelope: code and message (sent as "msg" or "message").
 */
public class ResultStatusBeanTest {

    @Test
    public void readsCodeAndMsg() {
        ResultStatusBean bean = JSON.parseObject("{\"code\":1001,\"msg\":\"请先登录\"}", ResultStatusBean.class);
        assertEquals(1001, bean.getCode());
        assertEquals("请先登录", bean.getMessage());
    }

    @Test
    public void readsMessageToo() {
        ResultStatusBean bean = JSON.parseObject("{\"code\":30001,\"message\":\"库存不足\"}", ResultStatusBean.class);
        assertEquals(30001, bean.getCode());
        assertEquals("库存不足", bean.getMessage());
    }

    @Test
    public void messageOnlyBeanForLocalFailures() {
        ResultStatusBean bean = new ResultStatusBean("网络连接错误");
        // No code is given, and code 0 is expected, which differs from every backend code used in
        // these tests.
        assertEquals(0, bean.getCode());
        assertEquals("网络连接错误", bean.getMessage());
    }
}
