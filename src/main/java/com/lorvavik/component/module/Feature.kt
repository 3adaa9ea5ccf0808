/*
 * Marker interface with no members, used as ModuleService's FEATURE bound.
 */
package com.lorvavik.component.module

interface Feature{

}
