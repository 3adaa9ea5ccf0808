package com.lorvavik.phone.bridge.ui.base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the SDK's screens (the OCR activities), as [OkayBaseFragment] is of its fragments.
 */
abstract class OkayBaseActivity : AppCompatActivity()
