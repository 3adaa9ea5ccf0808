/*
 * Device model, sign and image strings, with an optional Part list defaulting to null.
 */
package com.lorvavik.jx.module.service.model.bean

class StudentMachineInfo(var deviceModel: String, var deviceSign: String, var image:String, var parts: List<Part>? =null)
