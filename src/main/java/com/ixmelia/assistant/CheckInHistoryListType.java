/*
 * Captures the generic type List<CheckInHistory> for Gson deserialization through TypeToken.
 */
package com.ixmelia.assistant;

import java.util.List;

import com.google.gson.reflect.TypeToken;

class CheckInHistoryListType extends TypeToken<List<CheckInHistory>> {
}
