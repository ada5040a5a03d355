/*
 * Orders worklogs ascending by work_date using compareValues; equal dates compare as zero.
 */
package cz.sellefen.workerapp

import cz.sellefen.workerapp.model.Worklog

class LoadLastOwnWorklogCompareBy : Comparator<Worklog> { override fun compare(a: Worklog, b: Worklog): Int = compareValues(a.work_date, b.work_date) }
