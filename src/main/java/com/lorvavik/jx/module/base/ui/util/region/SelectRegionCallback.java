/*
 * Callback interface the region picker uses to report a confirmed selection.
 */
package com.lorvavik.jx.module.base.ui.util.region;

public interface SelectRegionCallback {
    void selectOk(String code, String value);
    void selectCancle();
}
