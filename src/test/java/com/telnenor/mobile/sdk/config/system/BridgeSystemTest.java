package com.telnenor.mobile.sdk.config.system;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telnenor.mobile.sdk.config.system.bridge.ContainerPluginBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 20: defineAndVerify runs the checks of each group against the classes present and caches
 * the result; ContainerPluginBridge, whose ad container class the app does not hold, fails.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeSystemTest {

    @Test
    public void eachGroupIsVerifiedOnceAndTheMissingContainerFails() {
        BridgeSystem bridge = new BridgeSystem();
        for (BridgeSystem.GroupType type : BridgeSystem.GroupType.values()) {
            assertTrue(type.name(), BridgeSystem.defineAndVerify(type));
            assertTrue(type.name(), bridge.isTypeChecked(type) && bridge.isTypeAvailable(type));
        }
        assertNull(ContainerPluginBridge.getInstance());
    }
}
