/*
 * Holds a required, mutable list of Machine entries, the same shape as MachineTitle.
 */
package com.lorvavik.jx.module.service.model.bean

class Machines(var machines: List<Machine>)
