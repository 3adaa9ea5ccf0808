/*
 * Wraps a required, mutable list of Machine entries.
 */
package com.lorvavik.jx.module.service.model.bean

class MachineTitle(var machines: List<Machine>)
