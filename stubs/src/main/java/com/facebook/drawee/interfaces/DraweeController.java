// Stand-in for Fresco (com.facebook.drawee), not served in this build: the controller of an image
// view, which knows the image requests the view shows.
package com.facebook.drawee.interfaces;

import com.facebook.imagepipeline.request.ImageRequest;

public interface DraweeController {
    /** The requests of the image, the first one that can be had is shown. */
    ImageRequest[] getImageRequests();
}
