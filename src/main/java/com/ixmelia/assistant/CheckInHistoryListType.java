package com.ixmelia.assistant;

import java.util.List;

import o7.a_2;

/**
 * Declaring a subclass records List<CheckInHistory> as the superclass type argument, readable at
 * runtime through reflection.
 */
class CheckInHistoryListType extends a_2<List<CheckInHistory>> {
}
