/*
 * A clickable text span that opens its URL with a VIEW intent. A URL with the scheme "sslocal" is
 * first rewritten to "snssdk" plus the app id, so the app's own scheme receives it.
 */
package com.ss.android.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ss.android.common.util.StringUtils;
import com.ss.android.common.AppInfo;

public class SslocalLinkSpan extends ClickableSpan {
    private String url;
    
    public SslocalLinkSpan(String url){
        this.url = url;
    }
    
    @Override
    public void onClick(View widget) {
        
        // A null or empty URL makes the click do nothing.
        if(StringUtils.isEmpty(url)){
            return;
        }
        
        Uri uri = Uri.parse(url);
        
        Context context = widget.getContext();
        if(context != null && uri != null){
            if("sslocal".equals(uri.getScheme())){
                String newUrl = "snssdk" + AppInfo.getAppId();
                url = url.replaceFirst("sslocal", newUrl);
                uri = Uri.parse(url);
            }
            try{
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Tags the request with this app's package under the browser application-id extra.
                intent.putExtra("com.android.browser.application_id", context.getPackageName());
                // startActivity throws when no activity handles the URI. The catch turns that into
                // a click that does nothing.
                context.startActivity(intent);
            }catch(Exception e){
                
            }
       }
    }
}
