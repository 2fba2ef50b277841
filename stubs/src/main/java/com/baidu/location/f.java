// Stand-in for the Baidu location SDK's service, which the app declares in its manifest and
// BaiduLocationHelper looks up before it locates; the stand-in's LocationClient needs no service.
package com.baidu.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class f extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
