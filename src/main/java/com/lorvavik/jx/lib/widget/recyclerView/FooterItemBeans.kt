package com.lorvavik.jx.lib.widget.recyclerView

/** Data of the list footer shown after a failed load (ErrorItem). */
class CommonErrorFooterItemBean {
    /**
     * The footer's text. It stays null until a page sets it.
     */
    var text: String? = null
}

/** Data of the list footer shown while more is loading (LoadingItem). */
class CommonLoadingFooterItemBean {
    var text: String? = null
}

/** Data of the list footer shown when nothing more comes (NoMoreItem). */
class CommonNoMoreFooterItemBean {
    var text: String? = null
}
