package com.lorvavik.jx.module.service.model.bean

/**
 * The member-zone card: a title and one line of text.
 */
class MemberZone(var title: String, var content: String)
