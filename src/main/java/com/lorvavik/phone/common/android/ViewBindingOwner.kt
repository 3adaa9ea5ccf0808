/*
 * Gives activities and fragments a common binding property so ViewBindingUtils.inflate can accept
 * either.
 */
package com.lorvavik.phone.common.android

import androidx.viewbinding.ViewBinding

interface ViewBindingOwner<VB : ViewBinding> {
    val binding: VB
}
