/*
 * Mutable holder for a success flag that defaults to true, plus two untyped nullable lists.
 */
package com.lorvavik.jx.module.service.model.bean

class AiServiceBean(
    var isSuccess: Boolean = true,
    var machineTitles: List<Any>? = null,
    var aiService: List<Any>? = null,
)
