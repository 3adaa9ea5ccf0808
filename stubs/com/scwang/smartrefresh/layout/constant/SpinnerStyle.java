// Stand-in for com.scwang.smartrefresh.layout.constant.SpinnerStyle (SmartRefreshLayout 1.1.x, not
// served by any registry): how a header/footer moves; the stand-in layout moves every header and
// footer together with the content (Translate), the only style the app's views use.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
