/*
 * Named item with icon and path; because defaulted id precedes path, omitting id means passing
 * path by name.
 */
package com.lorvavik.jx.module.service.model.bean

class Part(var name: String, var icon: String, var id: String? = null,var path: String)
