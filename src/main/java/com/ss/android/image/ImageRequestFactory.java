package com.ss.android.image;

import com.facebook.imagepipeline.request.ImageRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the image pipeline's requests for an {@link Image}: one per url, in the order to try.
 */
public final class ImageRequestFactory {

    private ImageRequestFactory() {
    }

    public static ImageRequest[] createRequests(Image image) {
        List<ImageRequest> requests = new ArrayList<ImageRequest>();
        if (image != null) {
            for (String url : image.getUrls()) {
                ImageRequest request = ImageRequest.fromUri(url);
                if (request != null) {
                    requests.add(request);
                }
            }
        }
        return requests.toArray(new ImageRequest[0]);
    }
}
