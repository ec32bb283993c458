// Stand-in for the image cropper library's CropImageView (com.theartofdev.edmodo.cropper), because
// no version of that library is served here. Only the Guidelines option the screens pass is kept;
// no crop view is drawn.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    public enum Guidelines {
        ON
    }
}
