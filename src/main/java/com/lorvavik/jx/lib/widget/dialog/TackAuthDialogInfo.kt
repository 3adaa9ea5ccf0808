/*
 * Adds no members and only forwards the Activity to OkayDialogInfo.
 */
package com.lorvavik.jx.lib.widget.dialog

import android.app.Activity

class TackAuthDialogInfo(activity: Activity) : OkayDialogInfo(activity)
