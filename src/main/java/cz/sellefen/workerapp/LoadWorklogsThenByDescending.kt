/*
 * Wraps another worklog comparator and breaks its ties by descending id, so of two rows it ranks
 * equal the higher id comes first.
 */
package cz.sellefen.workerapp

import cz.sellefen.workerapp.model.Worklog

class LoadWorklogsThenByDescending(private val thenByDescendingComparator: Comparator<Worklog>) : Comparator<Worklog> { override fun compare(a: Worklog, b: Worklog): Int { val previousCompare = thenByDescendingComparator.compare(a, b); return if (previousCompare != 0) previousCompare else compareValues(b.id, a.id) } }
