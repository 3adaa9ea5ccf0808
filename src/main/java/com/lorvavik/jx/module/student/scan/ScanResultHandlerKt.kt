package com.lorvavik.jx.module.student.scan
