package com.lorvavik.jx.lib.widget.skin

/**
 * Marks views that take part in skinning; inherits OKView so the same extension functions apply.
 */
interface SkinAble : OKView{
}
