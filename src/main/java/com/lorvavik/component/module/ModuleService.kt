package com.lorvavik.component.module

/**
 * Both fields are filled by reflection during initialization; reading one before that throws.
 */
@Suppress("PropertyName")
abstract class ModuleService<SETTING : Setting, FEATURE : Feature>{
    /**
     * 功能特性实现，约定public + 无参构造方法，并继承 FEATURE
     */
    /**
     * 确保在使用之前被设置
     */
    lateinit var feature : FEATURE

    /**
     * 配置实现，约定public + 无参构造方法，并继承 SETTING
     */
    /**
     * 该属性可以允许被赋值
     */
    lateinit var setting : SETTING
}
