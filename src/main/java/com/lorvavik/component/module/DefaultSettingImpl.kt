/*
 * An empty HashMap<String, String> subclass; it does not extend Setting.
 */
package com.lorvavik.component.module

class DefaultSettingImpl : HashMap<String, String>(){
}
