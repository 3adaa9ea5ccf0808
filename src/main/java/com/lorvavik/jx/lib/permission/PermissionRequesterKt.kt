package com.lorvavik.jx.lib.permission
