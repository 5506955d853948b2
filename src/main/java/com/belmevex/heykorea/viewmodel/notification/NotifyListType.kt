package com.belmevex.heykorea.viewmodel.notification

import com.belmevex.heykorea.model.unit.NotifyObject

import java.util.ArrayList

import com.google.gson.reflect.TypeToken

/**
 * Subclassing records ArrayList<NotifyObject> in the generic supertype, which survives erasure.
 * ReminderService parses with this type's type.
 */
class NotifyListType : TypeToken<ArrayList<NotifyObject>>() {
}
