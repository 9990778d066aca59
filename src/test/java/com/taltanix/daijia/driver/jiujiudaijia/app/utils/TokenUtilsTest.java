package com.taltanix.daijia.driver.jiujiudaijia.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class TokenUtilsTest {

    @Test
    public void tokenFollowsTheParametersInTheirOrder() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("appKey", "k");
        map.put("id", "7");
        List<NameValuePair> list = Arrays.<NameValuePair>asList(new BasicNameValuePair("appKey", "k"), new BasicNameValuePair("id", "7"));
        List<NameValuePair> swapped = Arrays.<NameValuePair>asList(new BasicNameValuePair("id", "7"), new BasicNameValuePair("appKey", "k"));

        assertEquals(TokenUtils.getToken(map), TokenUtils.getToken(list));
        assertNotEquals(TokenUtils.getToken(map), TokenUtils.getToken(swapped));
        assertEquals(32, TokenUtils.getToken(map).length());
    }
}
