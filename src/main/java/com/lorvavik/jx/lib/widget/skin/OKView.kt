/*
 * Marker type: views implementing it get the stroke, corner and background extensions.
 */
package com.lorvavik.jx.lib.widget.skin

interface OKView
