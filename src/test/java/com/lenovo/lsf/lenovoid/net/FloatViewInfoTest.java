/*
 * Checks that getUrl appends the st once, however often it is called.
 */
package com.lenovo.lsf.lenovoid.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FloatViewInfoTest {

    @Test
    public void urlCarriesTheStOnceHoweverOftenItIsRead() {
        FloatViewInfo info = new FloatViewInfo();
        info.setUrl("http://forum.example/game?id=1");
        info.setStData("st1");
        // The first read must not cause the second to repeat the st.
        info.getUrl();
        assertEquals("http://forum.example/game?id=1&lpsust=st1", info.getUrl());
    }
}
