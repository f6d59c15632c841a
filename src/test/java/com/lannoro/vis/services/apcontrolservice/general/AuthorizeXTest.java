/*
 * Checks that generateApNewPassWord turns a prefixed encoded MAC string into a fixed 32-character
 * lowercase hex password.
 */
package com.lannoro.vis.services.apcontrolservice.general;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AuthorizeXTest {

    @Test
    public void passwordComesFromDecodedMacWithItsZeros() {
        // "MhXSh5nyateg" 编码了 a4:50:46:12:3c:7e，其中 S 为 0；密码为 MD5("a45046123c7e" + "123" + 私钥)
        assertEquals("ed106505a6c35735cdb02b81cb63a314", AuthorizeX.generateApNewPassWord("Lannoro123MhXSh5nyateg"));
    }
}
