package com.lorvavik.jx.module.hostsetting

/**
 * getCurrentHostType() only returns Release; the other values are never reported.
 */
enum class HostType {
    DockerDev,     //开发环境
    DockerStress,  //压测环境
    DockerYace,    //压测环境
    DockerTest,    //测试环境
    Dev,           //开发环境
    Release        //正式环境
}
