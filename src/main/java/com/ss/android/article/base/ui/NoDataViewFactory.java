/*
 * Builds a NoDataView from three config objects and, if given a suitable parent, attaches it with
 * layout params chosen by the parent's layout type. Each config constructor is private, so callers
 * make configs through the static create methods. Button text and its click listener are wrapped
 * in a ButtonInfo. attach passes the configs to the new view, adds the view to the parent and
 * returns it hidden, so the caller decides when to show it.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class NoDataViewFactory {
    public enum ImgType {
        NOT_NETWORK,
        NOT_ARTICLE,
        DELETE_ARTICLE,
        NOT_FAVORITE,
        NOT_BLACKLIST,
        NOT_LOCATION
    }
    
    public static class ButtonConfig {
        ButtonInfo button;
        /**
         * Stays -1 unless it is set from within this package, because create sets only the button.
         */
        int gravity = -1;
        
        private ButtonConfig() {
            
        }
        
        public static ButtonConfig create(ButtonInfo button) {
            ButtonConfig config = new ButtonConfig();
            config.button = button;
            return config;
        }
    } 
    
    public static class ImageConfig {
        ImgType imageType;
        /**
         * Size and margin stay -1 unless set; the two-argument create sets only the width.
         */
        int imageWidth = -1;
        int imageHeight = -1;
        int imageTopMargin = -1;
        
        private ImageConfig() {
            
        }
        
        public static ImageConfig create(ImgType imageType) {
            ImageConfig config = new ImageConfig();
            config.imageType = imageType;
            return config;
        }
      
        public static ImageConfig create(ImgType imageType, int width) {
            ImageConfig config = new ImageConfig();
            config.imageType = imageType;
            config.imageWidth = width;
            return config;
        }
    } 
    
    public static class TextConfig {
        String title;
        String subtitle;
        /**
         * Stays -1, since neither create method sets it.
         */
        int imageResId = -1;
        
        private TextConfig() {
            
        }
        
        public static TextConfig create(String title) {
            TextConfig config = new TextConfig();
            config.title = title;
            return config;
        }
        
        public static TextConfig create(String title, String subtitle) {
            TextConfig config = new TextConfig();
            config.title = title;
            config.subtitle = subtitle;
            return config;
        }
    }
    
    public static class ButtonInfo {
        String text;
        OnClickListener clickListener;
        
        public ButtonInfo(String text, OnClickListener clickListener) {
            this.text = text;
            this.clickListener = clickListener;
        }
    }
    
    public static NoDataView attach(Context context, 
                                    View parent,
                                    ImageConfig imageConfig,
                                    TextConfig textConfig,
                                    ButtonConfig buttonConfig) {
        // Delegates with insertToZeroPosition false, so in a RelativeLayout or LinearLayout the
        // view is appended after the existing children.
        return attach(context, parent, imageConfig, textConfig, buttonConfig, false);
    }
    
    public static NoDataView attach(Context context, 
            View parent,
            ImageConfig imageConfig,
            TextConfig textConfig,
            ButtonConfig buttonConfig,
            boolean insertToZeroPosition) {
        NoDataView nodataView = new NoDataView(context);
        // The configs are applied before the view is added to any parent.
        nodataView.applyConfigs(buttonConfig, imageConfig, textConfig);

        // A null parent, or one that is not a RelativeLayout, LinearLayout or FrameLayout, leaves
        // the view unattached, but it is still returned.
        if (parent != null) {
            if (parent instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) parent;

                if (insertToZeroPosition) {
                    layout.addView(nodataView, 0);
                } else {
                    layout.addView(nodataView);
                }

                // The cast works because addView gave the view params generated by the
                // RelativeLayout; the view is then stretched to fill the parent and centered
                // horizontally.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nodataView.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                nodataView.setLayoutParams(params);
                
            } else if (parent instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout) parent;
                if (insertToZeroPosition) {
                    layout.addView(nodataView, 0);
                } else {
                    layout.addView(nodataView);
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nodataView.getLayoutParams();
                // Unlike the RelativeLayout case, the width and height keep the LinearLayout's
                // default params, and only horizontal centering is added.
                params.gravity = Gravity.CENTER_HORIZONTAL;
                nodataView.setLayoutParams(params);
                
            } else if (parent instanceof FrameLayout) {
                FrameLayout layout = (FrameLayout) parent;
               // A FrameLayout always gets the view at index 0, behind its other children,
               // whatever insertToZeroPosition says.
               layout.addView(nodataView, 0);
            }
        }

        // The view is returned GONE in every case, and the caller must make it visible to show it.
        nodataView.setVisibility(View.GONE);
        return nodataView;
    }
}
