package com.telnenor.mobile.sdk.config.system;

import static org.junit.Assert.assertTrue;

import com.taobao.newxp.view.container.MunionContainerView;
import com.telnenor.mobile.sdk.config.system.bridge.ContainerPluginBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 20: defineAndVerify runs the checks of each group against the classes present and caches
 * the result; ContainerPluginBridge finds the ad container class and creates its view.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeSystemTest {

    @Test
    public void eachGroupIsVerifiedOnce() {
        BridgeSystem bridge = new BridgeSystem();
        for (BridgeSystem.GroupType type : BridgeSystem.GroupType.values()) {
            assertTrue(type.name(), BridgeSystem.defineAndVerify(type));
            assertTrue(type.name(), bridge.isTypeChecked(type) && bridge.isTypeAvailable(type));
        }
    }

    @Test
    public void containerBridgeCreatesTheAdContainerView() {
        ContainerPluginBridge bridge = ContainerPluginBridge.getInstance();
        assertTrue(bridge.invoke_create_containerview(RuntimeEnvironment.getApplication()) instanceof MunionContainerView);
    }
}
