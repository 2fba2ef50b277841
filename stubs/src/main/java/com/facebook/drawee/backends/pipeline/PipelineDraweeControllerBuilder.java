// Stand-in for Fresco (com.facebook.drawee), not served in this build: builds the controller of an
// image view from its image requests; the old controller is reused when it shows the same images.
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Arrays;

public class PipelineDraweeControllerBuilder {
    private ImageRequest[] requests = new ImageRequest[0];
    private DraweeController oldController;
    /**
     * The autoplay and tap-to-retry flags stored here are never read, unlike Fresco, which applies
     * them to the controller it builds.
     */
    private boolean autoPlayAnimations;
    private boolean tapToRetry;

    PipelineDraweeControllerBuilder() {
    }

    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
        this.autoPlayAnimations = autoPlay;
        return this;
    }

    public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean enabled) {
        this.tapToRetry = enabled;
        return this;
    }

    public PipelineDraweeControllerBuilder setFirstAvailableImageRequests(ImageRequest[] requests) {
        this.requests = requests != null ? requests.clone() : new ImageRequest[0];
        return this;
    }

    public PipelineDraweeControllerBuilder setOldController(DraweeController controller) {
        this.oldController = controller;
        return this;
    }

    public DraweeController build() {
        if (oldController != null && Arrays.equals(oldController.getImageRequests(), requests)) {
            return oldController;
        }
        final ImageRequest[] built = requests;
        return new DraweeController() {
            @Override
            public ImageRequest[] getImageRequests() {
                return built.clone();
            }
        };
    }
}
