/*
 * Pairs a required name with a required sn string.
 */
package com.lorvavik.jx.module.service.model.bean

class StuMachineName(var name: String,var sn: String)
