/*
 * The callbacks the push receiver forwards to: one for custom messages and three for
 * notifications.
 */
package com.lorvavik.jx.lib.jpush

interface PushEventHandle {
  fun onMessage(data: PushMessageBean)
  fun onNotifyArrived(data: PushNotificationBean)
  fun onNotifyDismiss(data: PushNotificationBean)
  fun onNotifyOpen(data: PushNotificationBean)
}
