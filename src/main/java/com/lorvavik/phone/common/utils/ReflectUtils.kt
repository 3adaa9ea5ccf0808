/*
 * 反射工具包
 */
@file:JvmName("ReflectUtils")

package com.lorvavik.phone.common.utils

import java.lang.reflect.ParameterizedType

/**
 * 获得泛型实际类型
 * 该类型需要是一个class
 * @param dstArgSuperType 要获取的泛型参数的实际类型所在class的父类class
 * @return 泛型实际类型或null
 */
fun Any.findParameterizedActualType(dstArgSuperType: Class<*>): Class<*>? = findParameterizedActualType(this::class.java, dstArgSuperType)


/**
 * 获得泛型实际类型
 * @param dstDirectlyAssignableType 要获取的泛型参数的实际类型所在class的父类类型或interface
 * @param argIndex 泛型参数下标
 * @return 泛型实际类型或null
 */
fun Any.findParameterizedActualTypeByDirectlyAssignableType(dstDirectlyAssignableType: Class<*>, argIndex: Int): Class<*>? {
    // Returns null at once unless the receiver is an instance of the given type.
    if (!dstDirectlyAssignableType.isInstance(this)) {
        return null
    }
    // Only the receiver class's own declared interfaces or its direct superclass are checked;
    // generic declarations further up the hierarchy are not searched.
    if (dstDirectlyAssignableType.isInterface) {
        this::class.java.genericInterfaces.forEach { type ->
            if (type is ParameterizedType) {
                if (type.rawType == dstDirectlyAssignableType) {
                    // argIndex must be within the argument count, and the argument must be a plain
                    // class; a type variable or parameterized argument fails this cast.
                    return type.actualTypeArguments[argIndex] as Class<*>
                }
            }
        }
    } else {
        this::class.java.genericSuperclass.let { type ->
            if (type is ParameterizedType) {
                if (type.rawType == dstDirectlyAssignableType) {
                    return type.actualTypeArguments[argIndex] as Class<*>
                }
            }
        }
    }
    return null
}

/**
 * 从接口中查找泛型实际参数
 * @param clazz class
 * @param dstArgSuperType 要获取的泛型参数的实际类型所在class的父类class
 * @return 泛型实际参数或空
 */
fun findParameterizedActualTypeFromGenericInterface(clazz: Class<*>, dstArgSuperType: Class<*>): Class<*>? {
    // Returns the first direct interface type argument that is a class assignable to
    // dstArgSuperType; for Foo : Bar<String, Int> with Number, String is skipped and Integer is
    // returned.
    for (type in clazz.genericInterfaces) {
        if (type is ParameterizedType) {
            // Arguments that are type variables or parameterized types, such as List<String>, are
            // skipped because they are not Class instances.
            for (arg in type.actualTypeArguments) {
                if (arg is Class<*>) {
                    if (dstArgSuperType.isAssignableFrom(arg)) {
                        return arg
                    }
                }
            }
        } else if (type is Class<*>) {
            // A non-generic interface is searched through its own interfaces; with no match, later
            // interfaces are checked.
            findParameterizedActualTypeFromGenericInterface(type, dstArgSuperType)?.let { return it }
        }
    }
    return null
}


/**
 * 从父类中根据泛型约束找到泛型实际参数
 * @param clazz class
 * @param dstArgSuperType 要获取的泛型参数的实际类型所在class的父类class
 * @return 泛型实际参数或空
 */
fun findParameterizedActualTypeFromGenericSuperclass(clazz: Class<*>, dstArgSuperType: Class<*>): Class<*>? {
    // genericSuperclass is null for interfaces, primitives and Object, so the run block yields
    // null and the interface search takes over.
    return (clazz.genericSuperclass?.run {
        if (this is ParameterizedType) {
            actualTypeArguments.forEach { arg ->
                if (arg is Class<*>) {
                    if (dstArgSuperType.isAssignableFrom(arg)) {
                        return@run arg
                    }
                }
            }
        } else if (this is Class<*>) {
            // A non-generic superclass is searched recursively, and that call falls back to the
            // superclass's own interfaces before this class's interfaces are tried.
            return@run findParameterizedActualTypeFromGenericSuperclass(this, dstArgSuperType)
        }
        // A parameterized superclass with no matching argument ends the climb; its own
        // superclasses are not examined.
        return@run null
    }
            ?: findParameterizedActualTypeFromGenericInterface(clazz, dstArgSuperType))
}


/**
 * 获得泛型实际类型
 * 该类型需要是一个class
 * @param clazz 泛型类型类型所在class
 * @param dstArgSuperType 要获取的泛型参数的实际类型所在class的父类class
 * @return 泛型实际类型或null
 */
fun findParameterizedActualType(clazz: Class<*>, dstArgSuperType: Class<*>): Class<*>? =
        if (clazz.isInterface) {
            // For an interface, its super-interfaces are searched; the superclass path is skipped.
            findParameterizedActualTypeFromGenericInterface(clazz, dstArgSuperType)
        } else {
            findParameterizedActualTypeFromGenericSuperclass(clazz, dstArgSuperType)
        }
