/*
 * Holds one FAQ entry's text, contact options and an expanded flag.
 */
package com.belmevex.heykorea.model.user

data class ObjectFAQ(
    val pos: Int,
    val title: String,
    val content: String,
    val isContactEmail: Boolean,
    val isContactPhone: Boolean,
    val isContactMess: Boolean,
    var isExtend: Boolean = false
)
