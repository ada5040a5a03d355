/*
 * Wraps another worklog comparator and breaks its ties by ascending id, so rows it ranks equal are
 * ordered by id.
 */
package cz.sellefen.workerapp

import cz.sellefen.workerapp.model.Worklog

class LoadLastOwnWorklogThenBy(private val thenByComparator: Comparator<Worklog>) : Comparator<Worklog> { override fun compare(a: Worklog, b: Worklog): Int { val previousCompare = thenByComparator.compare(a, b); return if (previousCompare != 0) previousCompare else compareValues(a.id, b.id) } }
