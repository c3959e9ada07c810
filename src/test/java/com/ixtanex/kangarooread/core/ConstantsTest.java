/*
 * Checks how Constants picks the backend host from kangarooread.* system properties and the "HOST"
 * preference, and how it builds request URIs on that host. Each test sets its properties first and
 * then reads the values back through Constants, so the expected strings show the resolution rules.
 * One of these rules is that a missing trailing slash is added. clear() runs after every test and
 * removes all five properties, so no host carries over into the next test.
 */
package com.ixtanex.kangarooread.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.ixtanex.kangarooread.utils.Constants;
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.ixtanex.kangarooread.base.BaseApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backend host is a setting picked by "HOST"; request addresses are built on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ConstantsTest {

    @After
    public void clear() {
        // System properties are shared by the whole JVM, so without this a later test would
        // resolve a host left over from an earlier one.
        System.clearProperty("kangarooread.host");
        System.clearProperty("kangarooread.host.0");
        System.clearProperty("kangarooread.host.1");
        System.clearProperty("kangarooread.imageDomain");
        System.clearProperty("kangarooread.webDomain");
    }

    @Test
    public void hostComesFromTheSettingThatHostSelects() {
        // host.0 has no trailing slash and host.1 has one, yet both come back with exactly one
        // slash.
        System.setProperty("kangarooread.host.0", "http://127.0.0.1:4000");
        System.setProperty("kangarooread.host.1", "http://127.0.0.1:4001/");
        // Index 0 selects kangarooread.host.0. Storing 1 below changes the result on the next
        // call, so the preference is read each time getRealHost runs.
        SpUtils.putInt(RuntimeEnvironment.getApplication(), "HOST", 0);
        assertEquals("http://127.0.0.1:4000/", Constants.getRealHost());
        SpUtils.putInt(RuntimeEnvironment.getApplication(), "HOST", 1);
        assertEquals("http://127.0.0.1:4001/", Constants.getRealHost());
    }

    @Test
    public void oneSettingServesBothHosts() {
        // Only the plain host property is set here, and it wins even with HOST at 1. The image
        // domain equals that host, and the web domain is that host plus "h5/".
        System.setProperty("kangarooread.host", "http://127.0.0.1:5000/");
        SpUtils.putInt(RuntimeEnvironment.getApplication(), "HOST", 1);
        assertEquals("http://127.0.0.1:5000/", Constants.getRealHost());
        assertEquals("http://127.0.0.1:5000/", Constants.getImageDomain());
        assertEquals("http://127.0.0.1:5000/h5/", Constants.getWebViewDomain());
        // An explicit imageDomain overrides the value derived from the host, and the public field
        // imageDomain is expected to agree with the getter.
        System.setProperty("kangarooread.imageDomain", "http://127.0.0.1:5001");
        assertEquals("http://127.0.0.1:5001/", Constants.getImageDomain());
        assertEquals("http://127.0.0.1:5001/", Constants.imageDomain);
    }

    @Test
    public void makeUriAddsEncodedQuery() {
        System.setProperty("kangarooread.host", "http://127.0.0.1:5000/");
        // LinkedHashMap keeps insertion order, so the query lists pageNum before name.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("pageNum", 2);
        params.put("name", "绘本 a&b");
        // The name is UTF-8 percent-encoded, with the space written as + and & written as %26, so
        // it cannot split the query.
        String uri = Constants.makeUri("v1/book/list", params);
        assertEquals("http://127.0.0.1:5000/v1/book/list?pageNum=2&name=%E7%BB%98%E6%9C%AC+a%26b", uri);
        // Null params give the bare address with no "?".
        assertEquals("http://127.0.0.1:5000/v1/book/list", Constants.makeUri("v1/book/list", null));
    }

    @Test
    public void makePlaceHolderUriFillsThePath() {
        System.setProperty("kangarooread.host", "http://127.0.0.1:5000/");
        // The array fills the %s in the path, giving .../book_list/42, and the null third argument
        // adds no query.
        String uri = Constants.makePlaceHolderUri("v2/order/coupon/book_list/%s", new Object[]{42}, null);
        assertEquals("http://127.0.0.1:5000/v2/order/coupon/book_list/42", uri);
    }

    @Test
    public void paymentHasTheTwentyThreeFlows() {
        // Adding or removing a PAYMENT constant changes this count and fails the test.
        assertEquals(23, Constants.PAYMENT.values().length);
        // valueOf throws for an unknown name, so reaching the comparison already proves that the
        // constant exists.
        assertTrue(Constants.PAYMENT.valueOf("H5_ALI_PAY") != null);
    }
}
