/*
 * Checks PayRequest.genSignedUrlParamString: a good order gives its parameters sorted by name and
 * URL-encoded, with quantity=1 and the key as cpprivatekey, and the signvalue last; refused orders
 * or keys give null.
 */
package com.lenovo.pay.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayRequestTest {

    private static PayRequest request(String orderNo, int price) {
        PayRequest request = new PayRequest();
        request.addParam("appid", "300001");
        request.addParam("waresid", 7);
        request.addParam("exorderno", orderNo);
        request.addParam("price", price);
        request.addParam("cpprivateinfo", "a b&c");
        return request;
    }

    @Test
    public void signedStringIsSortedEncodedAndEndsWithTheSignValue() {
        String url = request("order-1", 100).genSignedUrlParamString("KEY+1");
        // Encoding turns "a b&c" into a+b%26c and KEY+1 into KEY%2B1. The signvalue joins raw
        // values: 7, "a b&c", "order-1", 100, 1, 300001.
        assertEquals("appid=300001&cpprivateinfo=a+b%26c&cpprivatekey=KEY%2B1&exorderno=order-1"
                + "&price=100&quantity=1&waresid=7&signvalue=7a b&corder-11001300001", url);
    }

    @Test
    public void refusedOrdersGiveNull() {
        assertNull(request("", 100).genSignedUrlParamString("KEY"));
        // Refused: an empty order no, one of 51 chars, one with '=' or '&', an empty key, and the
        // smallest price whose product with 1000 exceeds Integer.MAX_VALUE.
        assertNull(request("123456789012345678901234567890123456789012345678901", 100).genSignedUrlParamString("KEY"));
        assertNull(request("a=b", 100).genSignedUrlParamString("KEY"));
        assertNull(request("a&b", 100).genSignedUrlParamString("KEY"));
        assertNull(request("order-1", 100).genSignedUrlParamString(""));
        assertNull(request("order-1", Integer.MAX_VALUE / 1000 + 1).genSignedUrlParamString("KEY"));
    }
}
