/*
 * Lets a component hand out its MagicMirrorLayoutInterface, so callers reach the layout without
 * knowing its concrete type.
 */
package com.lorvavik.jx.module.student.obser

interface MagicMirrorLayoutProvider {

    fun getMagicMirrorLayout(): MagicMirrorLayoutInterface

}
