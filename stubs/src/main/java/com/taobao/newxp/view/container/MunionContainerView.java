// Stand-in for the Taobao ad SDK's container view (com.taobao.newxp), an ad service that is not
// served: a plain empty view that ContainerPluginBridge creates through the plugin class loader.
package com.taobao.newxp.view.container;

import android.content.Context;
import android.view.View;

public class MunionContainerView extends View {

    public MunionContainerView(Context context) {
        super(context);
    }
}
