package com.lorvavik.component

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// Runs the one-time component initialization off the caller's thread
internal val _internalDefaultExecutor: ExecutorService = Executors.newSingleThreadExecutor()

// Guards initialization; waiters are notified once the provider is set
internal val _internalLock = Object()
