package com.lorvavik.jx.module.service.model.bean

/**
 * The business-service card (students of XDF): a title over its services.
 */
class Business(var title: String, var list: List<Service>)
