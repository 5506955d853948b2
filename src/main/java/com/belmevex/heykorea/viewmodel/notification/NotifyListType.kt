package com.belmevex.heykorea.viewmodel.notification

import com.belmevex.heykorea.model.unit.NotifyObject

import java.util.ArrayList

import ud.a_2

/**
 * Subclassing records ArrayList<NotifyObject> in the generic supertype, which survives erasure.
 * ReminderService parses with this type's b.
 */
class NotifyListType : a_2<ArrayList<NotifyObject>>() {
}
