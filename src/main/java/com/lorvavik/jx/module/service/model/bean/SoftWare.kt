/*
 * Groups a list of Service entries under a title and device sign.
 */
package com.lorvavik.jx.module.service.model.bean

class SoftWare(var title: String, var deviceSign: String, var list: List<Service>)
