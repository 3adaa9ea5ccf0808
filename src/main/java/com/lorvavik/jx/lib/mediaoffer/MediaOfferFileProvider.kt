/*
 * Subclasses FileProvider unchanged so the library can declare its own provider entry.
 */
package com.lorvavik.jx.lib.mediaoffer

import androidx.core.content.FileProvider

class MediaOfferFileProvider : FileProvider()
