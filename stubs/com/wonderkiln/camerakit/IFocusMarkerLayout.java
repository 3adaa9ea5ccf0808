// Stand-in for com.wonderkiln.camerakit.IFocusMarkerLayout (not served by any registry): the view
// that CameraView shows where it focuses (implemented in the app by FullScreenFocusMarkerLayout).
package com.wonderkiln.camerakit;

import android.widget.FrameLayout;

public interface IFocusMarkerLayout {

    /** Adds the marker to the given container. */
    void setContainer(FrameLayout container);

    /**
     * Shows the marker at (x, y), given as fractions of the marker layout's size; isCustomerPp is
     * true for a point given by code, which is not clamped to the bounds.
     */
    void focus(float x, float y, boolean isCustomerPp);
}
