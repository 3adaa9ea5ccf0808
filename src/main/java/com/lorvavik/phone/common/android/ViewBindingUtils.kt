/*
 * Builds ViewBinding instances by reflection. It takes the ViewBinding class that the owner's
 * class hierarchy names as a superclass type argument and calls that class's static
 * inflate(LayoutInflater, ViewGroup, boolean) method.
 */
package com.lorvavik.phone.common.android

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * [ViewBinding]帮助类
 */
object ViewBindingUtils {
    // Walks up the superclass chain to the first parameterized superclass and returns its type argument
    // assignable to dstArgSuperType, or null if there is none.
    @Suppress("ObjectLiteralToLambda")
    private fun findParameterizedActualTypeFromGenericSuperclass(
        clazz: Class<*>,
        dstArgSuperType: Class<*>
    ): Class<*>? {
        val genericSuperclass = clazz.genericSuperclass
        return when {
            // Only the nearest parameterized superclass is examined; if none of its arguments is a
            // ViewBinding class the result is null, and the search does not go further up.
            genericSuperclass is ParameterizedType -> {
                genericSuperclass.actualTypeArguments.firstOrNull {
                    // The Class check skips type variables, so an owner that leaves VB unresolved
                    // gets null.
                    it is Class<*> && dstArgSuperType.isAssignableFrom(it)
                } as Class<*>?
            }

            // A plain Class means the generic declaration is higher up, as when a concrete
            // activity extends a non-generic subclass of SupportedViewBindingActivity<X>.
            genericSuperclass is Class<*> -> findParameterizedActualTypeFromGenericSuperclass(
                genericSuperclass, dstArgSuperType
            )

            else -> null
        }
    }

    fun <VB : ViewBinding> inflate(
        owner: ViewBindingOwner<VB>,
        inflater: LayoutInflater,
        container: ViewGroup? = null,
        attachToParent: Boolean = false
    ): VB {
        // Throws NullPointerException when no binding class was found, and NoSuchMethodException
        // when it lacks that three-argument inflate; invoke gets a null target because the method
        // is static.
        return findParameterizedActualTypeFromGenericSuperclass(
            owner.javaClass, ViewBinding::class.java
        )!!.getDeclaredMethod(
            "inflate",
            LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType
        ).invoke(null, inflater, container, attachToParent) as VB
    }
}
