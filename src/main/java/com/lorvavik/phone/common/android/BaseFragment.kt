/*
 * Empty abstract Fragment base, extended by SupportedViewBindingFragment; it adds no behavior.
 */
package com.lorvavik.phone.common.android

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

}
