/*
 * Checks that every field of SqualeConfiguration survives saveConfiguration followed by
 * readConfiguration on the app context. It also checks two cases with nothing useful saved. With
 * no keys stored, read gives blanks, port 5060 and protocol "udp". After clearConfiguration, read
 * gives blanks, port 0 and protocol "".
 */
package com.torvitec.proserv.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqualeConfigurationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedSettingsAreReadBack() {
        SqualeConfiguration conf = new SqualeConfiguration();
        conf.setUserName("alice");
        conf.setDisplayName("Alice");
        conf.setLoginName("alogin");
        conf.setPassword("secret");
        conf.setDomain("sip.example");
        // Domain and proxy ports are ints, while the SBC port further down is kept and read back
        // as the String "5061".
        conf.setDomainPort(5070);
        conf.setDirectProtocol("tls");
        conf.setEnableOutboundProxy(true);
        conf.setOutboundProxy("proxy.example");
        conf.setOutboundProxyPort(5080);
        conf.setDisableEncoding(true);
        conf.setEnableIncomingNotification(true);
        conf.setSbcPublicIpAddress("sbc.example");
        conf.setSbcPort("5061");
        conf.setGatewayPublicIpAddress("gw.example");
        conf.saveConfiguration(context);

        SqualeConfiguration read = SqualeConfiguration.readConfiguration(context);
        assertEquals("alice", read.getUserName());
        assertEquals("Alice", read.getDisplayName());
        assertEquals("alogin", read.getLoginName());
        assertEquals("secret", read.getPassword());
        assertEquals("sip.example", read.getDomain());
        assertEquals(5070, read.getDomainPort());
        assertEquals("tls", read.getDirectProtocol());
        assertTrue(read.isEnableOutboundProxy());
        assertEquals("proxy.example", read.getOutboundProxy());
        assertEquals(5080, read.getOutboundProxyPort());
        assertTrue(read.isDisableEncoding());
        assertTrue(read.isEnableIncomingNotification());
        assertEquals("sbc.example", read.getSbcPublicIpAddress());
        assertEquals("5061", read.getSbcPort());
        assertEquals("gw.example", read.getGatewayPublicIpAddress());
    }

    @Test
    public void missingKeysGiveTheDefaultsAndClearGivesBlanks() {
        // Nothing has been saved in this test, so every key is missing and the defaults apply:
        // 5060 for both ports and "udp" for the protocol.
        SqualeConfiguration read = SqualeConfiguration.readConfiguration(context);
        assertEquals("", read.getUserName());
        assertEquals(5060, read.getDomainPort());
        assertEquals(5060, read.getOutboundProxyPort());
        assertEquals("udp", read.getDirectProtocol());
        assertEquals("", read.getSbcPort());

        // clearConfiguration must store blank values rather than remove the keys. Otherwise the
        // reads below would give the defaults 5060 and "udp" again instead of 0 and "".
        new SqualeConfiguration().clearConfiguration(context);
        read = SqualeConfiguration.readConfiguration(context);
        assertEquals(0, read.getDomainPort());
        assertEquals(0, read.getOutboundProxyPort());
        assertEquals("", read.getDirectProtocol());
        assertEquals("", read.getDomain());
        assertFalse(read.isEnableOutboundProxy());
    }
}
