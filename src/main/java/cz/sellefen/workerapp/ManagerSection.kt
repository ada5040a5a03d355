/*
 * Enumerates three manager sections: worklogs, journal and invoice.
 */
package cz.sellefen.workerapp

enum class ManagerSection {
    WORKLOGS,
    JOURNAL,
    INVOICE
}
