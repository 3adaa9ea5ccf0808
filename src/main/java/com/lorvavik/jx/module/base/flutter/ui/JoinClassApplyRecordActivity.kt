package com.lorvavik.jx.module.base.flutter.ui

import com.lorvavik.jx.lib.flutter.OKFlutterActivity

/**
 * Stand-in for the Flutter engine's page of the join-class application records (a Dart page, not in the tree): a
 * plain OKFlutterActivity whose channel reaches FlutterInitializer's handler. Opened by
 * FlutterPageRoute.
 */
class JoinClassApplyRecordActivity : OKFlutterActivity()
