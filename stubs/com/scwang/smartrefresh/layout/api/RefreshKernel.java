// Stand-in for com.scwang.smartrefresh.layout.api.RefreshKernel (SmartRefreshLayout 1.1.x, not
// served by any registry): the handle a header/footer gets in onInitialized.
package com.scwang.smartrefresh.layout.api;

/**
 * Only getRefreshLayout is declared; the real kernel can also move the spinner.
 */
public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
