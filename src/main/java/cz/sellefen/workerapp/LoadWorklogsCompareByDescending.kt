package cz.sellefen.workerapp

import cz.sellefen.workerapp.model.Worklog

/**
 * Comparator descending podle work_date pro seřazení záznamů (nejnovější první).
 */
class LoadWorklogsCompareByDescending : Comparator<Worklog> { override fun compare(a: Worklog, b: Worklog): Int = compareValues(b.work_date, a.work_date) }
